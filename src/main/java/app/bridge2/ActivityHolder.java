/*
 * Holds one MainActivity reference in a final field so it can be passed around.
 */
package app.bridge2;

import vixr.bermuda.MainActivity;

public final class ActivityHolder {
   public final MainActivity activity;

   public ActivityHolder(MainActivity activity) {
      this.activity = activity;
   }
}
