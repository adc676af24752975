/*
 * Runnable that labels a left-side audio bubble with a zero-padded duration and sizes it to a
 * quarter of the system display width. For example, 1080 gives 270, with height at a seventeenth,
 * integer pixels.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.content.res.Resources
import android.widget.RelativeLayout

internal class QuarterWidthDurationRunnable constructor(
    private val holder: MessengerAdapter.AudioLeftViewHolder,
    private val duration: Int,
    private val params: RelativeLayout.LayoutParams
) : Runnable {
    override fun run() {
        // A single digit is padded: 7 gives "0:07", while 12 gives "0:012".
        holder.durationView.text =
            "0:0$duration"
        params.width =
            Resources.getSystem().displayMetrics.widthPixels / 4
        params.height =
            Resources.getSystem().displayMetrics.heightPixels / 17
        params.leftMargin =
            holder.avatarView.width + 46
        holder.containerLayout.layoutParams =
            params
    }
}
