/*
 * Runnable that sizes a left-side audio bubble to half the system display width and a seventeenth
 * of its height, in pixels, and labels it "1:00". For example, a display 1080 pixels wide gives
 * 540.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.content.res.Resources
import android.widget.RelativeLayout

internal class HalfWidthOneMinuteRunnable constructor(
    private val params: RelativeLayout.LayoutParams,
    private val holder: MessengerAdapter.AudioLeftViewHolder
) : Runnable {
    override fun run() {
        params.width =
            Resources.getSystem().displayMetrics.widthPixels / 2
        params.height =
            Resources.getSystem().displayMetrics.heightPixels / 17
        // The bubble begins 46 pixels past the avatar's current measured width.
        params.leftMargin =
            holder.avatarView.width + 46
        holder.containerLayout.layoutParams =
            params
        holder.durationView.text =
            "1:00"
    }
}
