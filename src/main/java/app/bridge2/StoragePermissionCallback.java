/*
 * Receives the result of a storage permission request. When saving is allowed, it submits an
 * ImageSaveTask in image mode to the shared pool; otherwise it posts "No permission" to the
 * handler.
 */
package app.bridge2;

import android.os.Build;

import app.listeners.SharedPools;
import app.listeners.ValueListener;

public final class StoragePermissionCallback implements ValueListener {
   public final AppStorage handler;
   public final String source;
   public final String fileName;

   public StoragePermissionCallback(AppStorage handler, String source, String fileName) {
      this.handler = handler;
      this.source = source;
      this.fileName = fileName;
   }

   @Override
   public final void onStart() {
   }

   @Override
   public final void onValue(Object value) {
      // Because of short-circuit evaluation, granted is unboxed only below API 29.
      Boolean granted = (Boolean)value;
      AppStorage handler = this.handler;
      // scoped storage (API 29+) needs no storage permission
      if (Build.VERSION.SDK_INT >= 29 || granted) {
         String imageSource = this.source;
         String name = this.fileName;
         SharedPools.pool.submit(new ImageSaveTask(handler, imageSource, name, 1), "[BMD] AppStorage");
      } else {
         handler.post("No permission");
      }

   }
}
