/*
 * Click listener that dismisses its stored dialog on every click, whatever the view.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.app.Dialog
import android.view.View

internal class DismissDialogTapListener constructor(private val dialog: Dialog) :
    View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
