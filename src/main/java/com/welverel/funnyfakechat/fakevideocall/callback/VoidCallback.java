/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.welverel.funnyfakechat.fakevideocall.callback;

public interface VoidCallback {
    void onDone();
}
