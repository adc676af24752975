package com.welverel.funnyfakechat.fakevideocall.messenger

import android.content.DialogInterface

/**
 * A dialog click listener that does nothing when clicked.
 */
internal object NoOpDialogClickListener : DialogInterface.OnClickListener {
    /**
     * Ignores both the dialog and the button index, so the dialog is left as it is.
     */
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        // no op
    }
}
