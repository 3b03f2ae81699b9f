package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.BaseApplication;

/**
 * The app's preferences, kept in the default SharedPreferences file of the package.
 *
 * A null context means the application context. Where a method takes a flag, true means that an
 * empty string counts as no value: reading it gives the default, writing it removes the key.
 * Writes are applied in the background; flush waits until they are on disk.
 */
public final class PrefsStore {

    public static SharedPreferences getPreferences(Context context) {
        Context ctx = context != null ? context.getApplicationContext() : BaseApplication.context;
        if (ctx == null) {
            return null;
        }
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences(null);
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public final String getString(Context context, String key, String defaultValue, boolean emptyIsDefault) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return defaultValue;
        }
        String value;
        try {
            value = preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            // Another type stored under the key reads as no value.
            return defaultValue;
        }
        if (emptyIsDefault && value != null && value.isEmpty()) {
            return defaultValue;
        }
        return value;
    }

    public final void putString(String key, String value) {
        putString(null, key, value, false);
    }

    public final void putString(Context context, String key, String value, boolean emptyIsDefault) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences == null) {
            return;
        }
        if (value == null || (emptyIsDefault && value.isEmpty())) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public final void putLong(long value, String key) {
        SharedPreferences preferences = getPreferences(null);
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public final void remove(String key) {
        SharedPreferences preferences = getPreferences(null);
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * Blocks until every earlier write is on disk. Run off the main thread; at start it also loads
     * the file, so the first read on the main thread does not wait for the disk.
     */
    public final boolean flush() {
        SharedPreferences preferences = getPreferences(null);
        return preferences != null && preferences.edit().commit();
    }
}
