// Stand-in for com.adjust.sdk.Adjust (Adjust attribution SDK), whose tracking backend can't be
// had here. It keeps the config it was started with, the push token and the tracked events in
// memory for a caller or a test to read. No backend ever attributes this install, so the
// Adjust device id (adid) stays null.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    private static AdjustConfig config;
    private static String pushToken;
    private static String adid;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void initSdk(AdjustConfig adjustConfig) {
        if (adjustConfig == null) {
            return;
        }
        if (config != null) {
            return;
        }
        config = adjustConfig;
    }

    /** Events tracked before initSdk are dropped, as the SDK does. */
    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null || event == null) {
            return;
        }
        trackedEvents.add(event);
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    /** Answers on the caller's thread with the adid, which is null while no backend has answered. */
    public static void getAdid(OnAdidReadListener listener) {
        String current;
        synchronized (Adjust.class) {
            current = adid;
        }
        listener.onAdidRead(current);
    }

    // Read-back for callers and tests of this stand-in.

    public static synchronized AdjustConfig getConfig() {
        return config;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }
}
