/*
 * Posts "Saved" through the handler once the media scanner finishes, without looking at the
 * scanned path or URI.
 */
package app.bridge2;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
   public final AppStorage handler;

   public MediaScanListener(AppStorage handler) {
      this.handler = handler;
   }

   @Override
   public final void onScanCompleted(String path, Uri uri) {
      this.handler.post("Saved");
   }
}
