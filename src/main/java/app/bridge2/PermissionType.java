/*
 * Maps each app feature that needs runtime access to the Android permissions behind it, and holds
 * listeners waiting for a request result. The constructor adjusts each permission list for the
 * running API level. A static block then builds a map from each permission string to its type. The
 * launcher result arrives in onActivityResult, which resolves every queued ValueListener with true
 * if any of the type's permissions was granted.
 */
package app.bridge2;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.response.AuthResponder;
import app.listeners.ValueListener;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

public enum PermissionType implements ActivityResultCallback {
   CAMERA(new String[]{"android.permission.CAMERA"}, "camera"),
   MIC(new String[]{"android.permission.RECORD_AUDIO"}, "mic"),
   LOCATION(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, "location"),
   /**
    * Starts empty; on API 33 and up the constructor replaces it with POST_NOTIFICATIONS.
    */
   NOTIFICATION(new String[0], "notification"),
   READ_FILE(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, ""),
   WRITE_FILE(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, "");

   public final ArrayList pending;
   public ActivityResultLauncher callback;
   public final String[] permissions;
   public final String key;
   /**
    * Filled in the static block once all constants exist; a type with no permissions gets no
    * entry, and a permission listed by two types would map to the later one.
    */
   public static final HashMap byPermission = new HashMap();

   private PermissionType(String[] permissions, String key) {
      this.pending = new ArrayList();
      // On API 33 and up, notifications need POST_NOTIFICATIONS and the single storage permissions
      // are dropped. On API 29 to 32 only the storage permissions are dropped, so READ_FILE and
      // WRITE_FILE end up with an empty list on all of these versions.
      if (Build.VERSION.SDK_INT >= 33) {
         if (key.equals("notification")) {
            permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
         } else if (permissions.length == 1) {
            if (Arrays.equals(permissions, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
               permissions = new String[0];
            } else if (Arrays.equals(permissions, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
               permissions = new String[0];
            }
         }
      } else if (Build.VERSION.SDK_INT >= 29 && permissions.length == 1) {
         if (Arrays.equals(permissions, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            permissions = new String[0];
         } else if (Arrays.equals(permissions, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            permissions = new String[0];
         }
      }

      this.permissions = permissions;
      this.key = key;
   }

   /**
    * Locks the type, the same monitor that resolvePending holds, and drops any listeners still
    * queued for the old launcher without calling them.
    */
   public static void setCallback(PermissionType type, ActivityResultLauncher callback) {
      synchronized(type) {
         type.callback = callback;
         type.pending.clear();
      }
   }

   /**
    * Delivers the result to each queued listener in order through AuthResponder.deliverValue, then
    * empties the queue; the size is read once before the loop.
    */
   public final synchronized void resolvePending(Boolean result) {
      ArrayList listeners = this.pending;
      int size = listeners.size();
      int i = 0;

      while(i < size) {
         ValueListener cb = (ValueListener)listeners.get(i);
         i++;
         AuthResponder.deliverValue(cb, result);
      }

      this.pending.clear();
   }

   @Override
   public final void onActivityResult(Object value) {
      Map result = (Map)value;
      // A null result map is ignored, and the queued listeners keep waiting.
      if (result == null) {
         return;
      }

      boolean pre15 = false;
      String[] perms = this.permissions;
      int index = 0;

      // A single grant is enough, so pre15 becomes true; e.g. LOCATION with only coarse location
      // granted resolves true. With an empty permission list the loop never runs and the listeners
      // receive false.
      for(int count = perms.length; index < count; ++index) {
         String permission = perms[index];
         Boolean grant = (Boolean)result.get(permission);
         if (grant != null && grant) {
            pre15 = true;
            break;
         }
      }

      this.toString();
      this.resolvePending(pre15);
   }

   static {
      PermissionType[] types = values();
      int typeIndex = 0;

      for(int typeCount = types.length; typeIndex < typeCount; ++typeIndex) {
         PermissionType type = types[typeIndex];
         String[] perms = type.permissions;
         int permIndex = 0;

         for(int permCount = perms.length; permIndex < permCount; ++permIndex) {
            byPermission.put(perms[permIndex], type);
         }
      }

   }
}
