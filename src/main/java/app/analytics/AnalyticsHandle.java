package app.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's analytics handle, kept in AnalyticsHolder.analytics (kind 19, the only kind created).
 * It wraps the analytics client, which stays null when the app had no context or the client could
 * not be made; then every event is dropped.
 */
public final class AnalyticsHandle {

    public final int kind;
    public FirebaseAnalytics firebaseAnalytics;

    public AnalyticsHandle(int kind) {
        this.kind = kind;
    }

    public boolean isAvailable() {
        return firebaseAnalytics != null;
    }

    /**
     * Logs the named event with its parameters (null for none). A null name, a missing client or
     * a failure in the client drops the event without throwing.
     */
    public void logEvent(Bundle params, String name) {
        final FirebaseAnalytics client = firebaseAnalytics;
        if (client == null || name == null) {
            return;
        }
        try {
            client.logEvent(name, params);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Converts the page's event parameters. Whole numbers become longs, other numbers doubles,
     * strings stay strings; booleans, nested objects and arrays are kept as their text, and null
     * values are left out.
     */
    public static Bundle toBundle(JSONObject json) {
        final Bundle bundle = new Bundle();
        final Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            final Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Boolean) {
                bundle.putString(key, value.toString());
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
