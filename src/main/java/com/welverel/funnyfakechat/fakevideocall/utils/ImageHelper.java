package com.welverel.funnyfakechat.fakevideocall.utils;

import android.net.Uri;
import android.widget.ImageView;

import com.welverel.funnyfakechat.fakevideocall.R;

import java.io.File;

public final class ImageHelper {
   public static final ImageHelper instance;

   static {
      instance = new ImageHelper();
   }

   private ImageHelper() {
   }

   public final Uri toFileUri(String path) {
      // The file is not checked for existence; a Uri is built even when the path points to
      // nothing.
      return Uri.fromFile(new File(path));
   }

   public final void setColorImage(ImageView mImgColor, String rgb) {
      int resId;
      // A switch on a String throws NullPointerException when rgb is null, and matching is exact
      // and case-sensitive.
      switch(rgb) {
      case "#0381FC":
         resId = R.drawable.ic_group_setmesscolor6;
         break;
      case "#17CF19":
         resId = R.drawable.ic_group_setmesscolor11;
         break;
      case "#1BCFF4":
         resId = R.drawable.ic_group_setmesscolor15;
         break;
      case "#44BDC6":
         resId = R.drawable.ic_group_setmesscolor7;
         break;
      case "#7646FE":
         resId = R.drawable.ic_group_setmesscolor14;
         break;
      case "#D395BA":
         resId = R.drawable.ic_group_setmesscolor10;
         break;
      case "#E68485":
         resId = R.drawable.ic_group_setmesscolor12;
         break;
      case "#FA3B4B":
         resId = R.drawable.ic_group_setmesscolor9;
         break;
      case "#FEC306":
         resId = R.drawable.ic_group_setmesscolor8;
         break;
      case "#FF5CA1":
         resId = R.drawable.ic_group_setmesscolor16;
         break;
      // #FF7E2A pairs with color13 and #E68485 with color12, the same crossed pairing the picker
      // dialog uses.
      case "#FF7E2A":
         resId = R.drawable.ic_group_setmesscolor13;
         break;
      case "#22D3FD-#BA93F1-#F092BA":
         resId = R.drawable.ic_gradient;
         break;
      case "#FFD32D-#FC8E15-#FB5315":
         resId = R.drawable.ic_gradient3;
         break;
      case "#12FFD2-#0FE1D8-#50CAEB":
         resId = R.drawable.ic_gradient4;
         break;
      case "#EBD306-#7BDC07-#18DDA8":
         resId = R.drawable.ic_gradient1;
         break;
      case "#F42C35-#800BFF-#1351F4":
         resId = R.drawable.ic_gradient2;
         break;
      default:
         // An unrecognised string returns early, leaving the ImageView's current image as it was.
         return;
      }
      mImgColor.setImageResource(resId);
   }
}
