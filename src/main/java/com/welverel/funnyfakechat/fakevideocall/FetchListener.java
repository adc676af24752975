/*
 * A shared completion callback for remote-config fetches. On success it activates the fetched
 * values on the FirebaseRemoteConfig held by FbConfigs. On failure it does nothing.
 */
package com.welverel.funnyfakechat.fakevideocall;

import com.welverel.funnyfakechat.fakevideocall.ads.FbConfigs;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class FetchListener implements OnCompleteListener<Void> {
    public static final FetchListener INSTANCE = new FetchListener();

    FetchListener() {
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            FbConfigs instance = FbConfigs.getInstance();
            instance.getRemoteConfig().activateFetched();
        }
    }
}
