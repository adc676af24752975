/*
 * Callback interface that hands a single int to its implementer.
 */
package com.welverel.funnyfakechat.fakevideocall.callback;

public interface IntCallback {
    void onValue(int value);
}
