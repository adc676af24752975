/*
 * Callback interface through which a single String message is passed back.
 */
package com.welverel.funnyfakechat.fakevideocall.callback;

public interface MessageCallback {
    void onMessage(String message);
}
