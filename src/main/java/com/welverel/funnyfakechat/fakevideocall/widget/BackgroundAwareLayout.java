/*
 * Cuts a transparent, bubble-shaped hole into this layout where one chosen child sits. The
 * constructor reads the child id from XML and fails without one; onViewAdded keeps the child with
 * that id; onDraw builds the outline from the child's bounds once it has been laid out, caches it,
 * and paints it with a clearing paint. Changing the round mode drops the cached outline so the
 * next draw rebuilds it with other corner radii. The same mode also picks one of four drawable
 * resources in getChildDrawableResource.
 */
package com.welverel.funnyfakechat.fakevideocall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.welverel.funnyfakechat.fakevideocall.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BackgroundAwareLayout extends ConstraintLayout {
    public static final Companion Companion = new Companion(null);
    /**
     * View id of the child to cut around; 0 means the attribute was absent, which setup rejects.
     */
    private int childId;
    /**
     * Cached hole outline in this layout's coordinates; null means onDraw rebuilds it.
     */
    private Path childPath;
    private int childRoundMode;
    /**
     * Set only when a child with childId is added; onDraw reads its size while no path is cached.
     */
    private View childView;
    private Paint eraser;
    /**
     * Both defaults are replaced in setup by dimension resources in pixels.
     */
    private float innerRadius = 18.0f;
    private float outerRadius = 8.0f;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final Path getChildPath() {
        return this.childPath;
    }

    public final void setChildPath(Path path) {
        this.childPath = path;
    }

    public BackgroundAwareLayout(Context context, AttributeSet attrs) {
        // Passing mask 4 makes the bridge constructor use defStyleAttr 0.
        this(context, attrs, 0, 4, null);
    }

    public BackgroundAwareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    // Default-argument bridge: bit 4 of the mask means defStyleAttr was left out
    public BackgroundAwareLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final int getChildRoundMode() {
        return this.childRoundMode;
    }

    // Only modes 0 to 3 are accepted; the path is rebuilt on the next draw
    public final void setChildRoundMode(int mode) {
        // Values outside 0 to 3 are ignored and leave the mode and cached path unchanged.
        if (mode >= 0 && 4 > mode) {
            this.childRoundMode = mode;
            // Dropping the cache makes the next onDraw build the outline with the new radii.
            this.childPath = null;
            invalidate();
        }
    }

    private final void setupEraser() {
        this.eraser = new Paint();
        // CLEAR mode zeroes every pixel the path covers, whatever colour is set.
        this.eraser.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        this.eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraser.setAntiAlias(true);
        // Hardware layer so that CLEAR erases only this view's own pixels
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private final void setup(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BackgroundAwareLayout);
        this.childId = array.getResourceId(R.styleable.BackgroundAwareLayout_childId, 0);
        // Pixel sizes are read here, after the attribute lookup and before the childId check.
        this.innerRadius = getResources().getDimensionPixelSize(R.dimen.d_8);
        this.outerRadius = getResources().getDimensionPixelSize(R.dimen.d_18);
        if (this.childId == 0) {
            throw new IllegalArgumentException("unable to find childId to create a hole");
        }
        array.recycle();
        setupEraser();
    }

    // Erases the child's bubble shape out of this layout once the child has been laid out
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero width means the child has not been laid out yet, so nothing is cut until a later
        // draw.
        if (this.childPath == null) {
            if (this.childView.getWidth() != 0) {
                float measuredWidth = this.childView.getWidth();
                float measuredHeight = this.childView.getHeight();
                // Left and top are relative to this layout, which places the path in this view's
                // canvas coordinates.
                float measuredX = this.childView.getLeft();
                this.childPath = buildBubblePath(measuredWidth, measuredHeight, measuredX, this.childView.getTop());
            }
        }
        if (this.childPath != null) {
            canvas.drawPath(this.childPath, this.eraser);
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        if (view.getId() == this.childId) {
            this.childView = view;
        }
    }

    public final int getChildDrawableResource() {
        // Mode 0, and any value outside 1 to 3, maps to the single bubble drawable.
        switch (this.childRoundMode) {
            case 1:
                return R.drawable.custom_chat_right_top;
            case 2:
                return R.drawable.custom_chat_right_center;
            case 3:
                return R.drawable.custom_chat_right_bottom;
            default:
                return R.drawable.custom_chat_right_single;
        }
    }

    // Rounded rectangle at the given offset; the two right-hand radii follow childRoundMode, the left ones use outerRadius
    public final Path buildBubblePath(float measuredWidth, float measuredHeight, float leftOffset, float topOffset) {
        float topRadius;
        float bottomRadius;
        // topRadius sets the top-right arc and bottomRadius the bottom-right arc. Mode 1 uses
        // outer then inner, mode 2 inner for both, mode 3 inner then outer, and any other mode
        // outer for both.
        switch (this.childRoundMode) {
            case 1:
                topRadius = this.outerRadius;
                bottomRadius = this.innerRadius;
                break;
            case 2:
                bottomRadius = this.innerRadius;
                topRadius = bottomRadius;
                break;
            case 3:
                topRadius = this.innerRadius;
                bottomRadius = this.outerRadius;
                break;
            default:
                topRadius = this.outerRadius;
                bottomRadius = this.outerRadius;
                break;
        }
        Path path = new Path();
        // The outline starts where the top-left arc ends and runs clockwise: top edge, top-right
        // arc, right edge, bottom-right arc, bottom edge, bottom-left arc, left edge, top-left
        // arc.
        path.moveTo(this.outerRadius + leftOffset, topOffset);
        path.lineTo((measuredWidth - topRadius) + leftOffset, topOffset);
        // The arc box is a 2·topRadius square in the top-right. For example, width 200, left 10, top
        // 20 and topRadius 18 give x from 174 to 210 and y from 20 to 56.
        path.arcTo(new RectF((measuredWidth - (2 * topRadius)) + leftOffset, topOffset, measuredWidth + leftOffset, (2 * topRadius) + topOffset), 270.0f, 90.0f);
        // The right edge stops bottomRadius above the bottom so the next arc meets it.
        path.lineTo(measuredWidth + leftOffset, (measuredHeight - bottomRadius) + topOffset);
        // The sweep from 0 to 90 degrees turns from the right side to the bottom. For example,
        // width 200, height 60, left 10, top 20 and bottomRadius 8 give x from 194 to 210 and y
        // from 64 to 80.
        path.arcTo(new RectF((measuredWidth - (2 * bottomRadius)) + leftOffset, (measuredHeight - (2 * bottomRadius)) + topOffset, measuredWidth + leftOffset, measuredHeight + topOffset), 0.0f, 90.0f);
        path.lineTo(this.outerRadius + leftOffset, measuredHeight + topOffset);
        // Bottom-left corner, always outerRadius, sweeping from the bottom (90 degrees) to the
        // left side (180 degrees).
        path.arcTo(new RectF(leftOffset, (measuredHeight - (2 * this.outerRadius)) + topOffset, (2 * this.outerRadius) + leftOffset, measuredHeight + topOffset), 90.0f, 90.0f);
        path.lineTo(leftOffset, this.outerRadius + topOffset);
        // Top-left arc from 180 to 270 degrees ends at the starting point, so close adds no
        // visible segment.
        path.arcTo(new RectF(leftOffset, topOffset, (2 * this.outerRadius) + leftOffset, (2 * this.outerRadius) + topOffset), 180.0f, 90.0f);
        path.close();
        return path;
    }
}
