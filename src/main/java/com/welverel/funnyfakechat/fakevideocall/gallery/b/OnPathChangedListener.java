/*
 * Callback that receives a path string through its single method, onPathChanged.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery.b;

public interface OnPathChangedListener {
    void onPathChanged(String path);
}
