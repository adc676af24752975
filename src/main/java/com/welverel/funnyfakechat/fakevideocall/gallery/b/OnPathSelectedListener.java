/*
 * Callback that receives a path string through its single method, onPathSelected.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery.b;

public interface OnPathSelectedListener {
    void onPathSelected(String path);
}
