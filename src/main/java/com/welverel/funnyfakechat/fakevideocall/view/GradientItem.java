/*
 * Pairs a color string with its swatch drawable. Static helpers split a '-'-joined string of hex
 * colors into ints and build a bottom-to-top gradient from them.
 */
package com.welverel.funnyfakechat.fakevideocall.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class GradientItem {
    private String colors;
    private int imageRes;

    public GradientItem(String colors, int imageRes) {
        this.colors = colors;
        this.imageRes = imageRes;
    }

    public static GradientDrawable createGradientDrawable(int[] colors) {
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        int[] colorArray;
        if (colors.length == 3) {
            colorArray = colors;
        } else {
            // Any count other than three repeats the first color three times, giving a flat
            // gradient; an empty array throws here.
            colorArray = new int[]{colors[0], colors[0], colors[0]};
        }
        return new GradientDrawable(orientation, colorArray);
    }

    public static int[] parseColors(String colorString) {
        try {
            String[] parts = colorString.split("-");
            int[] colorValues = new int[parts.length];
            for (int i = 0; i < parts.length; i++)
                colorValues[i] = Color.parseColor(parts[i]);
            return colorValues;
        } catch (Exception e) {
        }
        // Any parse failure, including a null string, drops the partial results and returns only
        // the default color.
        return new int[]{Color.parseColor("#0381FC")};
    }

    public String getColors() {
        return this.colors;
    }

    public int getImageRes() {
        return this.imageRes;
    }
}
