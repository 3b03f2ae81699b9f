/*
 * Exercises NotificationChannelManager under Robolectric against the application context and its
 * shared preferences. initialize reads stored alarm-category strings into TrackingMode values and
 * registers the chat and event channels with the system NotificationManager. Chat pushes and
 * incoming calls are posted through the shadowed manager, and their content intents are inspected.
 */
package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import app.base.BaseApplication;
import app.listeners.PrefsHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NotificationChannelManagerTest {

    @Test
    public void readsTheStoredCategoriesAndCreatesTheChannels() {
        Context context = RuntimeEnvironment.getApplication();
        // The three stored strings "true", "false" and "following" become ON, OFF and FOLLOWING in
        // alarmSettings.
        PrefsHolder.Preferences.putString(context, "ALARM", "true", false);
        PrefsHolder.Preferences.putString(context, "FEEDALARM", "false", false);
        PrefsHolder.Preferences.putString(context, "CAFEALARM", "following", false);

        NotificationChannelManager manager = new NotificationChannelManager();
        // The flag starts false, so its true value afterwards can only come from initialize.
        assertFalse(manager.initialized);
        manager.initialize(context);

        assertTrue(manager.initialized);
        assertEquals(TrackingMode.ON, manager.alarmSettings.get("ALARM"));
        assertEquals(TrackingMode.OFF, manager.alarmSettings.get("FEEDALARM"));
        assertEquals(TrackingMode.FOLLOWING, manager.alarmSettings.get("CAFEALARM"));
        // Never set: left out, which the page reads as "notinited".
        assertFalse(manager.alarmSettings.containsKey("EVENTALARM"));

        // Channels are looked up by id on the real system service, so initialize must have created
        // them there.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("BERMUDA_CHATTING_NOTIFICATION"));
        assertNotNull(notifications.getNotificationChannel("BERMUDA_EVENT_NOTIFICATION"));
    }

    @Test
    public void blockedNotificationsReadDisabled() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHolder.Preferences.putString(context, "ALARM", "true", false);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications blocked for the whole app, the stored "true" reads as DISABLED
        // instead of ON.
        Shadows.shadowOf(notifications).setNotificationsEnabled(false);

        NotificationChannelManager manager = new NotificationChannelManager();
        manager.initialize(context);

        assertEquals(TrackingMode.DISABLED, manager.alarmSettings.get("ALARM"));
    }

    @Test
    public void chatPushFollowsTheMessageSettingAndOpensTheChat() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHolder.Preferences.putString(context, "ALARM", "following", false);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = Shadows.shadowOf(notifications);
        NotificationChannelManager manager = new NotificationChannelManager();

        // Under "following", a false last argument posts nothing, and the shadow's size stays at
        // 0.
        manager.showChatNotification("hi", "U1", null, context, false);
        assertEquals(0, shadow.size());

        manager.showChatNotification("hi", "U1", null, context, true);
        // The chat push is looked up by notification id 0 on the shadow.
        Notification posted = shadow.getNotification(0);
        assertEquals("BERMUDA_CHATTING_NOTIFICATION", posted.getChannelId());
        // The shadow exposes the Intent the pending intent wraps, so its action and extras can be
        // checked.
        Intent opened = Shadows.shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("android.intent.action.CHAT", opened.getAction());
        assertEquals("U1", opened.getStringExtra("sender"));
        // The uuid extra's value varies between runs, so only its presence is checked.
        assertNotNull(opened.getStringExtra("intent_uuid"));

        // A copy of the chat intent with action ACTION_ANSWER is passed in; the call notification
        // is posted under id 100 and carries that intent.
        manager.showIncomingCall(context, "Incoming call", new Intent(opened).setAction(Intent.ACTION_ANSWER));
        assertEquals(Intent.ACTION_ANSWER, Shadows.shadowOf(shadow.getNotification(100).contentIntent).getSavedIntent().getAction());
    }
}
