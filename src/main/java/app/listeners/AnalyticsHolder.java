/*
 * Builds one shared AnalyticsHandle when the class first loads, and attaches the Firebase
 * Analytics instance only if the application context exists and the lookup succeeds.
 */
package app.listeners;

import android.content.Context;

import app.analytics.AnalyticsHandle;

import com.google.firebase.analytics.FirebaseAnalytics;

import vixr.bermuda.MyApplication;

public abstract class AnalyticsHolder {

    public static final AnalyticsHandle analytics;

    static {
        final AnalyticsHandle analytic = new AnalyticsHandle(19);
        analytic.firebaseAnalytics = null;
        final Context appContext = MyApplication.getAppContext();
        if (appContext != null) {
            try {
                // A failure here is swallowed, so firebaseAnalytics stays null.
                analytic.firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            } catch (final Throwable ignored) {
            }
        }
        analytics = analytic;
    }
}
