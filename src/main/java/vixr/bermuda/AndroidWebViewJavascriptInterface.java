/*
 * Lets a page running inside a WebView drive the native app. The page calls the
 * @JavascriptInterface methods below by name. Most replies go back asynchronously through the
 * shared LogWriter in DebugLog.log, either as callbacks keyed by a page-supplied callbackId or as
 * AndroidHandler.* scripts. WebView runs these methods on its own bridge thread rather than the UI
 * thread, so view and activity work is posted with MyApplication.runOnMainThread or runOnUiThread,
 * camera and call work goes to RtcCallSession.executor, and slower lookups go to SharedPools.pool.
 * Most calls read or change state on the MainActivity given to the constructor, or on static
 * holders shared by the whole process. The chat-store methods that open Realm here first wait on
 * the TrackingHolder's owner future, and most of them send OutOfMemoryError to reportOutOfStorage.
 */
package vixr.bermuda;


import app.analytics.AnalyticsHandle;
import app.token.TokenRecord;

import power.AnimationBase;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.response.AuthResponder;


import app.bridge2.ActionDispatcher;
import app.bridge2.ActionHandler;
import app.bridge2.ActivityTracker;
import app.bridge2.AppStorage;
import app.bridge2.BridgeTask;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import app.bridge2.DebugLog;
import app.bridge2.MediaPicker;
import bridge.FileReadThread;
import app.bridge2.GoogleBillingManager;
import app.bridge2.JsActionTask;
import app.bridge2.LocationHelper;
import bridge.LogCallback;
import app.bridge2.LogWriter;
import app.bridge2.MainActivityTask;
import app.bridge2.NotificationChannelManager;
import app.bridge2.PermissionHandler;
import app.bridge2.PermissionType;
import app.bridge2.LaunchPickerAction;
import app.bridge2.RetryDialogController;
import bridge.ReviewResultCallback;
import app.bridge2.RoomListLoader;
import app.bridge2.ScanSession;
import app.bridge2.ScreenCaptureTask;
import app.bridge2.ScriptCallTask;
import app.bridge2.SharedInstances;
import app.bridge2.SplashFragment;
import app.bridge2.SharedStateHolder;
import app.bridge2.StatusBarColorTask;
import app.bridge2.StickerProgressListener;
import app.bridge2.StoragePermissionCallback;
import app.bridge2.ImageSaveTask;
import app.bridge2.SubsPurchaseReporter;
import app.bridge2.QueuedAction;
import app.bridge2.TaskResultListener;
import app.bridge2.TextDispatcher;
import app.bridge2.TouchEventTask;
import app.bridge2.TrackingMode;
import app.bridge2.UiTask;
import app.bridge2.VolumeObserver;

import app.tasks.RpcCall;

import app.bridge.TrackingHolder;

import chatstore.DeleteMessagesTransaction;
import chatstore.IndexedCallback;
import chatstore.RoomSettingTransaction;

import codec.JsonEncoder;
import codec.TokenContinuation;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.Trace;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.core.review.ReviewManager;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translator;



import detector.BitmapDetectTask;
import detector.ModelConfig;
import detector.ObjectDetector;

import app.tasks2.DarkModeHelper;

import faces.FaceResultHandler;


import face.gesture.CameraSource;
import face.gesture.ListenerRegistration;
import face.gesture.Expression;
import gesture.ExpressionSettings;
import face.gesture.MouthSmileDetector;
import face.gesture.WinkDetector;


import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;
import io.realm.Sort;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import app.tasks.AppTask;




import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.CameraCapturer;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CheckLog;


import app.auth.PushSender;

import realmtx.RealmTransaction;

import app.analytics.ImageRecognitionHelper;
import app.analytics.NudityResultListener;

import app.core.TypedHolder;





import app.webrtc.BeautyRenderer;
import app.webrtc.CallTask;
import app.webrtc.CallCamera;
import app.webrtc.CameraTask;
import app.webrtc.GlRenderer;
import app.webrtc.RtcCallSession;
import app.webrtc.RtcControlTask;
import rtc.TalkRecognizerTask;
import app.webrtc.TrackEnableTask;
import app.webrtc.VideoStatsSink;

import animation.core.TaskRunnable;

import sched.ScheduleTask;

import app.gl.SchedulerHolder;

import translation.AppState;

import translator.TranslatorState;

import txn.RealmAction;


import app.listeners.AnalyticsHolder;
import app.listeners.AnrTraceReader;
import app.listeners.AppConfig;
import app.listeners.CallbackAdapter;
import app.listeners.IntegrityTokenListener;
import util.IntegrityTokenProvider;
import app.listeners.MediaUtils;
import app.listeners.ResourceInfo;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.SharedHolder;
import app.listeners.SharedPools;
import app.listeners.TokenStore;
import app.listeners.VibrationUtils;

import video.VideoTrimmer;

import vixr.bermuda.beautification.BertyBridge;
import vixr.bermuda.beautification.BertyCapability;
import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.MessageDto;
import vixr.bermuda.chat.model.Room;
import vixr.bermuda.chat.model.RoomDto;
import vixr.bermuda.chat.model.RoomSetting;
import vixr.bermuda.login.BLoginManager;

/**
 * One instance is bound to one MainActivity. Arguments such as callbackId, reqId and slotId come
 * from the page and are treated as tokens: they are either echoed back with the reply or used to
 * pick a target. Slot values that no branch matches usually fall through without any effect.
 */
public class AndroidWebViewJavascriptInterface {
    /**
     * The owning activity, never null once construction succeeds. Almost every bridge method
     * reaches renderers, managers and flags through it. Several methods synchronize on it, using
     * it as the lock that serialises speech sessions and web-view state changes.
     */
    public final MainActivity activity;
    /**
     * Chat-store helper created once per bridge instance. Its owner field is a Future that the
     * Realm methods block on before opening Realm. Its value field is cast to JsonEncoder in
     * getMessages. Its reportOutOfStorage method is the common sink for OutOfMemoryError raised
     * during database work.
     */
    public final TrackingHolder database;

    public AndroidWebViewJavascriptInterface(MainActivity activity) throws RuntimeException {
        // A null activity is recorded through CheckLog.failedCheck before the NullPointerException
        // is thrown, so the failure is logged even if the caller catches the exception.
        if (activity == null) {
            String msg = "mainActivity == null";
            CheckLog.failedCheck(msg);
            throw new NullPointerException();
        }
        this.activity = activity;

        // The IndexedCallback is attached before the constructor returns, so it is already in
        // place when the first bridge call arrives.
        this.database = new TrackingHolder(2, (byte) 0);
        this.database.callback = new IndexedCallback(5);
    }

    // 로그인 처리
    @JavascriptInterface
    public void setLoginUid(String uid) {
        // Records the signed-in uid in three places: crash reporting (only once MediaUtils says it
        // is initialised), Firebase Analytics (only when it is available), and the preference key
        // fbuid. The two SDK calls are wrapped in try blocks, so a failing SDK cannot stop the uid
        // from reaching preferences. fbuid is the value that logOut and showLoginScreen clear, and
        // the one runFirstScript compares a pending call block against.
        if (MediaUtils.initialized) {
            try {
                MediaUtils.crashlytics.setUserId(uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        AnalyticsHandle analytics = AnalyticsHolder.analytics;
        if (analytics.isAvailable()) {
            try {
                analytics.firebaseAnalytics.setUserId(uid);
            } catch (Throwable ignoreFirebaseErr) {
            }
        }

        AppConfig.instance.getClass();
        PrefsHolder.Preferences.putString("fbuid", uid);
    }

    /**
     * The three referrer getters read different preference keys: install_referrer_v2,
     * install_referrer and the invite key. Each answers with an empty string when its key was
     * never stored, so the page receives "" rather than null for a missing value.
     */
    @JavascriptInterface
    public void getInstallReferrer(final String callbackId) {
        String referrer = PrefsHolder.Preferences.getString(null, "install_referrer_v2", "", false);

        DebugLog.log.callback(callbackId, referrer, false);
    }

    @JavascriptInterface
    public void getReferrer(final String callbackId) {
        String referrer = PrefsHolder.Preferences.getString(null, "install_referrer", "", false);

        DebugLog.log.callback(callbackId, referrer, false);
    }

    @JavascriptInterface
    public void getInviteReferrerURL(final String callbackId) {
        String referrer = PrefsHolder.Preferences.getString(null, "bermuda_invite_referrer_key", "", false);

        DebugLog.log.callback(callbackId, referrer, false);
    }

    /**
     * Drops the invite key, so any later getInviteReferrerURL answers with an empty string.
     */
    @JavascriptInterface
    public void clearInviteReferrerURL() {
        PrefsHolder.Preferences.remove("bermuda_invite_referrer_key");
    }

    /**
     * Slot 0 goes to activity.secondaryRenderer and slot 1 to activity.primaryRenderer; any other
     * slot is ignored. cancelVideoReady, requestCapture2 and cancelCapture use the same mapping.
     * The video-effect methods further down use a different one, where slot 0 means localPlayer.
     */
    @JavascriptInterface
    public void requestVideoReady(int slotId) {
        if (slotId == 0) {
            activity.secondaryRenderer.prepareVideo();
        } else if (slotId == 1) {
            activity.primaryRenderer.prepareVideo();
        }
    }

    @JavascriptInterface
    public void cancelVideoReady(int slotId) {
        if (slotId == 0) {
            ScanSession scanSession = activity.secondaryRenderer;
            // For slot 0 the listener is detached and active is cleared inside the ScanSession
            // monitor. Both fields therefore change together, as far as any other code that locks
            // the same ScanSession can see.
            synchronized (scanSession) {
                scanSession.host.setVideoReadyListener(null);
                scanSession.active = false;
            }

        } else if (slotId == 1) {
            activity.primaryRenderer.deactivate();
        }
    }

    @JavascriptInterface
    public void requestDarkModeUpdated() {
        activity.darkModeNotify = true;

        DebugLog.log.runScript("AndroidHandler.OnUpdatedDarkMode(" + activity.darkMode + ")", false);
    }

    @JavascriptInterface
    public String getOSVersion() {
        AppConfig.instance.getClass();
        return DarkModeHelper.getOsVersion();
    }

    @JavascriptInterface
    public void requestCapture2(int slotId, int captureWidth, int captureHeight, int w, int h, boolean b, int color) {
        if (slotId == 0) {
            activity.secondaryRenderer.start(captureWidth, captureHeight, w, h, b, color);
        } else if (slotId == 1) {
            activity.primaryRenderer.start(captureWidth, captureHeight, w, h, b, color);
        }
    }

    @JavascriptInterface
    public void cancelCapture(int slotId) {
        if (slotId == 0) {
            // Slot 0 clears the capture target with zero size and resets left to -1 under the
            // ScanSession lock. Slot 1 delegates to primaryRenderer.reset().
            ScanSession scanSession = activity.secondaryRenderer;
            synchronized (scanSession) {
                scanSession.host.setCapture(null, 0, 0, false);
                scanSession.left = -1;
            }
        } else if (slotId == 1) {
            activity.primaryRenderer.reset();
        }
    }

    @JavascriptInterface
    public void enableCapture(boolean flag) {
        // captureMode starts at -1 and becomes 0 (enabled) or 1 (disabled) here. Once this call
        // has set it, setRoomStatus(true) no longer posts JsActionTask 3, so the order of
        // enableCapture and setRoomStatus matters. The UI work runs as JsActionTask 1 or 6 on the
        // main thread, because this method is called on the bridge thread.
        if (flag) {
            captureMode = 0;
            MyApplication.runOnMainThread(new JsActionTask(this, 1));
        } else {
            captureMode = 1;
            MyApplication.runOnMainThread(new JsActionTask(this, 6));
        }
    }

    @JavascriptInterface
    public void cancelSpeechRecognizer() {
        // Takes the activity monitor, as the speech start methods do, so stopping cannot
        // interleave with startSpeechSession or startWebRtcSession.
        synchronized (activity) {
            activity.stopCallSessions();
        }
    }

    @JavascriptInterface
    public void getProfileString(final String callbackId) {
        // With no login manager, the callback gets an empty string at once. Otherwise the profile
        // is fetched asynchronously and TextDispatcher mode 0 carries the reply for the same
        // callbackId.
        BLoginManager h = activity.loginManager;
        if (h == null) {
            DebugLog.log.callback(callbackId, "", true);
            return;
        }

        h.getLoggedInProfile(new TextDispatcher(callbackId, 0));
    }

    @JavascriptInterface
    public void isSplashLoggedIn(final String callbackId) {
        // Reports SplashFragment.resumed, or false when no splash fragment exists. showWeb reads
        // the same flag to decide whether to ask the page for both nick and photo.
        SplashFragment splashFrag = activity.splashHelper;
        boolean val = splashFrag != null ? splashFrag.resumed : false;

        DebugLog.log.callbackBool(callbackId, val);
    }

    @JavascriptInterface
    public void logOut(final String callbackId) {
        // fbuid is cleared before the login manager logs out, and logout receives the callbackId.
        // The activity is finished right after, whether or not a login manager exists.
        AppConfig.instance.getClass();
        PrefsHolder.Preferences.putString("fbuid", "");

        final MainActivity act = activity;
        BLoginManager h = act.loginManager;
        if (h != null) {
            h.logout(callbackId);
        }

        MediaUtils.logDebug("AndroidWebViewJavascriptInterface.logOut() finish()");
        act.finish();
    }

    @JavascriptInterface
    public void revokeAccount() {
        // Revokes access for the provider the login manager reports as currently logged in.
        // Nothing happens when there is no login manager.
        BLoginManager h = activity.loginManager;
        if (h != null) {
            h.revoke(h.getLoggedInProvider());
        }
    }

    @JavascriptInterface
    public void finishApp() {
        MediaUtils.logDebug("AndroidWebViewJavascriptInterface.finishApp() finish()");
        activity.finish();
    }

    @JavascriptInterface
    public void moveMyVideo(float src_x, float src_y, float src_w, float src_h, float dst_x, float dst_y, float dst_w, float dst_h) {
        // Mode 0 targets the local video; moveYourVideo uses mode 1 for the remote one. The eight
        // floats go unchanged to TouchEventTask on the main thread: a source rectangle followed by
        // a destination rectangle.
        MyApplication.runOnMainThread(new TouchEventTask(this, 0, src_x, src_y, src_w, src_h, dst_x, dst_y, dst_w, dst_h));
    }

    @JavascriptInterface
    public void moveYourVideo(float src_x, float src_y, float src_w, float src_h, float dst_x, float dst_y, float dst_w, float dst_h) {
        MyApplication.runOnMainThread(new TouchEventTask(this, 1, src_x, src_y, src_w, src_h, dst_x, dst_y, dst_w, dst_h));
    }

    @JavascriptInterface
    public void setMyVideoSize(float x, float y, float w, float h) {
        // Same task as moveMyVideo with the source rectangle fixed at 0, 0, 100, 100, so only the
        // destination changes. setYourVideoSize does the same for mode 1.
        MyApplication.runOnMainThread(new TouchEventTask(this, 0, 0, 0, 100, 100, x, y, w, h));
    }

    @JavascriptInterface
    public void setYourVideoSize(float x, float y, float w, float h) {
        MyApplication.runOnMainThread(new TouchEventTask(this, 1, 0, 0, 100, 100, x, y, w, h));
    }

    @JavascriptInterface
    public void setVisibleMyVideo(boolean b) {
        // Runs directly on the bridge thread, unlike setVisibleGLSurfaceView, which posts a UiTask
        // to the main thread.
        activity.localPlayer.setVisible(b);
    }

    @JavascriptInterface
    public void setVisibleYourVideo(boolean b) {
        activity.remotePlayer.setVisible(b);
    }

    @JavascriptInterface
    public void setVisibleGLSurfaceView(boolean show) {
        MyApplication.runOnMainThread(new UiTask(this, show, 0));
    }

    @JavascriptInterface
    public boolean getMuteForced() {
        return false;
    }

    @JavascriptInterface
    public void setMuteForced(boolean enabled) {
    }

    @JavascriptInterface
    public void captureFace(int srcW, int srcH, int dstX, int dstY, int dstW, int dstH, int rotDeg, boolean toTarget, int minFacePx, int trackTimeMs) {
    }

    @JavascriptInterface
    public void facebookLoggerAchievedLevelEvent(String level) {
    }

    @JavascriptInterface
    public void facebookLoggerCompletedRegistrationEvent(String method) {
    }

    @JavascriptInterface
    public void facebookLoggerPurchaseEvent(double price, String currency) {
    }

    @JavascriptInterface
    public void loadInterstitialAd() {
        // Answers at once with the failure script, so a page waiting for
        // OnInterstitialAdFailedToLoad gets a reply. isInterstitialAdReady likewise always reports
        // false.
        DebugLog.log.runScript("AndroidHandler.OnInterstitialAdFailedToLoad()", false);
    }

    @JavascriptInterface
    public void isInterstitialAdReady() {
        DebugLog.log.runScript("AndroidHandler.OnInterstitialAdReadyState(false)", false);
    }

    @JavascriptInterface
    public void showInterstitialAd() {
    }

    @JavascriptInterface
    public void stopInterstitialAd() {
    }

    @JavascriptInterface
    public void loadNewAd() {
    }

    @JavascriptInterface
    public void initAdSwipe(String unitsJson) {
    }

    @JavascriptInterface
    public void showAdSwipe(boolean show) {
    }

    @JavascriptInterface
    public void setAdSwipeMargins(int left, int top, int right, int bottom) {
    }

    @JavascriptInterface
    public void setFaceEffect(int init, int id) {
    }

    @JavascriptInterface
    public void showCallTab() {
        MyApplication.runOnMainThread(new JsActionTask(this, 0));
    }

    @JavascriptInterface
    public void requestCaptureScreen(int captureWidth, int captureHeight, boolean b, int painned) {
        MainActivity act = activity;

        // loadingFlag is switched from false to true atomically, so only one screen capture can
        // start until the flag is cleared again. Any other request in the meantime returns without
        // a reply. The capture itself runs on the UI thread.
        if (!act.loadingFlag.compareAndSet(false, true)) {
            return;
        }

        act.runOnUiThread(new ScreenCaptureTask(act, captureWidth, captureHeight, painned, 0));
    }

    @JavascriptInterface
    public void requestNudityDetailInfo(int dummy) {
        // Does nothing when there is no ObjectDetector. Under the detector lock,
        // pendingBitmapOutput is raised and lastRunTime is reset to 0, the same reset that
        // startNudityDetector performs.
        ObjectDetector detector = activity.analyticsSession;
        if (detector == null) {
            return;
        }

        synchronized (detector) {
            detector.pendingBitmapOutput = true;
            detector.lastRunTime = 0L;
        }
    }

    @JavascriptInterface
    public void getNudityAverageElapsedTime(final String callbackId) {
        // avgDetectionMs is read without the detector lock. The reply is 0 when there is no
        // detector.
        ObjectDetector detector = activity.analyticsSession;
        int ret = 0;
        if (detector != null) {
            ret = detector.avgDetectionMs;
        }

        DebugLog.log.callbackLong(ret, callbackId);
    }

    @JavascriptInterface
    public void getNudityModelInfo(final String callbackId) {
        // For an animated ResourceInfo the version is frameCount and the size is totalLength;
        // otherwise they are frameIndex and length. For example, frameIndex 3 with length 2048
        // gives "version: 3, fileSize: 2048". A missing info gives "Not exist".
        ResourceInfo info = ModelConfig.options.modelInfo;
        String result = info == null ? "Not exist" : new StringBuilder().append("version: ").append(info.isAnimated ? info.frameCount : info.frameIndex).append(", fileSize: ").append(info.isAnimated ? info.totalLength : info.length).toString();

        DebugLog.log.callback(callbackId, result, false);
    }

    @JavascriptInterface
    public void checkNudityImage(int reqId, String imageData, float threshold, String tag, boolean flag) {
        // Both early exits answer with the same OnImageNudityDetected(reqId, null) script, so the
        // page gets a reply for this reqId even when detection cannot start.
        if (imageData == null) {
            DebugLog.log.runScript("AndroidHandler.OnImageNudityDetected(" + reqId + ", null)", false);
            return;
        }

        ObjectDetector d = activity.analyticsSession;
        if (d == null) {
            DebugLog.log.runScript("AndroidHandler.OnImageNudityDetected(" + reqId + ", null)", false);
            return;
        }

        ImageRecognitionHelper listener = new ImageRecognitionHelper(5);
        // The request is stamped with elapsedRealtime, the same monotonic clock this class uses
        // for expiry checks. The work is posted to the detector's own handler instead of running
        // on the bridge thread.
        long time = SystemClock.elapsedRealtime();
        BitmapDetectTask task = new BitmapDetectTask(d, reqId, time, flag, listener, tag, imageData, threshold);
        d.handler.post(task);
    }

    @JavascriptInterface
    public void startNudityDetector(int calculateMethod, int fps, float threshold, String modelDir) {
        ObjectDetector d = activity.analyticsSession;
        if (d == null) {
            return;
        }

        ImageRecognitionHelper u = new ImageRecognitionHelper(5);

        synchronized (d) {
            // fps is turned into a minimum interval in milliseconds by integer division: fps 4
            // gives 250, fps 30 gives 33, and fps 0 or below gives 0.
            d.minIntervalMs = fps > 0 ? 1000 / fps : 0;
            d.scoreThreshold = threshold;
            d.modelConfig = u;
            d.ready = true;
            // If modelDir cannot be parsed, classThresholds becomes null instead of keeping its
            // previous value, and the detector still ends up marked ready.
            try {
                d.classThresholds = d.parseScores(modelDir);
            } catch (Exception e) {
                e.printStackTrace();
                d.classThresholds = null;
            }
            d.lastRunTime = 0L;
        }
    }

    @JavascriptInterface
    public void stopNudityDetector(int dummy) {
        ObjectDetector detector = activity.analyticsSession;
        if (detector == null) {
            return;
        }

        // flushLatency is the only call made when stopping.
        detector.flushLatency();
    }

    @JavascriptInterface
    public void receiveTriggeredAction(String action) {
        // If the local renderer has no expression detector yet, faceTracker.ensureDetector() is
        // asked to create one. If it is still null after that, the action is dropped.
        BeautyRenderer g = activity.localPlayer;
        if (g.expressionDetector == null) {
            g.faceTracker.ensureDetector();

            if (g.expressionDetector == null) {
                return;
            }
        }

        Expression e;
        // Action names must match exactly, including case and spacing. Any other string maps to
        // Expression.NONE and is still recorded below.
        switch (action) {
            case "Wink Right":
                e = Expression.WINK_RIGHT;
                break;
            case "OpenMouth":
                e = Expression.OPEN_MOUTH;
                break;
            case "BrowUp Right":
                e = Expression.BROW_UP_RIGHT;
                break;
            case "Kiss":
                e = Expression.KISS;
                break;
            case "Smile":
                e = Expression.SMILE;
                break;
            case "BrowUp Both":
                e = Expression.BROW_UP_BOTH;
                break;
            case "BrowUp Left":
                e = Expression.BROW_UP_LEFT;
                break;
            case "Wink Both":
                e = Expression.WINK_BOTH;
                break;
            case "Wink Left":
                e = Expression.WINK_LEFT;
                break;
            default:
                e = Expression.NONE;
                break;
        }

        CameraSource source = g.expressionDetector;
        // CameraSource.detectionEnabled is the static switch set by enableFacialExpressionDetector
        // and disableFacialExpressionDetector. While it is off, the action is not recorded.
        if (!CameraSource.detectionEnabled) {
            source.getClass();
            return;
        }
        // The elapsedRealtime of the trigger is stored under its expression key while holding the
        // triggeredActions lock.
        synchronized (source.triggeredActions) {
            long time = SystemClock.elapsedRealtime();

            source.triggeredActions.put(e, time);

            e.toString();
        }
    }

    @JavascriptInterface
    public void upsertRooms(String roomDtoListString) {
        TrackingHolder p = database;
        // Blocks the bridge thread until the holder's owner future completes; no Realm work starts
        // before that.
        AuthResponder.await((Future) p.owner);
        try {
            TrackingHolder.handleLowStorage();
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.beginTransaction();

                List<RoomDto> roomDtoList = RoomDto.createAllFromJson(roomDtoListString);
                List<RoomDto> removeRooms = new ArrayList<>();
                // All rooms are applied in one transaction. A DTO whose removedAt is at or after
                // its updatedAt deletes the room and is left out of the insert; for example,
                // removedAt 200 with updatedAt 150. An earlier removedAt, for example 100 with
                // updatedAt 150, only calls deleteMessages with that time, and the room is still
                // upserted. DTOs without removedAt are upserted unchanged.
                for (RoomDto roomDto : roomDtoList) {
                    if (null != roomDto.getRemovedAt()) {
                        if (roomDto.getRemovedAt() >= roomDto.getUpdatedAt()) {
                            TrackingHolder.deleteRoom(realm, roomDto.getUid(), roomDto.getOtherId());
                            removeRooms.add(roomDto);
                        } else {
                            TrackingHolder.deleteMessages(realm, roomDto.getUid(), roomDto.getOtherId(), roomDto.getRemovedAt());
                        }
                    }
                }

                roomDtoList.removeAll(removeRooms);

                List<Room> rooms = RoomDto.toRealmObjects(roomDtoList);

                realm.insertOrUpdate(rooms);

                realm.commitTransaction();
            }
        } catch (Throwable th) {
            // Every failure is swallowed, so the JavaScript call returns normally. Only
            // OutOfMemoryError is reported, through reportOutOfStorage.
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }
    }

    @JavascriptInterface
    public void upsertMessages(String messageDtoListString) {
        TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        try {
            TrackingHolder.handleLowStorage();
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.beginTransaction();

                List<MessageDto> messageDtoList = MessageDto.createAllFromJson(messageDtoListString);

                List<MessageDto> removeMessageDtoList = new ArrayList<>();
                // A DTO carrying removedAt deletes every stored Message with the same _id and is
                // not re-inserted, so the removal mark itself never reaches the database. The
                // remaining DTOs are upserted in the same transaction.
                for (MessageDto messageDto : messageDtoList) {
                    if (null != messageDto.getRemovedAt()) {
                        String _id = messageDto.get_id();

                        RealmQuery<Message> query = realm.where(Message.class);
                        query.equalTo("_id", _id);
                        query.findAll().deleteAllFromRealm();

                        removeMessageDtoList.add(messageDto);
                    }
                }

                messageDtoList.removeAll(removeMessageDtoList);

                List<Message> messages = MessageDto.toRealmObjects(messageDtoList);

                realm.insertOrUpdate(messages);

                realm.commitTransaction();
            }
        } catch (Throwable th) {
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }
    }

    @JavascriptInterface
    public void deleteMessage(String messageId) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The delete runs inside executeTransaction, which commits when RealmTransaction
            // completes and cancels the transaction if it throws.
            realm.executeTransaction(new RealmTransaction(7, p, messageId, false));
        }
    }

    @JavascriptInterface
    public void deleteRoom(String uid, String otherId) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        try {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new RealmAction(p, uid, otherId, 17, false));
            }
        } catch (Throwable th) {
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }
    }

    @JavascriptInterface
    public void deleteMessages(String uid, String otherId, long removedAt) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        try {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(new DeleteMessagesTransaction(p, uid, otherId, removedAt));
            }
        } catch (Throwable th) {
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }
    }

    @JavascriptInterface
    public void getRooms(String callbackId, String uid, int count, long sinceUpdateTs) {
        // The work is handed to RoomListLoader on the shared pool, together with the callbackId.
        // Unlike the other getters, this call returns before any Realm access.
        SharedPools.pool.execute(new RoomListLoader(this, uid, count, sinceUpdateTs, callbackId), null);
    }

    @JavascriptInterface
    public void getLastRoomUpdatedAt(String callbackId, String uid) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        // Replies with the largest updatedAt among the rooms of uid, found by sorting descending
        // and taking the first. The reply is -1 when there is no room or the query fails.
        long updatedAt = -1;
        Room entity = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Room> query = realm.where(Room.class);
            query.equalTo("uid", uid);
            query.sort("updatedAt", Sort.DESCENDING);
            RealmResults<Room> list = query.findAll();

            if (!list.isEmpty()) {
                entity = list.first();
            }

            if (null != entity) {
                updatedAt = entity.getUpdatedAt();
            }
        } catch (Throwable th) {
            updatedAt = -1;
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }

        DebugLog.log.callbackLong(updatedAt, callbackId);
    }

    @JavascriptInterface
    public void getLastMessageUpdatedAt(String callbackId, String uid, String otherId) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        long updatedAt = -1;
        Message entity = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Message> query = realm.where(Message.class);
            query.equalTo("uid", uid);
            query.equalTo("otherId", otherId);

            // getRoomRemovedAt gives -1 when there is no cut-off. Otherwise only messages updated
            // strictly after it count: with removedAt 500, a message at 500 is ignored and one at
            // 501 is reported.
            long removedAt = TrackingHolder.getRoomRemovedAt(realm, uid, otherId);
            if (removedAt != -1) {
                query.greaterThan("updatedAt", removedAt);
            }

            query.sort("updatedAt", Sort.DESCENDING);
            RealmResults<Message> list = query.findAll();

            if (!list.isEmpty()) {
                entity = list.first();
            }

            if (null != entity) {
                updatedAt = entity.getUpdatedAt();
            }
        } catch (Throwable th) {
            updatedAt = -1;
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }

        DebugLog.log.callbackLong(updatedAt, callbackId);
    }

    @JavascriptInterface
    public void getLastMessageTs(String callbackId, String uid, String otherId) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        long ts = -1;
        Message entity = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<Message> query = realm.where(Message.class);
            query.equalTo("uid", uid);
            query.equalTo("otherId", otherId);

            // Same cut-off rule as getLastMessageUpdatedAt, applied to ts, with sorting by ts.
            long removedAt = TrackingHolder.getRoomRemovedAt(realm, uid, otherId);
            if (removedAt != -1) {
                query.greaterThan("ts", removedAt);
            }

            query.sort("ts", Sort.DESCENDING);
            RealmResults<Message> list = query.findAll();

            if (!list.isEmpty()) {
                entity = list.first();
            }

            if (null != entity) {
                ts = entity.getTs();
            }
        } catch (Throwable th) {
            ts = -1;
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }

        DebugLog.log.callbackLong(ts, callbackId);
    }

    @JavascriptInterface
    public void getMessages(String callbackId, String uid, String otherId, int count, long afterTs) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        String messages;
        try (Realm realm = Realm.getDefaultInstance()) {
            // Returns up to count messages whose ts is strictly below afterTs, newest first; 30
            // matches with count 20 give the 20 newest. To page further back, the page passes the
            // smallest ts it has received as the next afterTs.
            RealmQuery<Message> query = realm.where(Message.class);
            query.equalTo("uid", uid);
            query.equalTo("otherId", otherId);
            query.lessThan("ts", afterTs);
            query.sort("ts", Sort.DESCENDING);
            RealmResults<Message> list = query.findAll();
            int size = list.size();
            List<MessageDto> massageDtoList = new ArrayList<>();
            // A count of 0 or below yields an empty list. Null entries are skipped, so the result
            // can be shorter than count.
            for (int i = 0; i < Math.min(size, count); i++) {
                Message message = list.get(i);
                if (null != message) {
                    MessageDto messageDto = MessageDto.fromMessage(message);
                    massageDtoList.add(messageDto);
                }
            }

            massageDtoList.size();

            // The holder's value is the JsonEncoder that serialises the DTO list. Any failure,
            // including one during encoding, sends "[]" instead.
            messages = ((JsonEncoder) p.value).encode(massageDtoList);
        } catch (Throwable a) {
            if (a instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
            messages = "[]";
        }

        DebugLog.log.callback(callbackId, messages, true);
    }

    @JavascriptInterface
    public void getRoomSetting(String callbackId, String uid, String otherId, String key) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);
        String jsonValue = null;
        RoomSetting data = null;
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<RoomSetting> query = realm.where(RoomSetting.class);
            // Settings are keyed by a single _id built from uid, otherId and key by
            // RoomSetting.makeId, so the lookup uses one field instead of three filters. A missing
            // entry or a failed query answers null.
            query.equalTo("_id", RoomSetting.makeId(uid, otherId, key));
            data = query.findFirst();
            if (null != data) {
                jsonValue = data.getJsonValue();
            }
        } catch (Throwable th) {
            jsonValue = null;
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }

        DebugLog.log.callback(callbackId, jsonValue, true);
    }

    @JavascriptInterface
    public void setRoomSetting(String uid, String otherId, String key, String jsonValue) {
        final TrackingHolder p = database;
        AuthResponder.await((Future) p.owner);

        try {
            TrackingHolder.handleLowStorage();
            try (Realm realm = Realm.getDefaultInstance()) {
                // Written through RoomSettingTransaction, after the same low-storage check the
                // upsert methods make.
                realm.executeTransaction(new RoomSettingTransaction(uid, otherId, key, jsonValue, 17));
            }
        } catch (Throwable th) {
            if (th instanceof OutOfMemoryError) {
                p.reportOutOfStorage();
            }
        }
    }

    @JavascriptInterface
    public void requestLocationPermission() {
        common.AuthResponder permissions = activity.permissionManager;
        if (permissions == null) {
            return;
        }

        // The location prompt is answered by PermissionHandler mode 2. Nothing is requested when
        // there is no permission manager.
        permissions.requestPermission(PermissionType.LOCATION, new PermissionHandler(permissions, 2));
    }

    @JavascriptInterface
    public void requestLocationUpdate() {
        LocationHelper instance = activity.fcmHelper;
        if (instance == null) {
            return;
        }

        // With no LocationManager, the page is told locationChanged(null) right away. Otherwise
        // AppTask mode 19 fetches the location on the shared pool.
        if (instance.locationManager != null) {
            SharedPools.pool.execute(new AppTask(instance, 19), null);
        } else {
            DebugLog.log.runScript("AndroidHandler.locationChanged(null)", false);
        }
    }

    @JavascriptInterface
    public void openPhotoPicker(final String callbackId, boolean multi, boolean base64) {
        MediaPicker fc = activity.audioRouter;
        if (fc == null) {
            return;
        }

        // The picker answers with OnImageUpdated: a data URI when base64 is asked for, else a
        // saved JPEG file.
        fc.convertToJpeg = !base64;
        // On API 28 and below, READ_FILE permission is requested first and the picker is launched
        // from that callback. Newer versions launch the picker directly.
        if (Build.VERSION.SDK_INT <= 28) {
            fc.permissions.requestPermission(PermissionType.READ_FILE, new LaunchPickerAction(fc, null, false));
        } else {
            fc.launchPicker(null, false);
        }
    }

    @JavascriptInterface
    public void openFileChooser(String callbackId) {
        MediaPicker fc = activity.audioRouter;
        if (fc == null) {
            return;
        }

        // Uses the defaults 70 for quality and 1000 for the maximum side. openFileChooser2 takes
        // both values from the page and can choose the camera source; openMultipleFileChooser sets
        // the last flag to allow several files.
        fc.startPick(null, 70, 1000, false, false);
    }

    @JavascriptInterface
    public void openFileChooser2(String callbackId, int quality, int maxSide, boolean clickedCam) {
        MediaPicker fc = activity.audioRouter;
        if (fc == null) {
            return;
        }

        fc.startPick(clickedCam ? "camera" : null, quality, maxSide, false, false);
    }

    @JavascriptInterface
    public void openMultipleFileChooser(String callbackId, int quality, int maxSide) {
        MediaPicker fc = activity.audioRouter;
        if (fc == null) {
            return;
        }

        fc.startPick(null, quality, maxSide, false, true);
    }

    @JavascriptInterface
    public void requestReadFileData(int reqId, int blockSize, String fileInfoJson) {
        MediaPicker fc = activity.audioRouter;
        if (fc == null) {
            return;
        }

        // Block sizes below 4096 bytes are raised to 4096, so a page passing 0 or 1000 reads in 4
        // KiB chunks.
        int DEFAULT_BLOCK_SIZE = 1024 * 4;
        if (blockSize < DEFAULT_BLOCK_SIZE) {
            blockSize = DEFAULT_BLOCK_SIZE;
        }

        ConcurrentHashMap<Integer, FileReadThread> syncObj = fc.resultCache;
        FileReadThread t;
        // A reqId already present in resultCache is refused with the -1 failure report, so two
        // readers never share one id.
        if ((t = syncObj.get(reqId)) != null) {
            MediaPicker.reportReadFileData(reqId, -1, null);
            return;
        }

        try {
            // The file description must contain all of time, path, type, size and hash. Any
            // missing field fails the request with -1.
            JSONObject fileInfo = new JSONObject(fileInfoJson);
            if (!fileInfo.has("time")) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }
            if (!fileInfo.has("path")) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }
            if (!fileInfo.has("type")) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }
            if (!fileInfo.has("size")) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }
            if (!fileInfo.has("hash")) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }
            long time = fileInfo.getLong("time");
            String path = fileInfo.getString("path");
            String mime = fileInfo.getString("type");
            long size = fileInfo.getLong("size");
            String hash = fileInfo.getString("hash");
            // time is an elapsedRealtime stamp, and the handle stays valid for five minutes. Time
            // 1,000,000 read at 1,250,000 gives 250,000 ms and passes; read at 1,400,000 it gives
            // 400,000 and fails. A negative difference, such as a stamp taken before a reboot,
            // also fails.
            long elapsed = SystemClock.elapsedRealtime();
            elapsed = elapsed - time;
            if (elapsed < 0 || elapsed > 5 * 60 * 1000) {
                // 요청객체 (파일핸들) 만료
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }

            // The hash is recomputed from time, size, path and type and must equal the one
            // supplied. Only descriptions whose fields match what MediaPicker.computeFileHash
            // produced are accepted. A null recomputed hash counts as failure.
            String sha256 = MediaPicker.computeFileHash(time, size, path, mime);
            if (sha256 == null) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }

            if (!sha256.equals(hash)) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }

            // On Android 10 and later, the path is opened as a plain file only when
            // MediaUtils.resolvePath returns it unchanged. Otherwise, files under /picker/ are
            // exposed through this app's FileProvider authority (package name plus .provider), and
            // other paths are resolved with MediaPicker.findVideoUri; both are then opened through
            // the ContentResolver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    InputStream fin;
                    if (path != null && path.equals(MediaUtils.resolvePath(path))) {
                        fin = new FileInputStream(path);
                    } else {
                        Uri u_Uri;
                        if (path.contains("/picker/")) {
                            File f = new File(path);
                            Context ctx = fc.activity;
                            u_Uri = FileProvider.getUriForFile(ctx.getApplicationContext(), ctx.getPackageName() + ".provider", f);
                        } else {
                            u_Uri = MediaPicker.findVideoUri(path);
                        }

                        if (u_Uri == null) {
                            MediaPicker.reportReadFileData(reqId, -1, null);
                            return;
                        }

                        Context context = MyApplication.getAppContext();
                        if (context == null) {
                            MediaPicker.reportReadFileData(reqId, -1, null);
                            return;
                        }

                        ContentResolver resolver = context.getContentResolver();
                        fin = resolver.openInputStream(u_Uri);
                    }

                    // The thread is put in resultCache before it starts, so
                    // cancelRequestReadFileData can find it as soon as this call returns.
                    t = new FileReadThread(fc, reqId, blockSize, fin);
                    syncObj.put(reqId, t);
                    t.start();
                } catch (Throwable th) {
                    th.printStackTrace();

                    MediaPicker.reportReadFileData(reqId, -1, null);
                }
                return;
            }

            // Before Android 10, the path must name an existing file, which FileReadThread then
            // reads directly.
            File f = new File(path);
            if (!f.exists()) {
                MediaPicker.reportReadFileData(reqId, -1, null);
                return;
            }

            t = new FileReadThread(fc, reqId, blockSize, f);
            syncObj.put(reqId, t);
            t.start();
        } catch (Throwable e) {
            // A failure before the reader starts, such as malformed JSON, removes any cache entry
            // under reqId and reports -1.
            syncObj.remove(reqId);
            MediaPicker.reportReadFileData(reqId, -1, null);
        }
    }

    @JavascriptInterface
    public void cancelRequestReadFileData(int reqId) {
        MediaPicker fc = activity.audioRouter;
        if (fc == null) {
            return;
        }

        FileReadThread thread;
        ConcurrentHashMap<Integer, FileReadThread> syncObj = fc.resultCache;
        thread = syncObj.get(reqId);
        if (thread == null) {
            return;
        }

        // The reader is asked to stop through its cancelled flag and is given up to three seconds
        // to finish. The cache entry is removed here only if the thread is still alive after that
        // wait, or if join throws.
        thread.cancelled = true;
        try {
            thread.join(3000);

            if (thread.isAlive()) {
                syncObj.remove(reqId);
            }
        } catch (Throwable th) {
            syncObj.remove(reqId);
        }
    }

    @JavascriptInterface
    public void playMovieURL(String url) {
        BridgeTask task = new BridgeTask(this, url, 3);
        MyApplication.runOnMainThread(task);
    }

    @JavascriptInterface
    public void stopMovie() {
        MyApplication.runOnMainThread(new JsActionTask(this, 7));
    }

    @JavascriptInterface
    public void buyCoin(String productId, String callbackId) {
        GoogleBillingManager mBilling = activity.sessionController;
        if (mBilling == null) {
            return;
        }

        // The checks and the purchase launch all run under the billing manager's lock. A null
        // productId, or an id that inappProductIds does not contain, reports billing error E002
        // with the localized message. A destroyed manager returns silently.
        synchronized (mBilling) {
            if (productId == null) {
                String error = mBilling.activity.getString(R.string.billing_error) + " (E002)";
                GoogleBillingManager.notifyBillingError(0, error, "E002");
                return;
            }

            if (mBilling.destroyed) {
                return;
            }

            // inappProductIds maps product ids to ProductDetails loaded earlier; an id missing
            // from it cannot be bought.
            ProductDetails prod = (ProductDetails) mBilling.inappProductIds.get(productId);
            if (null == prod) {
                String error = mBilling.activity.getString(R.string.billing_error) + " (E002)";
                GoogleBillingManager.notifyBillingError(0, error, "E002");
                return;
            }

            mBilling.launchPurchaseFlow("inapp", prod);
        }
    }

    @JavascriptInterface
    public void subscribe(String productId, String callbackId) {
        GoogleBillingManager mBilling = activity.sessionController;
        if (mBilling == null) {
            return;
        }

        synchronized (mBilling) {
            if (productId == null) {
                String error = mBilling.activity.getString(R.string.billing_error) + " (E002)";
                GoogleBillingManager.notifyBillingError(0, error, "E002");
                return;
            }

            if (mBilling.destroyed) {
                return;
            }

            // Same flow as buyCoin, but it looks in subsProductIds and launches with the subs
            // product type.
            ProductDetails prod = (ProductDetails) mBilling.subsProductIds.get(productId);
            if (null == prod) {
                String error = mBilling.activity.getString(R.string.billing_error) + " (E002)";
                GoogleBillingManager.notifyBillingError(0, error, "E002");
                return;
            }

            mBilling.launchPurchaseFlow("subs", prod);
        }
    }

    @JavascriptInterface
    public void consumePurchasedProduct() {
        GoogleBillingManager mBilling = activity.sessionController;
        if (mBilling == null) {
            return;
        }

        synchronized (mBilling) {
            // recoveryNeeded is set before recoverPendingPurchases runs, and both happen under the
            // manager lock.
            mBilling.recoveryNeeded = true;
            mBilling.recoverPendingPurchases();
        }
    }

    @JavascriptInterface
    public void consumeProduct(String productId, String token, String callbackId) {
        GoogleBillingManager mBilling = activity.sessionController;
        if (mBilling == null) {
            return;
        }

        // Consumption is queued on the main thread as QueuedAction mode 0, carrying the purchase
        // token and the callbackId.
        MyApplication.runOnMainThread(new QueuedAction(mBilling, productId, token, callbackId, 0));
    }

    @JavascriptInterface
    public void getNotConsumedOnetimeProducts(String callbackId) {
        final GoogleBillingManager mBilling = activity.sessionController;
        // The page gets null at once when billing is not set up. Otherwise one-time purchases are
        // queried asynchronously, and ActionHandler mode 2 replies through the ActionDispatcher.
        if (mBilling == null) {
            DebugLog.log.callback(callbackId, null, true);
            return;
        }

        // Query INAPP Purchases
        final ActionHandler eventHandler = new ActionHandler(callbackId, 2);
        ActionDispatcher listener = new ActionDispatcher(eventHandler, 1);
        mBilling.queryPurchasesAsync("inapp", false, listener);
    }

    @JavascriptInterface
    public void getSubsPurchaseInfo() {
        GoogleBillingManager billing = activity.sessionController;
        if (billing == null) {
            return;
        }

        synchronized (billing) {
            // subsProductsJson stays null until subscription products have been loaded. Until then
            // the page receives OnReceivedSubsPurchaseInfo(null) instead of a query result.
            if (billing.subsProductsJson == null) {
                DebugLog.log.runScript("AndroidHandler.OnReceivedSubsPurchaseInfo(null)", false);
                return;
            }

            billing.queryPurchasesAsync("subs", true, new SubsPurchaseReporter());
        }
    }

    @JavascriptInterface
    public void getProductInfo(String callbackId) {
        GoogleBillingManager mBilling = activity.sessionController;
        if (mBilling == null) {
            return;
        }
        final ActionHandler eventHandler = new ActionHandler(callbackId, 0);

        synchronized (mBilling) {
            if (mBilling.destroyed) {
                return;
            }

            String res;
            // When the in-app product list is already cached as JSON, it is delivered from the
            // shared pool. Otherwise the handler is parked in inappCallback, replacing any earlier
            // one. The billing client is rebuilt when it is DISCONNECTED (0) or CLOSED (3); while
            // it is CONNECTING (1) or CONNECTED (2), the parked handler is left in place.
            if ((res = mBilling.inappProductsJson) != null) {
                SharedPools.pool.execute(new androidx.activity.TargetArgumentTask(8, eventHandler, res), null);
                return;
            }

            mBilling.inappCallback = eventHandler;

            int connectionState;
            BillingClient conn = mBilling.billingClient;
            if (conn != null) {
                connectionState = conn.getConnectionState();
            } else {
                // A missing client is treated as CLOSED, so a new one gets created.
                connectionState = 3;
            }

            if (connectionState == 3 || connectionState == 0) {
                // DISCONNECTED or CLOSED
                mBilling.destroyBillingClient();
                mBilling.createBillingClient();
            }
        }
    }

    @JavascriptInterface
    public void getSubsProductInfo(String callbackId) {
        GoogleBillingManager billing = activity.sessionController;
        if (billing == null) {
            return;
        }
        final ActionHandler eventHandler = new ActionHandler(callbackId, 4);

        synchronized (billing) {
            if (billing.destroyed) {
                return;
            }

            String res;
            // Same flow as getProductInfo for subscriptions: the cache is subsProductsJson and the
            // parked handler goes in pendingCallback.
            if ((res = billing.subsProductsJson) != null) {
                SharedPools.pool.execute(new androidx.activity.TargetArgumentTask(9, eventHandler, res), null);
                return;
            }

            billing.pendingCallback = eventHandler;

            int connectionState;
            BillingClient conn = billing.billingClient;
            if (conn != null) {
                connectionState = conn.getConnectionState();
            } else {
                connectionState = 3;
            }

            if (connectionState == 3 || connectionState == 0) {
                // DISCONNECTED or CLOSED
                billing.destroyBillingClient();
                billing.createBillingClient();
            }
        }
    }

    @JavascriptInterface
    public void setMaxBitrate(int value) {
        RtcCallSession session = activity.rtcEngine;
        if (session == null) {
            return;
        }

        // Bitrate and exposure changes run on the session executor: CameraTask mode 0 sets the
        // maximum bitrate and mode 2 sets exposure compensation. Both do nothing without a
        // session.
        RtcCallSession.executor.execute(new CameraTask(session, value, 0));
    }

    @JavascriptInterface
    public void setCameraExposureCompensation(int value) {
        RtcCallSession session = activity.rtcEngine;
        if (session == null) {
            return;
        }

        RtcCallSession.executor.execute(new CameraTask(session, value, 2));
    }

    @JavascriptInterface
    public void getCameraExposureCompensation(final String callbackId) {
        // The reply is -1 when there is no session, the session is closed, or the capturer is not
        // a CameraCapturer.
        int ret = -1;
        RtcCallSession session = activity.rtcEngine;
        if (session != null && !session.closed) {
            CameraVideoCapturer i = session.videoCapturer.capturer;
            if (i != null && i instanceof CameraCapturer) {
                ret = ((CameraCapturer) i).getExposureCompensation();
            }
        }

        DebugLog.log.callbackLong(ret, callbackId);
    }

    @JavascriptInterface
    public void getCameraInfo(final String callbackId) {
        String data = null;
        RtcCallSession session = activity.rtcEngine;
        if (session != null) {
            CameraVideoCapturer i = session.videoCapturer.capturer;
            if (i != null && i instanceof CameraCapturer) {
                // Only exposure support is probed, and supportedAutoExposureCompensation is always
                // sent as false. The page gets null when there is no session or camera capturer.
                boolean supportedExposureCompensation = ((CameraCapturer) i).isSupportedExposureCompensation();
                boolean supportedAutoExposureCompensation = false;
                try {
                    JSONObject o = new JSONObject();
                    o.put("supportedExposureCompensation", supportedExposureCompensation);
                    o.put("supportedAutoExposureCompensation", supportedAutoExposureCompensation);
                    data = o.toString();
                } catch (Throwable ignore) {
                    MediaUtils.logException(ignore);
                }
            }
        }

        DebugLog.log.callback(callbackId, data, true);
    }

    @JavascriptInterface
    public void getAgeSignal(final String callbackId) {
        ImageRecognitionHelper instance;
        // The helper is created lazily under the class lock and then reused. NudityResultListener
        // instances handle both success and failure of the age-signal task and forward to
        // TaskResultListener mode 0.
        synchronized (ImageRecognitionHelper.class) {
            if (ImageRecognitionHelper.current == null) {
                ImageRecognitionHelper.current = new ImageRecognitionHelper(0);
            }
            instance = ImageRecognitionHelper.current;
        }
        MainActivity act = activity;
        TaskResultListener resultHandler = new TaskResultListener(callbackId, 0);
        instance.getClass();

        try {
            AgeSignalsManager client = AgeSignalsManagerFactory.create(act);
            AgeSignalsRequest request = AgeSignalsRequest.builder().build();
            Task task = client.checkAgeSignals(request);
            task.addOnSuccessListener(new NudityResultListener(instance, resultHandler)).addOnFailureListener(new NudityResultListener(instance, resultHandler));
        } catch (Throwable e) {
            // A synchronous failure, such as one while creating the manager, is turned into JSON
            // by errorToJson. It is sent to the id held in the listener's message field.
            String error = ImageRecognitionHelper.errorToJson(e);
            String id = resultHandler.message;
            DebugLog.log.callback(id, error, true);
        }
    }

    @JavascriptInterface
    public void openSupportCenter(String subject) {
        if (subject == null) {
            return;
        }
        // Builds a prefilled form address whose fields carry the subject, device model, app
        // version and OS version, each URL-encoded, and opens it with ACTION_VIEW. A null subject
        // does nothing.
        String configVer = AppConfig.instance.getVersion();
        String modelVer = "Model: (" + Build.MODEL + ")";
        String osVer = DarkModeHelper.getOsVersion();
        Intent browse = new Intent(Intent.ACTION_VIEW,
                Uri.parse(new StringBuilder("https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform?entry.2020601225=")
                        .append(Uri.encode(subject))
                        .append("&entry.303159202=").append(Uri.encode(modelVer))
                        .append("&entry.919677359=").append(Uri.encode(configVer))
                        .append("&entry.291820744=").append(Uri.encode(osVer)).toString()));

        activity.startActivity(browse);
    }

    @JavascriptInterface
    public void openURL(String url) {
        // A malformed URI and a missing handler activity are both caught and printed, so the page
        // call does not fail.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void shareURL() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Context ctx = activity;
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.link_bermuda));
        intent.putExtra(Intent.EXTRA_TEXT, "http://share.example");
        // The share text here is fixed. shareURL2 shows the same chooser with a page-supplied URL.
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.link_popup)));
    }

    @JavascriptInterface
    public void shareURL2(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        Context ctx = activity;
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.link_bermuda));
        intent.putExtra(Intent.EXTRA_TEXT, url);
        ctx.startActivity(Intent.createChooser(intent, ctx.getString(R.string.link_popup)));
    }

    @JavascriptInterface
    public void openRateUs() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=vixr.bermuda"));
        // These flags open the store page in its own task and keep it out of history. A device
        // without a handler does nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @JavascriptInterface
    public void goToPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // The app's details screen in system settings is opened, and then this activity is
        // finished.
        activity.startActivity(intent.setData(Uri.parse("package:" + activity.getPackageName())));

        MediaUtils.logDebug("AndroidWebViewJavascriptInterface.goToPermissionSetting() finish()");
        activity.finish();
    }

    @JavascriptInterface
    public void setRoomStatus(boolean enabled) {
        MainActivity act = activity;
        try {
            // appReady is written before MainActivityTask 0 is posted. Enabling fires lifecycle
            // event 1 and, only while captureMode is still -1 (enableCapture never called), posts
            // JsActionTask 3. Disabling fires event 2 and posts JsActionTask 4. A RuntimeException
            // is logged and rethrown.
            act.appReady = enabled;
            act.runOnUiThread(new MainActivityTask(act, 0));

            if (enabled) {
                act.dispatchLifecycleEvent(1);
                if (captureMode == -1) {
                    MyApplication.runOnMainThread(new JsActionTask(this, 3));
                }
            } else {
                act.dispatchLifecycleEvent(2);
                MyApplication.runOnMainThread(new JsActionTask(this, 4));
            }
        } catch (RuntimeException e) {
            MediaUtils.logException(e);
            throw e;
        }
    }

    @JavascriptInterface
    public void disableWebLoadHandler() {
        final MainActivity act = activity;
        // Marks the back handler as ready and tells the retry dialog that loading succeeded.
        // runFirstScript performs the same two steps before replaying scripts.
        act.backHandlerReady = true;

        RetryDialogController webLoader = act.webLoader;
        if (webLoader == null) {
            return;
        }

        webLoader.onRetrySucceeded();
    }

    @JavascriptInterface
    public void runFirstScript(String callbackId) {
        // bootTimeMs is computed only while it is still 0 and startTime is set. For example,
        // startTime 1000 with now at 3500 gives 2500; later calls keep that value.
        if (MyApplication.bootTimeMs == 0L && MyApplication.startTime > 0L) {
            MyApplication.bootTimeMs = SystemClock.elapsedRealtime() - MyApplication.startTime;
        }

        final MainActivity act = activity;
        act.backHandlerReady = true;

        RetryDialogController webLoader = act.webLoader;
        if (webLoader != null) {
            webLoader.onRetrySucceeded();
        }

        // 대기 중인 스크립트 실행
        final LogWriter logWriter = DebugLog.log;
        boolean hasPending;
        // Under the LogWriter lock, scriptReady is set, each queued script is run in order, and
        // then the queue is cleared. The reply is true only if some queued script was not an
        // OnPermissionChanged notification.
        synchronized (logWriter) {
            logWriter.scriptReady = true;
            hasPending = false;
            for (String script : (Vector<String>) logWriter.pendingScripts) {
                DebugLog.log.runScript(script, false);
                if (!script.startsWith("AndroidHandler.OnPermissionChanged")) {
                    hasPending = true;
                }
            }
            ((Vector) logWriter.pendingScripts).clear();
        }

        // 보류된 통화 차단 처리 ("uid|target" 또는 "uid:target")
        SharedStateHolder.instance.getClass();
        // A stored pendingCallBlock is used at most once, because it is removed before parsing.
        // '|' is the preferred separator and ':' the fallback, so "u1|u2" and "u1:u2" both give
        // owner u1 and target u2. The block is logged only when the target is non-empty and the
        // owner equals the current fbuid. A value with no separator is discarded.
        PrefsStore prefs = PrefsHolder.Preferences;
        String pending = prefs.getString(null, "pendingCallBlock", "", false);
        if (pending != null && !pending.isEmpty()) {
            prefs.remove("pendingCallBlock");
            int sep = pending.indexOf('|');
            if (sep < 0) {
                sep = pending.indexOf(':');
            }
            if (sep >= 0) {
                String owner = pending.substring(0, sep);
                String target = pending.substring(sep + 1);
                String uid = prefs.getString(null, "fbuid", "", false);
                if (!target.isEmpty() && owner.equals(uid)) {
                    RpcCall.logCallBlock(target);
                }
            }
        }

        DebugLog.log.callbackBool(callbackId, hasPending);
    }

    @JavascriptInterface
    public void hideSplash() {
        MyApplication.runOnMainThread(new JsActionTask(this, 2));
    }

    @JavascriptInterface
    public void showWeb(boolean askPermissions) {
        // Everything here runs under the activity lock, and any error is printed rather than
        // thrown. A visible overlay fragment is handled by posting AppTask mode 7 instead of
        // calling showWebView.
        synchronized (activity) {
            try {
                Fragment overlay = activity.koreanOverlay;
                View view;
                if (overlay != null) {
                    view = overlay.getView();
                } else {
                    view = null;
                }

                if (view != null && view.getVisibility() == View.VISIBLE) {
                    MyApplication.runOnMainThread(new AppTask(overlay, 7));
                } else {
                    activity.showWebView();
                }

                // The first askPermissions call made while noOverlayPermission is set requests
                // notification, camera, microphone and location together. The flag is then
                // cleared, so later calls skip the prompt.
                if (askPermissions) {
                    MainActivity act = activity;
                    if (act.noOverlayPermission) {
                        common.AuthResponder permissions = act.permissionManager;
                        if (permissions != null) {
                            permissions.requestPermissions(new PermissionType[]{PermissionType.NOTIFICATION, PermissionType.CAMERA, PermissionType.MIC, PermissionType.LOCATION}, new PermissionHandler(permissions, 1));
                        }
                        activity.noOverlayPermission = false;
                    }
                }

                // When the splash is resumed, the page is asked for both nick and photo. Otherwise
                // only the ones missing from preferences are requested.
                SplashFragment splashFrag = activity.splashHelper;
                boolean loggedIn;
                if (splashFrag != null) {
                    loggedIn = splashFrag.resumed;
                    if (loggedIn) {
                        LogWriter logWriter = DebugLog.log;
                        logWriter.runScript("AndroidHandler.requestUserNick()", false);
                        logWriter.runScript("AndroidHandler.requestUserPhoto()", false);
                    }
                } else {
                    loggedIn = false;
                }

                if (!loggedIn) {
                    PrefsStore prefs = PrefsHolder.Preferences;
                    if (prefs.getString(null, "android_user_nick", "", false).length() == 0) {
                        DebugLog.log.runScript("AndroidHandler.requestUserNick()", false);
                    }
                    if (prefs.getString(null, "android_user_photo", "", false).length() == 0) {
                        DebugLog.log.runScript("AndroidHandler.requestUserPhoto()", false);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void enableFacialExpressionDetector() {
        // A static switch read by receiveTriggeredAction; it applies to every CameraSource, not to
        // one renderer.
        CameraSource.detectionEnabled = true;
    }

    @JavascriptInterface
    public void disableFacialExpressionDetector() {
        CameraSource.detectionEnabled = false;
    }

    @JavascriptInterface
    public void setGetStatsUse(boolean loop) {
        if (activity.rtcEngine != null) {
            // Nothing is stored when there is no session.
            activity.rtcEngine.nativeEnabled = loop;
        }
    }

    @JavascriptInterface
    public void setSkipIdleSendFrame(boolean enabled) {
        RtcCallSession.skipIdleSendFrame = enabled;
    }

    @JavascriptInterface
    public void getPeerConnectionStats(final String callbackId) {
        if (activity.rtcEngine != null) {
            RtcCallSession session = activity.rtcEngine;

            session.getClass();
            // Without a session no task is queued, so callbackId gets no reply.
            RtcCallSession.executor.execute(new RtcControlTask(session, callbackId, 0));
        }
    }

    @JavascriptInterface
    public void setBackgroundColor(float r, float g, float b, float a) {
        GlRenderer cam = activity.cameraHandler;
        if (cam == null) {
            return;
        }

        synchronized (cam) {
            if (cam.released) {
                return;
            }

            // An unchanged colour returns early, so applyClearColor runs only when some component
            // differs. The four fields are updated together under the renderer lock.
            if (cam.clearRed == r && cam.clearGreen == g && cam.clearBlue == b && cam.clearAlpha == a) {
                return;
            }
            cam.clearRed = r;
            cam.clearGreen = g;
            cam.clearBlue = b;
            cam.clearAlpha = a;
            cam.applyClearColor();
        }
    }

    @JavascriptInterface
    public void switchVideo() {
        MainActivity activity = this.activity;
        GlRenderer cameraHandler = activity.cameraHandler;
        if (cameraHandler.released) {
            return;
        }

        // The first two layers are taken out, their default crop and crop setting are swapped, and
        // they are appended back in reverse order: with exactly two layers, [A, B] becomes [B, A].
        synchronized (cameraHandler.layers) {
            BeautyRenderer first = (BeautyRenderer) cameraHandler.layers.remove(0);
            BeautyRenderer second = (BeautyRenderer) cameraHandler.layers.remove(0);
            if (first == null || second == null) {
                return;
            }
            float x1, y1, w1, h1, x2, y2, w2, h2;
            x1 = first.defaultCrop.left;
            y1 = first.defaultCrop.top;
            w1 = first.defaultCrop.width;
            h1 = first.defaultCrop.height;
            x2 = second.defaultCrop.left;
            y2 = second.defaultCrop.top;
            w2 = second.defaultCrop.width;
            h2 = second.defaultCrop.height;
            float x3, y3, w3, h3;
            x3 = first.cropSetting.left;
            y3 = first.cropSetting.top;
            w3 = first.cropSetting.width;
            h3 = first.cropSetting.height;
            float x4, y4, w4, h4;
            x4 = second.cropSetting.left;
            y4 = second.cropSetting.top;
            w4 = second.cropSetting.width;
            h4 = second.cropSetting.height;
            first.setCrop(x2, y2, w2, h2);
            second.setCrop(x1, y1, w1, h1);
            first.setCropSetting(x4, y4, w4, h4);
            second.setCropSetting(x3, y3, w3, h3);

            cameraHandler.layers.add(second);
            cameraHandler.layers.add(first);
        }

        // useRemotePlayer flips on each completed swap; isSwitchedVideo reports this flag.
        activity.useRemotePlayer = !activity.useRemotePlayer;
    }

    @JavascriptInterface
    public void isMobileConnected(final String callbackId) {
        MainActivity activity = this.activity;
        boolean value = false;
        try {
            // Any exception from the network check gives false. isWifiConnected passes true to
            // check Wi-Fi instead of mobile data.
            value = android.support.v4.media.session.NetworkChecks.isConnectedVia(activity, false);
        } catch (Throwable ignore) {
        }

        DebugLog.log.callbackBool(callbackId, value);
    }

    @JavascriptInterface
    public void isWifiConnected(final String callbackId) {
        MainActivity activity = this.activity;
        boolean value = false;
        try {
            value = android.support.v4.media.session.NetworkChecks.isConnectedVia(activity, true);
        } catch (Throwable ignore) {
        }

        DebugLog.log.callbackBool(callbackId, value);
    }

    @JavascriptInterface
    public void enableSendingRenderedVideoFrame(boolean enabled) {
        BeautyRenderer renderer = activity.localPlayer;

        // The flag is stored whenever it changes, but start or stop is called only when a frame
        // sink exists. Repeating the current value does nothing.
        if (renderer.sendingFrames != enabled) {
            renderer.sendingFrames = enabled;

            if (renderer.frameSink == null) {
                return;
            }

            if (enabled) {
                renderer.startSendingFrames();
                return;
            }

            renderer.stopSendingFrames(false);
        }
    }

    @JavascriptInterface
    public void setConsent(String consent) {
        try {
            EnumMap<ConsentType, ConsentStatus> value = new EnumMap<>(ConsentType.class);

            // Each JSON key is upper-cased and matched to a ConsentType, and each value to a
            // ConsentStatus, so {"analytics_storage":"granted"} becomes ANALYTICS_STORAGE mapped
            // to GRANTED. Unknown keys or values are skipped one at a time. Nothing is sent when
            // no pair is left, and malformed JSON is ignored.
            JSONObject data = new JSONObject(consent);
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();

                ConsentType type;
                try {
                    type = ConsentType.valueOf(key.toUpperCase());
                } catch (IllegalArgumentException unknownType) {
                    continue;
                }
                if (type == null) {
                    continue;
                }

                String v = data.getString(key);
                if (v == null) {
                    continue;
                }

                ConsentStatus enumValue;
                try {
                    enumValue = ConsentStatus.valueOf(v.toUpperCase());
                } catch (IllegalArgumentException unknownStatus) {
                    continue;
                }
                if (enumValue == null) {
                    continue;
                }

                value.put(type, enumValue);
            }

            if (!value.isEmpty()) {
                FirebaseAnalytics.getInstance(activity).setConsent(value);
            }
        } catch (Throwable ignore) {
        }
    }

    @JavascriptInterface
    public void setNotificationByKey(String key, String trackingModeStr) {
        TrackingMode trackingMode;
        // "on" and "off" map to ON and OFF, and any other string maps to FOLLOWING, so this path
        // never stores DISABLED.
        if (trackingModeStr.equals("on")) {
            trackingMode = TrackingMode.ON;
        } else if (trackingModeStr.equals("off")) {
            trackingMode = TrackingMode.OFF;
        } else {
            trackingMode = TrackingMode.FOLLOWING;
        }

        NotificationChannelManager track = SharedInstances.helper;
        track.getClass();

        String id;
        // The page's category names map to notification channel ids. An unknown category gives an
        // empty id, which is still written below.
        switch (key) {
            case "message": {
                id = "ALARM";
                break;
            }

            case "feed": {
                id = "FEEDALARM";
                break;
            }

            case "cafe": {
                id = "CAFEALARM";
                break;
            }

            case "event": {
                id = "EVENTALARM";
                break;
            }

            case "nightnoti": {
                id = "EVENTNIGHTALARM";
                break;
            }

            default: {
                id = "";
                break;
            }
        }

        // Preferences store "true", "false" or "following" under the channel id.
        // getNotificationByKey instead answers "on", "off" or "following", reading from the
        // alarmSettings map updated on the last line.
        String value;
        switch (trackingMode) {
            case ON: {
                value = "true";
            } break;

            case OFF: {
                value = "false";
            } break;

            case FOLLOWING: {
                value = "following";
            } break;

            case DISABLED: {
                value = "disabled";
            } break;

            default: {
                trackingMode.toString();
                return;
            }
        }

        trackingMode.toString();

        PrefsHolder.Preferences.putString(activity, id, value, false);

        track.alarmSettings.put(id, trackingMode);
    }

    @JavascriptInterface
    public String getNotificationByKey(String key) {
        NotificationChannelManager track = SharedInstances.helper;

        HashMap idTrackMap = track.alarmSettings;
        // The settings map is loaded on first use. An unknown category, or a channel missing from
        // the map, reports "notinited".
        if (!track.initialized)
            track.initialize(activity);

        String channelId;
        switch (key) {
            case "message": {
                channelId = "ALARM";
                break;
            }

            case "feed": {
                channelId = "FEEDALARM";
                break;
            }

            case "cafe": {
                channelId = "CAFEALARM";
                break;
            }

            case "event": {
                channelId = "EVENTALARM";
                break;
            }

            case "nightnoti": {
                channelId = "EVENTNIGHTALARM";
                break;
            }

            default: {
                channelId = "";
                break;
            }
        }

        TrackingMode trackingMode = TrackingMode.NOTINITED;

        if (idTrackMap.containsKey(channelId) && !channelId.isEmpty()) {
            trackingMode = (TrackingMode) idTrackMap.get(channelId);
        }

        String value;
        if (trackingMode == TrackingMode.DISABLED) {
            value = "disabled";
        } else if (trackingMode == TrackingMode.ON) {
            value = "on";
        } else if (trackingMode == TrackingMode.OFF) {
            value = "off";
        } else if (trackingMode == TrackingMode.FOLLOWING) {
            value = "following";
        } else {
            value = "notinited";
        }

        return value;
    }

    @JavascriptInterface
    public void refreshNotiPreference() {
        SharedInstances.helper.initialize(activity);
    }

    @JavascriptInterface
    public void setFaceDetect(int image_format, float interval) {
        setVideoFaceDetect(0, image_format, interval);
    }

    @JavascriptInterface
    public void setVideoFaceDetect(int slotId, int image_format, float interval) {
        final MainActivity act = activity;
        // Slot 0 uses backCameraSource with the audioPipeline field, and slot 1 uses
        // frontCameraSource with videoPipeline. Other slots, or a missing source, return at once.
        if ((slotId == 0 ? act.backCameraSource : (slotId == 1 ? act.frontCameraSource : null)) == null) {
            return;
        }

        ListenerRegistration oldPipeline;
        if (slotId == 0 && (oldPipeline = act.audioPipeline) != null) {
            // An existing registration is removed when detection is being switched off (negative
            // image_format) or when its format or interval differs from the request.
            if (image_format < 0 || oldPipeline.priority != image_format || oldPipeline.threshold != interval) {
                act.backCameraSource.removeListener(oldPipeline);
                act.audioPipeline = null;
            }
        } else if (slotId == 1 && (oldPipeline = act.videoPipeline) != null) {
            if (image_format < 0 || oldPipeline.priority != image_format || oldPipeline.threshold != interval) {
                act.frontCameraSource.removeListener(oldPipeline);
                act.videoPipeline = null;
            }
        }

        // A non-negative image_format registers a new ListenerRegistration, with FaceResultHandler
        // mode 4 for slot 0 or mode 5 for slot 1.
        if (image_format >= 0) {
            if (slotId == 0) {
                ListenerRegistration c = act.audioPipeline = new ListenerRegistration(image_format, interval, new FaceResultHandler(4));
                act.backCameraSource.addListener(c);
            } else {
                ListenerRegistration c = act.videoPipeline = new ListenerRegistration(image_format, interval, new FaceResultHandler(5));
                act.frontCameraSource.addListener(c);
            }
        }
    }

    @JavascriptInterface
    public void setVideoEffect(int slotId, String init_effect, String effect_data) {
        MainActivity activity = this.activity;

        // Slot 0 is localPlayer and slot 1 is remotePlayer; other slots are ignored. The next
        // three methods use the same mapping.
        if (slotId == 0) {
            activity.localPlayer.setVideoEffect(init_effect, effect_data);
        } else if (slotId == 1) {
            activity.remotePlayer.setVideoEffect(init_effect, effect_data);
        }
    }

    @JavascriptInterface
    public void setBeautiMode(int slotId, int mode) {
        MainActivity activity = this.activity;

        if (slotId == 0) {
            activity.localPlayer.setBeautyMode(mode);
        } else if (slotId == 1) {
            activity.remotePlayer.setBeautyMode(mode);
        }
    }

    @JavascriptInterface
    public void setBeautiFilterParameter(int slotId, float minBrightness, float maxBrightness, float minColor, float maxColor) {
        MainActivity activity = this.activity;

        if (slotId == 0) {
            activity.localPlayer.setBeautyFilter(minBrightness, maxBrightness, minColor, maxColor);
        } else if (slotId == 1) {
            activity.remotePlayer.setBeautyFilter(minBrightness, maxBrightness, minColor, maxColor);
        }
    }

    @JavascriptInterface
    public void setVideoVerticalAlign(int slotId, String va) {
        MainActivity activity = this.activity;

        if (slotId == 0) {
            activity.localPlayer.setVerticalAlign(va);
        } else if (slotId == 1) {
            activity.remotePlayer.setVerticalAlign(va);
        }
    }

    @JavascriptInterface
    public void pauseSticker(int slotId) {
        MainActivity activity = this.activity;

        // Here any slot other than 0 goes to remotePlayer, unlike setVideoEffect, which ignores
        // unknown slots.
        if (slotId == 0) {
            activity.localPlayer.pauseSticker();
        } else {
            activity.remotePlayer.pauseSticker();
        }
    }

    @JavascriptInterface
    public void resumeSticker(int slotId) {
        MainActivity activity = this.activity;

        if (slotId == 0) {
            activity.localPlayer.resumeSticker();
        } else {
            activity.remotePlayer.resumeSticker();
        }
    }

    @JavascriptInterface
    public void adjustTrackEvent(String eventName) {
        Adjust.trackEvent(new AdjustEvent(eventName));
    }

    @JavascriptInterface
    public void firebaseAnalyticsSendEvent(String event_name, String event_param) {
        final AnalyticsHandle analytics = AnalyticsHolder.analytics;
        // A null event name is dropped. The string "null", or JSON that fails to parse, leaves
        // params null, and the event is still logged without parameters.
        if (event_name == null) {
            analytics.getClass();
            return;
        }

        if ((!analytics.isAvailable())) {
            return;
        }

        try {
            Bundle params = null;
            if (event_param != null && !event_param.equals("null")) {
                try {
                    params = AnalyticsHandle.toBundle(new JSONObject(event_param));
                } catch (Throwable ignore) {
                }
            }

            analytics.firebaseAnalytics.logEvent(event_name, params);
        } catch (Throwable ignore) {
        }
    }

    @JavascriptInterface
    public void firebaseAnalyticsGetRemoteConfigAsString(String callbackId, String key) {
        // Remote-config reads run on the shared pool: ScriptCallTask mode 1 serves the string
        // variant and mode 0 the Long variant.
        SharedPools.pool.execute(new ScriptCallTask(key, callbackId, 1), null);
    }

    @JavascriptInterface
    public void firebaseAnalyticsGetRemoteConfigAsLong(String callbackId, String key) {
        SharedPools.pool.execute(new ScriptCallTask(key, callbackId, 0), null);
    }

    @JavascriptInterface
    public void firebaseAnalyticsSetUserProperty(String name, String value) {
        final AnalyticsHandle analytics = AnalyticsHolder.analytics;

        if ((!analytics.isAvailable()) || name == null) {
            return;
        }

        try {
            analytics.firebaseAnalytics.setUserProperty(name, value);
        } catch (Throwable ignore) {
        }
    }

    @JavascriptInterface
    public void supportedAllCallback() {
    }

    @JavascriptInterface
    public void supportedCallback() {
    }

    @JavascriptInterface
    public void startForegroundService(String title, String desc, String id, String ticker, int showMs) {
        synchronized (activity) {
        }
    }

    @JavascriptInterface
    public void stopForegroundService() {
        synchronized (activity) {
        }
    }

    @JavascriptInterface
    public void startCloudSpeechRecognizer(String lang_code, long timeoutMs, String dummy, int obj) {
        synchronized (activity) {
            // Both start methods hold the activity monitor, as cancelSpeechRecognizer does, so
            // speech sessions start and stop one at a time.
            activity.startSpeechSession(lang_code, timeoutMs, dummy, obj);
        }
    }

    @JavascriptInterface
    public void startSpeechRecognizer(String lang_code, int reqId) {
        synchronized (activity) {
            activity.startWebRtcSession(lang_code, reqId);
        }
    }

    @JavascriptInterface
    public void getSpeechRecognizerAudioLevel(String callbackId) {
        final MainActivity act = activity;
        synchronized (act) {
            // The audio level is read and sent while the activity lock is held.
            String ret = act.getSpeechLevel();

            DebugLog.log.callback(callbackId, ret, false);
        }
    }

    @JavascriptInterface
    public void getSpeechRecognizerSupportedLocales(final String callbackId) {
        SharedPools.pool.execute(new BridgeTask(this, callbackId, 2), null);
    }

    @JavascriptInterface
    public void setStatusBarTextColor(String hex_rgb) {
        try {
            // The page passes hex digits without '#', for example "1A2B3C" or an eight-digit ARGB
            // value. An invalid string makes Color.parseColor throw, and the error is printed and
            // ignored. The four colour setters differ only in the StatusBarColorTask mode: 2 for
            // status-bar text, 3 for status-bar background, 1 for navigation-bar text, 0 for
            // navigation-bar background.
            int color = Color.parseColor("#" + hex_rgb);
            StatusBarColorTask task = new StatusBarColorTask(activity, color, 2);
            MyApplication.runOnMainThread(task);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setStatusBarColor(String hex_rgb) {
        try {
            int color = Color.parseColor("#" + hex_rgb);
            StatusBarColorTask task = new StatusBarColorTask(activity, color, 3);
            MyApplication.runOnMainThread(task);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setNavigationBarTextColor(String hex_rgb) {
        try {
            int color = Color.parseColor("#" + hex_rgb);
            StatusBarColorTask task = new StatusBarColorTask(activity, color, 1);
            MyApplication.runOnMainThread(task);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setNavigationBarColor(String hex_rgb) {
        try {
            int color = Color.parseColor("#" + hex_rgb);
            StatusBarColorTask task = new StatusBarColorTask(activity, color, 0);
            MyApplication.runOnMainThread(task);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setBadgeCount(int count) {
        SharedInstances.helper.setBadgeCount(activity, count);
    }

    /**
     * -1 until enableCapture first runs, then 0 when capture was enabled and 1 when it was
     * disabled. setRoomStatus reads it to decide whether to post JsActionTask 3.
     */
    public int captureMode = -1;

    @JavascriptInterface
    public void setVideoScalingType(String mode) {
        // "fill" maps to 2 and "fit" to 1; any other string leaves both renderers untouched.
        // layoutChanged is raised only on a renderer whose type actually changes.
        int m = 0;
        if ("fill".equals(mode)) {
            m = 2;
        } else if ("fit".equals(mode)) {
            m = 1;
        }

        if (m != 0) {
            MainActivity activity = this.activity;
            final BeautyRenderer local = activity.localPlayer, remote = activity.remotePlayer;
            if (local.scalingType != m) {
                local.scalingType = m;
                local.layoutChanged = true;
            }
            if (remote.scalingType != m) {
                remote.scalingType = m;
                remote.layoutChanged = true;
            }
        }
    }

    @JavascriptInterface
    public void getVideoScalingType(String callbackId) {
        int type = activity.localPlayer.scalingType;
        // Reports only the local renderer's type. A value other than 1 or 2 gives an empty string.
        String mode = type == 2 ? "fill" : type == 1 ? "fit" : "";

        DebugLog.log.callback(callbackId, mode, false);
    }

    @JavascriptInterface
    public void setSmallCaptureFpsLimit(int val) {
        // Negative limits are clamped to 0.
        CallCamera.smallCaptureFpsLimit = Math.max(val, 0);
    }

    @JavascriptInterface
    public void setSpeechRecognizeRunningMode(boolean enabled) {
        ActivityTracker.speechRunningMode = enabled;
    }

    @JavascriptInterface
    public void showCallVolumeControl() {
        VolumeObserver observer = activity.serviceManager;
        if (observer == null) {
            return;
        }

        try {
            // ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel for the call stream
            // without changing the level.
            observer.audioManager.adjustStreamVolume(
                    observer.volumeStream,
                    AudioManager.ADJUST_SAME,
                    AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setSmilePreference(int starCondition, double fromRatio, double toRatio) {
        // These four setters write process-wide statics, so the values apply to every detector and
        // stay until set again. setKissPreference writes OPEN_MIN and OPEN_RATIO, while
        // setOpenMouthPreference writes OPEN_LIMIT.
        MouthSmileDetector.smileStarCondition = starCondition;
        MouthSmileDetector.SMILE_MIN = fromRatio;
        MouthSmileDetector.SMILE_RATIO = toRatio;
    }

    @JavascriptInterface
    public void setKissPreference(int starCondition, double fromRatio, double toRatio) {
        MouthSmileDetector.kissStarCondition = starCondition;
        MouthSmileDetector.OPEN_MIN = fromRatio;
        MouthSmileDetector.OPEN_RATIO = toRatio;
    }

    @JavascriptInterface
    public void setOpenMouthPreference(int starCondition, double toRatio) {
        MouthSmileDetector.openMouthStarCondition = starCondition;
        MouthSmileDetector.OPEN_LIMIT = toRatio;
    }

    @JavascriptInterface
    public void setWinkPreference(int starLeftCondition, int starRightCondition, double toRatio) {
        WinkDetector.leftStarCondition = starLeftCondition;
        WinkDetector.rightStarCondition = starRightCondition;
        WinkDetector.WINK_RATIO = toRatio;
    }

    @JavascriptInterface
    public void trimVideoWithInputFile(String path, int maxDurationMs, float startTime, float endTime) {
        // Seconds become milliseconds by truncation: 1.5 gives 1500 and 0.0004 gives 0.
        long startMs = (long) (startTime * 1000.0F);
        long endMs = (long) (endTime * 1000.0F);
        VideoTrimmer holder = SharedHolder.holder;
        // The shared VideoTrimmer is locked for the whole call, so only one trim is prepared at a
        // time. outputName is cleared and the work directory reset before anything else.
        synchronized (holder) {
            holder.outputName = null;

            VideoTrimmer.resetWorkDir();
            File file = new File(path);
            if (!file.exists()) {
                DebugLog.log.runScript("AndroidHandler.OnTrimVideoError(" + maxDurationMs + ")", true);
                return;
            }

            String name = file.getName();
            // Only a lowercase .mp4 extension is accepted. A missing file or any other extension
            // reports OnTrimVideoError with maxDurationMs as its argument.
            if (!"mp4".equals(name.substring(name.lastIndexOf(".") + 1))) {
                DebugLog.log.runScript("AndroidHandler.OnTrimVideoError(" + maxDurationMs + ")", true);
                return;
            }

            // The output name is the file name without its last extension: "clip.v1.mp4" becomes
            // "clip.v1".
            holder.outputName = name.replaceFirst("[.][^.]+$", "");

            String newPath;
            // The trim reads the copy returned by copyInput, not the original path.
            if ((newPath = VideoTrimmer.copyInput(path)) == null) {
                return;
            }

            holder.trim(maxDurationMs, startMs, endMs, newPath, holder.outputPath());
        }
    }

    @JavascriptInterface
    public void trimVideoWithBase64(String data, int quality, float startTime, float endTime) {
        long startMs = (long) (startTime * 1000.0F);
        long endMs = (long) (endTime * 1000.0F);
        VideoTrimmer holder = SharedHolder.holder;
        String newPath = null;
        synchronized (holder) {
            holder.outputName = null;

            VideoTrimmer.resetWorkDir();

            // decodeToFile must both return a path and set outputName. If either is missing, the
            // page gets OnTrimVideoError with quality as its argument.
            newPath = holder.decodeToFile(data);
            if (holder.outputName == null || newPath == null) {
                DebugLog.log.runScript("AndroidHandler.OnTrimVideoError(" + quality + ")", true);
                return;
            }

            holder.trim(quality, startMs, endMs, newPath, holder.outputPath());
        }
    }

    @JavascriptInterface
    public void saveImageToGallery(String imageType, String imgData) {
        AppStorage storage = activity.notificationHelper;
        if (storage == null) {
            return;
        }

        // This call only starts the WRITE_FILE permission request; saving happens in
        // StoragePermissionCallback, which receives the data and image type.
        storage.callback.requestPermission(PermissionType.WRITE_FILE, new StoragePermissionCallback(storage, imgData, imageType));
    }

    @JavascriptInterface
    public void getItemAppStorage(String key, int reqId) {
        AppStorage storage = activity.notificationHelper;
        if (storage == null) {
            return;
        }

        // A null key gets the same reply as an unknown key: OnAppStorageRead(reqId, null).
        if (key == null) {
            DebugLog.log.runScript("AndroidHandler.OnAppStorageRead(" + reqId + ", null)", false);
            return;
        }

        // Waits for storage.task before touching the entries index. A known key is read on the
        // shared pool under the "[BMD] AppStorage" name; otherwise null is reported while the lock
        // is held.
        AuthResponder.await(storage.task);
        synchronized (storage) {
            if (storage.entries.contains(key)) {
                SharedPools.pool.execute(new androidx.activity.AppStorageReadTask(storage, key, reqId, 2), "[BMD] AppStorage");
                return;
            }

            DebugLog.log.runScript("AndroidHandler.OnAppStorageRead(" + reqId + ", null)", false);
        }
    }

    @JavascriptInterface
    public void setItemAppStorage(String key, String value) {
        AppStorage storage = activity.notificationHelper;
        if (storage == null || (key == null || value == null)) {
            return;
        }

        AuthResponder.await(storage.task);
        synchronized (storage) {
            // entries keeps keys in insertion order and is capped at 500. Adding a new key when
            // 500 are present removes and deletes entries[0], the oldest inserted key, so the
            // count stays at 500. Rewriting an existing key does not move it.
            if (!storage.entries.contains(key)) {
                // 최대 500개 유지, 가장 오래된 항목 제거
                if (storage.entries.size() >= 500) {
                    storage.remove((String) storage.entries.remove(0));
                }
                storage.entries.add(key);
            }
            // The value is written asynchronously by ImageSaveTask mode 0, after the index has
            // been updated.
            SharedPools.pool.execute(new ImageSaveTask(storage, key, value, 0), "[BMD] AppStorage");
        }
    }

    @JavascriptInterface
    public void removeItemAppStorage(String key) {
        AppStorage storage = activity.notificationHelper;
        if (storage == null) {
            return;
        }

        storage.remove(key);
    }

    @JavascriptInterface
    public void listItemAppStorage(String callbackId) {
        AppStorage storage = activity.notificationHelper;
        if (storage == null) {
            return;
        }

        String result = "";
        AuthResponder.await(storage.task);
        try {
            // Context.fileList lists the app's whole private files directory, so the reply covers
            // every file there, not only keys in entries. An empty directory gives an empty string
            // rather than "[]".
            String[] names = storage.context.fileList();
            if (names != null && names.length != 0) {
                result = new JSONArray(Arrays.asList(names)).toString();
            }
        } catch (Throwable ignore) {
        }

        DebugLog.log.callback(callbackId, result, true);
    }

    @JavascriptInterface
    public void removeRoomItemsAppStorage(String uid, String otherId) {
        AppStorage storage = activity.notificationHelper;
        if (storage == null || (uid == null || otherId == null)) {
            return;
        }

        ArrayList<String> targets = new ArrayList<>();
        synchronized (storage) {
            try {
                String[] names = storage.context.fileList();
                if (names == null || names.length == 0) {
                    return;
                }

                for (String name : names) {
                    // BUNDLE_PATTERN groups 3 and 4 hold the two participants. A file matches when
                    // they equal uid and otherId in either order, so files for both directions of
                    // a conversation are collected. Deletion runs on the shared pool via
                    // TargetArgumentTask mode 5; a listing failure or an empty directory ends the
                    // call.
                    Matcher matcher = AppStorage.BUNDLE_PATTERN.matcher(name);
                    if (matcher.matches()) {
                        String first = matcher.group(3);
                        String second = matcher.group(4);
                        if (uid.equals(first) && otherId.equals(second) || otherId.equals(first) && uid.equals(second)) {
                            targets.add(name);
                        }
                    }
                }
            } catch (Throwable ignore) {
                return;
            }

            SharedPools.pool.execute(new androidx.activity.TargetArgumentTask(5, storage, targets), "[BMD] AppStorage");
        }
    }

    @JavascriptInterface
    public void setUserNick(String nick) {
        // showWeb asks the page for the nick again while this preference is empty; setUserPhoto
        // works the same way for the photo.
        PrefsHolder.Preferences.putString("android_user_nick", nick);
    }

    @JavascriptInterface
    public void setUserPhoto(String uri) {
        PrefsHolder.Preferences.putString("android_user_photo", uri);
    }

    @JavascriptInterface
    public void getSessionId(final String callbackId) {
        final String uuid = activity.sessionUuid;
        DebugLog.log.callback(callbackId, uuid, false);
    }

    @JavascriptInterface
    public void getSessionTime(final String callbackId) {
        final long spent = activity.callStartTime;
        // Elapsed wall-clock milliseconds since activity.callStartTime.
        DebugLog.log.callbackLong(System.currentTimeMillis() - spent, callbackId);
    }

    @JavascriptInterface
    public void inKeyguardRestrictedInputMode(String callbackId) {
        final boolean ret = AnimationBase.isKeyguardLocked(activity);
        DebugLog.log.callbackBool(callbackId, ret);
    }

    @JavascriptInterface
    public void setSoundFilter(String name, boolean enabled) {
        // A null or empty filter name, or a missing session, is ignored. The change runs on the
        // session executor.
        if (name == null || name.isEmpty()) {
            return;
        }

        RtcCallSession session = activity.rtcEngine;
        if (session == null) {
            return;
        }

        RtcCallSession.executor.execute(new androidx.fragment.app.SoundFilterTask(session, name, enabled));
    }

    @JavascriptInterface
    public void setTalkRecognizer(boolean isTalking, float threshold, int start_frame, int end_frame) {
        RtcCallSession session = activity.rtcEngine;
        if (session == null) {
            return;
        }

        RtcCallSession.executor.execute(new TalkRecognizerTask(session, isTalking, threshold, start_frame, end_frame));
    }

    @JavascriptInterface
    public void clearCacheDir() {
        // Only direct children of the external cache directory are deleted. File.delete fails on
        // non-empty subdirectories, so their contents stay. A null cache directory throws inside
        // the try and is printed.
        File cacheDir = activity.getExternalCacheDir();
        try {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @JavascriptInterface
    public void removeAllStickerResources() {
        // Sticker deletion and sticker listing all lock SchedulerHolder.pool, so they never
        // overlap.
        synchronized (SchedulerHolder.pool) {
            Context context = MyApplication.getAppContext();
            if (context == null) {
                return;
            }

            String dstPath;
            try {
                dstPath = context.getExternalFilesDir(null).getPath() + "/sticker";
                MediaUtils.deleteQuietly(dstPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void removeStickerResource(String resName) {
        synchronized (SchedulerHolder.pool) {
            if (resName == null) {
                return;
            }

            Context context = MyApplication.getAppContext();
            if (context == null) {
                return;
            }

            String dstPath;
            File f;
            try {
                dstPath = context.getExternalFilesDir(null).getPath() + "/sticker/";
                String dstName = dstPath + resName + '/';
                String zipPath = dstPath + resName + ".zip";
                File stickerDir = new File(dstPath);
                // resName is joined into paths, so both the extracted folder and the zip must
                // resolve inside the sticker directory. A name such as "../x", or an empty name,
                // fails the check and nothing is deleted.
                if (!isInsideDir(stickerDir, new File(dstName)) || !isInsideDir(stickerDir, new File(zipPath))) {
                    return;
                }
                try {
                    f = new File(zipPath);
                    f.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MediaUtils.deleteQuietly(dstName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, with a separator appended to the base. So /a/sticker2 is not
     * accepted for base /a/sticker, and the base directory itself does not count as inside.
     * Canonicalisation also resolves .. segments and symbolic links first.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    @JavascriptInterface
    public void getAllStickerResourcesName(String callbackId) {
        TypedHolder pool = SchedulerHolder.pool;
        String[] result = null;
        synchronized (pool) {
            Context context = MyApplication.getAppContext();
            if (context != null) {
                String path;
                boolean isFolder;
                List<String> list = new ArrayList<>();
                try {
                    final AssetManager man = context.getAssets();
                    if (man != null) {
                        String assetPath = "sticker";
                        // Bundled stickers are asset folders under sticker/, detected by a
                        // non-empty listing; downloaded stickers are subdirectories of the
                        // external sticker folder. A name present in both places appears twice.
                        // null is sent when neither source gives any name.
                        String[] files = man.list(assetPath);
                        if (files != null) {
                            for (String file : files) {
                                path = "sticker/" + file;
                                String[] data = man.list(path);
                                isFolder = (data != null && data.length != 0);
                                if (isFolder)
                                    list.add(file);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    String dstPath = context.getExternalFilesDir(null).getPath() + "/sticker";
                    File f = new File(dstPath);
                    if (f.isDirectory()) {
                        String[] list2 = f.list();
                        if (list2 != null) {
                            for (String child : list2) {
                                File cur = new File(f, child);
                                if (cur.isDirectory()) {
                                    list.add(child);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (list.size() != 0) {
                    result = list.toArray(new String[list.size()]);
                }
            }
        }

        if (result == null) {
            DebugLog.log.callback(callbackId, null, true);
            return;
        }

        String ret = (new JSONArray(Arrays.asList(result))).toString();
        DebugLog.log.callback(callbackId, ret, true);
    }

    @JavascriptInterface
    public void setSticker(int slotId, String resource) {
        MainActivity activity = this.activity;
        if (resource != null) {
            // Slots 0 and 1 set the regular sticker on the local and remote renderer; slots 2 and
            // 3 set the action sticker. The old sticker is removed first. A null resource only
            // removes it.
            if (slotId == 0) {
                activity.localPlayer.removeSticker("sticker");
                BeautyRenderer local = activity.localPlayer;
                // For slot 0 the sticker is applied under the renderer lock, and is skipped when
                // gpuPassthrough is on. The old sticker has already been removed by then.
                synchronized (local) {
                    if (local.gpuPassthrough) {
                        return;
                    }
                    local.stickerPath = resource;
                    local.applySticker(resource);
                }
            } else if (slotId == 1) {
                activity.remotePlayer.removeSticker("sticker");
                activity.remotePlayer.setSticker(resource);
            } else if (slotId == 2) {
                activity.localPlayer.removeSticker("actionSticker");
                activity.localPlayer.setActionSticker(resource);
            } else if (slotId == 3) {
                activity.remotePlayer.removeSticker("actionSticker");
                activity.remotePlayer.setActionSticker(resource);
            }
        } else {
            if (slotId == 0) {
                activity.localPlayer.removeSticker("sticker");
            } else if (slotId == 1) {
                activity.remotePlayer.removeSticker("sticker");
            } else if (slotId == 2) {
                activity.localPlayer.removeSticker("actionSticker");
            } else if (slotId == 3) {
                activity.remotePlayer.removeSticker("actionSticker");
            }
        }
    }

    @JavascriptInterface
    public void getStringSharedPreference(String callbackId, String key, String defValue) {
        // Any key is passed straight through, including keys this class uses itself, such as
        // fbuid.
        String data = PrefsHolder.Preferences.getString(null, key, defValue, false);

        DebugLog.log.callback(callbackId, data, true);
    }

    @JavascriptInterface
    public void putStringSharedPreference(String key, String value) {
        PrefsHolder.Preferences.putString(key, value);
    }

    @JavascriptInterface
    public void removeSharedPreference(String key) {
        PrefsHolder.Preferences.remove(key);
    }

    @JavascriptInterface
    public void getAnrExitInfo(String callbackId) {
        // BridgeTask mode 1 serves getAnrExitInfo and mode 0 serves getDisplayInfo; both run off
        // the bridge thread.
        SharedPools.pool.execute(new BridgeTask(this, callbackId, 1), null);
    }

    @JavascriptInterface
    public void getDisplayInfo(String callbackId) {
        SharedPools.pool.execute(new BridgeTask(this, callbackId, 0), null);
    }

    @JavascriptInterface
    public void startTrace(String traceName) {
        MainActivity mainActivity = activity;
        Trace trace;
        // Traces are looked up by name through getOrCreateTrace, so startTrace and stopTrace with
        // the same name act on the same Trace. A null result is ignored.
        if ((trace = mainActivity.getOrCreateTrace(traceName)) == null) {
            return;
        }

        trace.start();
    }

    @JavascriptInterface
    public void stopTrace(String traceName) {
        MainActivity mainActivity = activity;
        Trace trace;
        if ((trace = mainActivity.getOrCreateTrace(traceName)) == null) {
            return;
        }

        trace.stop();
    }

    @JavascriptInterface
    public void getFBIIDToken(String callbackId) {
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            // getInstance is called under the FirebaseMessaging class lock. The registration token
            // is delivered asynchronously through LogCallback mode 0.
            instance = FirebaseMessaging.getInstance();
        }
        instance.getToken().addOnCompleteListener(new LogCallback(callbackId, 0));
    }

    @JavascriptInterface
    public void getFCMAccessToken(String callbackId) {
        TokenStore.cachedToken.fetchAccessToken(true, new TextDispatcher(callbackId, 1));
    }

    @JavascriptInterface
    public void sendFCM(String jsonString, String callbackId) {
        TokenRecord token = TokenStore.cachedToken;
        // The JSON is parsed before any token request. Malformed input is reported through
        // deliverError with the exception message, and no token is fetched. Otherwise an access
        // token is fetched and PushSender sends the parsed message.
        TextDispatcher dispatcher = new TextDispatcher(callbackId, 2);
        token.getClass();

        try {
            JSONObject json_text = new JSONObject(jsonString);
            ActionDispatcher listener = new ActionDispatcher(dispatcher, 4);
            token.fetchAccessToken(true, new PushSender(listener, json_text));
        } catch (Throwable th) {
            MediaUtils.logException(th);
            SharedPools.pool.deliverError(dispatcher, th.getMessage());
        }
    }

    @JavascriptInterface
    public void getInnateID(String callbackId) {
        Context app = activity;
        String uuid = "";
        try {
            // Settings.Secure.ANDROID_ID, or an empty string when it is null or cannot be read.
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                uuid = id;
            }
        } catch (Throwable ignore) {
        }

        DebugLog.log.callback(callbackId, uuid, false);
    }

    @JavascriptInterface
    public void setFacialExpressionDetectingSetting(int barrierValue, int buffer) {
        ExpressionSettings.barrierValue = barrierValue;
        ExpressionSettings.bufferSize = buffer;
    }

    @JavascriptInterface
    public void setTranslatorMyLanguage(String language) {
        TranslatorState state = AppState.state;
        synchronized (state) {
            // TranslateLanguage.fromLanguageTag returns null for unsupported tags, which clears
            // myLanguage just as a null argument does. refreshTranslators runs only when the
            // stored language actually changes, so setting "en" twice refreshes only once.
            String tag = language == null ? null : TranslateLanguage.fromLanguageTag(language);
            String current = state.myLanguage;
            if (tag == null) {
                if (current != null) {
                    state.myLanguage = null;
                    state.refreshTranslators();
                }
                return;
            }

            if (!tag.equals(current)) {
                state.myLanguage = tag;
                state.refreshTranslators();
            }
        }
    }

    @JavascriptInterface
    public void translateSendingText(String callbackId, String text) {
        TranslatorState state = AppState.state;
        synchronized (state) {
            // The translator is read under the TranslatorState lock. Until one exists, the page
            // receives null.
            Translator translator = state.sendingTranslator;
            if (translator != null) {
                state.translate(callbackId, translator, text);
            } else {
                DebugLog.log.callback(callbackId, null, true);
            }
        }
    }

    @JavascriptInterface
    public void translateReceivingText(String callbackId, String text) {
        TranslatorState state = AppState.state;
        synchronized (state) {
            Translator translator = state.receivingTranslator;
            if (translator != null) {
                state.translate(callbackId, translator, text);
            } else {
                DebugLog.log.callback(callbackId, null, true);
            }
        }
    }

    @JavascriptInterface
    public void startCamera() {
        if (activity.rtcEngine == null) {
            return;
        }

        RtcCallSession session = activity.rtcEngine;
        session.getClass();
        // CallTask mode 1 starts the camera and mode 8 stops it, on the session executor. Both do
        // nothing without a session.
        RtcCallSession.executor.execute(new CallTask(session, 1));
    }

    @JavascriptInterface
    public void stopCamera() {
        if (activity.rtcEngine == null) {
            return;
        }

        RtcCallSession session = activity.rtcEngine;
        session.getClass();
        RtcCallSession.executor.execute(new CallTask(session, 8));
    }

    @JavascriptInterface
    public void showLoginScreen(String callbackId) {
        // Same logout steps as logOut, but instead of finishing the activity it posts
        // MainActivityTask 7 to the UI thread.
        MediaUtils.logDebug("AndroidWebViewJavascriptInterface.showLoginScreen()");
        AppConfig.instance.getClass();
        PrefsHolder.Preferences.putString("fbuid", "");

        final MainActivity act = activity;
        BLoginManager h = act.loginManager;
        if (h != null) {
            h.logout(callbackId);
        }

        act.runOnUiThread(new MainActivityTask(act, 7));
    }

    @JavascriptInterface
    public void setOrientationPortrait() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @JavascriptInterface
    public void setOrientationAuto() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @JavascriptInterface
    public void setDebugURL(final String debugUrl) {
        String out = debugUrl;
        if (out == null || !out.startsWith("https://") && !out.equals("default")) {
            out = "default";
        }

        PrefsHolder.Preferences.putString(activity, "DEBUG_URL", out, false);
    }

    @JavascriptInterface
    public void getUniqueId(String callbackId) {
        final ActionHandler handler = new ActionHandler(callbackId, 1);
        // TaskRunnable mode 14 produces the id on the shared pool, and ActionHandler mode 1
        // replies.
        SharedPools.pool.execute(new TaskRunnable(handler, 14), null);
    }

    @JavascriptInterface
    public void getLocale(String callbackId) {
        String defaultLang = "default";
        try {
            // Reports the language code of the first configured locale. Chinese is the exception:
            // Taiwan and Hong Kong give "zh-t", and other regions give "zh-s". API 24 and later
            // read the locale list; older versions read the single locale. Any failure gives
            // "default".
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList source = activity.getResources().getConfiguration().getLocales();
                Locale cur = source.get(0);
                defaultLang = cur.getLanguage();
                if (defaultLang.equals("zh")) {
                    String country = cur.getCountry();
                    if (country.equals("TW") || country.equals("HK")) {
                        defaultLang = "zh-t";
                    } else {
                        defaultLang = "zh-s";
                    }
                }
            } else {
                Configuration config = activity.getResources().getConfiguration();
                defaultLang = config.locale.getLanguage();
                if (defaultLang.equals("zh")) {
                    String country = config.locale.getCountry();
                    if (country.equals("TW") || country.equals("HK")) {
                        defaultLang = "zh-t";
                    } else {
                        defaultLang = "zh-s";
                    }
                }
            }
        } catch (Exception ignored) {
            defaultLang = "default";
        }

        DebugLog.log.callback(callbackId, defaultLang, false);
    }

    @JavascriptInterface
    public void moveBackground() {
        MainActivity act = activity;
        // moveTaskToBack(true) moves the whole task even when this activity is not its root. If it
        // returns false, the home screen is launched instead.
        if (act.moveTaskToBack(true)) {
            return;
        }

        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        act.startActivity(i);
    }

    @JavascriptInterface
    public void setCameraFacing(boolean parallel) {
        if (activity.rtcEngine == null) {
            return;
        }

        RtcCallSession session = activity.rtcEngine;
        session.getClass();
        // TrackEnableTask mode 1 applies the facing choice on the session executor.
        RtcCallSession.executor.execute(new TrackEnableTask(session, parallel, 1));
    }

    @JavascriptInterface
    public void getMyVideoAspectRatio(String callbackId) {
        float ratio = activity.localPlayer.getAspectRatio();

        DebugLog.log.callbackFloat(callbackId, ratio);
    }

    @JavascriptInterface
    public void getYourVideoAspectRatio(String callbackId) {
        float ratio = activity.remotePlayer.getAspectRatio();

        DebugLog.log.callbackFloat(callbackId, ratio);
    }

    @JavascriptInterface
    public void getRenderingFPS(String callbackId) {
        GlRenderer c = activity.cameraHandler;
        // The reply is -1 when there is no renderer.
        float ratio = -1.0f;
        if (c != null) {
            ratio = c.fpsValue;
        }

        DebugLog.log.callbackFloat(callbackId, ratio);
    }

    @JavascriptInterface
    public void setSendDiagEnabled(boolean enabled) {
        synchronized (VideoStatsSink.class) {
            // Under the class lock, apply runs only when the flag actually changes.
            if (VideoStatsSink.enabled == enabled) {
                return;
            }

            VideoStatsSink.enabled = enabled;
            VideoStatsSink.apply();
        }
    }

    @JavascriptInterface
    public void getIntegrityToken(String callbackId) {
        MainActivity mainActivity = activity;
        ActionHandler handler = new ActionHandler(callbackId, 3);
        Task task;

        IntegrityTokenProvider provider = MediaUtils.lock;
        // A cached token is wrapped in a completed Task; otherwise a request is started and its
        // pending task is used. Either way the result goes through TokenContinuation(1) before
        // IntegrityTokenListener replies. With no task at all, the handler receives null.
        synchronized (provider) {
            if (provider.token != null) {
                task = Tasks.forResult(provider.token);
            } else {
                provider.request(mainActivity);
                task = provider.pendingTask;
            }
        }

        if (null != task) {
            task.onSuccessTask(new TokenContinuation(1)).addOnSuccessListener(new IntegrityTokenListener(handler)).addOnFailureListener(new IntegrityTokenListener(handler));
            return;
        }

        SharedPools.pool.getClass();
        AuthResponder.deliverValue(handler, null);
    }

    @JavascriptInterface
    public void getBertyCapabilities(String callbackId) {
        try {
            BertyBridge bertyBridge = BertyBridge.getInstance();
            bertyBridge.getBertyCapabilities(callbackId);
        } catch (Throwable w) {
            MediaUtils.logException(w);

            // If the capability bridge cannot be reached, the page receives a fixed capability
            // document marking morph, makeup, softlight and skin as unavailable with a loading
            // reason, encoded by BertyCapability.base64.
            String privacy = "{\"v\":1,\"morph\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}],\"slots\":[]},\"makeup\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}],\"regions\":[]},\"softlight\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]},\"skin\":{\"available\":false,\"reasons\":[{\"code\":\"loading\",\"recover\":\"soon\"}]}}";
            String base64 = BertyCapability.base64(privacy);
            DebugLog.log.callback(callbackId, base64, true);
        }
    }

    @JavascriptInterface
    public void setBertyConfig(String configJson) {
        try {
            BertyBridge bertyBridge = BertyBridge.getInstance();
            bertyBridge.setBertyConfig(configJson);
        } catch (Throwable w) {
            MediaUtils.logException(w);
        }
    }

    @JavascriptInterface
    public void getBootTimeMs(final String callbackId) {
        final LogWriter logWriter = DebugLog.log;
        long boot = MyApplication.bootTimeMs;
        // The boot time is handed out once per process: the first call with a positive value flips
        // AnrTraceReader.enabled, and later calls get -1. The flag is tested only when boot is
        // positive, so a call made before boot time is known returns -1 without using up the
        // single chance. getBootInfo shares the flag, so only one of the two calls ever gets real
        // data.
        logWriter.callbackLong(boot <= 0L || !AnrTraceReader.enabled.compareAndSet(false, true) ? -1L : boot, callbackId);
    }

    @JavascriptInterface
    public void getBootInfo(final String callbackId) {
        String encoded = null;
        long create = MyApplication.startTime;
        long resume = MyApplication.bootTimeMs;
        // Runs only when both startTime and bootTimeMs are positive and the shared flag has not
        // been used yet. Otherwise, or if building the JSON fails, the page receives null.
        if (create > 0L && resume > 0L && AnrTraceReader.enabled.compareAndSet(false, true)) {
            try {
                long stop = MyApplication.activityStartAt;
                long activityStart = AnrTraceReader.positiveDelta(create, stop);
                long web = MyApplication.sessionEndTime;
                long ready = MyApplication.readyTime;

                JSONObject stats = new JSONObject();
                stats.put("bootTimeMs", resume);
                stats.put("activityBootTimeMs", resume - activityStart);
                // True when activityStartAt is more than 2000 ms after the later of readyTime and
                // startTime. For example, startTime 100, readyTime 400 and activityStartAt 3000
                // give 2600, so the value is true.
                stats.put("startedInBackground", stop > 0L && stop - (ready > create ? ready : create) > 2000L);
                stats.put("appCreateMs", AnrTraceReader.positiveDelta(create, ready));
                stats.put("activityStartMs", activityStart);
                stats.put("firstFrameMs", AnrTraceReader.positiveDelta(create, MyApplication.sessionStartTime));
                stats.put("webLoadStartMs", AnrTraceReader.positiveDelta(create, web));
                int logged = MyApplication.loginState;
                // loginState 0 is sent as JSON null, a positive value as true and a negative value
                // as false.
                stats.put("loggedIn", logged == 0 ? JSONObject.NULL : Boolean.valueOf(logged > 0));
                stats.put("remoteConfigMs", AnrTraceReader.positiveDelta(create, MyApplication.remoteConfigAt));
                stats.put("loginCheckMs", AnrTraceReader.positiveDelta(create, MyApplication.loginCheckAt));
                stats.put("model", Build.MODEL);
                stats.put("osVersion", Build.VERSION.RELEASE);
                String json = stats.toString();
                // The JSON is encoded as UTF-8, then as Base64 without line breaks.
                encoded = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            } catch (Throwable th) {
                th.toString();
            }
        }

        DebugLog.log.callback(callbackId, encoded, true);
    }

    @JavascriptInterface
    public void getVersion(final String callbackId) {
        String version = AppConfig.instance.getVersion();

        DebugLog.log.callback(callbackId, version, false);
    }

    @JavascriptInterface
    public void getSystemInfo(final String callbackId) {
        String info = null;
        try {
            JSONObject json = new JSONObject();
            // A JSON error leaves info null, and the page receives that null.
            json.put("type", "android");
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            info = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log.callback(callbackId, info, true);
    }

    @JavascriptInterface
    public void vibrate(int millis, int amplitude) {
        Context ctx = activity.getApplicationContext();
        VibrationUtils.vibrate(ctx, millis, amplitude);
    }

    @JavascriptInterface
    public void checkWebViewInnerSize(int w, int h, float ratio) {
        AppConfig.instance.getClass();
        GlRenderer renderer = activity.cameraHandler;
        if (renderer == null || renderer.released) {
            return;
        }

        // The page height is scaled by its pixel ratio and truncated: 800 with 2.625 gives 2100.
        // Non-positive results are ignored, and sizeChanged is raised only when maxSize changes.
        int size = (int) (h * ratio);
        if (size <= 0) {
            return;
        }

        if (renderer.maxSize != size) {
            renderer.maxSize = size;
            renderer.sizeChanged = true;
        }
    }

    @JavascriptInterface
    public void acceptCallFromRoom(String uid, String roomUid) {
        // Accepting passes both ids to JsActionTask on the main thread; dismissCallFromRoom posts
        // mode 5.
        MyApplication.runOnMainThread(new JsActionTask(this, uid, roomUid));
    }

    @JavascriptInterface
    public void dismissCallFromRoom() {
        MyApplication.runOnMainThread(new JsActionTask(this, 5));
    }

    @JavascriptInterface
    public void checkExit() {
        MainActivity act = activity;
        act.showExitHint(act);
    }

    @JavascriptInterface
    public void requestReview(final String callbackId) {
        CallbackAdapter adapter = CallbackAdapter.getInstance();

        final ReviewResultCallback callback = new ReviewResultCallback(callbackId, 0);

        // Without a ReviewManager the page gets false at once. Otherwise the in-app review flow is
        // requested, and ScheduleTask mode 9 continues with the activity once the request
        // completes.
        ReviewManager manager = (ReviewManager) adapter.target;
        if (manager != null) {
            Task flowTask = manager.requestReviewFlow();

            final MainActivity act = activity;
            ScheduleTask listener = new ScheduleTask(adapter, act, callback, 9);
            flowTask.addOnCompleteListener(listener);
            return;
        }

        DebugLog.log.callbackBool(callbackId, false);
    }

    @JavascriptInterface
    public void isStickerDownloaded(final String callbackId, String stickerName) {
        boolean ret = SchedulerHolder.pool.hasSticker(stickerName);

        Boolean value = ret;
        // The reply pairs the sticker name with the downloaded flag.
        DebugLog.log.callbackPair(callbackId, stickerName, value);
    }

    @JavascriptInterface
    public void downloadStickerResource(String stickerName) {
        // Progress and completion are reported by StickerProgressListener, not through a
        // callbackId.
        SchedulerHolder.pool.loadSticker(stickerName, new StickerProgressListener());
    }

    @JavascriptInterface
    public void isAcceptedMarketing(String callbackId) {
        PrefsHolder.Preferences.getClass();
        SharedPreferences pref = PrefsStore.getPreferences(activity);
        int agreement = -1;
        if (pref != null) {
            try {
                // Only a stored int of exactly 1 counts as accepted. A missing key (-1), any other
                // value, or a value of another type that makes getInt throw all give false.
                agreement = pref.getInt("AGREEMENT_TERMS", -1);
            } catch (Throwable ignore) {
            }
        }

        Boolean ret = agreement == 1 ? Boolean.TRUE : Boolean.FALSE;
        DebugLog.log.callbackBool(callbackId, ret);
    }

    @JavascriptInterface
    public void isSwitchedVideo(final String callbackId) {
        boolean ret = activity.useRemotePlayer;

        DebugLog.log.callbackBool(callbackId, ret);
    }

    @JavascriptInterface
    public void deleteTranslatorLanguageModel(String translatorId, String ls) {
        TranslatorState state = AppState.state;
        synchronized (state) {
            try {
                String tag;
                if (ls == null) {
                    tag = null;
                } else {
                    tag = TranslateLanguage.fromLanguageTag(ls);
                }
                // If the model being deleted is the current myLanguage, that language is cleared
                // and the translators refreshed before the delete is requested. The raw ls string
                // is given to the model builder, and any synchronous error answers false.
                if (tag != null && tag.equals(state.myLanguage)) {
                    state.myLanguage = null;
                    state.refreshTranslators();
                }
                RemoteModelManager registry = RemoteModelManager.getInstance();
                TranslateRemoteModel model = new TranslateRemoteModel.Builder(ls).build();
                registry.deleteDownloadedModel(model).addOnSuccessListener(new TaskResultListener(translatorId, 3))
                        .addOnFailureListener(new TaskResultListener(translatorId, 4));
            } catch (Exception e) {
                DebugLog.log.callbackBool(translatorId, false);
                e.toString();
            }
        }
    }

    @JavascriptInterface
    public void isGpuPassthrough(String callbackId) {
        BeautyRenderer x = activity.localPlayer;
        boolean b = (x != null && x.gpuPassthrough);

        DebugLog.log.callbackBool(callbackId, b);
    }

    @JavascriptInterface
    public void getTranslatorDownloadedModel(String translatorId) {
        TranslatorState state = AppState.state;
        try {
            // Downloaded models arrive through TaskResultListener mode 7, and failures through
            // mode 8. A synchronous error answers "[]".
            RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class).addOnSuccessListener(new TaskResultListener(translatorId, 7))
                    .addOnFailureListener(new TaskResultListener(translatorId, 8));
        } catch (Exception e) {
            DebugLog.log.callback(translatorId, "[]", false);
        }
    }

    @JavascriptInterface
    public void askMandatoryPermission() {

        final MainActivity act = activity;

        common.AuthResponder permissions = act.permissionManager;
        if (permissions == null) {
            return;
        }

        // Camera and microphone are requested together, and PermissionHandler mode 0 handles the
        // answer.
        permissions.requestPermissions(new PermissionType[]{PermissionType.CAMERA, PermissionType.MIC}, new PermissionHandler(permissions, 0));
    }

    @JavascriptInterface
    public void nativeRTC_onMessage(String msg, String sdp) {
        MainActivity act = activity;
        try {
            // Waits up to 10 seconds on initLatch, so a message that arrives while the call engine
            // is still being created can still be delivered; the bridge thread is blocked
            // meanwhile. A timeout gets no special handling: the message is dropped and logged
            // only if rtcEngine is still null afterwards. An interrupt is restored for the caller.
            act.initLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }

        RtcCallSession session = act.rtcEngine;

        if (session == null) {
            MediaUtils.logDebug("nativeRTC_onMessage(). dropped: webRTCClient not ready. type=" + msg);
            return;
        }

        // ArgumentsTask mode 13 hands the message type and SDP to the session on its executor.
        RtcCallSession.executor.execute(new androidx.emoji2.text.ArgumentsTask(session, msg, sdp, 13));
    }

    @JavascriptInterface
    public void nativeRTC_control(String json) {
        if (json == null) {
            return;
        }

        RtcCallSession session = activity.rtcEngine;
        if (session == null) {
            return;
        }

        RtcCallSession.executor.execute(new RtcControlTask(session, json, 1));
    }

    @JavascriptInterface
    public void downloadTranslatorLanguageModel(String translatorId, String ls) {
        TranslatorState state = AppState.state;
        try {
            // Downloads with default DownloadConditions. Success goes to TaskResultListener mode 5
            // and failure to the single-argument listener. A synchronous error is answered with
            // false plus the message from TranslatorState.errorMessage.
            RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder(ls).build(), new DownloadConditions.Builder().build())
                    .addOnSuccessListener(new TaskResultListener(translatorId, 5))
                    .addOnFailureListener(new TaskResultListener(translatorId));
        } catch (Exception e) {
            String error = TranslatorState.errorMessage(e);
            DebugLog.log.callbackPair(translatorId, Boolean.FALSE, error);
            e.toString();
        }
    }
}
