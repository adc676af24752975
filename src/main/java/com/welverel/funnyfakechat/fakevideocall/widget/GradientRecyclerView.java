package com.welverel.funnyfakechat.fakevideocall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that paints the conversation gradient behind its rows. The gradient spans the
 * view's own bounds and does not scroll; it is drawn only where a row sits, so the holes that
 * BackgroundAwareLayout cuts in a row's background show the part of the gradient behind them.
 */
public final class GradientRecyclerView extends RecyclerView {
    /**
     * Stays null until setBackgroundGradient is called, and while it is null onDraw paints no
     * gradient.
     */
    private Drawable backgroundGradient;

    public GradientRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setBackgroundGradient(Drawable drawable) {
        this.backgroundGradient = drawable;
        // RecyclerView skips onDraw when overscroll is off, so drawing is switched on here.
        setWillNotDraw(false);
        invalidate();
    }

    // Runs before the rows are drawn; each row's area is filled with its slice of the gradient
    @Override
    public void onDraw(Canvas canvas) {
        if (this.backgroundGradient != null) {
            // The bounds cover the whole view, not the row, so each row's clip shows the slice at
            // its own position. They are set on every draw so that a resized view still gets the
            // full gradient.
            this.backgroundGradient.setBounds(0, 0, getWidth(), getHeight());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each row's clip is undone by the matching restore, so it does not narrow the
                // area for the next row.
                canvas.save();
                canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                this.backgroundGradient.draw(canvas);
                canvas.restore();
            }
        }
        // Called after the gradient, so whatever RecyclerView paints in onDraw, such as item
        // decorations, lands on top of it.
        super.onDraw(canvas);
    }
}
