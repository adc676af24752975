/*
 * Loops a MediaPlayer once it is prepared; its shared INSTANCE keeps the trial panel's second
 * video repeating.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.screen;

import android.media.MediaPlayer;

final class IntroLoopListener implements MediaPlayer.OnPreparedListener {
    public static final IntroLoopListener INSTANCE = new IntroLoopListener();

    IntroLoopListener() {
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
    }
}
