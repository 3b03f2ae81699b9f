package app.bridge2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import app.listeners.PrefsHolder;

/**
 * The app's notification settings, one shared instance (SharedInstances.helper).
 *
 * alarmSettings maps each push category to its TrackingMode: ALARM (messages), FEEDALARM,
 * CAFEALARM, EVENTALARM and EVENTNIGHTALARM, read from the preference of the same name ("true",
 * "false" or "following", written by the page through setNotificationByKey). A category without
 * a stored value stays out of the map; all of them read DISABLED while the system blocks the app's
 * notifications. initialize also creates the channels the push service posts to and notes whether
 * the system is in dark mode (darkMode picks the notification icon and colour).
 */
public final class NotificationChannelManager {

    static final String[] CATEGORIES = {"ALARM", "FEEDALARM", "CAFEALARM", "EVENTALARM", "EVENTNIGHTALARM"};

    static final String[][] CHANNELS = {
        {"BERMUDA_CHATTING_NOTIFICATION", "Chatting"},
        {"BERMUDA_FEED_NOTIFICATION", "Feed"},
        {"BERMUDA_CAFE_NOTIFICATION", "Cafe"},
        {"BERMUDA_EVENT_NOTIFICATION", "Event"},
    };

    public final HashMap alarmSettings = new HashMap();
    public boolean initialized;
    public boolean darkMode;

    public NotificationChannelManager() {
    }

    /** Reads the categories again (the page calls it after changing them elsewhere). */
    public final synchronized void initialize(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.darkMode = (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                for (String[] channel : CHANNELS) {
                    manager.createNotificationChannel(new NotificationChannel(channel[0], channel[1], NotificationManager.IMPORTANCE_HIGH));
                }
            }
        }
        boolean enabled = NotificationManagerCompat.from(app).areNotificationsEnabled();
        this.alarmSettings.clear();
        for (String id : CATEGORIES) {
            String value = PrefsHolder.Preferences.getString(app, id, "", false);
            TrackingMode mode;
            if ("true".equals(value)) {
                mode = TrackingMode.ON;
            } else if ("false".equals(value)) {
                mode = TrackingMode.OFF;
            } else if ("following".equals(value)) {
                mode = TrackingMode.FOLLOWING;
            } else {
                continue;
            }
            this.alarmSettings.put(id, enabled ? mode : TrackingMode.DISABLED);
        }
        this.initialized = true;
    }

    /**
     * Shows count on the launcher icon through the badge broadcast that launchers with badges
     * listen to; 0 clears it.
     */
    public final void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName component = launch != null ? launch.getComponent() : null;
            if (component == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", Math.max(count, 0));
            intent.putExtra("badge_count_package_name", component.getPackageName());
            intent.putExtra("badge_count_class_name", component.getClassName());
            context.sendBroadcast(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** The image at url for a notification's large icon, or null. */
    public static Bitmap loadBitmap(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
