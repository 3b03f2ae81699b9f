/*
 * Checks, through PageHost and its recording WebView, that a beauty type stored in the default
 * preferences is announced to the page at the handshake and applied to the local player. The
 * page's bridge calls then change the player's beauty mode and video effect, and GPU passthrough
 * is reported as off.
 */
package vixr.bermuda;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The beauty type announced at resume and the filter and effect the page sets on a video slot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class BeautyFilterTest {

    @Test
    public void storedBeautyTypeIsAnnouncedAndThePageSwitchesTheFilter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The value goes into the default preferences file (package name plus _preferences) before
        // the page starts, so the start reads it.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putInt("beauti1", 2).commit();
        PageHost host = PageHost.start();
        // runFirstScript with callback id cb0 is the page's handshake; the scripts it sends are
        // collected by PageHost.
        host.call("runFirstScript", "\"cb0\"");
        // Stored 2 is type 3, announced as 2; without the native beauty library type 1 follows.
        java.util.List<String> started = PageHost.take();
        // The object-detector announcement is removed so that only the beauty announcements and
        // the handshake callback are compared, in order.
        started.remove("AndroidHandler.OnSetObjectDetector(\"yolo_1\")");
        assertEquals(Arrays.asList("AndroidHandler.OnBeautiTypeUpdated(2)", "AndroidHandler.OnBeautiTypeUpdated(1)",
                "AndroidHandler.callback(\"cb0\", true)"), started);
        assertEquals(2, host.activity.localPlayer.beautyMode);

        // Arguments are given as the JavaScript source of the call: slot 0 and mode 3, then slot
        // 0, effect warm and an empty JSON options object.
        host.call("setBeautiMode", "0, 3");
        host.call("setVideoEffect", "0, \"warm\", \"{}\"");
        assertEquals(3, host.activity.localPlayer.beautyMode);
        assertEquals("warm", host.activity.localPlayer.effectName);
        // The answer comes back as a callback script carrying false.
        host.call("isGpuPassthrough", "\"cb1\"");
        assertEquals(Arrays.asList("AndroidHandler.callback(\"cb1\", false)"), PageHost.take());
    }
}
