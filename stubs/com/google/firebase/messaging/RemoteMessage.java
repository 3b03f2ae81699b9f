// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a push
// message held as the Bundle of fields it arrived with. getData() gives its string fields
// without the reserved ones (google.*, gcm.*, from, message_type, collapse_key);
// getNotification() gives the notification part when the message carries one (gcm.n.e = 1).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public synchronized Notification getNotification() {
        if (notification == null && isNotification(bundle)) {
            notification = new Notification(field(bundle, "gcm.n.title"), field(bundle, "gcm.n.body"));
        }
        return notification;
    }

    private static boolean isNotification(Bundle bundle) {
        return "1".equals(field(bundle, "gcm.n.e"));
    }

    /** Reads a gcm.n.* field, or its older gcm.notification.* spelling. */
    private static String field(Bundle bundle, String key) {
        String value = bundle.getString(key);
        if (value == null) {
            value = bundle.getString(key.replace("gcm.n.", "gcm.notification."));
        }
        return value;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
