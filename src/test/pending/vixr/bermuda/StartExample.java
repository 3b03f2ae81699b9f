package vixr.bermuda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The program's start, as Android runs it: Robolectric creates MyApplication from the manifest
 * and takes MainActivity through its lifecycle. Then it plays the page: each call of the system
 * property "calls" (default: the page's first calls) goes to the object registered as MyAndroid,
 * on a bridge thread as a WebView would call it, and every script the app sends back is printed.
 * Three calls play the host instead of the page: {@code @intent("url")} delivers a VIEW intent,
 * {@code @back()} presses the back key, {@code @reuse()} delivers the last intent again.
 *
 * <pre>mvn -q test -Dtest=StartExample -Dcalls='runFirstScript("cb0");getOSVersion();hideSplash()'</pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartExample.RecordingWebView.class)
public class StartExample {

    static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** Keeps every script the app evaluates, in order (ShadowWebView keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void startAndPlayThePage() throws Exception {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        WebView webView = activity.webViewHolder.webView;
        Object page = shadowOf(webView).getJavascriptInterface("MyAndroid");
        assertTrue("MyAndroid is registered", page != null);
        System.out.println("[start] " + activity.getClass().getName() + " is " + controller.get().getLifecycle().getCurrentState());
        flush();

        Intent last = null;
        for (String call : System.getProperty("calls", "runFirstScript(\"cb0\");getOSVersion()").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("> " + call);
            String name = call.substring(0, call.indexOf('('));
            JSONArray args = new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]");
            if (name.equals("@intent")) {
                last = new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString(0)));
                controller.newIntent(last);
            } else if (name.equals("@reuse")) {
                controller.newIntent(last);
            } else if (name.equals("@back")) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                Object result = callOnBridgeThread(page, name, args);
                if (result != null) {
                    System.out.println("= " + result);
                }
            }
            idle();
            flush();
        }
    }

    private static void idle() {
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

    private static void flush() {
        synchronized (scripts) {
            for (String script : scripts) {
                System.out.println("< " + script);
            }
            scripts.clear();
        }
    }

    /** Finds the @JavascriptInterface method by name and argument count and calls it as the page would. */
    private static Object callOnBridgeThread(Object page, String name, JSONArray args) throws Exception {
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
            Thread bridge = new Thread(() -> {
                try {
                    result[0] = method.invoke(page, values);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }, "JavaBridge");
            bridge.start();
            bridge.join();
            if (failure[0] != null) {
                throw new AssertionError(name + " failed", failure[0]);
            }
            return result[0];
        }
        throw new IllegalArgumentException("MyAndroid has no method " + name + " with " + args.length() + " arguments");
    }
}
