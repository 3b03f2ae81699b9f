/*
 * Wraps Firebase Remote Config with a last-good-value fallback. The constructor applies fetch
 * settings to the shared Firebase instance, and fetch triggers a fetch-and-activate. Every read
 * goes through getValue, which records the key, its source and its value, and persists changed
 * values to preferences so they are still served when Firebase later has none. getString and
 * getLong turn a missing value into an empty string or the caller's default.
 */
package app.listeners;

import app.support.ActionCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import vixr.bermuda.MainActivity;

public final class RemoteConfigCache {
    /**
     * Holds the last good value per key; sources holds the Firebase source per key, set to 3 when
     * the value came from the fallback, and keys collects every key requested.
     */
    public final ConcurrentHashMap values = new ConcurrentHashMap();
    public final ConcurrentHashMap sources = new ConcurrentHashMap();
    public final ConcurrentHashMap.KeySetView keys = ConcurrentHashMap.newKeySet();
    /**
     * Flag 2 is CASE_INSENSITIVE; falsePattern also matches the empty string.
     */
    public static final Pattern truePattern = Pattern.compile("^(1|true|t|yes|y|on)$", 2);
    public static final Pattern falsePattern = Pattern.compile("^(0|false|f|no|n|off|)$", 2);

    public RemoteConfigCache() {
        try {
            final FirebaseRemoteConfig asyncTaskManager = FirebaseRemoteConfig.getInstance();
            final FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            // Fetches time out after 60 seconds and are throttled to at most one per 43200
            // seconds, which is twelve hours.
            long fetchTimeoutSeconds = 60;
            builder.setFetchTimeoutInSeconds(fetchTimeoutSeconds);
            final long minIntervalSeconds = 43200;
            builder.setMinimumFetchIntervalInSeconds(minIntervalSeconds);
            if (minIntervalSeconds < 0) {
                StringBuilder messageBuilder = new StringBuilder("Minimum interval between fetches has to be a non-negative number. ");
                messageBuilder.append(minIntervalSeconds);
                messageBuilder.append(" is an invalid argument");
                throw new IllegalArgumentException(messageBuilder.toString());
            }
            builder.setMinimumFetchIntervalInSeconds(minIntervalSeconds);
            FirebaseRemoteConfigSettings remoteConfigSettings = builder.build();
            asyncTaskManager.setConfigSettingsAsync(remoteConfigSettings);
            asyncTaskManager.ensureInitialized();
        } catch (final Throwable ignored) {
            // Setup failures are logged rather than thrown, so construction never throws.
            MediaUtils.logException(ignored);
        }
    }

    public final void fetch(final MainActivity mainActivity, final OnCompleteListener onCompleteListener) {
        // Does nothing without an activity; the caller's listener is registered with the activity,
        // which the Tasks API uses to drop it when the activity stops.
        if (mainActivity != null) {
            try {
                final Task<?> fetchTask = FirebaseRemoteConfig.getInstance().fetchAndActivate();
                fetchTask.addOnCompleteListener(new ActionCallback(this, 28));
                fetchTask.addOnCompleteListener(mainActivity, onCompleteListener);
            } catch (final Throwable th) {
                MediaUtils.logException(th);
            }
        }
    }

    public final long getLong(final String s, final long defValue) {
        final String value = getValue(s);
        if (value != null) {
            try {
                // Trims before parsing, so " 30 " gives 30 while "3.5" or "" give defValue.
                return Long.parseLong(value.trim());
            } catch (final NumberFormatException ignored) {
                return defValue;
            }
        }
        return defValue;
    }

    public final String getString(final String s) {
        final String value = getValue(s);
        if (value != null) {
            return value;
        }
        return "";
    }

    public final String getValue(final String s) {
        String s2 = null;
        if (s == null) {
            return null;
        }
        keys.add(s);
        int source = 0;
        try {
            final FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(s);
            source = value.getSource();
            // Source 0 means Firebase has only its static default, so the value is treated as
            // missing.
            if (source != 0) {
                s2 = value.asString();
            }
        } catch (final Throwable th) {
            MediaUtils.logException(th);
            s2 = null;
            source = 0;
        }
        String lastGoodValue = null;
        if (s2 != null) {
            // Map.put returns the previous value, so preferences are written only when a value
            // changes or is first seen: reading "5" twice writes once.
            if (!s2.equals(values.put(s, s2))) {
                PrefsHolder.Preferences.putString("rc_last_good_".concat(s), s2);
            }
            lastGoodValue = s2;
        } else {
            // Fall back to the last good value, from memory or from preferences
            lastGoodValue = (String) values.get(s);
            if (lastGoodValue == null) {
                lastGoodValue = PrefsHolder.Preferences.getString(null, "rc_last_good_".concat(s), null, false);
                if (lastGoodValue != null) {
                    values.put(s, lastGoodValue);
                }
            }
            if (lastGoodValue != null) {
                // Marks the value as served from the fallback.
                source = 3;
            }
        }
        sources.put(s, source);
        return lastGoodValue;
    }
}
