package com.welverel.funnyfakechat.fakevideocall.callback;

/**
 * Delivers a pair of ints, given as a start and an end.
 */
public interface IntPairCallback {
    void onRange(int i, int i2);
}
