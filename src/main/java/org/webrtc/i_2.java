package org.webrtc;

import android.util.Log;

/**
 * App code the shrinker put in this package: outlined logging of the app's own checks. e logs a
 * failed check (its caller throws right after); i logs a value the caller drops, after the
 * message that names it.
 */
public final class i_2 {

    private static final String TAG = "[BMD]";

    private i_2() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void i(Object value, String message) {
        Log.w(TAG, message + value);
    }
}
