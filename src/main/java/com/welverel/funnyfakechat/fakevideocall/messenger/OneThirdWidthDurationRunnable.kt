/*
 * Runnable that labels a left-side audio bubble with its duration and sizes it to a third of the
 * system display width, using integer division in pixels. For example, 1080 gives 360, with height
 * at a seventeenth.
 */
package com.welverel.funnyfakechat.fakevideocall.messenger

import android.content.res.Resources
import android.widget.RelativeLayout

internal class OneThirdWidthDurationRunnable constructor(
    private val holder: MessengerAdapter.AudioLeftViewHolder,
    private val duration: Int,
    private val params: RelativeLayout.LayoutParams
) : Runnable {
    override fun run() {
        // The number is appended as is: 15 gives "0:15" and 5 gives "0:5".
        holder.durationView.text =
            "0:$duration"
        params.width =
            Resources.getSystem().displayMetrics.widthPixels / 3
        params.height =
            Resources.getSystem().displayMetrics.heightPixels / 17
        params.leftMargin =
            holder.avatarView.width + 46
        holder.containerLayout.layoutParams =
            params
    }
}
