/*
 * Supplies the photo view with crop bounds read from the shared CropEdge coordinates, through one
 * shared instance, so it sees the window the overlay set up.
 */
package com.welverel.funnyfakechat.fakevideocall.preview;

import android.graphics.Rect;

import com.welverel.funnyfakechat.fakevideocall.preview.crop.cropoverlay.CropEdge;
import com.welverel.funnyfakechat.fakevideocall.preview.crop.photoview.PhotoViewController;

final class ImageBoundsProvider implements PhotoViewController.CropBoundsSource {
   public static final ImageBoundsProvider instance = new ImageBoundsProvider();

   @Override
   public Rect getImageBounds() {
      // The casts truncate, so an edge at 50.7 becomes 50.
      return new Rect((int)CropEdge.LEFT.getValue(), (int)CropEdge.TOP.getValue(), (int)CropEdge.RIGHT.getValue(), (int)CropEdge.BOTTOM.getValue());
   }
}
