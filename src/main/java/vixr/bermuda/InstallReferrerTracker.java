/*
 * Handles the install-referrer broadcast by URL-decoding its referrer extra as UTF-8 and storing
 * it under the install_referrer preference key.
 */
package vixr.bermuda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;
import java.util.Objects;

import app.listeners.PrefsHolder;

public class InstallReferrerTracker extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Objects.equals accepts a null action, so intents without one are skipped.
      if (Objects.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER")) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
          // A malformed escape such as "%zz" throws here and is caught below, so nothing is
          // stored.
          String utmSource = URLDecoder.decode(referrer, "UTF-8");
          PrefsHolder.Preferences.putString("install_referrer", utmSource);
        }
      }
    } catch (Exception e) {
      // TODO Dont swallow the error here
      e.printStackTrace();
    }
  }
}
