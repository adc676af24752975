package com.welverel.funnyfakechat.fakevideocall.callback;

/**
 * Delivers a pair of ints: a type and a count.
 */
public interface IntPairCallback {
    void onCallTypeChosen(int callType, int memberCount);
}
