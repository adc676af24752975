/*
 * Computes where a bitmap sits when fitted into a view, with its aspect ratio kept and centered;
 * the preview's crop code uses the result to convert view coordinates into bitmap pixels.
 */
package com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageRectCalculator {
   // Fits an image of the given size into the bounds, keeping its aspect ratio, and centers it.
   private static Rect fitRect(int width, int height, int maxWidth, int maxHeight) {
      // A scale is infinite when that dimension already fits, so the smaller finite scale picks
      // the limiting side; images smaller than the bounds are centered but never enlarged.
      double widthScale = maxWidth < width?(double)maxWidth / (double)width:Double.POSITIVE_INFINITY;
      double heightScale = maxHeight < height?(double)maxHeight / (double)height:Double.POSITIVE_INFINITY;
      double fittedWidth;
      double fittedHeight;
      if(widthScale == Double.POSITIVE_INFINITY && heightScale == Double.POSITIVE_INFINITY) {
         fittedHeight = (double)height;
         fittedWidth = (double)width;
      } else if(widthScale <= heightScale) {
         fittedWidth = (double)maxWidth;
         fittedHeight = (double)maxWidth * (double)height / (double)width;
      } else {
         fittedHeight = (double)maxHeight;
         fittedWidth = (double)width * (double)maxHeight / (double)height;
      }

      // Fitting 2000x1000 into 1000x1000 gives width scale 0.5 and an infinite height scale, so
      // the size is 1000x500, centered to Rect(0, 250, 1000, 750).
      int left = 0;
      int top;
      if(fittedWidth == (double)maxWidth) {
         top = (int)Math.round(((double)maxHeight - fittedHeight) / 2.0D);
      } else if(fittedHeight == (double)maxHeight) {
         left = (int)Math.round(((double)maxWidth - fittedWidth) / 2.0D);
         top = 0;
      } else {
         left = (int)Math.round(((double)maxWidth - fittedWidth) / 2.0D);
         top = (int)Math.round(((double)maxHeight - fittedHeight) / 2.0D);
      }

      // Rounding the size up keeps the rect from falling a fraction of a pixel short of the fitted
      // image.
      int right = (int)Math.ceil(fittedWidth) + left;
      int bottom = (int)Math.ceil(fittedHeight) + top;
      return new Rect(left, top, right, bottom);
   }

   public static Rect getFittedRect(Bitmap bitmap, View view) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      int viewWidth = view.getWidth();
      int viewHeight = view.getHeight();
      return fitRect(bitmapWidth, bitmapHeight, viewWidth, viewHeight);
   }
}
