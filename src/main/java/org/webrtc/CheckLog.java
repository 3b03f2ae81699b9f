package org.webrtc;

import android.util.Log;

/**
 * App code the shrinker put in this package: outlined logging of the app's own checks. failedCheck logs a
 * failed check (its caller throws right after); droppedValue logs a value the caller drops, after the
 * message that names it.
 */
public final class CheckLog {

    private static final String TAG = "[BMD]";

    private CheckLog() {
    }

    public static void failedCheck(String message) {
        Log.e(TAG, message);
    }

    public static void droppedValue(Object value, String message) {
        Log.w(TAG, message + value);
    }
}
