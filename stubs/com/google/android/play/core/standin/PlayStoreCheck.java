// Stand-in helper (no such class in Play Core): whether the Play Store app is on this device, and its version,
// for the review, integrity and age-signals stand-ins (their services live in the Play Store).
package com.google.android.play.core.standin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PlayStoreCheck {
    public static final String PLAY_STORE = "com.android.vending";

    private PlayStoreCheck() {}

    /** The Play Store's version code, or -1 when it is not installed. */
    public static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
