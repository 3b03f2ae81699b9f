package vixr.bermuda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.cloud.android.speech.SpeechService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the device and the page around the program's start. The device: a WebView of version 120
 * with 400 MB free on the data partition (4 KB blocks), and the bound speech service handing its
 * binder, as Android does; Android also creates the manifest's content providers before any
 * activity, which Robolectric leaves to the host (the process lifecycle's one matters here). The page: calls to the object
 * registered as MyAndroid, made on a looper thread "JavaBridge" as a WebView makes them; every script the app
 * evaluates is kept in order (use with {@code @Config(shadows = PageHost.RecordingWebView.class)}).
 */
public final class PageHost {

    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** Keeps every script the app evaluates, in order (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Object page;

    private PageHost(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.page = shadowOf(activity.webViewHolder.webView).getJavascriptInterface("MyAndroid");
    }

    /** Starts MainActivity from the manifest's application, as the launcher does. */
    public static PageHost start() {
        scripts.clear();
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Application app = RuntimeEnvironment.getApplication();
        SpeechService speech = Robolectric.buildService(SpeechService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpeechService.class),
                speech.onBind(new Intent(app, SpeechService.class)));
        // Each start is a new process: the process lifecycle, a static singleton that outlives a
        // test's application, counts its activities from zero again, as it does after launch.
        setField(ProcessLifecycleOwner.get(), "mStartedCounter", 0);
        setField(ProcessLifecycleOwner.get(), "mResumedCounter", 0);
        setField(ProcessLifecycleOwner.get(), "mPauseSent", true);
        setField(ProcessLifecycleOwner.get(), "mStopSent", true);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "vixr.bermuda.lifecycle-process");
        PageHost host = new PageHost(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        return host;
    }

    private static void setField(Object target, String name, Object value) {
        try {
            java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the app's posted work is done. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts evaluated since the last take, in order. */
    public static List<String> take() {
        synchronized (scripts) {
            List<String> taken = new ArrayList<>(scripts);
            scripts.clear();
            return taken;
        }
    }

    private static HandlerThread bridge;

    /** The WebView's own looper thread that page calls arrive on. */
    private static synchronized HandlerThread bridge() {
        if (bridge == null || !bridge.isAlive()) {
            bridge = new HandlerThread("JavaBridge");
            bridge.start();
        }
        return bridge;
    }

    /** Calls a MyAndroid method as the page does, with the arguments given as a JSON array's items. */
    public Object call(String name, String jsonArgs) throws Exception {
        JSONArray args = new JSONArray("[" + jsonArgs + "]");
        for (Method method : page.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length()
                    || !method.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Object[] values = new Object[args.length()];
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < values.length; i++) {
                Class<?> type = types[i];
                values[i] = args.isNull(i) ? null
                        : type == int.class || type == Integer.class ? args.getInt(i)
                        : type == long.class || type == Long.class ? args.getLong(i)
                        : type == double.class || type == Double.class ? args.getDouble(i)
                        : type == float.class || type == Float.class ? (float) args.getDouble(i)
                        : type == boolean.class || type == Boolean.class ? args.getBoolean(i)
                        : String.valueOf(args.get(i));
            }
            Object[] result = new Object[1];
            Throwable[] failure = new Throwable[1];
            CountDownLatch done = new CountDownLatch(1);
            new Handler(bridge().getLooper()).post(() -> {
                try {
                    result[0] = method.invoke(page, values);
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done.countDown();
            });
            done.await();
            if (failure[0] != null) {
                throw new AssertionError(name + " failed", failure[0]);
            }
            idle();
            return result[0];
        }
        throw new IllegalArgumentException("MyAndroid has no method " + name + " with " + args.length() + " arguments");
    }
}
