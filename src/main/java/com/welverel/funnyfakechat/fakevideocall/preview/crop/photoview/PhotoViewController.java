package com.welverel.funnyfakechat.fakevideocall.preview.crop.photoview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView in MATRIX scale type. The image starts fitted to the crop window
 * (or to the view without one) and can be zoomed from 1x to MAX_SCALE; it is never moved so far
 * that it leaves part of that window uncovered.
 */
public class PhotoViewController extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
   /** Gives the crop window, in view coordinates, that the image has to cover. */
   public interface CropBoundsSource {
      Rect getImageBounds();
   }

   private static final float MAX_SCALE = 4.0F;
   private final ImageView imageView;
   private final ScaleGestureDetector scaleDetector;
   private final GestureDetector gestureDetector;
   // Fits the drawable; the user's zoom and pan come on top of it.
   private final Matrix baseMatrix = new Matrix();
   private final Matrix userMatrix = new Matrix();
   private CropBoundsSource cropBoundsSource;

   public PhotoViewController(ImageView imageView) {
      this.imageView = imageView;
      this.scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
      this.gestureDetector = new GestureDetector(imageView.getContext(), this);
   }

   public void setCropBoundsSource(CropBoundsSource source) {
      this.cropBoundsSource = source;
      reset();
   }

   public boolean onTouchEvent(MotionEvent event) {
      this.scaleDetector.onTouchEvent(event);
      this.gestureDetector.onTouchEvent(event);
      // Both detectors see every event, and returning true keeps the rest of the gesture coming to
      // this view.
      return true;
   }

   /** Fits the current drawable again and drops the user's zoom and pan. */
   public void reset() {
      Drawable drawable = this.imageView.getDrawable();
      // With no drawable size, or before layout, there is nothing to fit; a later size change or
      // new drawable calls reset again.
      if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || this.imageView.getWidth() == 0) {
         return;
      }
      float width = drawable.getIntrinsicWidth();
      float height = drawable.getIntrinsicHeight();
      RectF bounds = getBounds();
      // Over a crop window the image covers it (larger scale); otherwise it fits inside the view.
      float scale = this.cropBoundsSource != null ? Math.max(bounds.width() / width, bounds.height() / height) : Math.min(bounds.width() / width, bounds.height() / height);
      this.baseMatrix.setScale(scale, scale);
      // Centres the scaled image on the bounds: each offset is the centre minus half the scaled
      // size.
      this.baseMatrix.postTranslate(bounds.centerX() - width * scale / 2.0F, bounds.centerY() - height * scale / 2.0F);
      this.userMatrix.reset();
      apply();
   }

   @Override
   public boolean onDown(MotionEvent e) {
      // Returning true on down lets the detector go on to report the scrolls that follow.
      return true;
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // The distance is old minus new position, so it is negated to make the image follow the
      // finger.
      this.userMatrix.postTranslate(-distanceX, -distanceY);
      apply();
      return true;
   }

   @Override
   public boolean onScale(ScaleGestureDetector detector) {
      float[] values = new float[9];
      this.userMatrix.getValues(values);
      // userMatrix only scales and translates, so MSCALE_X is its zoom.
      float current = values[Matrix.MSCALE_X];
      // Keeps the total user zoom between 1x and MAX_SCALE; for example, at 3.5x a factor of 1.5
      // is cut to 4/3.5, about 1.14.
      float factor = Math.max(1.0F / current, Math.min(detector.getScaleFactor(), MAX_SCALE / current));
      this.userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
      apply();
      return true;
   }

   @Override
   public boolean onScaleBegin(ScaleGestureDetector detector) {
      // Returning true accepts the scale gesture, so onScale calls follow.
      return true;
   }

   @Override
   public void onScaleEnd(ScaleGestureDetector detector) {
   }

   private RectF getBounds() {
      // Builds a new RectF on every call, so the source is asked for its current window each time.
      return this.cropBoundsSource != null ? new RectF(this.cropBoundsSource.getImageBounds()) : new RectF(0.0F, 0.0F, this.imageView.getWidth(), this.imageView.getHeight());
   }

   // Moves the image back over the bounds (centred on an axis where it is smaller) and shows it.
   private void apply() {
      Drawable drawable = this.imageView.getDrawable();
      if (drawable == null) {
         return;
      }
      // Base first, then user: the zoom and pan act on the fitted image in view coordinates.
      Matrix matrix = new Matrix(this.baseMatrix);
      matrix.postConcat(this.userMatrix);
      RectF image = new RectF(0.0F, 0.0F, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      matrix.mapRect(image);
      RectF bounds = getBounds();
      // For example, an image whose left edge sits at 10 over bounds starting at 0 moves by -10,
      // so no gap shows on the left.
      float dx = image.width() <= bounds.width() ? bounds.centerX() - image.centerX() : image.left > bounds.left ? bounds.left - image.left : image.right < bounds.right ? bounds.right - image.right : 0.0F;
      float dy = image.height() <= bounds.height() ? bounds.centerY() - image.centerY() : image.top > bounds.top ? bounds.top - image.top : image.bottom < bounds.bottom ? bounds.bottom - image.bottom : 0.0F;
      // The correction goes into userMatrix as well, so the next gesture starts from the corrected
      // place.
      this.userMatrix.postTranslate(dx, dy);
      matrix.postTranslate(dx, dy);
      this.imageView.setImageMatrix(matrix);
   }
}
