/*
 * Holds one image's file path and a checked flag; only the path has a getter.
 */
package com.welverel.funnyfakechat.fakevideocall.gallery;

public class ImageItem {

    private String path;
    private boolean checked;

    public ImageItem(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

}
