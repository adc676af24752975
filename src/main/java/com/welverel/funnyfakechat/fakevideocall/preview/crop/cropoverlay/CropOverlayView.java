/*
 * Draws a dimmed layer over the whole view with a window cut out, either a rounded rectangle or a
 * circle, plus a border and optional thirds guidelines. The window's position is computed once at
 * construction from the screen width and the margin attributes. It is written into the shared
 * CropEdge values, which the preview screen later reads to crop. The view also reports those edges
 * as crop bounds.
 */
package com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.welverel.funnyfakechat.fakevideocall.R;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.photoview.PhotoViewController;

public class CropOverlayView extends View implements PhotoViewController.CropBoundsSource {
   /**
    * Fallbacks for absent layout attributes; the margins are used as raw pixels, while the corner
    * radius is given in dip and scaled.
    */
   private float defaultCornerRadius = 6.0F;
   private boolean defaultShowGuidelines;
   private boolean defaultCircleCrop;
   private int defaultMarginVertical = 100;
   private int defaultMarginHorizontal = 50;
   private int defaultBorderColor = Color.WHITE;
   private int defaultOverlayColor = -1339477953;
   private int defaultSize = 600;
   private Rect screenBounds;
   private Paint bgPaint;
   private Paint borderPaint;
   private Path cropPath;
   private RectF cropRect;
   private Paint guidePaint;
   private Context context;
   private boolean showGuidelines;
   private boolean circleCrop;
   private float cornerRadius;
   private int marginTop;
   private int marginLeft;
   private int borderColor;
   private int overlayColor;
   private int layoutSize;
   private int layoutWidth;

   public CropOverlayView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.defaultShowGuidelines = false;
      this.defaultCircleCrop = false;
      this.layoutWidth = this.defaultSize;
      this.layoutSize = this.defaultSize;
      this.context = context;
      // Attributes come from the layout; the array is recycled in the finally block even if a read
      // throws.
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CropOverlayView, 0, 0);

      try {
         this.showGuidelines = array.getBoolean(R.styleable.CropOverlayView_guideLines, this.defaultShowGuidelines);
         this.circleCrop = array.getBoolean(R.styleable.CropOverlayView_drawCircle, this.defaultCircleCrop);
         this.marginTop = array.getDimensionPixelSize(R.styleable.CropOverlayView_marginTop, this.defaultMarginVertical);
         this.marginLeft = array.getDimensionPixelSize(R.styleable.CropOverlayView_marginSide, this.defaultMarginHorizontal);
         this.borderColor = array.getColor(R.styleable.CropOverlayView_borderColor, this.defaultBorderColor);
         this.overlayColor = array.getColor(R.styleable.CropOverlayView_overlayColor, this.defaultOverlayColor);
         // getDimension answers pixels; the default is in dip and is scaled by the density.
         this.cornerRadius = array.getDimension(R.styleable.CropOverlayView_cropCornerRadius, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.defaultCornerRadius, context.getResources().getDisplayMetrics()));
      } finally {
         array.recycle();
      }

      this.initialize(context);
   }

   /**
    * The window is a square whose side is the screen width minus both side margins, placed
    * marginTop from the top. A 1080-pixel-wide screen with margins 50 and 100 gives LEFT 50, RIGHT
    * 1030, TOP 100 and BOTTOM 1080. The result depends on the display width, not on this view's
    * measured size.
    */
   private void initialize(Context context) {
      this.cropPath = new Path();
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      this.layoutSize = metrics.widthPixels - 2 * this.marginLeft;
      this.layoutWidth = this.layoutSize;
      int bottom = this.layoutSize + this.marginTop;
      int right = this.layoutSize + this.marginLeft;
      this.bgPaint = PaintFactory.createOverlayPaint(context);
      this.bgPaint.setColor(this.overlayColor);
      this.borderPaint = PaintFactory.createBorderPaint(context);
      this.borderPaint.setColor(this.borderColor);
      this.guidePaint = PaintFactory.createGuidelinePaint();
      // These writes replace the shared edges, so the overlay constructed most recently defines
      // the window for every reader.
      CropEdge.TOP.setValue((float)this.marginTop);
      CropEdge.BOTTOM.setValue((float)bottom);
      CropEdge.LEFT.setValue((float)this.marginLeft);
      CropEdge.RIGHT.setValue((float)right);
      new Rect(this.marginLeft, this.marginTop, right, bottom);
      this.screenBounds = new Rect(0, 0, metrics.widthPixels, metrics.widthPixels);
      // cropRect copies the edges now; the rounded-rectangle branch of onDraw uses this copy,
      // while the circle branch and the guidelines read CropEdge at draw time.
      this.cropRect = new RectF(CropEdge.LEFT.getValue(), CropEdge.TOP.getValue(), CropEdge.RIGHT.getValue(), CropEdge.BOTTOM.getValue());
   }

   /**
    * Divides the window into thirds each way; with a 980-pixel window the vertical lines sit about
    * 326.7 pixels in from the left and right edges.
    */
   private void drawGuidelines(Canvas canvas) {
      float left = CropEdge.LEFT.getValue();
      float top = CropEdge.TOP.getValue();
      float right = CropEdge.RIGHT.getValue();
      float bottom = CropEdge.BOTTOM.getValue();
      float thirdWidth = CropEdge.cropWidth() / 3.0F;
      canvas.drawLine(left + thirdWidth, top, left + thirdWidth, bottom, this.guidePaint);
      canvas.drawLine(right - thirdWidth, top, right - thirdWidth, bottom, this.guidePaint);
      float thirdHeight = CropEdge.cropHeight() / 3.0F;
      canvas.drawLine(left, top + thirdHeight, right, top + thirdHeight, this.guidePaint);
      canvas.drawLine(left, bottom - thirdHeight, right, bottom - thirdHeight, this.guidePaint);
   }

   @Override
   public Rect getImageBounds() {
      return new Rect((int)CropEdge.LEFT.getValue(), (int)CropEdge.TOP.getValue(), (int)CropEdge.RIGHT.getValue(), (int)CropEdge.BOTTOM.getValue());
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      float radius;
      if(this.circleCrop) {
         // The radius is half the window width, so the circle touches all four edges only because
         // the window is square.
         float centerX = (CropEdge.LEFT.getValue() + CropEdge.RIGHT.getValue()) / 2.0F;
         float centerY = (CropEdge.TOP.getValue() + CropEdge.BOTTOM.getValue()) / 2.0F;
         radius = (CropEdge.RIGHT.getValue() - CropEdge.LEFT.getValue()) / 2.0F;
         this.cropPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
         // Clipping with DIFFERENCE limits drawColor to the area outside the path, leaving the
         // window undimmed.
         canvas.clipPath(this.cropPath, Region.Op.DIFFERENCE);
         canvas.drawColor(this.overlayColor);
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canvas.restore();
         }

         // The border is drawn after the fill so it sits on top of the overlay's edge.
         canvas.drawCircle(centerX, centerY, radius, this.borderPaint);
      } else {
         radius = this.cornerRadius;
         this.cropPath.addRoundRect(this.cropRect, radius, radius, Path.Direction.CW);
         canvas.clipPath(this.cropPath, Region.Op.DIFFERENCE);
         canvas.drawColor(this.overlayColor);
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canvas.restore();
         }

         canvas.drawRoundRect(this.cropRect, radius, radius, this.borderPaint);
      }

      // Guidelines are drawn last, over the window contents.
      if(this.showGuidelines) {
         this.drawGuidelines(canvas);
      }

   }
}
