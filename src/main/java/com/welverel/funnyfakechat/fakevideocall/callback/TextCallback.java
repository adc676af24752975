/*
 * Callback interface through which a single String of text is delivered.
 */
package com.welverel.funnyfakechat.fakevideocall.callback;

public interface TextCallback {
    void onText(String text);
}
