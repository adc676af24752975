/*
 * Text view that records the last id passed to setBackgroundResource so getBackgroundId can report
 * it. setBackground and setBackgroundColor do not update the recorded id.
 */
package com.welverel.funnyfakechat.fakevideocall.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewCustom extends AppCompatTextView {
    private int backgroundResId;

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBackgroundId() {
        return this.backgroundResId;
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        this.backgroundResId = resId;
    }
}
