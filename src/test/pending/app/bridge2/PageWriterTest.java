package app.bridge2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import vixr.bermuda.AndroidWebViewJavascriptInterface;
import vixr.bermuda.MainActivity;

/**
 * The page writer: scripts wait until the page calls runFirstScript on MyAndroid, then reach the
 * web view in the order they were written, and answers to a callback id reach the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageWriterTest {

    @Test
    public void scriptsWaitForThePageThenRunInOrderAndCallbacksAnswer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        WebView webView = activity.webViewHolder.webView;
        assertNotNull(webView);

        LogWriter writer = DebugLog.log;
        writer.runScript("AndroidHandler.OnFirst()", true);
        writer.runScript("AndroidHandler.OnNotKept()", false);
        writer.runScript("AndroidHandler.OnSecond()", true);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());

        // The page calls MyAndroid on its own bridge thread, as a WebView does.
        AndroidWebViewJavascriptInterface page =
                (AndroidWebViewJavascriptInterface) shadowOf(webView).getJavascriptInterface("MyAndroid");
        onBridgeThread(() -> page.runFirstScript("cb1"));
        onBridgeThread(() -> writer.callback("cb2", "it's \"quoted\"", true));
        onBridgeThread(() -> writer.runScript("AndroidHandler.OnThird()", false));

        assertEquals(Arrays.asList(
                "AndroidHandler.OnFirst()",
                "AndroidHandler.OnSecond()",
                "AndroidHandler.callback(\"cb1\", true)",
                "AndroidHandler.callback(\"cb2\", \"it's \\\"quoted\\\"\", true)",
                "AndroidHandler.OnThird()"), evaluated(webView));
    }

    private static void onBridgeThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    /** Runs the main thread's tasks one at a time and notes each script the web view evaluated. */
    private static List<String> evaluated(WebView webView) {
        List<String> scripts = new ArrayList<>();
        ShadowLooper looper = shadowOf(getMainLooper());
        String last = shadowOf(webView).getLastEvaluatedJavascript();
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && !script.equals(last)) {
                scripts.add(script);
                last = script;
            }
        }
        return scripts;
    }
}
