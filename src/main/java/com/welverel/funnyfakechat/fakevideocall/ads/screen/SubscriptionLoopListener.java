/*
 * Turns on looping for a MediaPlayer once it is prepared; its shared INSTANCE keeps the intro
 * video view repeating.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.screen;

import android.media.MediaPlayer;

final class SubscriptionLoopListener implements MediaPlayer.OnPreparedListener {
    public static final SubscriptionLoopListener INSTANCE = new SubscriptionLoopListener();

    SubscriptionLoopListener() {
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
    }
}
