package com.welverel.funnyfakechat.fakevideocall.messenger.model;

/**
 * Mutable pair of integer offsets. Both start at 0 and accept any value, negatives included.
 */
public class ScreenOffset {

    private int offsetX;
    private int offsetY;

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
