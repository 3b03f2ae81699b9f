package app.bridge2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import app.listeners.PrefsHolder;
import vixr.bermuda.R;

/**
 * The app's notification settings, one shared instance (SharedInstances.helper).
 *
 * alarmSettings maps each push category to its TrackingMode: ALARM (messages), FEEDALARM,
 * CAFEALARM, EVENTALARM and EVENTNIGHTALARM, read from the preference of the same name ("true",
 * "false" or "following", written by the page through setNotificationByKey). A category without
 * a stored value stays out of the map; all of them read DISABLED while the system blocks the app's
 * notifications. initialize also creates the channels the push service posts to and notes whether
 * the system is in dark mode (darkMode picks the notification icon and colour).
 *
 * The show methods post what the push service and the call screen hand over. Two ids are used:
 * CALL_ID (100) is the incoming call, which CallFragment.resetCall cancels when the call ends;
 * every other notification is posted with id 0 and no tag, which MainActivity cancels for each
 * intent it handles, so a newer one replaces the one still showing. Each tap opens the activity
 * with an action and intent_uuid that MainActivity.handleNotificationIntent reads.
 */
public final class NotificationChannelManager {

    static final String[] CATEGORIES = {"ALARM", "FEEDALARM", "CAFEALARM", "EVENTALARM", "EVENTNIGHTALARM"};

    static final String[][] CHANNELS = {
        {"BERMUDA_CHATTING_NOTIFICATION", "Chatting"},
        {"BERMUDA_FEED_NOTIFICATION", "Feed"},
        {"BERMUDA_CAFE_NOTIFICATION", "Cafe"},
        {"BERMUDA_EVENT_NOTIFICATION", "Event"},
    };

    static final int CALL_ID = 100;
    static final int NOTIFICATION_ID = 0;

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

    /**
     * The main activity has started: the settings and channels are read again from it, since the
     * system may have blocked or allowed the app's notifications or switched dark mode meanwhile.
     */
    public final void attach(Activity activity) {
        initialize(activity);
    }

    /**
     * A call came in while the app may not start the call screen itself (no overlay permission in
     * the background): intent is the ANSWER intent the push service built, opened from the
     * notification instead. The caller's name is the text.
     */
    public final void showIncomingCall(Context context, String title, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, CALL_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = newBuilder(context, "BERMUDA_CHATTING_NOTIFICATION", title, intent.getStringExtra("name"));
        builder.setContentIntent(pendingIntent);
        builder.setCategory(NotificationCompat.CATEGORY_CALL);
        builder.setOngoing(true);
        notify(context, CALL_ID, builder.build());
    }

    /**
     * The caller hung up before the call was answered: the incoming-call notification, if it is
     * still showing, is replaced by text. The tap opens the activity with the CANCEL action and
     * the call's finderId.
     */
    public final void showCallCanceled(Context context, String text, String finderId) {
        Intent intent = activityIntent(context, "android.intent.action.CANCEL");
        intent.putExtra("finderId", finderId);
        NotificationCompat.Builder builder = newBuilder(context, "BERMUDA_CHATTING_NOTIFICATION", context.getString(R.string.app_name), text);
        builder.setContentIntent(PendingIntent.getActivity(context, CALL_ID, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        builder.setAutoCancel(true);
        notify(context, CALL_ID, builder.build());
    }

    /**
     * The call screen is up: while it shows, an ongoing notification leads back to the activity
     * (no action, so the activity only comes to the front). resetCall cancels it.
     */
    public final void showNotification(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder builder = newBuilder(activity, "BERMUDA_CHATTING_NOTIFICATION",
                activity.getString(R.string.app_name), activity.getString(R.string.incoming_call));
        builder.setContentIntent(PendingIntent.getActivity(activity, CALL_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setCategory(NotificationCompat.CATEGORY_CALL);
        builder.setOngoing(true);
        builder.setDefaults(0);
        notify(activity, CALL_ID, builder.build());
    }

    /**
     * A call from sender was not answered in time (MessageHandler, 30 s after it came in). The
     * tap opens the chat with the caller (CHAT action with sender).
     */
    public final void showNotification(Context context, String text, String sender) {
        Intent intent = activityIntent(context, "android.intent.action.CHAT");
        intent.putExtra("sender", sender);
        NotificationCompat.Builder builder = newBuilder(context, "BERMUDA_CHATTING_NOTIFICATION", context.getString(R.string.app_name), text);
        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        builder.setAutoCancel(true);
        notify(context, NOTIFICATION_ID, builder.build());
    }

    /**
     * A chat message from sender while the app is in the background. Shown when ALARM is ON, or
     * FOLLOWING and the sender is followed; the badge is set either way.
     */
    public final void showChatNotification(String msg, String sender, String photoURL, Context context, boolean following) {
        if (!this.initialized) {
            initialize(context);
        }
        TrackingMode alarmStatus;
        synchronized (this) {
            alarmStatus = (TrackingMode) this.alarmSettings.get("ALARM");
        }
        if (alarmStatus == TrackingMode.ON || (alarmStatus == TrackingMode.FOLLOWING && following)) {
            Bitmap iconPhoto = null;
            if (photoURL != null && !photoURL.isEmpty()) {
                iconPhoto = loadBitmap(photoURL);
            }
            Intent intent = activityIntent(context, "android.intent.action.CHAT");
            intent.putExtra("sender", sender);
            NotificationCompat.Builder builder = newBuilder(context, "BERMUDA_CHATTING_NOTIFICATION", context.getString(R.string.app_name), msg);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            if (iconPhoto != null) {
                builder.setLargeIcon(iconPhoto);
            }
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            builder.setAutoCancel(true);
            notify(context, NOTIFICATION_ID, builder.build());
        }
        setBadgeCount(context, 1);
    }

    /**
     * A feed post of sender while the app is in the background, shown when FEEDALARM is ON or
     * FOLLOWING. largePreview shows the image as a big picture instead of only the large icon.
     * The badge is set either way.
     */
    public final void showFeedNotification(String msg, String sender, String photoURL, Context context, boolean largePreview) {
        if (!this.initialized) {
            initialize(context);
        }
        TrackingMode alarmStatus;
        synchronized (this) {
            alarmStatus = (TrackingMode) this.alarmSettings.get("FEEDALARM");
        }
        if (alarmStatus == TrackingMode.ON || alarmStatus == TrackingMode.FOLLOWING) {
            Bitmap iconPhoto = null;
            if (photoURL != null && !photoURL.isEmpty()) {
                iconPhoto = loadBitmap(photoURL);
            }
            Intent intent = activityIntent(context, "android.intent.action.FEED");
            intent.putExtra("sender", sender);
            NotificationCompat.Builder builder = newBuilder(context, "BERMUDA_FEED_NOTIFICATION", context.getString(R.string.app_name), msg);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
            if (iconPhoto != null) {
                if (largePreview) {
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(iconPhoto));
                }
                builder.setLargeIcon(iconPhoto);
            }
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
            builder.setAutoCancel(true);
            notify(context, NOTIFICATION_ID, builder.build());
        }
        setBadgeCount(context, 1);
    }

    /** An explicit intent to the app's launch activity with action and a fresh intent_uuid. */
    private static Intent activityIntent(Context context, String action) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent(action);
        if (launch != null && launch.getComponent() != null) {
            intent.setComponent(launch.getComponent());
        } else {
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_uuid", UUID.randomUUID().toString());
        return intent;
    }

    /** Title, text, the day or night icon and colour, sound and vibration, top priority. */
    private NotificationCompat.Builder newBuilder(Context context, String channelId, String title, String text) {
        if (!this.initialized) {
            initialize(context);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title);
        builder.setContentText(text);
        if (this.darkMode) {
            builder.setSmallIcon(R.drawable.ic_notification_night);
            builder.setColor(-15064194);
        } else {
            builder.setSmallIcon(R.drawable.ic_notification_day);
            builder.setColor(-10345746);
        }
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        return builder;
    }

    private static void notify(Context context, int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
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
