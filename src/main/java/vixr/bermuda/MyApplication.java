/*
 * Records start-up timing, tracks the live MainActivity and the foreground flag in static fields,
 * and offers static helpers that hand work to the UI thread. onCreate stamps startTime, sets up
 * Firebase and crash logging, and runs shared set-up tasks only in the main process. It then
 * requests the install referrer while none is stored, starts Adjust, registers for activity
 * callbacks and stamps readyTime. Process lifecycle events flip the foreground flag, and on API 35
 * and later non-floating Firebase UI auth screens get window-inset padding.
 */
package vixr.bermuda;

import app.tasks.AppTask;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.bridge2.InitTask;
import app.bridge2.PaddingInsetsListener;
import app.bridge2.ProcessInit;
import app.bridge2.SharedStateHolder;
import app.bridge2.UiRunnable;
import app.cache.CacheTask;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.RemoteConfigCache;
import app.listeners.RemoteConfigHolder;
import app.listeners.SharedPools;
import app.tasks.RpcCall;

import animation.core.TaskRunnable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.FirebaseApp;

import java.util.regex.Pattern;

import app.response.AuthResponder;

import app.callbacks.BufferPool;

import app.base.BaseApplication;

public class MyApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Set from getApplicationContext in onCreate and read through getAppContext, which falls back
     * to mainActivity while this is still null.
     */
    public static Context appContext = null;
    /**
     * Set true in onResume and false in onPause. Unlike the timing fields below, it is not volatile.
     */
    public static boolean foreground = false;
    /**
     * Points at the most recently created MainActivity and is cleared only when that same instance
     * is destroyed; runOnMainThread and getAppContext rely on it.
     */
    public static MainActivity mainActivity;
    public static long startTime;
    public static volatile long lastResumeTime = 0;
    /**
     * Stamped as the last step of onCreate, so readyTime minus startTime is the cost of onCreate,
     * e.g. 1350 - 1000 = 350 ms.
     */
    public static volatile long readyTime = 0;
    public static volatile long lastPauseTime = 0;
    public static volatile long sessionStartTime = 0;
    public static volatile long sessionEndTime = 0;
    public static volatile long backgroundTime = 0;
    public static volatile long interactionTime = 0;
    public static volatile int launchCount = 0;
    /**
     * Start-up points read by the page's boot report, in elapsedRealtime like startTime:
     * activityStartAt is the first MainActivity.onCreate, bootTimeMs the time from startTime to the
     * page's first runFirstScript call, loginCheckAt the first answer of the start-up login check
     * and remoteConfigAt the end of the first Remote Config fetch. 0 means not reached yet.
     */
    public static volatile long activityStartAt = 0;
    public static volatile long bootTimeMs = 0;
    public static volatile long loginCheckAt = 0;
    public static volatile long remoteConfigAt = 0;
    /** Answer of the start-up login check: 0 not known yet, 1 signed in, -1 nobody signed in. */
    public static volatile int loginState = 0;

    /**
     * Returns appContext when set. Otherwise it logs an exception and uses mainActivity's
     * application context; with neither available it logs again and returns null, so callers must
     * handle null.
     */
    public static Context getAppContext() {
        Context context = appContext;
        if (context == null) {
            MainActivity activity = mainActivity;
            if (activity == null) {
                MediaUtils.logException(new Exception("sApplicationContext == null && mainActivity == null"));
                return null;
            }
            MediaUtils.logException(new Exception("sApplicationContext == null"));
            context = activity.getApplicationContext();
        }
        return context;
    }

    /**
     * With a tracked activity, runOnUiThread runs the task at once if already on the UI thread and
     * posts it otherwise; with no activity the task goes through runDelayed with zero delay.
     */
    public static void runOnMainThread(Runnable runnable) {
        Activity activity = mainActivity;
        if (activity == null) {
            runDelayed(runnable, 0L);
            return;
        }
        // Anything thrown by runOnUiThread is logged rather than passed to the caller.
        try {
            activity.runOnUiThread(new UiRunnable(runnable, 1));
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    /**
     * Posts the wrapped task on the shared pool's handler after delayMs milliseconds; if posting
     * fails, the error is logged and the task never runs.
     */
    public static void runDelayed(Runnable runnable, long delayMs) {
        try {
            Handler handler = SharedPools.pool.handler;
            handler.postDelayed(new UiRunnable(runnable, 0), delayMs);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onDestroy(LifecycleOwner owner) {
    }

    /**
     * ProcessLifecycleOwner reports the whole process and sends pause with a delay after the last
     * activity pauses, so moving between activities does not clear the flag.
     */
    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onPause(LifecycleOwner owner) {
        foreground = false;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onResume(LifecycleOwner owner) {
        foreground = true;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStart(LifecycleOwner owner) {
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public final void onStop(LifecycleOwner owner) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An exact class match, so subclasses of MainActivity are not tracked.
        if (activity.getClass() == MainActivity.class) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        if (activity.getClass() == MainActivity.class) {
            MediaUtils.logMessage("[BMD] MyApplication", "onActivityDestroyed(). MainActivity");
            // Only the tracked instance clears the field, so an older MainActivity destroyed after
            // a newer one was created leaves the newer reference in place.
            if (mainActivity == activity) {
                mainActivity = null;
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        // Applies only on SDK 35 and later, and only to activities whose class lies under the
        // com.firebase.ui.auth package.
        if (Build.VERSION.SDK_INT >= 35 && activity.getClass().getName().startsWith("com.firebase.ui.auth.")) {
            int[] attrs = {android.R.attr.windowIsFloating};
            // windowIsFloating is read from the activity theme, defaulting to false when absent;
            // the TypedArray is recycled right after that single read.
            TypedArray attributes = activity.obtainStyledAttributes(attrs);
            boolean isFloating = attributes.getBoolean(0, false);
            attributes.recycle();
            // Non-floating Firebase UI screens get their original padding combined with the window insets.
            View contentView = isFloating ? null : activity.findViewById(android.R.id.content);
            if (contentView != null) {
                // The padding is read before the listener is attached, so the listener keeps the
                // layout's own values as its base.
                int paddingLeft = contentView.getPaddingLeft();
                int paddingTop = contentView.getPaddingTop();
                int paddingRight = contentView.getPaddingRight();
                int paddingBottom = contentView.getPaddingBottom();
                PaddingInsetsListener insetsPaddingListener = new PaddingInsetsListener();
                insetsPaddingListener.left = paddingLeft;
                insetsPaddingListener.top = paddingTop;
                insetsPaddingListener.right = paddingRight;
                insetsPaddingListener.bottom = paddingBottom;
                ViewCompat.setOnApplyWindowInsetsListener(contentView, insetsPaddingListener);
                // Asks for a fresh inset pass so the new listener runs even if insets were
                // dispatched before it was attached.
                ViewCompat.requestApplyInsets(contentView);
            }
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
    }

    @Override // app.base.BaseApplication, android.app.Application
    public final void onCreate() {
        // Taken before super.onCreate, so base-class set-up counts toward start-up time.
        startTime = SystemClock.elapsedRealtime();
        super.onCreate();
        // Before this line getAppContext takes its fallback path, so code run from super.onCreate
        // gets a logged exception and possibly null.
        appContext = getApplicationContext();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        FirebaseApp.initializeApp(this);
        MediaUtils.initCrashlytics();
        MediaUtils.logMessage("[BMD] MyApplication", "Start onCreate()");
        // Only the app's main process runs the shared initialisation below.
        boolean isMainUiProcess;
        try {
            String processName;
            // API 28 added Application.getProcessName; older versions scan the running processes
            // for this pid and leave null when none matches.
            if (Build.VERSION.SDK_INT >= 28) {
                processName = Application.getProcessName();
            } else {
                processName = null;
                ActivityManager activityManager = (ActivityManager) getSystemService("activity");
                if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
                    int myPid = android.os.Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                        if (info.pid == myPid) {
                            processName = info.processName;
                            break;
                        }
                    }
                }
            }
            // The main process carries the package name, so a process named as the package plus
            // ":remote" fails this test, and so does a null name.
            isMainUiProcess = getPackageName().equals(processName);
        } catch (Throwable th) {
            MediaUtils.logException(th);
            isMainUiProcess = false;
        }
        if (isMainUiProcess) {
            ProcessInit.init(this);
            AuthResponder authResponder = SharedPools.pool;
            authResponder.submit(new AppTask(this, 18), null);
            PrefsStore prefsStore = PrefsHolder.Preferences;
            authResponder.submit(new TaskRunnable(prefsStore, 13), null);
            // Touches the remote config holders so their static state is set up.
            Pattern pattern = RemoteConfigCache.truePattern;
            RemoteConfigCache remoteConfigCache = RemoteConfigHolder.config;
            authResponder.submit(new InitTask(0), null);
        }
        // Runs in every process: while the stored referrer is empty or absent, each start opens a
        // new InstallReferrerClient connection and hands the client to a CacheTask.
        if (TextUtils.isEmpty(PrefsHolder.Preferences.getString(null, "install_referrer_v2", "", false))) {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new CacheTask(referrerClient, 8));
        }
        // Reading the static field forces SharedStateHolder's class initialisation before Adjust
        // starts.
        RpcCall rpcCall = SharedStateHolder.instance;
        final AdjustConfig adjustConfig = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", "production");
        adjustConfig.setOnDeferredDeeplinkResponseListener(new BufferPool(5));
        // Limits Adjust SDK logging to warnings and more severe messages.
        adjustConfig.setLogLevel(LogLevel.WARN);
        Adjust.initSdk(adjustConfig);
        // Registered last, so mainActivity tracking and the Firebase UI inset handling apply only
        // to activities created after onCreate finishes.
        registerActivityLifecycleCallbacks(this);
        MediaUtils.logMessage("[BMD] MyApplication", "Finished onCreate()");
        readyTime = SystemClock.elapsedRealtime();
    }
}
