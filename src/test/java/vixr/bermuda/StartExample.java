package vixr.bermuda;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
@Config(shadows = PageHost.RecordingWebView.class)
public class StartExample {

    @Test
    public void startAndPlayThePage() throws Exception {
        PageHost host = PageHost.start();
        System.out.println("[start] " + host.activity.getClass().getName() + " is "
                + host.activity.getLifecycle().getCurrentState() + ", MyAndroid is " + host.page.getClass().getName());
        print();

        Intent last = null;
        for (String call : System.getProperty("calls", "runFirstScript(\"cb0\");getOSVersion()").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            System.out.println("> " + call);
            String name = call.substring(0, call.indexOf('('));
            String args = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
            if (name.equals("@intent")) {
                last = new Intent(Intent.ACTION_VIEW, Uri.parse(new org.json.JSONArray("[" + args + "]").getString(0)));
                host.controller.newIntent(last);
            } else if (name.equals("@reuse")) {
                host.controller.newIntent(last);
            } else if (name.equals("@back")) {
                host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                Object result = host.call(name, args);
                if (result != null) {
                    System.out.println("= " + result);
                }
            }
            PageHost.idle();
            print();
        }
    }

    private static void print() {
        for (String script : PageHost.take()) {
            System.out.println("< " + script);
        }
    }
}
