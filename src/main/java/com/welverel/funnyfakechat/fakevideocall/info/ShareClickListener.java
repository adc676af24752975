/*
 * Singleton click listener for the share row; a click only writes an error-level log entry tagged
 * SHARE.
 */
package com.welverel.funnyfakechat.fakevideocall.info;

import android.util.Log;
import android.view.View;

final class ShareClickListener implements View.OnClickListener {
    public static final ShareClickListener INSTANCE = new ShareClickListener();

    @Override
    public final void onClick(View view) {
        Log.e("SHARE", "1111");
    }
}
