/*
 * Singleton that writes a bitmap as a PNG into a "fake_mess" folder on external storage and
 * returns the new file's absolute path. Any failure, checked or not, reaches the caller unchanged
 * through sneakyThrow.
 */
package com.welverel.funnyfakechat.fakevideocall.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class BitmapSaver {
   public static final BitmapSaver instance;

   static {
      instance = new BitmapSaver();
   }

   private BitmapSaver() {
   }

   public final String saveBitmapToFile(Bitmap bitmap) {
      try {
         File directory = new File(Environment.getExternalStorageDirectory(), "fake_mess");
         if(!directory.exists()) {
            // The mkdirs result is not checked; if the folder cannot be created, the
            // FileOutputStream below throws instead.
            directory.mkdirs();
         }

         File file = new File(directory, "temp " + System.currentTimeMillis() + ".png");
         OutputStream stream = new FileOutputStream(file);
         try {
            // PNG is lossless, so Android ignores the quality value 90 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.flush();
         } finally {
            stream.close();
         }
         return file.getAbsolutePath();
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   // Rethrows any exception, checked or not, unchanged.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
