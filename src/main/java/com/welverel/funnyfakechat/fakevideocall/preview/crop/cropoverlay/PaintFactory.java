package com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Paints for the crop overlay; the overlay sets the colours of the first two itself.
 */
public class PaintFactory {
   /**
    * No colour is set here, so the overlay's own colour decides the shade.
    */
   public static Paint createOverlayPaint(Context context) {
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      return paint;
   }

   // A 2dp antialiased outline around the crop window.
   public static Paint createBorderPaint(Context context) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      // Converted from dp so the border keeps the same physical width, for example 4px at density
      // 2.
      paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, context.getResources().getDisplayMetrics()));
      return paint;
   }

   // Thin half-transparent white lines dividing the window into thirds.
   public static Paint createGuidelinePaint() {
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      // 1px wide and not scaled for density.
      paint.setStrokeWidth(1.0F);
      // Alpha 0xAA is 170 out of 255.
      paint.setColor(0xAAFFFFFF);
      return paint;
   }
}
