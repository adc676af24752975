/*
 * Image view that reads a clickAnim flag, true by default, from the GPSImageView styleable. When
 * the flag is true, the view makes itself clickable and sets a ripple background; when false, it
 * stays non-clickable and keeps its own background.
 */
package com.welverel.funnyfakechat.fakevideocall.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welverel.funnyfakechat.fakevideocall.R;

public class ImageClickAnimView extends AppCompatImageView {
    public ImageClickAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GPSImageView, 0, 0);
        boolean clickable = typedArray.getBoolean(R.styleable.GPSImageView_clickAnim, true);
        // The value is read before recycle(), because the TypedArray must not be used afterwards.
        typedArray.recycle();
        setClickable(clickable);
        if (clickable) setBackgroundResource(R.drawable.ripple_click_img);
    }
}
