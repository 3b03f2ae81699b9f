/*
 * Hosts a web page inside a native Android activity and links it to calls, camera rendering,
 * speech, billing, permissions and notifications. onCreate reads the installed WebView major
 * version. Below 56, or when inflating the web layout fails with a WebView-related error, it shows
 * a plain layout and sets fallbackMode, and the later lifecycle methods then skip their web work.
 * Otherwise setupWebView builds the fragments, helpers and GL players, and loadWebPage, which runs
 * once, checks permissions and loads the base URL, adding caller details when the activity started
 * for an incoming call. Native events reach the page as script calls through
 * DebugLog.log.runScript, while pageState, guarded by this object's lock, decides which of the
 * splash, call and web views is visible.
 */
package vixr.bermuda;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import adapters.SplashCallback;


import base.BaseActivity;

import app.bridge2.ActivityHolder;
import app.bridge2.ActivityTracker;
import app.bridge2.AgreementFragment;
import app.bridge2.DebugLog;
import app.bridge2.AppStorage;
import app.bridge2.AudioRestoreTask;
import app.bridge2.CallFragment;
import app.bridge2.CloudSpeechRecognizer;
import app.bridge2.FirstDrawListener;
import app.bridge2.GoogleBillingManager;
import app.bridge2.InitTask;
import app.bridge2.LoadingFragment;
import app.bridge2.LocationHelper;
import app.bridge2.LogWriter;
import app.bridge2.MainActivityTask;
import app.bridge2.MediaPicker;
import app.bridge2.MoviePreparedListener;
import app.bridge2.MultiModeCallback;
import app.bridge2.PermissionType;
import app.bridge2.RetryDialogController;
import app.bridge2.ScanSession;
import app.bridge2.ScreenCaptureTask;
import app.bridge2.SharedInstances;
import app.bridge2.SharedStateHolder;
import app.bridge2.SpeechCallback;
import app.bridge2.SplashFragment;
import app.bridge2.StatusBarColorTask;
import app.bridge2.VideoCompletionListener;
import app.bridge2.VideoFadeListener;
import app.bridge2.VolumeObserver;
import app.bridge2.WeakLocationListener;
import app.bridge2.WebViewAction;
import app.bridge2.WebViewLifecycleAction;
import app.bridge2.WebViewHolder;
import app.bridge2.WebViewProperty;


import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Tasks;
import com.google.cloud.android.speech.SpeechService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import common.AuthResponder;

import config.ConfigCallback;


import detector.ObjectDetector;

import enums.AlignmentMode;

import face.gesture.CameraSource;
import face.gesture.ListenerRegistration;

import crashlytics.dispatch.DispatchTask;

import com.google.android.play.core.review.ReviewManagerFactory;


import io.realm.internal.JoinAndClose;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import layouts.LoginCallback;

import power.AnimationBase;




import app.tasks.RpcCall;

import text.TextBuilder;

import app.tasks2.DarkModeHelper;

import ui.AppTask;

import app.listeners.AnalyticsHolder;
import app.listeners.AppConfig;
import app.listeners.CallbackAdapter;
import app.listeners.CountryCodes;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;
import app.listeners.SharedPools;
import app.listeners.TimedTask;

import version.VersionInfo;


import app.webrtc.BeautyRenderer;
import app.webrtc.CallTask;
import app.webrtc.CallCamera;
import app.webrtc.CameraTask;
import app.webrtc.FloatRect;
import app.webrtc.GlRenderer;
import app.webrtc.RtcCallSession;

import webview.WebViewPackages;


import vixr.bermuda.beautification.BeautiHelper;
import vixr.bermuda.login.BLoginManager;

public class MainActivity extends BaseActivity {
    /**
     * Page address shared by every instance. setupWebView replaces it with a debug or
     * remote-config URL, loadWebPage appends caller query parameters to a local copy, and the
     * version-info request is built from it.
     */
    public static String baseUrl = "https://chat.example";
    /**
     * Counts web-mode creations across instances. It is incremented only at the end of onCreate,
     * when not in fallback mode, and then logged.
     */
    public static int createCount = 0;
    /** The app's files folder; the nudity detector looks for a downloaded model in its model/ folder. */
    public static String storageDir;
    /**
     * Ids from the "intent_uuid" extra that have already been handled. The set is static, so a
     * recreated activity still sees them, and checkIntentUuid only reads or writes it while
     * holding the set's own lock.
     */
    public static final HashSet handledIntents = new HashSet<>();

    public WebViewHolder webViewHolder;
    public int webViewVersion;
    public SplashFragment splashHelper;
    public AgreementFragment koreanOverlay;
    public LoadingFragment loadingFragment;
    public CallFragment callFragment;
    public ImageView splashView;
    public BLoginManager loginManager;
    /**
     * Read by handleNotificationIntent: once this is true, an incoming call is passed straight to
     * the page instead of being held in startMode.
     */
    public boolean appReady;
    public boolean sessionActive;
    /**
     * Current view state, compared in switchViewState. The constructor sets it to 3, so the first
     * switch to any other state always runs. Leaving state 2 restores camera bounds, and in state
     * 2 onUserLeaveHint ends a showing call.
     */
    public int pageState;
    /**
     * View state requested before the page loads. It starts at 1 and becomes 2 when an answer
     * intent arrives before appReady. loadWebPage switches to it and, for 2, adds caller details
     * to the URL.
     */
    public int startMode;
    /**
     * savedBounds holds four floats (left, top, width, height) of the renderer crop saved by
     * saveCameraBounds. pendingBounds holds eight: four for the crop and four passed to
     * updateCameraBounds. restoreCameraBounds clears both.
     */
    public float[] savedBounds;
    public float[] pendingBounds;
    public RetryDialogController webLoader;
    /**
     * Makes loadWebPage run its body only once per instance. handleNotificationIntent also reads
     * it to decide whether the view can switch at once for a call.
     */
    public boolean permissionsChecked;
    /**
     * Must be true, along with page state 1 and an existing holder, before dispatchKeyEvent hands
     * the back key to the page.
     */
    public boolean backHandlerReady;
    /**
     * True after the first back press until exitResetTask runs 1800 ms later. A second back press
     * in that window finishes the activity.
     */
    public boolean exitPending;
    public Toast exitToast;
    public MainActivityTask exitResetTask;
    public MainActivityTask stopTimeoutTask;
    /**
     * When set, resumeWebView sends the web view restore action if a URL has loaded, then clears
     * the flag.
     */
    public boolean needsRestore;
    /**
     * The same object is posted one second after each resume. That lets onPause find its entries
     * in the pool's timed-task list by identity and remove them.
     */
    public final MainActivityTask pauseTask;
    public GoogleBillingManager sessionController;
    public VolumeObserver serviceManager;
    public MediaPicker audioRouter;
    public AppStorage notificationHelper;
    public ScanSession primaryRenderer;
    public ScanSession secondaryRenderer;
    public LocationHelper fcmHelper;
    public AuthResponder permissionManager;
    public boolean cameraReady;
    public boolean[] toggleStates;
    /**
     * Read from several threads. Every use copies it to a local before the null check, so a
     * concurrent change cannot fall between the check and the use.
     */
    public volatile RtcCallSession rtcEngine;
    public final CountDownLatch initLatch;
    public GLSurfaceView glView;
    public BeautyRenderer localPlayer;
    public BeautyRenderer remotePlayer;
    public CameraSource frontCameraSource;
    public CameraSource backCameraSource;
    public ListenerRegistration audioPipeline;
    public ListenerRegistration videoPipeline;
    public GlRenderer cameraHandler;
    public VideoView movieView;
    public String callSender;
    public String callerName;
    public String callerCountry;
    public String callerCity;
    public String callerPhotoUrl;
    public boolean callToBroadcaster;
    public String callPrice;
    public Handler mainHandler;
    public ActivityTracker callSession;
    public CloudSpeechRecognizer speechService;
    public boolean noOverlayPermission;
    public ObjectDetector analyticsSession;
    public final HashMap traces;
    public boolean darkMode;
    public boolean darkModeNotify;
    /**
     * Chooses which renderer the crop and bounds methods act on: remotePlayer when true,
     * localPlayer otherwise. initPlayers resets it to false.
     */
    public boolean useRemotePlayer;
    public final AtomicBoolean loadingFlag;
    public boolean fallbackMode;
    public long createdAt;
    public boolean pendingStart;
    public String sessionUuid;
    public long callStartTime;
    /**
     * getNotchHeight2 reads these. Without a holder it returns 0, and it logs an error if
     * insetsListenerCalled is still false.
     */
    public boolean insetsListenerCalled;
    public DisplayCutoutCompat insetsHolder;
    /**
     * Chooses the source for getSpeechLevel. startSpeechSession sets it to true before starting
     * the recognizer, and stopCallSessions clears it when it stops one.
     */
    public boolean speechMode;

    /**
     * Deduplicates intents by their "intent_uuid" extra across all instances. With record true the id
     * is recorded and true means it was already present; with record false it only looks. A missing
     * or empty id always gives false, so such intents are never treated as handled.
     */
    public static boolean checkIntentUuid(Intent intent, boolean record) {
        String stringExtra = intent.getStringExtra("intent_uuid");
        if (stringExtra == null || stringExtra.isEmpty()) {
            return false;
        }
        HashSet set = handledIntents;
        synchronized (set) {
            if (record) {
                // add returns false for an id that is already present, which turns into true here.
                // Example: the first recording call for "a1" returns false and a second one
                // returns true. A looking call (record false) never adds the id, so it cannot
                // block a later recording.
                return set.add(stringExtra) ? false : true;
            }
            if (set.contains(stringExtra)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Forwards a deep link to the page and reports whether it did. A link qualifies by the custom
     * "thebermuda" scheme or, for any other or missing scheme, by its full text containing the
     * fixed host string. The link is escaped before it goes into the quoted script argument. An
     * intent with no data returns false, so callers fall through to handleNotificationIntent.
     */
    public static boolean handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        String scheme = data.getScheme();
        if (scheme == null || !scheme.equals("thebermuda")) {
            if (!data.toString().contains("app.go.example")) {
                return false;
            }
        }
        DebugLog.log.runScript("AndroidHandler.OnDeepLinkAction('" + escapeJs(data.toString()) + "')", true);
        return true;
    }

    // Escapes a value placed inside a single-quoted script string literal.
    public static String escapeJs(String value) {
        // Backslashes are doubled first. Doing that later would also double the backslashes added
        // for quotes and line breaks. Example: it's becomes it\'s, and a line break becomes the
        // two characters \n, so the value cannot end the quoted string early.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Maps a lifecycle event through AlignmentMode.ordinal and queues an AudioRestoreTask on the
     * shared pool. Ordinal 0 queues mode 2 and marks the session active. Ordinal 1 clears the flag
     * and queues mode 0 in any case. Ordinals 2 and 3 queue modes 0 and 2 only while the session
     * is active. onStart sends 4 and onStop sends 3. It does nothing before setupWebView creates
     * the observer, in fallback mode, or after onDestroy clears it.
     */
    public final synchronized void dispatchLifecycleEvent(int event) {
        if (this.serviceManager == null) {
            return;
        }
        int ordinal = AlignmentMode.ordinal(event);
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3 && this.sessionActive) {
                        VolumeObserver volumeObserver = this.serviceManager;
                        volumeObserver.getClass();
                        SharedPools.pool.execute(new AudioRestoreTask(volumeObserver, 2), String.valueOf(VolumeObserver.lock));
                    }
                } else if (this.sessionActive) {
                    VolumeObserver volumeObserver = this.serviceManager;
                    volumeObserver.getClass();
                    SharedPools.pool.execute(new AudioRestoreTask(volumeObserver, 0), String.valueOf(VolumeObserver.lock));
                }
            } else {
                this.sessionActive = false;
                VolumeObserver volumeObserver = this.serviceManager;
                volumeObserver.getClass();
                SharedPools.pool.execute(new AudioRestoreTask(volumeObserver, 0), String.valueOf(VolumeObserver.lock));
            }
        } else {
            VolumeObserver volumeObserver2 = this.serviceManager;
            volumeObserver2.getClass();
            SharedPools.pool.execute(new AudioRestoreTask(volumeObserver2, 2), String.valueOf(VolumeObserver.lock));
            this.sessionActive = true;
        }
    }

    /**
     * Resizes the active renderer's crop and sets the frame rate from the preview size. If either
     * side is below 50, the preview counts as small: the call session gets the default camera rate
     * and the GL renderer is capped at 10 fps. Otherwise the session gets 0 and the cap is 30 fps.
     * Example: width 30 and height 80 take the small branch. An exception, such as a missing
     * cameraHandler before initPlayers, is printed and leaves the crop unchanged.
     */
    public final void updateCameraBounds(float left, float top, float width, float height) {
        int smallPreview = ((width < 50.0f) || (height < 50.0f)) ? 1 : 0;
        try {
            BeautyRenderer renderer = this.useRemotePlayer ? this.remotePlayer : this.localPlayer;
            RtcCallSession session = this.rtcEngine;
            if (smallPreview != 0) {
                // Both session tasks go to the session's static executor rather than running on
                // the calling thread, and only while a session exists. The renderer cap below is
                // applied either way.
                if (session != null) {
                    int fps = CallCamera.defaultFps;
                    Executor executor = RtcCallSession.executor;
                    executor.execute(new CameraTask(session, fps, 1));
                    executor.execute(new CallTask(session, 1));
                }
                this.cameraHandler.setFpsLimit(10);
            } else {
                if (session != null) {
                    Executor executor = RtcCallSession.executor;
                    executor.execute(new CameraTask(session, 0, 1));
                    executor.execute(new CallTask(session, 1));
                }
                this.cameraHandler.setFpsLimit(30);
            }
            renderer.updateCropRect(left, top, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the system navigation bar height in pixels. It returns 0 when the platform reports
     * no navigation bar, when either resource identifier is missing (getIdentifier gives 0), or
     * when a lookup throws, which is logged. The result shifts the main layout and the splash
     * image.
     */
    public final int getNavigationBarHeight()
    {
        try
        {
            int identifier;
            identifier = this.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            if (identifier <= 0)
            {
                return 0;
            }
            else if (!this.getResources().getBoolean(identifier))
            {
                return 0;
            }
            else
            {
                int identifier1;
                identifier1 = this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (identifier1 > 0)
                {
                    return this.getResources().getDimensionPixelSize(identifier1);
                }
                else
                {
                    return 0;
                }
            }
        }
        catch (Throwable th)
        {
            MediaUtils.logException(th);
            return 0;
        }
    }

    /**
     * Returns the height in pixels of the tallest display-cutout rectangle from the saved insets.
     * Below API 28 the list is empty, so the result is 0. Example: rectangles spanning 0 to 80 and
     * 10 to 130 have heights 80 and 120, giving 120.
     */
    public final int getNotchHeight2() {
        try {
            List rects;
            DisplayCutoutCompat holder = this.insetsHolder;
            if (holder == null) {
                if (!insetsListenerCalled) {
                    MediaUtils.logException(new Exception("Failed getNotchHeight(). mCalledOnApplyWindowInsetsListener == false"));
                }
                return 0;
            } else if (Build.VERSION.SDK_INT >= 28) {
                rects = holder.getBoundingRects();
            } else {
                rects = Collections.EMPTY_LIST;
            }
            int max = 0;
            Iterator iterator = rects.iterator();
            while (iterator.hasNext()) {
                Rect rect = (Rect) iterator.next();
                int height = rect.bottom - rect.top;
                if (height > max) {
                    max = height;
                }
            }
            return max;
        } catch (Throwable th) {
            MediaUtils.logException(th);
            return 0;
        }
    }

    /**
     * Moves between the splash, call and web views and records the new state; a request for the
     * current state is ignored. Leaving state 2 restores the camera bounds first. Branches follow
     * AlignmentMode.ordinal. Ordinal 0 hides the splash and call views and sends three property
     * actions to the web view. Ordinal 1 hides the splash, saves the bounds, shows the call and
     * sends one action. Ordinal 2 hides the call, sends one action and shows the splash. Any other
     * ordinal changes only pageState.
     */
    public final synchronized void switchViewState(int state) {
        int current = this.pageState;
        if (current == state) {
            return;
        }
        try {
            if (current == 2) {
                restoreCameraBounds();
            }
            int ordinal = AlignmentMode.ordinal(state);
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        Fragment fragment = this.callFragment;
                        if (fragment != null) {
                            View view = fragment.getView();
                            if (view != null) {
                                view.setVisibility(4);
                            }
                        }
                        WebViewHolder holder = this.webViewHolder;
                        if (holder != null) {
                            holder.runAction(new WebViewProperty(4, 0));
                        }
                        Fragment fragment2 = this.splashHelper;
                        if (fragment2 != null) {
                            View view2 = fragment2.getView();
                            if (view2 != null) {
                                view2.setVisibility(0);
                            }
                        }
                    }
                } else {
                    Fragment fragment3 = this.splashHelper;
                    if (fragment3 != null) {
                        View view3 = fragment3.getView();
                        if (view3 != null) {
                            view3.setVisibility(4);
                        }
                    }
                    saveCameraBounds();
                    CallFragment call = this.callFragment;
                    if (call != null) {
                        call.showCall();
                        View view4 = this.callFragment.getView();
                        if (view4 != null) {
                            view4.setVisibility(0);
                        }
                    }
                    WebViewHolder holder = this.webViewHolder;
                    if (holder != null) {
                        holder.runAction(new WebViewProperty(4, 0));
                    }
                }
            } else {
                Fragment fragment4 = splashHelper;
                if (fragment4 != null) {
                    View view5 = fragment4.getView();
                    if (view5 != null) {
                        view5.setVisibility(4);
                    }
                }
                Fragment fragment5 = this.callFragment;
                if (fragment5 != null) {
                    View view6 = fragment5.getView();
                    if (view6 != null) {
                        view6.setVisibility(4);
                    }
                }
                WebViewHolder holder = this.webViewHolder;
                if (holder != null) {
                    holder.runAction(new WebViewProperty(-16777216, 1));
                    WebViewHolder holder2 = this.webViewHolder;
                    holder2.getClass();
                    holder2.runAction(new WebViewProperty(0, 1));
                    WebViewHolder holder3 = this.webViewHolder;
                    holder3.getClass();
                    holder3.runAction(new WebViewProperty(0, 0));
                }
            }
            // Assigned only after every view change succeeds. If one throws, the views may be half
            // switched while pageState keeps its old value, so repeating the call tries the switch
            // again.
            this.pageState = state;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running speech or tracker session with a new ActivityTracker tied to the main
     * handler. The tracker is kept only if start() succeeds, so callSession never holds a tracker
     * that failed to start. Before setupWebView creates mainHandler, the tracker receives null.
     */
    public final synchronized void startWebRtcSession(String language, int requestId) {
        stopCallSessions();
        ActivityTracker tracker = new ActivityTracker(this, this.mainHandler, language, requestId);
        this.callSession = tracker;
        if (!tracker.start()) {
            this.callSession = null;
        }
    }

    /**
     * Stops any current session, then starts the cloud recognizer with the token, its expiry
     * turned into a Date from epoch milliseconds, the locale and the timeout. speechMode is set
     * before the start, so getSpeechLevel reads the recognizer level from then on. With no
     * recognizer, nothing starts.
     */
    public final synchronized void startSpeechSession(String token, long expirationTime, String locale, int timeoutMs)
    {
        CloudSpeechRecognizer recognizer;
        this.stopCallSessions();
        recognizer = this.speechService;
        if (recognizer != null)
        {
            this.speechMode = true;
            recognizer.start(token, new Date(expirationTime), locale, timeoutMs);
        }
    }

    /**
     * Runs once per instance, guarded by permissionsChecked. It checks four runtime permissions,
     * notes a missing one, shows the start view, builds the page URL, gives it to the retry
     * controller, posts the load to the main thread and starts the loading animation. In start
     * mode 1 with the splash fragment not yet resumed, hiding the splash and switching views wait
     * for a task posted 2000 ms later; otherwise both happen now. setupWebView calls it at its end
     * when pendingStart is set.
     */
    public final void loadWebPage() {
        boolean booleanValue;
        if (!this.permissionsChecked) {
            this.permissionsChecked = true;
            AuthResponder manager = this.permissionManager;
            if (manager != null) {
                PrefsHolder.Preferences.getClass();
                SharedPreferences preferences = PrefsStore.getPreferences(null);
                boolean firstRequest;
                if (preferences != null) {
                    try {
                        // A missing key counts as a first request. A stored value of another type
                        // makes getBoolean throw, and that also counts as true.
                        firstRequest = preferences.getBoolean("first_permission_request", true);
                    } catch (Throwable unused) {
                        firstRequest = true;
                    }
                } else {
                    firstRequest = true;
                }
                PermissionType[] permissionTypes = {PermissionType.NOTIFICATION, PermissionType.CAMERA, PermissionType.MIC, PermissionType.LOCATION};
                // A false flag with none of the four permissions granted is treated as a first
                // request: both stored flags are reset and the checks below run with firstRequest true. One
                // granted permission is enough to keep the flag false.
                if (!firstRequest) {
                    int i = 0;
                    while (true) {
                        if (i >= 4) {
                            PrefsHolder.Preferences.getClass();
                            PrefsStore.putBoolean("first_permission_request", true);
                            PrefsStore.putBoolean("overlay_permission_user_selected", false);
                            firstRequest = true;
                            break;
                        }
                        if (manager.isGranted(permissionTypes[i])) {
                            break;
                        }
                        i++;
                    }
                }
                // Every check runs even after one fails, because &= does not short-circuit. A
                // single false result makes the whole value false. The third argument tells each
                // check whether this is the first request.
                booleanValue = true;
                for (int i = 0; i < 4; i++) {
                    booleanValue &= manager.check(permissionTypes[i], 4, firstRequest);
                }
                // From API 29, a true result also requires the overlay permission. An exception
                // from that query leaves the value as it was.
                if (booleanValue && Build.VERSION.SDK_INT >= 29) {
                    Context appContext = MyApplication.getAppContext();
                    if (appContext != null) {
                        try {
                            if (!Settings.canDrawOverlays(appContext)) {
                                booleanValue = false;
                            }
                        } catch (Throwable unused) {
                        }
                    }
                }
            } else {
                booleanValue = true;
            }
            // Set to true here when any check failed or the overlay permission is missing. It is
            // never reset to false within this method.
            if (!booleanValue) {
                this.noOverlayPermission = true;
            }
            int initialMode = this.startMode;
            SplashFragment splash = this.splashHelper;
            boolean splashResumed = splash != null ? splash.resumed : false;
            if (initialMode == 1 && !splashResumed) {
                MyApplication.runDelayed(new MainActivityTask(this, 4), 2000L);
            } else {
                hideSplashScreen();
                switchViewState(this.startMode);
            }
            // Mode 2 sets wasConnected on the call fragment and adds the URL-encoded caller fields
            // to the URL. Example: with no question mark in the base and sender "u 1", the result
            // is base?calluid=u%201&name=…. A base that already has a query gets & instead of ?.
            int mode = this.startMode;
            if (mode == 2) {
                CallFragment call = this.callFragment;
                if (call != null) {
                    call.wasConnected = true;
                }
            }
            String url = baseUrl;
            if (mode == 2) {
                String sender = Uri.encode(this.callSender);
                String name = Uri.encode(this.callerName);
                String country = Uri.encode(this.callerCountry);
                String city = Uri.encode(this.callerCity);
                String photoUrl = Uri.encode(this.callerPhotoUrl);
                StringBuilder queryBuilder = TextBuilder.start("calluid=", sender, "&name=", name, "&country=");
                TextBuilder.finish(queryBuilder, country, "&city=", city, "&photourl=");
                String query = queryBuilder.append(photoUrl).toString();
                if (url.contains("?")) {
                    url = JoinAndClose.concat(url, "&", query);
                } else {
                    url = JoinAndClose.concat(url, "?", query);
                }
            }
            // The URL is stored on the controller under its lock. The timeout is scheduled only
            // when the controller was not already retrying, so a second URL replaces the pending
            // one without starting a second timer.
            RetryDialogController loader = this.webLoader;
            if (loader != null) {
                synchronized (loader) {
                    boolean wasRetrying = loader.retrying;
                    loader.pendingUrl = url;
                    if (!wasRetrying) {
                        loader.retrying = true;
                        loader.scheduleTimeout();
                    }
                }
            }
            // Records the start time only while the shared value is still 0, so later instances
            // keep the earlier value.
            if (MyApplication.sessionEndTime == 0L) {
                MyApplication.sessionEndTime = SystemClock.elapsedRealtime();
            }
            // The load itself is posted to the main thread with the final URL. The analytics
            // event, a fresh session id and the call start time follow at once, without waiting
            // for the load.
            MyApplication.runOnMainThread(new androidx.activity.TargetArgumentTask(14, this, url));
            AnalyticsHolder.analytics.logEvent(null, "start_web");
            this.sessionUuid = UUID.randomUUID().toString();
            this.callStartTime = System.currentTimeMillis();
            SplashFragment splashFragment = this.splashHelper;
            LoadingFragment loading = this.loadingFragment;
            // The splash slide-out and the loading animation run only when the splash fragment is
            // resumed. Failures here are ignored, so the load already posted is not affected.
            if (splashFragment != null && loading != null && splashFragment.resumed) {
                try {
                    View view = loading.getView();
                    if (view != null) {
                        try {
                            view.setVisibility(0);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                    View view2 = splashFragment.rootView;
                    if (view2 != null) {
                        Animation loadAnimation = AnimationUtils.loadAnimation(splashFragment.activity, R.anim.slide_out_right);
                        loadAnimation.setAnimationListener(new VideoFadeListener(splashFragment, view2));
                        view2.startAnimation(loadAnimation);
                    }
                    LottieAnimationView lottieAnimationView = loading.loadingAnimation;
                    if (lottieAnimationView != null) {
                        lottieAnimationView.setVisibility(0);
                        lottieAnimationView.playAnimation();
                    }
                    AnalyticsHolder.analytics.logEvent(null, "start_loading_anim");
                } catch (Exception unused2) {
                }
            }
        }
    }

    /**
     * Builds the GL renderer on the videoView surface with a 30 fps cap and zeroed frame counters.
     * It then creates two layers: remotePlayer on layer 1 and localPlayer on layer 0. Camera
     * sources are attached only after both layers exist, because initCameraSources passes the
     * sources to them. The scan sessions wrap the same two players. The content view holding
     * videoView must already be set.
     */
    public final void initPlayers() {
        GLSurfaceView view = this.glView = (GLSurfaceView) findViewById(R.id.videoView);
        GlRenderer renderer = new GlRenderer(this, view);
        this.cameraHandler = renderer;
        renderer.setFpsLimit(30);
        GlRenderer lockedRenderer = this.cameraHandler;
        synchronized (lockedRenderer) {
            lockedRenderer.fpsTimestamp = 0L;
            lockedRenderer.fpsFrames = 0;
        }
        this.useRemotePlayer = false;
        this.remotePlayer = this.cameraHandler.createLayer(1, false);
        this.localPlayer = this.cameraHandler.createLayer(0, true);
        initCameraSources();
        BeautiHelper.initialize(this);
        this.primaryRenderer = new ScanSession(this.remotePlayer, 1);
        this.secondaryRenderer = new ScanSession(this.localPlayer, 0);
    }

    /**
     * Builds everything web mode needs, in an order later steps rely on: layout, base URL,
     * fragments and login check, splash, web view holder, helpers, players, movie view, launch
     * intent, background tasks, window insets and bar colours. It ends by loading the page if a
     * start was requested, fetching version info from the base URL and starting object-detector
     * setup. On a layout failure whose root cause mentions the web view, it switches to fallback
     * mode instead.
     */
    public final void setupWebView() {
        Trace trace = this.getOrCreateTrace("total_loading");
        if (trace != null) {
            trace.start();
        }

        this.darkMode = DarkModeHelper.isDarkMode(this);
        MediaUtils.logIntMessage(this.webViewVersion, "webview_version");
        // When called from onCreate this always holds, since onCreate calls it only for versions
        // of 56 or above.
        if (this.webViewVersion >= 56) {
            try {
                this.setContentView(R.layout.activity_webview_main);
            } catch (Throwable th) {
                MediaUtils.logException(th);
                Throwable exception = th;
                // Walks to the deepest cause, stopping at a cause that refers to itself. Only a
                // message containing "webview" or "chrome" counts as a web view failure. Any other
                // message, or a null one, is rethrown.
                while (exception.getCause() != null && exception.getCause() != exception) {
                    exception = exception.getCause();
                }
                String message = exception.getMessage();
                if (message == null) {
                    throw th;
                }
                String lowerCase = message.toLowerCase();
                if (!lowerCase.toLowerCase().contains("webview") && !lowerCase.toLowerCase().contains("chrome")) {
                    throw th;
                }
                this.runOnUiThread(new MainActivityTask(this, 2));
                this.fallbackMode = true;
                MediaUtils.logDebug("Failed onCreate(). Error: " + th.getMessage());
                try {
                    this.setContentView(R.layout.activity_dummy);
                    this.showSplashScreen();
                } catch (Throwable th2) {
                    th2.printStackTrace();
                }
                return;
            }
        }

        PrefsStore prefs = PrefsHolder.Preferences;
        String fallbackUrl = prefs.getString(null, "webview_fallback_prod_url", "https://chat.example", true);
        String url = "default";
        String debugUrl = prefs.getString(this, "DEBUG_URL", "default", false);
        if (debugUrl != null && (debugUrl.equals("default") || debugUrl.startsWith("https://"))) {
            url = debugUrl;
        }
        baseUrl = url;
        if (url.equals("default") && Patterns.WEB_URL.matcher(fallbackUrl).matches()) {
            baseUrl = fallbackUrl;
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        this.splashHelper = new SplashFragment();
        try {
            // The agreement overlay is created only on Korean-language devices. dispatchKeyEvent
            // hides it on back while it is visible.
            if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                this.koreanOverlay = new AgreementFragment();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }

        this.loadingFragment = new LoadingFragment();
        BLoginManager bLoginManager = new BLoginManager(this);
        this.loginManager = bLoginManager;
        bLoginManager.checkLoggedin(new LoginCallback(20, this, fragmentManager, false));
        this.callFragment = new CallFragment();
        this.showSplashScreen();
        this.webViewHolder = new WebViewHolder(this, this.webViewVersion);
        MediaUtils.logStringMessage("webview", this.webViewHolder.toString());
        // From here, runScript calls target this holder. onDestroy detaches it before destroying
        // the holder.
        DebugLog.log.setWebView(this.webViewHolder);
        this.sessionController = new GoogleBillingManager(this);
        this.fcmHelper = new LocationHelper(this);
        this.serviceManager = new VolumeObserver(this);
        // The permission manager is created before the media picker and storage helpers because
        // both take it as an argument.
        AuthResponder manager = this.permissionManager = new AuthResponder(this);
        this.audioRouter = new MediaPicker(this, manager);
        this.notificationHelper = new AppStorage(this, this.permissionManager);
        this.webLoader = new RetryDialogController(this, this);
        SharedInstances.helper.attach(this);
        CallbackAdapter callbackAdapter = CallbackAdapter.getInstance();
        callbackAdapter.getClass();
        Context applicationContext = this.getApplicationContext();
        // The review manager uses the application context when there is one, otherwise this
        // activity.
        Context context = applicationContext == null ? this : applicationContext;
        callbackAdapter.target = ReviewManagerFactory.create(context);
        // Both tasks are created once and reused. exitResetTask is used by showExitHint;
        // stopTimeoutTask is posted by onPause and removed by identity in resumeWebView and
        // onDestroy.
        this.exitResetTask = new MainActivityTask(this, 0);
        this.stopTimeoutTask = new MainActivityTask(this, 1);
        this.initPlayers();
        this.movieView = (VideoView) this.findViewById(R.id.movieView);
        this.movieView.setOnPreparedListener(new MoviePreparedListener(this));
        this.movieView.setOnCompletionListener(new VideoCompletionListener(this, 0));
        AnalyticsHolder.analytics.logEvent(null, "app_init");
        Intent intent = this.getIntent();
        if (intent != null) {
            String act = intent.getAction();
            // An answer intent whose id is not yet recorded gets the call fragment added at once.
            // handleNotificationIntent then records the id and fills the fragment; checkIntentUuid
            // with record false only looks, so that later recording still succeeds. A deep link
            // takes precedence over notification handling.
            if (act != null && act.equals("android.intent.action.ANSWER") && !checkIntentUuid(intent, false)) {
                fragmentManager.beginTransaction().add(R.id.fragment_call, this.callFragment, "CallFragment").commitNow();
            }
            if (!handleDeepLink(intent)) {
                handleNotificationIntent(intent);
            }
        }

        // The main handler and speech recognizer are created after intent handling.
        // startWebRtcSession passes this handler to its tracker.
        mainHandler = new Handler();
        speechService = new CloudSpeechRecognizer(this);
        app.response.AuthResponder pool = SharedPools.pool;
        pool.execute(new MainActivityTask(this, 5), null);
        // The face models load off the main thread (MainActivityTask's default mode).
        pool.execute(new MainActivityTask(this, 8), null);

        View decorView = this.getWindow().getDecorView();
        CallbackAdapter adapter = new CallbackAdapter(this, 7);
        ViewCompat.setOnApplyWindowInsetsListener(decorView, adapter);
        // From API 30 the window draws behind the system bars, and the main layout gets a bottom
        // margin equal to the navigation bar height. Older versions set the layout-stable and
        // layout-fullscreen flags instead (256 | 1024 = 1280).
        if (Build.VERSION.SDK_INT >= 30)
        {
            getWindow().setDecorFitsSystemWindows(false);
            int navHeight = getNavigationBarHeight();
            if (navHeight > 0)
            {
                View constraintLayout = (ConstraintLayout)this.findViewById(R.id.constraintLayout);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)constraintLayout.getLayoutParams();
                layoutParams1.bottomMargin = navHeight;
                constraintLayout.setLayoutParams(layoutParams1);
            }
        }
        else
        {
            getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(1280);
        }

        MyApplication.runOnMainThread(new StatusBarColorTask(this, -1, 1));
        MyApplication.runOnMainThread(new StatusBarColorTask(this, -16777216, 0));

        // A start requested before setup finished (pendingStart) is carried out here under the
        // activity lock, after every helper loadWebPage uses has been created.
        synchronized(this) {
            if (this.pendingStart) {
                this.loadWebPage();
            }
        }

        DarkModeHelper appConfig = AppConfig.instance;
        appConfig.getClass();
        // Version info is fetched on the pool from baseUrl plus "/versioninfo.json". baseUrl was
        // chosen above, so the request follows any debug or fallback address.
        String versionUrl = TextBuilder.finish(new StringBuilder(), baseUrl, "/versioninfo.json");
        MultiModeCallback versionCallback = new MultiModeCallback(3, appConfig, this);
        pool.execute(new DispatchTask(versionUrl, versionCallback), null);

        // The selection mode is set before the setup task is submitted. The returned future is
        // stored in a static field of ObjectDetector.
        ObjectDetector.selectionMode = "measured";
        ObjectDetector.pendingFuture = pool.submit(new InitTask(1));
    }

    /**
     * Web-mode part of onResume. It restarts the loader timeout, cancels the stop task posted by
     * onPause, restores the web view if needed, reapplies the stored beauty setting to the local
     * player, tells the page and recovers pending purchases. pauseTask is posted last, one second
     * ahead.
     */
    public final void resumeWebView() {
        AnimationBase.refreshWindowFlags(this);

        RetryDialogController loader = this.webLoader;
        if (loader != null) {
            loader.restartTimeout();
        }
        app.response.AuthResponder pool = SharedPools.pool;
        // Cancels the task onPause posts 35 seconds ahead, so a resume within that time keeps it
        // from running.
        pool.handler.removeCallbacks(this.stopTimeoutTask);

        synchronized(this) {
            if (this.needsRestore) {
                WebViewHolder holder = this.webViewHolder;
                // The restore action is sent only when a URL has loaded, but the flag is cleared
                // in either case, so each request gets at most one attempt.
                if (holder.urlLoaded) {
                    holder.runAction(new WebViewLifecycleAction(0));
                }
                this.needsRestore = false;
            }
        }

        BeautyRenderer renderer = this.localPlayer;
        if (renderer != null) {
            PrefsStore prefs = PrefsHolder.Preferences;
            MainActivity ac = renderer.activity;
            prefs.getClass();
            SharedPreferences preferences = PrefsStore.getPreferences(ac);
            int stored;
            if (preferences != null) {
                try {
                    stored = preferences.getInt("beauti1", 0);
                } catch (Throwable unused) {
                    stored = 0;
                }
            } else {
                stored = 0;
            }

            // Maps the stored setting to a beauty type: 1 gives 2, 2 gives 3, 3 gives 4, and
            // anything else, including the default 0, gives 1.
            int beautyType;
            if (stored != 1) {
                beautyType = 3;
                if (stored != 2) {
                    if (stored != 3) {
                        beautyType = 1;
                    } else {
                        beautyType = 4;
                    }
                }
            } else {
                beautyType = 2;
            }

            renderer.beautyType = beautyType;
            RtcCallSession session = renderer.activity.rtcEngine;
            if (session != null) {
                // Type 1 asks the session for 1280×720 capture; every other type asks for 640×480.
                // Both use 30 fps.
                int[] iArr;
                if (beautyType == 1) {
                    iArr = new int[]{1280, 720, 30};
                } else {
                    iArr = new int[]{640, 480, 30};
                }
                int width = iArr[0];
                int height = iArr[1];
                int fps = iArr[2];
                RtcCallSession.executor.execute(new ScreenCaptureTask(session, width, height, fps, 1));
            }
            // Type 1 marks no reset and leaves the renderer at type 4. Other types mark a reset,
            // send the type's ordinal to the page and apply the filter at once. Example: stored 0
            // gives type 1, 1280×720 and renderer type 4, with no page update. Stored 2 gives type
            // 3, 640×480, a page update and the filter applied.
            if (beautyType == 1) {
                renderer.needsReset = false;
                renderer.beautyType = 4;
            } else {
                renderer.needsReset = true;
                renderer.beautyType = beautyType;
                DebugLog.log.runScript("AndroidHandler.OnBeautiTypeUpdated(" + AlignmentMode.ordinal(beautyType) + ")", true);
                renderer.applyBeauty();
            }

            renderer.lastSampleTimeMs = SystemClock.elapsedRealtime();
        }

        // When the beauty library did not load, the page is told type 1 after any earlier update.
        if (!BeautiHelper.sLoadedLibrary) {
            DebugLog.log.runScript("AndroidHandler.OnBeautiTypeUpdated(1)", true);
        }

        DebugLog.log.runScript("AndroidHandler.MainActivity('onResume')", false);
        GoogleBillingManager billing = this.sessionController;
        if (billing != null) {
            billing.recoverPendingPurchases();
        }
        pool.postDelayed(this.pauseTask, 1000L);
    }

    /**
     * Handles the first back press: shows a long toast (duration 1) and schedules exitResetTask
     * 1800 ms later. It does nothing while the shared call state is cancelled or a hint is already
     * pending, so repeated presses do not stack toasts. exitPending is set before the toast, so it
     * stays set even if showing the toast throws.
     */
    public final void showExitHint(Context activity) {
        RpcCall callState = SharedStateHolder.instance;
        boolean cancelled;
        synchronized (callState) {
            cancelled = callState.cancelled;
        }
        if (cancelled || this.exitPending) {
            return;
        }
        this.exitPending = true;
        try {
            this.exitToast = Toast.makeText(activity, this.getString(R.string.exit_back_again), 1);
            this.exitToast.show();
            SharedPools.pool.handler.postDelayed(this.exitResetTask, 1800);
        }
        catch (Exception e) {
            e.printStackTrace();
            MediaUtils.logException(e);
        }
    }

    /**
     * Shows a short toast naming the given view. Its public signature with one View argument fits
     * an XML onClick handler.
     */
    public void Test(View view)
    {
        Toast.makeText(this, "Btn"+view.toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the back key itself and passes other keys to the base class. On key down the checks
     * run in this order. A visible agreement overlay is hidden. During an exit hint, the toast is
     * cancelled and the activity finishes, unless the shared call state is cancelled, in which
     * case only the hint is cleared. In page state 1 with a ready back handler, the page is
     * notified. Otherwise the exit hint is shown. Back key-up events are consumed without any
     * action.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        keyEvent.getAction();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                AgreementFragment overlay = this.koreanOverlay;
                if (overlay != null) {
                    View rootView = overlay.rootView;
                    if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
                        MainActivity activity = overlay.activity;
                        activity.getClass();
                        MyApplication.runOnMainThread(new StatusBarColorTask(activity, 0, 3));
                        overlay.rootView.setVisibility(View.INVISIBLE);
                        return true;
                    }
                }
                if (this.exitPending) {
                    Toast toast = this.exitToast;
                    if (toast != null) {
                        toast.cancel();
                        this.exitToast = null;
                    }
                    RpcCall callState = SharedStateHolder.instance;
                    boolean cancelled;
                    synchronized (callState) {
                        cancelled = callState.cancelled;
                    }
                    if (cancelled) {
                        this.exitPending = false;
                        return true;
                    }
                    MediaUtils.logDebug("MainActivity.dispatchKeyEvent() finish()");
                    this.finish();
                    return true;
                }

                if (this.pageState == 1 && this.webViewHolder != null && this.backHandlerReady) {
                    DebugLog.log.runScript("dispatchKeyEvent: AndroidHandler.OnBackButtonPressed()", false);
                    return true;
                }

                this.showExitHint(this);
            }

            return true;
        }

        return super.dispatchKeyEvent(keyEvent);
    }

    // Returns 1 when nothing resolves, 2 for this activity, 3 for the chooser, 4 for another handler.
    public final int resolveTarget(Intent intent) {
        PackageManager packageManager = getPackageManager();
        int i = 0;
        ResolveInfo info = packageManager.resolveActivity(intent, 0);
        if (info != null && info.activityInfo.name != null) {
            MediaUtils.logDebug("resolveActivityInfo.name: " + info.activityInfo.name);
            // The match-all query (flag 131072) only feeds the debug log. The return value depends
            // on the default resolution alone.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 131072);
            if (list != null && list.size() != 0) {
                for (; i < list.size(); i++) {
                    ResolveInfo item = list.get(i);
                    MediaUtils.logDebug(TextBuilder.startIndexed(i, "query activityInfo name[", "]: ").append(item.activityInfo.name).toString());
                }
            }
            if (info.activityInfo.name.equals("vixr.bermuda.MainActivity")) {
                return 2;
            }
            // A name containing ResolverActivity means no default handler is set and the system
            // chooser would open. openUrl accepts this only in its later attempts.
            if (info.activityInfo.name.contains("ResolverActivity")) {
                return 3;
            }
            return 4;
        }
        return 1;
    }

    /**
     * Prepares the static splash image. While MyApplication.sessionStartTime is still 0, it adds a
     * first-draw listener to the decor view. It then reduces the image's bottom margin by the
     * navigation bar height, sets a white background, and centres the logo scaled to a 288 dp
     * square. Example: density 2.75 gives a 792-pixel bitmap. Errors are printed and ignored, so a
     * missing view leaves the splash as laid out.
     */
    public final void showSplashScreen() {
        if (MyApplication.sessionStartTime == 0L) {
            try {
                View decorView = getWindow().getDecorView();
                decorView.getViewTreeObserver().addOnDrawListener(new FirstDrawListener(decorView, 0));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        try {
            splashView = (ImageView) findViewById(R.id.splashView);
            int navHeight = getNavigationBarHeight();
            if (navHeight > 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) splashView.getLayoutParams();
                layoutParams.bottomMargin -= navHeight;
                splashView.setLayoutParams(layoutParams);
            }
            splashView.setBackgroundColor(-1);
            splashView.setScaleType(ImageView.ScaleType.CENTER);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int size = (int) (288 * metrics.density);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo);
            if (bitmap != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
                splashView.setImageBitmap(scaled);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Adds the call fragment only while it has no view, committing at once through
     * commitNow and off the back stack, so repeated calls add it once. Returns the field as
     * it is, possibly null.
     */
    public final CallFragment attachCallFragment() {
        CallFragment fragment = this.callFragment;
        if (fragment != null && fragment.getView() == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.fragment_call, fragment, "CallFragment").commitNow();
        }
        return fragment;
    }

    /**
     * Results go to the login manager after the base class. The manager is null before
     * setupWebView and after onDestroy disposes of it, so such results are dropped.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        BLoginManager manager = loginManager;
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        configuration.toString();
    }

    /**
     * Runs in a fixed order. Timing and static references come first, including storageDir, set
     * before super.onCreate. Then come Firebase and remote config, the framework splash exit
     * listener from API 31, web view preparation, and the WebView version probe that chooses
     * between fallback and full setup. MyApplication.mainActivity is set on every creation, so it
     * points to the newest instance.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        createdAt = SystemClock.elapsedRealtime();
        // Stored only while the shared value is still 0, so it keeps the first creation time.
        if (MyApplication.activityStartAt == 0L) {
            MyApplication.activityStartAt = createdAt;
        }
        MediaUtils.logDebug("Start MainActivity.onCreate()");
        MyApplication.mainActivity = this;
        storageDir = getApplicationContext().getFilesDir().getAbsolutePath();
        if (MyApplication.appContext == null) {
            MediaUtils.logException(new Exception("sApplicationContext == null"));
            MyApplication.appContext = getApplicationContext();
        }
        super.onCreate(bundle);
        getApplicationContext();
        ArrayList apps;
        apps = new ArrayList<>(FirebaseApp.getApps(getApplicationContext()));
        // Firebase and crash reporting are set up only when no Firebase app exists yet, so a
        // second creation does not set them up twice.
        if (apps.isEmpty()) {
            FirebaseApp.initializeApp(getApplicationContext());
            MediaUtils.initCrashlytics();
        }
        Pattern truePattern = RemoteConfigCache.truePattern;
        RemoteConfigHolder.config.fetch(this, new ConfigCallback(5));
        int sdkInt = Build.VERSION.SDK_INT;
        // androidx core-splashscreen is not on the class path: from API 31 the framework's own
        // splash screen takes the exit listener; below 31 the theme has no splash to install.
        // The keep-on-screen condition (SplashCallback kind 10) is not set: its body is not in
        // the tree, and the framework removes the splash at the first frame.
        if (sdkInt >= 31) {
            try {
                ActivityHolder exitHolder = new ActivityHolder(this);
                getSplashScreen().setOnExitAnimationListener(new SplashCallback(exitHolder, 11));
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
        }
        WebViewHolder.prepare(this);
        VersionInfo versionInfo = null;
        PackageInfo info;
        // From API 24 the current WebView package is read directly. Below that, or when the read
        // fails, the first installed package from the three known providers is used.
        if (sdkInt >= 24) {
            try {
                info = WebViewPackages.getCurrentPackage(getApplicationContext());
            } catch (Throwable th) {
                MediaUtils.logException(th);
                info = null;
            }
        } else {
            info = null;
        }
        if (info == null) {
            try {
                PackageManager packageManager = getPackageManager();
                String[] packageNames = {"com.google.android.webview", "com.android.chrome", "com.android.webview"};
                for (int i = 0; i < 3; i++) {
                    String packageName = packageNames[i];
                    try {
                        info = packageManager.getPackageInfo(packageName, 0);
                        if (info != null) {
                            break;
                        }
                    } catch (Throwable th) {
                        MediaUtils.logException(th);
                    }
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
        }
        int parseInt;
        if (info != null) {
            String versionName = info.versionName;
            if (versionName != null) {
                MediaUtils.logStringMessage("webview_version_name", versionName);
                try {
                    // The major version is the first token after splitting on dots or spaces, with
                    // non-digits removed. Example: "120.0.6099.43" gives 120. "beta 95" leaves an
                    // empty first token, parseInt throws, and the result is 0.
                    String[] parts = info.versionName.split("[. ]+");
                    if (parts.length != 0) {
                        parseInt = Integer.parseInt(parts[0].replaceAll("\\D+", ""));
                    } else {
                        parseInt = 0;
                    }
                } catch (Throwable th) {
                    MediaUtils.logException(th);
                    parseInt = 0;
                }
            } else {
                parseInt = 0;
            }
        } else {
            parseInt = 0;
        }
        // A zero version falls back to a throwaway WebView and the version it reports. If
        // getVersionInfo throws, an UNKNOWN entry with major 0 is used. If only destroy throws,
        // the value already returned is kept.
        if (parseInt == 0) {
            try {
                WebView view = new WebView(this);
                versionInfo = WebViewHolder.getVersionInfo(view);
                view.destroy();
            } catch (Throwable th) {
                MediaUtils.logException(th);
                if (versionInfo == null) {
                    versionInfo = new VersionInfo(0, "UNKNOWN");
                }
            }
            parseInt = versionInfo.major;
        }
        webViewVersion = parseInt;
        // Versions below 56, including an undetectable 0, run in fallback mode with the plain
        // layout and the splash. The lifecycle methods that check fallbackMode then skip their web
        // work.
        if (parseInt < 56) {
            runOnUiThread(new MainActivityTask(this, 2));
            fallbackMode = true;
            try {
                setContentView(R.layout.activity_dummy);
                showSplashScreen();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return;
        }
        fallbackMode = false;
        setupWebView();
        MediaUtils.logIntMessage(++createCount, "MainActivity_onCreateCount");
        MediaUtils.logDebug("Finished MainActivity.onCreate()");
    }

    /**
     * Handles a new intent the way onCreate handles its first one. An unrecorded answer intent
     * gets the call fragment added if it has no view yet, a deep link is tried before notification
     * handling, and then the login manager checks the intent. getIntent is not updated here, so
     * every step uses the argument.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        Objects.toString(intent);
        String act = intent.getAction();
        super.onNewIntent(intent);

        if (act != null && act.equals("android.intent.action.ANSWER") && !checkIntentUuid(intent, false)) {
            Fragment fragment = this.callFragment;
            if (fragment != null && fragment.getView() == null) {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                fragmentManager.beginTransaction().add(R.id.fragment_call, fragment, "CallFragment").commitNow();
            }
        }

        if (!handleDeepLink(intent)) {
            handleNotificationIntent(intent);
        }

        BLoginManager manager = loginManager;
        if (manager != null) {
            manager.checkIntent(intent);
        }
    }

    /**
     * In web mode it tells the page, cancels the loader timeout and posts stopTimeoutTask 35,000
     * ms ahead; resumeWebView cancels that task. In every mode it then removes pauseTask entries
     * from the pool's timed-task list, matching by identity under that list's lock. A failure
     * there is logged.
     */
    @Override
    public final void onPause() {
        MediaUtils.logDebug("Start MainActivity.onPause()");
        super.onPause();
        if (!fallbackMode) {
            AnimationBase.refreshWindowFlags(this);
            DebugLog.log.runScript("AndroidHandler.MainActivity('onPause')", false);
            RetryDialogController loader = this.webLoader;
            if (loader != null) {
                loader.cancelTimeout();
            }
            SharedPools.pool.handler.postDelayed(stopTimeoutTask, 35000L);
        }
        app.response.AuthResponder pool = SharedPools.pool;
        MainActivityTask task = pauseTask;
        pool.getClass();
        if (task != null) {
            try {
                ArrayList timedTasks = (ArrayList) pool.timedTasks;
                synchronized (timedTasks) {
                    Iterator iterator = ((ArrayList) pool.timedTasks).iterator();
                    while (iterator.hasNext()) {
                        if (((TimedTask) iterator.next()).runnable == task) {
                            iterator.remove();
                        }
                    }
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
        }
        MediaUtils.logDebug("Finished MainActivity.onPause()");
    }

    /**
     * Only tells the page, and only in web mode.
     */
    @Override
    public final void onRestart() {
        MediaUtils.logDebug("Start MainActivity.onRestart()");
        super.onRestart();
        if (!fallbackMode) {
            DebugLog.log.runScript("AndroidHandler.MainActivity('onRestart')", false);
        }
        MediaUtils.logDebug("Finished MainActivity.onRestart()");
    }

    /**
     * Passes the restored bundle to the web view holder as a queued action. onSaveInstanceState
     * put the web state into the same bundle when it was small enough.
     */
    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        WebViewHolder holder = this.webViewHolder;
        if (holder != null) {
            holder.runAction(new WebViewAction(bundle, 2));
        }
    }

    /**
     * Any throwable from the base call or resumeWebView is logged rather than crashing. In
     * fallback mode, the early return also skips the final log line.
     */
    @Override
    public final void onResume() {
        MediaUtils.logDebug("Start MainActivity.onResume()");
        try {
            super.onResume();
            if (fallbackMode) {
                return;
            }
            resumeWebView();
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
        MediaUtils.logDebug("Finished MainActivity.onResume()");
    }

    /**
     * The web view is saved into a separate bundle under the holder's lock, then measured by
     * writing it to a parcel. The parcel is recycled even if writing fails. Example: a
     * 150,000-byte state is merged and a 250,000-byte state is dropped, since the limit is 204,800
     * bytes (200 KiB).
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        try {
            super.onSaveInstanceState(bundle);
            if (this.webViewHolder != null) {
                Bundle webState = new Bundle();
                WebViewHolder holder = this.webViewHolder;
                synchronized (holder) {
                    WebView webView = holder.webView;
                    if (webView != null) {
                        try {
                            webView.saveState(webState);
                        } catch (Throwable th) {
                            MediaUtils.logException(th);
                        }
                    }
                }
                Parcel parcel = Parcel.obtain();
                int dataSize;
                try {
                    parcel.writeBundle(webState);
                    dataSize = parcel.dataSize();
                } finally {
                    parcel.recycle();
                }
                // Skip oversized web state to stay under the transaction limit.
                if (dataSize <= 204800) {
                    bundle.putAll(webState);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Turns a launch or notification intent into view changes or page script calls. It first
     * cancels notification 0. It stops for an intent with no action or an id already recorded, and
     * otherwise records the id so the intent is handled once. An intent without an id is never
     * recorded and is handled every time. Answer intents fill the call fragment from the extras.
     * Chat, cafe, feed, user-login, scene and event actions each call the matching page handler
     * with escaped arguments.
     */
    public final void handleNotificationIntent(Intent intent) {
        intent.toString();
        String.format(Locale.US, ", getFlags: 0x%x", new Object[]{Integer.valueOf(intent.getFlags())});

        ((NotificationManager) this.getSystemService("notification")).cancel(0);
        String act = intent.getAction();
        if (act == null || checkIntentUuid(intent, true)) {
            return;
        }

        if (act.equals("android.intent.action.ANSWER")) {
            // The call shows over the lock screen, and a wake lock held in the static field is
            // released and cleared. If the release fails, the failure is printed and the field is
            // still cleared.
            AnimationBase.setShowOnLockScreen(this, true);
            Objects.toString(AnimationBase.wakeLock);
            PowerManager.WakeLock wakeLock = AnimationBase.wakeLock;
            if (wakeLock != null) {
                try {
                    wakeLock.release();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                AnimationBase.wakeLock = null;
            }

            String finderId = intent.getStringExtra("finderId");
            String token = intent.getStringExtra("token");

            this.callSender = intent.getStringExtra("sender");
            this.callerName = intent.getStringExtra("name");
            this.callerCity = intent.getStringExtra("city");
            this.callerCountry = intent.getStringExtra("country");
            this.callerPhotoUrl = intent.getStringExtra("photoURL");
            this.callToBroadcaster = intent.getBooleanExtra("callToBJ", false);
            this.callPrice = intent.getStringExtra("price");
            boolean wasForeground = intent.getBooleanExtra("wasForeground", true);

            CallFragment fragment = this.callFragment;
            String callSender = this.callSender;
            String callerName = this.callerName;
            String callerCountry = this.callerCountry;
            String callerPhotoUrl = this.callerPhotoUrl;
            boolean callToBroadcaster = this.callToBroadcaster;
            String callPrice = this.callPrice;

            // The fragment is filled under its own lock, so these fields change together before
            // updateViews. An empty photo URL is stored as null.
            if (fragment != null) synchronized(fragment) {
                fragment.callEnded = false;
                fragment.callerId = callSender;
                fragment.callToken = finderId;
                fragment.callId = token;
                fragment.connected = wasForeground;
                fragment.avatarUrl = (callerPhotoUrl != null && callerPhotoUrl.length() > 0) ? callerPhotoUrl : null;
                fragment.pendingName = callerName;

                HashMap countryNames = CountryCodes.names;
                // Missing or empty codes, EU and ZZ become a fixed phrase. Any other code is
                // looked up in upper case and kept as it was when not found. Example: "kr" looks
                // up "KR"; "XX" with no entry stays "XX".
                if (callerCountry != null && !callerCountry.isEmpty() && !callerCountry.equalsIgnoreCase("EU") && !callerCountry.equalsIgnoreCase("ZZ")) {
                    String mapped = CountryCodes.names.get(callerCountry.toUpperCase(Locale.ROOT));
                    if (mapped != null) {
                        callerCountry = mapped;
                    }
                } else {
                    callerCountry = "Somewhere on Earth";
                }
                fragment.pendingLocation = callerCountry;

                fragment.pendingPrimeCost = callPrice;
                // With a price, the cost line uses the gem icon and "Gems" when callToBroadcaster
                // is set, and otherwise the coin icon and the localised coins word. Both forms end
                // in " : ".
                if (callPrice != null) {
                    if (callToBroadcaster) {
                        fragment.pendingCostImageRes = R.drawable.gem;
                        fragment.pendingPrimeDesc = fragment.getString(R.string.prime_cost).replace("$param", "Gems") + " : ";
                    } else {
                        fragment.pendingCostImageRes = R.drawable.coin;
                        fragment.pendingPrimeDesc = fragment.getString(R.string.prime_cost).replace("$param", fragment.getString(R.string.coins)) + " : ";
                    }
                }
                fragment.updateViews();
            }

            // When the page is ready, it is told about the call directly. Otherwise startMode
            // becomes 2 so loadWebPage opens that view later. If loadWebPage has already run
            // (permissionsChecked), the switch happens now.
            boolean ready = this.appReady;
            boolean checked = this.permissionsChecked;
            if (ready) {
                LogWriter writer = DebugLog.log;
                Locale locale = Locale.US;
                writer.runScript(TextBuilder.start("AndroidHandler.OnCall('", escapeJs(this.callerName), "', '", escapeJs(this.callSender), "', '").append(escapeJs(finderId))
                        .append("', '").append(escapeJs(this.callPrice)).append("')").toString(), true);
            } else {
                this.startMode = 2;
                if (checked) {
                    this.switchViewState(2);
                }
            }
        } else {
            if (act.equals("android.intent.action.CHAT")) {
                String sender = intent.getStringExtra("sender");
                String message = sender == null ? "AndroidHandler.OnChatNotiSelected(null)" : TextBuilder.concat("AndroidHandler.OnChatNotiSelected('", escapeJs(sender), "')");
                DebugLog.log.runScript(message, true);
            } else if (act.equals("android.intent.action.CAFE")) {
                DebugLog.log.runScript("AndroidHandler.OnCafeNotiSelected()", true);
            } else if (act.equals("android.intent.action.FEED")) {
                String sender = intent.getStringExtra("sender");
                String message = sender == null ? "AndroidHandler.OnFeedNotiSelected(null)" : TextBuilder.concat("AndroidHandler.OnFeedNotiSelected('", escapeJs(sender), "')");
                DebugLog.log.runScript(message, true);
            } else if (act.equals("android.intent.action.USERLOGIN")) {
                String sender = intent.getStringExtra("sender");
                String message = sender == null ? "AndroidHandler.OnUserLoginNotiSelected(null)" : TextBuilder.concat("AndroidHandler.OnUserLoginNotiSelected('", escapeJs(sender), "', true)");
                DebugLog.log.runScript(message, true);
            } else if (act.equals("android.intent.action.SCENE")) {
                String sender = intent.getStringExtra("sender");
                String sceneId = intent.getStringExtra("sceneId");
                String subId = intent.getStringExtra("subId");
                String subType = intent.getStringExtra("subType");
                // A scene intent without a sender sends two nulls. With a sender, all four extras
                // are escaped and quoted.
                String message = sender == null ? "AndroidHandler.OnSceneNotiSelected(null, null)" : TextBuilder.start("AndroidHandler.OnSceneNotiSelected('", escapeJs(sender), "', '", escapeJs(sceneId), "', '").append(escapeJs(subId)).append("', '").append(escapeJs(subType)).append("')").toString();
                DebugLog.log.runScript(message, true);
            } else if (act.equals("android.intent.action.EVENT_ADS")) {
                String page = intent.getStringExtra("page");
                String params = intent.getStringExtra("params");
                String topic = intent.getStringExtra("topic");
                // The event call depends on topic first. No topic sends three nulls. A topic
                // without params sends null in the middle slot. Otherwise page, params and topic
                // are all quoted.
                String message = topic == null ? "AndroidHandler.OnEventNotiSelected(null, null, null)" :
                        params == null ? TextBuilder.concat("AndroidHandler.OnEventNotiSelected('", escapeJs(page), "', null, '", escapeJs(topic), "')") :
                                TextBuilder.finish(TextBuilder.start("AndroidHandler.OnEventNotiSelected('", escapeJs(page), "', '", escapeJs(params), "', '"), escapeJs(topic), "')");
                DebugLog.log.runScript(message, true);
            }
        }
    }

    /**
     * Reverses saveCameraBounds. It clears both snapshots first, so a later call cannot apply them
     * twice. A pending eight-value set is used unless its size values (indices 6 and 7) are both
     * 100. In that case its crop goes to the active renderer and its last four values to
     * updateCameraBounds; otherwise the saved four-value crop is reapplied. Example: a pending
     * size of 100×100 with saved bounds present uses the saved ones.
     */
    public final void restoreCameraBounds() {
        float[] pending = this.pendingBounds;
        float[] saved = this.savedBounds;
        this.pendingBounds = null;
        this.savedBounds = null;

        boolean isFullScreen = false;

        if (pending != null && pending[6] == 100.0f && pending[7] == 100.0f) {
            isFullScreen = true;
        }

        if (pending != null && !isFullScreen) {
            BeautyRenderer renderer = this.useRemotePlayer ? this.remotePlayer : this.localPlayer;
            renderer.setCrop(pending[0], pending[1], pending[2], pending[3]);
            this.updateCameraBounds(pending[4], pending[5], pending[6], pending[7]);
        } else if (saved != null) {
            this.updateCameraBounds(saved[0], saved[1], saved[2], saved[3]);
        }
    }

    /**
     * Saves the active renderer's crop as four values, drops any pending set and expands the view
     * to 0, 0, 100, 100. That takes the large branch of updateCameraBounds and its 30 fps cap.
     * Without a renderer, as before initPlayers, nothing is saved.
     */
    public final void saveCameraBounds() {
        BeautyRenderer renderer = this.useRemotePlayer ? this.remotePlayer : this.localPlayer;
        if (renderer == null) {
            return;
        }
        FloatRect crop = renderer.cropSetting;
        this.savedBounds = new float[]{crop.left, crop.top, crop.width, crop.height};
        this.pendingBounds = null;
        this.updateCameraBounds(0.0F, 0.0F, 100.0F, 100.0F);
    }

    /**
     * Returns the current audio level as text, from the recognizer in speech mode or the tracker
     * otherwise. When the chosen source is absent it returns "-1.0". It shares the activity lock
     * with the session starters and stopCallSessions, so it does not read during a switch.
     */
    public final synchronized String getSpeechLevel() {
        float level;
        if (speechMode) {
            CloudSpeechRecognizer recognizer = this.speechService;
            if (recognizer != null) {
                level = recognizer.audioLevel;
            } else {
                level = -1.0F;
            }
        } else {
            ActivityTracker tracker = this.callSession;
            if (tracker != null) {
                level = tracker.getLevel();
            } else {
                level = -1.0F;
            }
        }
        return Float.toString(level);
    }

    /**
     * Reads the platform's status bar height dimension in pixels. It returns 0 when the resource
     * is missing or the lookup throws, which is logged.
     */
    public final int getStatusBarHeight() {
        try {
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return getResources().getDimensionPixelSize(identifier);
            }
            return 0;
        } catch (Throwable th) {
            MediaUtils.logException(th);
            return 0;
        }
    }

    /**
     * Returns one cached trace per name and creates it through Firebase Performance on first use.
     * A failed creation returns null and stores nothing, so the next call tries again.
     */
    public final Trace getOrCreateTrace(String name) {
        HashMap traces = this.traces;
        if (traces.containsKey(name)) {
            return (Trace) traces.get(name);
        }
        try {
            Trace trace = FirebasePerformance.getInstance().newTrace(name);
            traces.put(name, trace);
            return trace;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Posts an AppTask on the splash image to hide it, but only while the image is visible. The
     * delay is 2000 ms only when the splash fragment is missing or not resumed and the call view
     * exists but is hidden; otherwise the delay is 0. A null splash image throws into the catch,
     * and nothing is posted.
     */
    public final void hideSplashScreen() {
        try {
            ImageView imageView = this.splashView;
            if (imageView.getVisibility() != 0) {
                return;
            }

            View callFragmentView = this.callFragment != null ? this.callFragment.getView() : null;
            boolean shouldDelay = false;
            if (this.splashHelper != null) {
                if (!this.splashHelper.resumed) {
                    shouldDelay = true;
                }
            } else {
                shouldDelay = true;
            }

            int delay = shouldDelay && (callFragmentView != null) && (callFragmentView.getVisibility() != 0) ? 2000 : 0;
            imageView.postDelayed(new AppTask(this, imageView), delay);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates each camera source only once. Front (0) is marked primary and feeds remotePlayer's
     * face detector; back (1) is not primary and feeds localPlayer's. A null from
     * CameraSource.create leaves that player without a detector and lets a later call try again.
     * Both players must already exist, which initPlayers ensures.
     */
    public final void initCameraSources() {
        if (this.frontCameraSource == null) {
            this.frontCameraSource = CameraSource.create(this, 0);
            CameraSource source = this.frontCameraSource;
            if (source != null) {
                synchronized (source) {
                }

                CameraSource front = this.frontCameraSource;
                front.primary = true;
                this.remotePlayer.setFaceDetector(front);
            }
        }

        if (this.backCameraSource == null) {
            this.backCameraSource = CameraSource.create(this, 1);
            CameraSource back = this.backCameraSource;
            if (back != null) {
                back.primary = false;
                this.localPlayer.setFaceDetector(back);
            }
        }
    }

    /**
     * Stops the recognizer and clears speechMode, then stops, releases and drops the tracker. Both
     * session starters call this first under the same lock, so at most one source runs at a time.
     * The recognizer object is kept for reuse.
     */
    public final synchronized void stopCallSessions() {
        CloudSpeechRecognizer service = speechService;
        if (service != null) {
            service.stop();
            speechMode = false;
        }

        ActivityTracker evt = this.callSession;
        if (evt != null) {
            evt.stop();
            this.callSession.release();
            this.callSession = null;
        }
    }

    /**
     * Each attempt has its own rule for acceptance. The default handler and the fixed browser
     * package must resolve to another app. The selector and browser-app intents may also resolve
     * to the chooser. The final attempt accepts only the chooser. A resolution to this activity is
     * never started. A failure in one attempt is logged and the next is tried; if none starts, a
     * failure naming the URL is logged.
     */
    public final void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Try the default handler, Chrome, a browsable selector, the browser app, then the chooser.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                if (resolveTarget(intent) == 4) {
                    startActivity(intent);
                    return;
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setPackage("com.android.chrome");
                if (resolveTarget(intent) == 4) {
                    startActivity(intent);
                    return;
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
            try {
                Intent selector = new Intent("android.intent.action.VIEW");
                selector.addCategory("android.intent.category.BROWSABLE");
                // The selector's empty https URI matches apps that handle web links in general, so
                // the resolution does not depend on the specific target.
                selector.setData(Uri.fromParts("https", "", null));
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setData(uri);
                intent.setSelector(selector);
                int target = resolveTarget(intent);
                if (target == 4 || target == 3) {
                    startActivity(intent);
                    return;
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
            try {
                Intent intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN",
                        "android.intent.category.APP_BROWSER");
                intent.setData(uri);
                int target = resolveTarget(intent);
                if (target == 4 || target == 3) {
                    startActivity(intent);
                    return;
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
            try {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                if (resolveTarget(intent) == 3) {
                    startActivity(intent);
                    return;
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
            MediaUtils.logException(new RuntimeException("Failed openURL(). urlString: ".concat(url)));
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    /**
     * Tears down web mode after the base call. In order: timers, the page link and web view,
     * renderer and cameras, detector, call session (via a task on its executor), notification
     * storage, billing, login, the shared cancel flag, fragments, location listeners, permission
     * callbacks, then the main handler and tracker, and the review manager reference. Each object
     * is released before its field is set to null. Nothing here runs in fallback mode.
     */
    @Override
    public final void onDestroy() {
        MediaUtils.logDebug("Start MainActivity.onDestroy()");

        super.onDestroy();

        if (!this.fallbackMode) {
            if (this.webLoader != null) {
                this.webLoader.cancelTimeout();
            }
            this.webLoader = null;
            SharedPools.pool.handler.removeCallbacks(this.stopTimeoutTask);
            DebugLog.log.setWebView(null);

            if (this.webViewHolder != null) {
                this.webViewHolder.destroy();
            }
            this.webViewHolder = null;

            if (this.cameraHandler != null) {
                this.cameraHandler.release();
            }

            if (this.frontCameraSource != null) {
                this.frontCameraSource.release();
                this.frontCameraSource = null;
            }

            if (this.backCameraSource != null) {
                this.backCameraSource.release();
                this.backCameraSource = null;
            }

            if (this.analyticsSession != null) {
                this.analyticsSession.release();
                this.analyticsSession = null;
            }

            if (this.rtcEngine != null) {
                RtcCallSession session = this.rtcEngine;
                session.getClass();
                RtcCallSession.executor.execute(new CallTask(session, 2));
            }

            if (this.notificationHelper != null) {
                this.notificationHelper.flush();
                this.notificationHelper = null;
            }

            if (this.sessionController != null) {
                this.sessionController.destroy();
                this.sessionController = null;
            }

            Pattern truePattern = RemoteConfigCache.truePattern;
            RemoteConfigHolder.config.getClass();


            if (this.loginManager != null) {
                this.loginManager.dispose();
                this.loginManager = null;
            }

            // Cleared because showExitHint and dispatchKeyEvent read this shared state, which
            // outlives this instance.
            SharedStateHolder.instance.setCancelled(false);

            this.loadingFragment = null;
            this.splashHelper = null;
            this.koreanOverlay = null;
            this.callFragment = null;

            if (this.fcmHelper != null) {
                LocationHelper locationHelper = this.fcmHelper;
                WeakLocationListener gpsListener = locationHelper.gpsListener;
                locationHelper.removeListener(gpsListener);
                WeakLocationListener networkListener = locationHelper.networkListener;
                locationHelper.removeListener(networkListener);
                WeakLocationListener passiveListener = locationHelper.passiveListener;
                locationHelper.removeListener(passiveListener);

                // Each listener is removed from the location helper first, then deactivated and
                // its provider cleared.
                gpsListener.active = false;
                gpsListener.provider = null;

                networkListener.active = false;
                networkListener.provider = null;

                passiveListener.active = false;
                passiveListener.provider = null;

                this.fcmHelper = null;
            }

            this.serviceManager = null;

            if (this.permissionManager != null) {
                // Every permission type's callback is cleared, since enum constants outlive the
                // activity.
                for (PermissionType permissionType : PermissionType.values()) {
                    PermissionType.setCallback(permissionType, null);
                }

                this.permissionManager = null;
            }

            this.audioRouter = null;

            // The handler and tracker are cleared under the same lock the session methods hold, so
            // a tracker cannot start against a handler that is being cleared.
            synchronized (this) {
                if (this.mainHandler != null) {
                    this.mainHandler.removeCallbacksAndMessages(null);
                    this.mainHandler = null;
                }

                ActivityTracker evt = this.callSession;
                if (evt != null) {
                    evt.stop();
                    this.callSession.release();
                    this.callSession = null;
                }
            }

            CallbackAdapter.getInstance().target = null;
        }

        MediaUtils.logDebug("Finished MainActivity.onDestroy()");
    }

    @Override
    public final void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * The web-mode counterpart of onStop. It tells the page, sends lifecycle event 4, queues
     * CallTask 9 for the call session, and resumes the GL surface and both cameras. The front
     * camera is resumed by clearing its paused flag under its lock. It binds the speech service
     * with BIND_AUTO_CREATE (flag 1). A dark-mode change is always stored but sent to the page
     * only when darkModeNotify is set. The call fragment's style mode moves into lastState and is
     * reset to 0.
     */
    @Override
    public final void onStart() {
        MediaUtils.logDebug("Start MainActivity.onStart()");
        super.onStart();

        if (this.fallbackMode) {
            return;
        }

        DebugLog.log.runScript("AndroidHandler.MainActivity('onStart')", false);
        this.dispatchLifecycleEvent(4);

        if (this.rtcEngine != null) {
            RtcCallSession session = this.rtcEngine;
            session.getClass();
            RtcCallSession.executor.execute(new CallTask(session, 9));
        }

        if (this.glView != null) {
            this.glView.onResume();
        }

        if (this.frontCameraSource != null) {
            CameraSource source = this.frontCameraSource;
            synchronized (source) {
                source.paused = false;
            }
        }

        if (this.backCameraSource != null) {
            this.backCameraSource.resume();
        }

        if (this.speechService != null) {
            CloudSpeechRecognizer recognizer = this.speechService;
            Context context = recognizer.activity;
            try {
                context.bindService(new Intent(context, SpeechService.class), recognizer.readyCallback, 1);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        boolean dark = DarkModeHelper.isDarkMode(this);
        if (this.darkMode != dark) {
            this.darkMode = dark;
            if (this.darkModeNotify) {
                DebugLog.log.runScript("AndroidHandler.OnUpdatedDarkMode(" + this.darkMode + ")", false);
            }
        }

        CallFragment fragment = this.callFragment;
        if (fragment != null) {
            fragment.lastState = fragment.styleMode;
            fragment.styleMode = 0;
        }

        MediaUtils.logDebug("Finished MainActivity.onStart()");
    }

    /**
     * In web mode it tells the page, sends lifecycle event 3, queues CallTask 5 for the call
     * session, pauses the GL surface and stops both cameras. It then removes the recognizer's
     * listener from the bound service and unbinds it; a failure there is printed.
     */
    @Override
    public final void onStop() {
        MediaUtils.logDebug("Start MainActivity.onStop()");
        super.onStop();

        if (this.fallbackMode) {
            return;
        }

        isFinishing();
        DebugLog.log.runScript("AndroidHandler.MainActivity('onStop')", false);
        this.dispatchLifecycleEvent(3);

        if (this.rtcEngine != null) {
            RtcCallSession session = this.rtcEngine;
            session.getClass();
            RtcCallSession.executor.execute(new CallTask(session, 5));
        }

        if (this.glView != null) {
            this.glView.onPause();
        }

        if (this.frontCameraSource != null) {
            this.frontCameraSource.stop();
        }

        if (this.backCameraSource != null) {
            this.backCameraSource.stop();
        }

        if (this.speechService != null) {
            CloudSpeechRecognizer recognizer = this.speechService;

            try {
                SpeechService service = recognizer.speechService;
                if (service != null) {
                    SpeechCallback callback = recognizer.retryCallback;
                    service.removeListener(callback);
                }

                recognizer.activity.unbindService(recognizer.readyCallback);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        MediaUtils.logDebug("Finished MainActivity.onStop()");
    }

    /**
     * When the user leaves, for example with Home, in page state 2 while the call UI is showing,
     * the call is ended with true.
     */
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        isFinishing();

        if (this.pageState == 2) {
            CallFragment fragment = this.callFragment;
            if (fragment != null && fragment.callShowing) {
                fragment.endCall(true);
            }
        }
    }

    /**
     * The holder gets lifecycle action 1 each time the window gains focus. Losing focus sends
     * nothing.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WebViewHolder holder = this.webViewHolder;
        if (hasFocus && holder != null) {
            holder.runAction(new WebViewLifecycleAction(1));
        }
    }

    /**
     * Chooses the status bar appearance from a colour's RGB bits only, ignoring alpha. Zero RGB
     * (black at any opacity) sets the light-status-bar appearance (8), and any other colour clears
     * it. Example: 0xFF000000 sets it and 0xFFFFFFFF clears it. From API 30 both branches act the
     * same. Older versions toggle flag 8192 in the decor view's system UI flags and keep the other
     * bits.
     */
    public static void setLightStatusBars(MainActivity activity, int color) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 35) {
            // androidx core 1.3.1 has no WindowInsetsControllerCompat: the framework's
            // controller (API 30+) sets the appearance, as WindowInsetsControllerCompat does on 35.
            WindowInsetsController helper = activity.getWindow().getInsetsController();
            if ((color & 0x00ffffff) == 0) {
                helper.setSystemBarsAppearance(8, 8);
                return;
            }
            helper.setSystemBarsAppearance(0, 8);
            return;
        } else if (sdkInt >= 30) {
            WindowInsetsController windowInsetsController;
            windowInsetsController = activity.getWindow().getInsetsController();
            if ((color & 0x00ffffff) == 0) {
                windowInsetsController.setSystemBarsAppearance(8, 8);
            } else {
                windowInsetsController.setSystemBarsAppearance(0, 8);
            }
        } else {
            int flags;
            flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if ((color & 0x00ffffff) == 0) {
                activity.getWindow().getDecorView().setSystemUiVisibility(flags | 8192);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(flags & ~8192);
            }
        }
    }

    /**
     * Uses the same rule for the navigation bar. Zero RGB sets the light-navigation-bar appearance
     * (16) and any other colour clears it. Before API 30 the matching system UI flag, also 16, is
     * set or cleared.
     */
    public static void setLightNavigationBars(MainActivity activity, int color) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 35) {
            // androidx core 1.3.1 has no WindowInsetsControllerCompat: the framework's
            // controller (API 30+) sets the appearance, as WindowInsetsControllerCompat does on 35.
            WindowInsetsController helper = activity.getWindow().getInsetsController();
            if ((color & 0x00FFFFFF) == 0) {
                helper.setSystemBarsAppearance(16, 16);
                return;
            }
            helper.setSystemBarsAppearance(0, 16);
            return;
        } else if (sdkInt >= 30) {
            WindowInsetsController windowInsetsController;
            windowInsetsController = activity.getWindow().getInsetsController();
            if ((color & 0x00FFFFFF) == 0) {
                windowInsetsController.setSystemBarsAppearance(16, 16);
            } else {
                windowInsetsController.setSystemBarsAppearance(0, 16);
            }
        } else {
            int flags;
            flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if ((color & 0x00FFFFFF) == 0) {
                activity.getWindow().getDecorView().setSystemUiVisibility(flags | 16);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(flags & ~16);
            }
        }
    }

    /**
     * Sets explicit starting values. The ones that differ from Java defaults are pageState 3,
     * startMode 1, pauseTask, the one-count latch, the trace map and the loading flag. Most
     * helpers stay null until setupWebView, so code reached before it or in fallback mode must
     * check them.
     */
    public MainActivity() {
        webViewHolder = null;
        webViewVersion = 0;
        splashHelper = null;
        koreanOverlay = null;
        loadingFragment = null;
        callFragment = null;
        splashView = null;
        loginManager = null;
        appReady = false;
        sessionActive = false;
        pageState = 3;
        startMode = 1;
        savedBounds = null;
        pendingBounds = null;
        webLoader = null;
        permissionsChecked = false;
        backHandlerReady = false;
        exitPending = false;
        exitToast = null;
        exitResetTask = null;
        stopTimeoutTask = null;
        needsRestore = false;
        pauseTask = new MainActivityTask(this, 6);
        sessionController = null;
        serviceManager = null;
        audioRouter = null;
        notificationHelper = null;
        primaryRenderer = null;
        secondaryRenderer = null;
        fcmHelper = null;
        permissionManager = null;
        cameraReady = false;
        toggleStates = null;
        rtcEngine = null;
        initLatch = new CountDownLatch(1);
        glView = null;
        localPlayer = null;
        remotePlayer = null;
        frontCameraSource = null;
        backCameraSource = null;
        audioPipeline = null;
        videoPipeline = null;
        cameraHandler = null;
        movieView = null;
        callSender = null;
        callerName = null;
        callerCountry = null;
        callerCity = null;
        callerPhotoUrl = null;
        callToBroadcaster = false;
        callPrice = null;
        mainHandler = null;
        callSession = null;
        speechService = null;
        noOverlayPermission = false;
        analyticsSession = null;
        traces = new HashMap<>();
        darkMode = false;
        darkModeNotify = false;
        useRemotePlayer = false;
        loadingFlag = new AtomicBoolean(false);
        fallbackMode = false;
        createdAt = 0L;
        pendingStart = false;
        sessionUuid = null;
        callStartTime = 0L;
        insetsListenerCalled = false;
        insetsHolder = null;
        speechMode = false;
    }

    // Page interface (showWeb): brings the web page to the front (view state 1) on the
    // main thread; showWeb calls it from the page's thread.
    public final void showWebView() {
        // The switch runs later on the main thread. The caller does not wait for it, and pageState
        // changes only when it runs.
        MyApplication.runOnMainThread(() -> switchViewState(1));
    }
}
