/*
 * Encodes a captured bitmap as a data URI and passes it to the page by running
 * AndroidHandler.OnCapturedScreen with it, or with null if any step fails. The target size comes
 * from the bitmap when width is 0, and a height of 0 is derived from the aspect ratio. Every exit
 * clears the activity's loadingFlag before the script runs.
 */
package app.bridge2;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.MediaUtils;
import vixr.bermuda.MainActivity;

public final class ScreenCaptureEncodeTask implements Runnable {
   public final MainActivity activity;
   public final int width;
   public final int height;
   public final Bitmap bitmap;
   public final int quality;

   public ScreenCaptureEncodeTask(MainActivity activity, int width, int height, Bitmap bitmap, int quality) {
      this.activity = activity;
      this.width = width;
      this.height = height;
      this.bitmap = bitmap;
      this.quality = quality;
   }

   @Override
   public final void run() {
      int quality = this.quality;
      AtomicBoolean loadingFlag = this.activity.loadingFlag;
      int w = this.width;
      Bitmap bitmap = this.bitmap;
      int h;
      // A width of 0 means the bitmap's own width and height are used, and the given height is
      // ignored.
      if (w == 0) {
         try {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
         } catch (Throwable e) {
            e.printStackTrace();
            loadingFlag.set(false);
            DebugLog.log.runScript("AndroidHandler.OnCapturedScreen(null)", false);
            return;
         }
      } else {
         h = this.height;
         try {
            // keep the aspect ratio when only the width is given
            if (h == 0) {
               // Multiplying before dividing keeps integer precision; e.g. a 1080x1920 bitmap with
               // w 540 gives h = 1920*540/1080 = 960.
               h = bitmap.getHeight() * w / bitmap.getWidth();
            }
         } catch (Throwable e) {
            e.printStackTrace();
            loadingFlag.set(false);
            DebugLog.log.runScript("AndroidHandler.OnCapturedScreen(null)", false);
            return;
         }
      }

      try {
         String dataUri = MediaUtils.encodeBitmapToDataUri(bitmap, w, h, quality, null);
         loadingFlag.set(false);
         // The data URI is placed between single quotes in the script text as it is.
         DebugLog.log.runScript("AndroidHandler.OnCapturedScreen('" + dataUri + "')", false);
      } catch (Throwable e) {
         e.printStackTrace();
         loadingFlag.set(false);
         DebugLog.log.runScript("AndroidHandler.OnCapturedScreen(null)", false);
      }
   }
}
