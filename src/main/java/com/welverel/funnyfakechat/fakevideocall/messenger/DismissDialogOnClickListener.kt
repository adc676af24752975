/*
 * Dismisses the dialog passed at construction whenever the view it is attached to is clicked.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.app.Dialog
import android.view.View

internal class DismissDialogOnClickListener constructor(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
