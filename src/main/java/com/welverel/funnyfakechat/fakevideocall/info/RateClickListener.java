/*
 * Singleton click listener for the rate row; a click only writes an error-level log entry tagged
 * SHARE.
 */
package com.welverel.funnyfakechat.fakevideocall.info;

import android.util.Log;
import android.view.View;

final class RateClickListener implements View.OnClickListener {
    public static final RateClickListener INSTANCE = new RateClickListener();

    @Override
    public final void onClick(View view) {
        Log.e("SHARE", "2222");
    }
}
