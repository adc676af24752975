/*
 * Four constants hold the crop window's edge coordinates as process-wide mutable state, written by
 * the overlay and read for drawing, reporting bounds and cropping.
 */
package com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay;

public enum CropEdge {
   LEFT,
   TOP,
   RIGHT,
   BOTTOM;

   // Current coordinate of this edge of the crop window.
   private float value;

   public static float cropWidth() {
      return RIGHT.getValue() - LEFT.getValue();
   }

   public static float cropHeight() {
      return BOTTOM.getValue() - TOP.getValue();
   }

   public void setValue(float value) {
      this.value = value;
   }

   public float getValue() {
      return value;
   }
}
