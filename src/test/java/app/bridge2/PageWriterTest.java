package app.bridge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import vixr.bermuda.PageHost;

/**
 * The page writer: scripts wait until the page calls runFirstScript on MyAndroid, then reach the
 * web view in the order they were written, and answers to a callback id reach the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class PageWriterTest {

    @Test
    public void scriptsWaitForThePageThenRunInOrderAndCallbacksAnswer() throws Exception {
        PageHost host = PageHost.start();
        LogWriter writer = DebugLog.log;
        writer.runScript("AndroidHandler.OnFirst()", true);
        writer.runScript("AndroidHandler.OnNotKept()", false);
        writer.runScript("AndroidHandler.OnSecond()", true);
        PageHost.idle();
        assertTrue(PageHost.take().isEmpty());

        host.call("runFirstScript", "\"cb1\"");
        writer.callback("cb2", "it's \"quoted\"", true);
        writer.runScript("AndroidHandler.OnThird()", false);
        PageHost.idle();
        List<String> written = PageHost.take();
        // The nudity detector reports its model once it has loaded on its own thread (NudityTest).
        written.remove("AndroidHandler.OnSetObjectDetector(\"yolo_1\")");

        // The app's own kept script of its resume (the beauty type) waited with them.
        assertEquals(Arrays.asList(
                "AndroidHandler.OnBeautiTypeUpdated(1)",
                "AndroidHandler.OnFirst()",
                "AndroidHandler.OnSecond()",
                "AndroidHandler.callback(\"cb1\", true)",
                "AndroidHandler.callback(\"cb2\", \"it's \\\"quoted\\\"\", true)",
                "AndroidHandler.OnThird()"), written);
    }
}
