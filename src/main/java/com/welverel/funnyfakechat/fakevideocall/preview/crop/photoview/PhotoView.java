package com.welverel.funnyfakechat.fakevideocall.preview.crop.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that the user can zoom with two fingers and pan with one; PhotoViewController does
 * the work through the image matrix.
 */
public class PhotoView extends AppCompatImageView {
   private PhotoViewController controller;

   public PhotoView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // MATRIX is required, because the controller places the image only through setImageMatrix.
      setScaleType(ScaleType.MATRIX);
      this.controller = new PhotoViewController(this);
   }

   // With a source set, the image is kept over the crop window it gives.
   public void setCropBoundsSource(PhotoViewController.CropBoundsSource source) {
      // Changing the source refits the image at once.
      this.controller.setCropBoundsSource(source);
   }

   @Override
   public void setImageDrawable(Drawable drawable) {
      super.setImageDrawable(drawable);
      // The super constructor sets a drawable before the controller exists.
      if (this.controller != null) {
         this.controller.reset();
      }
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // A new size changes the fit, so zoom and pan restart from the fitted image.
      this.controller.reset();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Always consumes the touch, so parent views receive no touch events from here.
      return this.controller.onTouchEvent(event);
   }
}
