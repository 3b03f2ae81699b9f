/*
 * Receives Firebase Cloud Messaging data pushes, drops those meant for another signed-in user, and
 * dispatches on the "type" field to incoming-call handling, call cancel and dismiss, local
 * notifications for chat, feed, cafe, login, scene and event pushes, or scripts run through
 * DebugLog.log.runScript. Call pushes share state through the RpcCall held in
 * SharedStateHolder.instance, whose cancelled flag marks a pending call: the call branch sets it,
 * and the cancel, dismiss and tap-to-match paths clear it. Foreground state, the main activity and
 * the shared NotificationChannelManager come from static holders. Text passed into scripts goes
 * through escapeJsString, and onNewToken stores each new registration token.
 */
package vixr.bermuda;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.TargetArgumentTask;
import androidx.core.app.NotificationCompat;

import app.bridge2.CallFragment;
import app.bridge2.DebugLog;
import app.bridge2.NotificationChannelManager;
import app.bridge2.SharedInstances;
import app.bridge2.SharedStateHolder;
import app.bridge2.TrackingMode;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;


import power.AnimationBase;

import app.tasks.RpcCall;

import text.TextBuilder;

/**
 * The class has no fields of its own, so everything it reads or changes across pushes lives in
 * static holders such as MyApplication, SharedStateHolder, SharedInstances and AnimationBase.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Runs one recipient check and then an else-if chain on the type string. A null type, or one
     * that matches no branch, does nothing. Chat, feed, cafe and scene branches also require the
     * app to be in the background, so the same push in the foreground matches nothing and is
     * dropped.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Collect the string extras that are not reserved by FCM into the data map
        Map<String, String> data = remoteMessage.getData();

        // Read the notification part of the message once
        remoteMessage.getNotification();

        remoteMessage.getFrom();
        data.toString();

        // Messages not sent to a topic are only handled for the signed-in user
        String isTopic = data.get("isTopic");
        // isTopic is compared case-insensitively, so "true", "TRUE" or "True" skip the user check.
        // Any other value, or no value, means the push must carry an fbUid equal to the stored
        // "fbuid"; a push without fbUid is dropped.
        if (isTopic == null || !isTopic.equalsIgnoreCase("true")) {
            String fbUid = data.get("fbUid");
            String myfbUid = PrefsHolder.Preferences.getString(null, "fbuid", "", false);
            if (fbUid == null || !fbUid.equals(myfbUid)) {
                return;
            }
        }

        String notiType = data.get("type");
        // stream, payload and context on this object receive the sender, finderId and token of the
        // current call. Its cancelled flag is the pending-call marker that the call and cancel
        // branches below test.
        RpcCall callState = SharedStateHolder.instance;
        synchronized (callState) {}
        Context context = MyApplication.appContext;

        if (notiType != null) {
            if (notiType.equals("call")) {
                // A call push is ignored while another call is pending (the flag is true) or while
                // the main activity is finishing. A null main activity still lets the call
                // through, so a call can start the app from scratch.
                if (!callState.isCancelled() && (MyApplication.mainActivity == null || !MyApplication.mainActivity.isFinishing())) {
                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    pm.isInteractive();
                    Objects.toString(AnimationBase.wakeLock);
                    // The wake lock lives in a static field. Only the first call push creates and
                    // acquires it, for a 10 minute timeout. While the field is non-null, this
                    // method does not acquire it again.
                    if (AnimationBase.wakeLock == null) {
                        // Any failure creating or acquiring the lock is printed and swallowed, so
                        // the call still proceeds without waking the screen.
                        try {
                            AnimationBase.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "BMD:WakeLock");
                            AnimationBase.wakeLock.acquire(10*60*1000L /*10 minutes*/);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    String sender = data.get("sender");
                    String finderId = data.get("finderId");
                    String token = data.get("token");
                    String photoURL = data.get("photoURL");
                    String name = data.get("name");
                    String city = data.get("city");
                    String country = data.get("country");
                    String callToBJStr = data.get("callToBJ");
                    // Boolean.parseBoolean is true only for "true" in any letter case; a missing
                    // value gives false.
                    boolean callToBJ = Boolean.parseBoolean(callToBJStr);

                    String price = data.get("price");

                    String tapToMatchStr = data.get("isTapToMatch");
                    boolean isTapToMatch = Boolean.parseBoolean(tapToMatchStr);

                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context rather than from an activity. ACTION_ANSWER tells
                    // MainActivity this intent is an incoming call.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_ANSWER);
                    intent.putExtra("sender", sender);
                    intent.putExtra("finderId", finderId);
                    intent.putExtra("token", token);
                    intent.putExtra("name", name);
                    intent.putExtra("city", city);
                    intent.putExtra("country", country);
                    intent.putExtra("photoURL", photoURL);
                    intent.putExtra("callToBJ", callToBJ);
                    intent.putExtra("price", price);
                    // Records whether the app was in the foreground when the push arrived, so
                    // MainActivity can tell a cold start from a running app.
                    intent.putExtra("wasForeground", MyApplication.foreground);
                    // A fresh random UUID makes every call intent carry a distinct extra, even
                    // when two pushes carry identical call data.
                    intent.putExtra("intent_uuid", UUID.randomUUID().toString());
                    intent.putExtra("isTapToMatch", isTapToMatch);

                    // Marks the call as pending before anything is launched. That blocks further
                    // call pushes at the check above and arms the cancel branch. The three fields
                    // are read back from the intent, so they hold exactly what was packed into it.
                    callState.setCancelled(true);
                    callState.stream = intent.getStringExtra("sender");
                    callState.payload = intent.getStringExtra("finderId");
                    callState.context = intent.getStringExtra("token");
                    boolean intentTapToMatch = intent.getBooleanExtra("isTapToMatch", false);
                    boolean isForegrounded = MyApplication.foreground;
                    boolean isCreateActivity = MyApplication.mainActivity != null;

                    // A tap-to-match call clears the pending flag right away, so it never blocks
                    // later calls or reacts to cancel pushes. It reaches the web layer only when
                    // the app is in the foreground with a live main activity; otherwise only an
                    // exception is logged and the call is dropped.
                    if (intentTapToMatch) {
                        callState.setCancelled(false);
                        if (isForegrounded && isCreateActivity) {
                            // The pieces form AndroidHandler.OnCallReceive('<sender>',
                            // '<finderId>', '<true>'). For example, sender "a'b" and finderId "f1"
                            // become 'a\'b' and 'f1', so a quote in the data cannot end the string
                            // literal early.
                            String script = TextBuilder.start("AndroidHandler.OnCallReceive('", escapeJsString((String) callState.stream), "', '",
                                    escapeJsString((String) callState.payload), "', '").append(intentTapToMatch).append("')").toString();
                            DebugLog.log.runScript(script, true);
                        } else {
                            MediaUtils.logException(new Exception("TapToMatch Canceled isForegrounded: " + isForegrounded + ", isCreateActivity: " + isCreateActivity));
                        }
                    } else {
                        // The overlay permission is checked only on Android 10 and later while the
                        // app is in the background, because those releases restrict activity
                        // starts from the background unless the app may draw overlays. In every
                        // other case, including a null app context or a thrown check, the code
                        // assumes the permission and starts the activity directly.
                        boolean canDrawOverlays = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !MyApplication.foreground) {
                            Context appContext = MyApplication.getAppContext();
                            if (appContext != null) {
                                try {
                                    canDrawOverlays = Settings.canDrawOverlays(appContext);
                                } catch (Throwable e) {
                                    canDrawOverlays = true;
                                }
                            }
                        }
                        if (!canDrawOverlays) {
                            // Without the overlay permission the incoming call is shown as a notification
                            SharedInstances.helper.showIncomingCall(this, getString(R.string.incoming_call), intent);
                        } else {
                            // The activity start receives the full call intent built above, with
                            // ACTION_ANSWER and every call extra.
                            startActivity(intent);
                        }
                    }
                }
            } else if (notiType.equals("cancel")) {
                String sender = data.get("sender");
                String finderId = data.get("finderId");

                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.CANCEL");
                intent.putExtra("sender", sender);
                intent.putExtra("finderId", finderId);
                intent.putExtra("intent_uuid", UUID.randomUUID().toString());

                // A cancel push acts only while a call is pending; otherwise it is ignored. Three
                // fallbacks show a call-canceled notification and clear the flag: no overlay
                // permission in the background on Android 10 and later, no main activity, or no
                // call fragment.
                if (callState.cancelled) {
                    boolean canDrawOverlays = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !MyApplication.foreground) {
                        Context appContext = MyApplication.getAppContext();
                        if (appContext != null) {
                            try {
                                canDrawOverlays = Settings.canDrawOverlays(appContext);
                            } catch (Throwable e) {
                                canDrawOverlays = true;
                            }
                        }
                    }
                    if (!canDrawOverlays) {
                        SharedInstances.helper.showCallCanceled(this, getString(R.string.call_canceled), finderId);
                        callState.setCancelled(false);
                        return;
                    }

                    MainActivity mainActivity = MyApplication.mainActivity;
                    if (mainActivity == null) {
                        SharedInstances.helper.showCallCanceled(this, getString(R.string.call_canceled), finderId);
                        callState.setCancelled(false);
                        return;
                    }

                    CallFragment cFragment = mainActivity.callFragment;
                    if (cFragment == null) {
                        SharedInstances.helper.showCallCanceled(this, getString(R.string.call_canceled), finderId);
                        callState.setCancelled(false);
                        return;
                    }
                    // With a live call fragment, the fragment and finderId are handed to a task
                    // run on the main thread. On this path the pending flag is left set.
                    MyApplication.runOnMainThread(new TargetArgumentTask(6, cFragment, finderId));
                }
            } else if (notiType.equals("dismiss")) {
                String sender = data.get("sender");
                String finderId = data.get("finderId");

                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.DISMISS");
                intent.putExtra("sender", sender);
                intent.putExtra("finderId", finderId);
                intent.putExtra("intent_uuid", UUID.randomUUID().toString());
                // A dismiss push clears the pending flag whether or not a call is pending, and
                // passes the escaped finderId to AndroidHandler.OnCallDismiss.
                callState.setCancelled(false);
                DebugLog.log.runScript("AndroidHandler.OnCallDismiss('" + escapeJsString(finderId) + "')", false);
            } else if (notiType.equals("chat") && !MyApplication.foreground) {
                String msg = data.get("body");
                String photoURL = data.get("image");
                // An empty or missing body falls back to the localized default message, so the
                // notification never shows blank text.
                if (msg == null || msg.isEmpty())
                    msg = getString(R.string.new_chat_msg);
                String sender = data.get("sender");
                String following = data.get("following");
                Log.i("[BMD] FBMsgService", "msg=" + msg);
                // following must equal "true" exactly, case-sensitively, unlike the
                // case-insensitive isTopic check.
                if (following != null && following.equals("true")) {
                    SharedInstances.helper.showChatNotification(msg, sender, photoURL, this, true);
                } else {
                    SharedInstances.helper.showChatNotification(msg, sender, photoURL, this, false);
                }
            } else if (notiType.equals("cafe") && !MyApplication.foreground) {

                String msg = data.get("body");
                if (msg == null || msg.isEmpty())
                    msg = getString(R.string.new_chat_msg);
                String sender = data.get("sender");
                String type = data.get("liketype");
                Log.i("[BMD] FBMsgService", "msg=" + msg);
                // The large icon comes from one of two bundled asset paths, the cake image for
                // liketype "superlike" and the heart image otherwise. Because of that the path is
                // never empty here.
                String photoURL = "public/images/etc/heart.png";
                if (type != null && type.equals("superlike")) {
                    photoURL = "public/images/etc/cake.png";
                }

                NotificationChannelManager sharedHelper = SharedInstances.helper;
                // The helper is initialized lazily before alarmSettings is read, and the read
                // holds the helper's lock so it does not race with other code that locks the
                // helper.
                if (!sharedHelper.initialized)
                    sharedHelper.initialize(this);

                TrackingMode cafeAlarmStatus;
                synchronized (sharedHelper) {
                    cafeAlarmStatus = (TrackingMode) sharedHelper.alarmSettings.get("CAFEALARM");
                }

                Bitmap iconPhoto = null;
                if (!photoURL.isEmpty())
                    iconPhoto = MediaUtils.loadAssetBitmap(this, photoURL);

                // A cafe notification is posted only when CAFEALARM is exactly ON. The badge
                // update further down runs either way.
                if (cafeAlarmStatus == TrackingMode.ON) {
                    Intent alarmIntent = new Intent(this, MainActivity.class);
                    alarmIntent.setAction("android.intent.action.CAFE");
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alarmIntent.putExtra("sender", sender);
                    alarmIntent.putExtra("intent_uuid", UUID.randomUUID().toString());

                    // Each branch uses request code 0 but its own action, which keeps these
                    // pending intents apart; FLAG_IMMUTABLE states mutability as Android 12 and
                    // later require, FLAG_ONE_SHOT lets the intent fire once, and FLAG_UPDATE_CURRENT
                    // gives it the newest push's extras.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The builder starts without a channel; on Android 8 and later, where every
                    // notification needs a channel, one is set further down before the
                    // notification is built.
                    NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, (String) null);
                    compatBuilder.setContentTitle(getString(R.string.app_name));
                    compatBuilder.setContentText(msg);
                    // Small icon and accent color follow the dark mode setting
                    if (sharedHelper.darkMode) {
                        compatBuilder.setSmallIcon(R.drawable.ic_notification_night);
                        compatBuilder.setColor(-15064194);
                    } else {
                        compatBuilder.setSmallIcon(R.drawable.ic_notification_day);
                        compatBuilder.setColor(-10345746);
                    }

                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    style.bigText(msg);
                    compatBuilder.setStyle(style);
                    if (iconPhoto != null) {
                        compatBuilder.setLargeIcon(iconPhoto);
                    }

                    // Default vibration and sound, plus PRIORITY_MAX, affect devices before
                    // Android 8. On later releases the channel's settings govern these instead.
                    compatBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                    if (pendingIntent != null) {
                        compatBuilder.setContentIntent(pendingIntent);
                    }
                    compatBuilder.setAutoCancel(true);
                    compatBuilder.setPriority(Notification.PRIORITY_MAX);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        compatBuilder.setChannelId("BERMUDA_CAFE_NOTIFICATION");
                    }
                    // The cafe, login, scene and event branches all post with id 0, so each new
                    // notification replaces whichever of them was showing before.
                    notificationManager.notify(0, compatBuilder.build());
                }

                if (!MyApplication.foreground) {
                    // The badge is set through the helper with the value 1 on each such push.
                    sharedHelper.setBadgeCount(this, 1);
                }
            } else if (notiType.equals("feed") && !MyApplication.foreground) {
                String msg = data.get("body");
                String photoURL = data.get("image");
                if (msg == null || msg.isEmpty())
                    msg = getString(R.string.new_chat_msg);
                String sender = data.get("sender");
                String following = data.get("following");
                String largePreviewStr = data.get("largePreview");
                boolean largePreview = false;
                // largePreview is true only for the exact string "true"; anything else, including
                // a missing value, leaves the compact preview.
                if (largePreviewStr != null && largePreviewStr.equals("true")) {
                    largePreview = true;
                }
                Log.i("[BMD] FBMsgService", "msg=" + msg);
                if (following != null && following.equals("true")) {
                    SharedInstances.helper.showFeedNotification(msg, sender, photoURL, this, largePreview);
                } else {
                    SharedInstances.helper.showFeedNotification(msg, sender, photoURL, this, largePreview);
                }
            } else if (notiType.equals("userlogin")) {
                String sender = data.get("sender");
                String title = data.get("title");
                String body = data.get("desc");
                String photoURL = data.get("image");

                if (TextUtils.isEmpty(title))
                    return;

                if (TextUtils.isEmpty(body))
                    body = title;

                Log.i("[BMD] FBMsgService", "title=" + title);

                NotificationChannelManager sharedHelper = SharedInstances.helper;
                if (!sharedHelper.initialized)
                    sharedHelper.initialize(this);

                TrackingMode alarmStatus;
                synchronized (sharedHelper) {
                    alarmStatus = (TrackingMode) sharedHelper.alarmSettings.get("ALARM");
                }

                Bitmap iconPhoto = null;
                // The image is fetched with NotificationChannelManager.loadBitmap only when a URL
                // is present. A null result leaves the text style and no large icon.
                if (photoURL != null && !photoURL.isEmpty())
                    iconPhoto = NotificationChannelManager.loadBitmap(photoURL);

                // Login notifications are posted when ALARM is ON or FOLLOWING; any other state
                // posts nothing but still updates the badge below.
                if (alarmStatus == TrackingMode.ON || alarmStatus == TrackingMode.FOLLOWING) {
                    Intent alarmIntent = new Intent(this, MainActivity.class);
                    alarmIntent.setAction("android.intent.action.USERLOGIN");
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alarmIntent.putExtra("sender", sender);
                    alarmIntent.putExtra("intent_uuid", UUID.randomUUID().toString());

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, (String) null);
                    compatBuilder.setContentTitle(title);
                    compatBuilder.setContentText(body);
                    if (sharedHelper.darkMode) {
                        compatBuilder.setSmallIcon(R.drawable.ic_notification_night);
                        compatBuilder.setColor(-15064194);
                    } else {
                        compatBuilder.setSmallIcon(R.drawable.ic_notification_day);
                        compatBuilder.setColor(-10345746);
                    }

                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    // The expanded text here is the title, not the body. When an image exists, the
                    // big-picture style replaces this text style, because a builder keeps only the
                    // last style set.
                    style.bigText(title);
                    compatBuilder.setStyle(style);
                    if (iconPhoto != null) {
                        NotificationCompat.BigPictureStyle person = new NotificationCompat.BigPictureStyle();
                        person.bigPicture(iconPhoto);
                        compatBuilder.setStyle(person);
                        compatBuilder.setLargeIcon(iconPhoto);
                    }
                    compatBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                    if (pendingIntent != null) {
                        compatBuilder.setContentIntent(pendingIntent);
                    }
                    compatBuilder.setAutoCancel(true);
                    compatBuilder.setPriority(Notification.PRIORITY_MAX);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        compatBuilder.setChannelId("BERMUDA_CHATTING_NOTIFICATION");
                    }
                    notificationManager.notify(0, compatBuilder.build());
                } else if (alarmStatus != TrackingMode.OFF) {
                    Objects.toString(alarmStatus);
                }

                if (!MyApplication.foreground) {
                    sharedHelper.setBadgeCount(this, 1);
                }
            } else if (notiType.equals("scene") && !MyApplication.foreground) {
                String sender = data.get("sender");
                String sceneId = data.get("sceneId");
                String subId = data.get("subId");
                String subType = data.get("subType");
                String title = data.get("title");
                String body = data.get("desc");
                String photoURL = data.get("image");

                if (TextUtils.isEmpty(title))
                    return;

                if (TextUtils.isEmpty(body))
                    body = title;

                Log.i("[BMD] FBMsgService", "title=" + title);

                NotificationChannelManager sharedHelper = SharedInstances.helper;
                if (!sharedHelper.initialized)
                    sharedHelper.initialize(this);

                TrackingMode alarmStatus;
                synchronized (sharedHelper) {
                    alarmStatus = (TrackingMode) sharedHelper.alarmSettings.get("ALARM");
                }

                Bitmap iconPhoto = null;
                if (photoURL != null && !photoURL.isEmpty())
                    iconPhoto = NotificationChannelManager.loadBitmap(photoURL);

                if (alarmStatus == TrackingMode.ON) {
                    Intent alarmIntent = new Intent(this, MainActivity.class);
                    alarmIntent.setAction("android.intent.action.SCENE");
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alarmIntent.putExtra("sender", sender);
                    alarmIntent.putExtra("sceneId", sceneId);
                    alarmIntent.putExtra("subId", subId);
                    alarmIntent.putExtra("subType", subType);
                    alarmIntent.putExtra("intent_uuid", UUID.randomUUID().toString());

                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, (String) null);
                    compatBuilder.setContentTitle(title);
                    compatBuilder.setContentText(body);
                    if (sharedHelper.darkMode) {
                        compatBuilder.setSmallIcon(R.drawable.ic_notification_night);
                        compatBuilder.setColor(-15064194);
                    } else {
                        compatBuilder.setSmallIcon(R.drawable.ic_notification_day);
                        compatBuilder.setColor(-10345746);
                    }

                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                    // The expanded text is the body, which falls back to the title when the
                    // description is empty.
                    style.bigText(body);
                    compatBuilder.setStyle(style);
                    if (iconPhoto != null) {
                        NotificationCompat.BigPictureStyle person = new NotificationCompat.BigPictureStyle();
                        person.bigPicture(iconPhoto);
                        compatBuilder.setStyle(person);
                        compatBuilder.setLargeIcon(iconPhoto);
                    }
                    compatBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                    if (pendingIntent != null) {
                        compatBuilder.setContentIntent(pendingIntent);
                    }
                    compatBuilder.setAutoCancel(true);
                    compatBuilder.setPriority(Notification.PRIORITY_MAX);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        compatBuilder.setChannelId("BERMUDA_FEED_NOTIFICATION");
                    }
                    notificationManager.notify(0, compatBuilder.build());
                } else if (alarmStatus != TrackingMode.OFF) {
                    Objects.toString(alarmStatus);
                }

                if (!MyApplication.foreground) {
                    sharedHelper.setBadgeCount(this, 1);
                }
            } else if (notiType.equals("event_ads")) {
                String title = data.get("title");
                String body = data.get("body");
                String page = data.get("page");
                String params = data.get("params");
                String topic = data.get("topic");

                if (!MyApplication.foreground) {
                    NotificationChannelManager sharedHelper = SharedInstances.helper;
                    if (!sharedHelper.initialized)
                        sharedHelper.initialize(this);

                    TrackingMode alarmStatus;
                    synchronized (sharedHelper) {
                        alarmStatus = (TrackingMode) sharedHelper.alarmSettings.get("ALARM");
                    }

                    if (alarmStatus == TrackingMode.ON || alarmStatus == TrackingMode.FOLLOWING) {
                        Intent alarmIntent = new Intent(this, MainActivity.class);
                        // The event intent carries page, params and topic but, unlike the other
                        // notification intents, no intent_uuid.
                        alarmIntent.setAction("android.intent.action.EVENT_ADS");
                        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        alarmIntent.putExtra("page", page);
                        alarmIntent.putExtra("params", params);
                        alarmIntent.putExtra("topic", topic);

                        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, alarmIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, (String) null);
                        compatBuilder.setContentTitle(title);
                        compatBuilder.setContentText(body);
                        if (sharedHelper.darkMode) {
                            compatBuilder.setSmallIcon(R.drawable.ic_notification_night);
                            compatBuilder.setColor(-15064194);
                        } else {
                            compatBuilder.setSmallIcon(R.drawable.ic_notification_day);
                            compatBuilder.setColor(-10345746);
                        }

                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(body);
                        compatBuilder.setStyle(style);
                        compatBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
                        if (pendingIntent != null) {
                            compatBuilder.setContentIntent(pendingIntent);
                        }
                        compatBuilder.setAutoCancel(true);
                        compatBuilder.setPriority(Notification.PRIORITY_MAX);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            compatBuilder.setChannelId("BERMUDA_EVENT_NOTIFICATION");
                        }
                        notificationManager.notify(0, compatBuilder.build());
                    } else if (alarmStatus != TrackingMode.OFF) {
                        Objects.toString(alarmStatus);
                    }

                    if (!MyApplication.foreground) {
                        sharedHelper.setBadgeCount(this, 1);
                    }
                } else {
                    // In the foreground, a non-empty topic is sent to
                    // AndroidHandler.OnEventNotiReceivedOnForeground with topic, page and params,
                    // in that order, each escaped. A push with an empty topic does nothing.
                    if (!TextUtils.isEmpty(topic)) {
                        String script = TextBuilder.finish(TextBuilder.start("AndroidHandler.OnEventNotiReceivedOnForeground('", escapeJsString(topic),
                                "', '", escapeJsString(page), "', '"), escapeJsString(params), "')");
                        DebugLog.log.runScript(script, true);
                    }
                }
            }
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Writing angle brackets as hex escapes means the output can never contain a
                // literal </script> or other markup, even if the script ends up embedded in HTML.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Called with each new or rotated registration token. The token is passed to Adjust for push
     * attribution and saved under "FBIID_TOKEN" so the latest value is kept in preferences.
     */
    @Override
    public final void onNewToken(String token) {
        // Register the new token with Adjust and keep it for notification sending
        Adjust.setPushToken(token, getApplicationContext());

        PrefsHolder.Preferences.putString("FBIID_TOKEN", token);
    }
}
