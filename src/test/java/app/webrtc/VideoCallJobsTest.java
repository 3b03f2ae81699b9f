/*
 * Drives the video-call bridge as the page would, calling named page methods through PageHost and
 * reading the scripts written back. startWithCameras sets up a device with two cameras and granted
 * permissions, then lets the page start and drops its first scripts. settle waits for the RTC
 * executor and the main looper, then collects what was written. One test covers the offer SDP, the
 * answer, the candidate and the stats callback. The other covers camera info and exposure
 * compensation.
 */
package app.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import vixr.bermuda.PageHost;

/** The video-call jobs from the start: signalling and stats, camera control. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class VideoCallJobsTest {

    /** The device: a front camera with an exposure range and a back camera, camera and mic granted. */
    private static PageHost startWithCameras() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted up front, so the bridge can open them without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // Only the front camera gets an exposure-compensation range, -4 to 4.
        shadowOf(front).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-4, 4));
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The front camera has id "1" and the back camera has id "0".
        shadowOf(cameras).addCamera("1", front);
        shadowOf(cameras).addCamera("0", back);
        PageHost host = PageHost.start();
        // The page's runFirstScript call releases the scripts held until then.
        host.call("runFirstScript", "\"cb0\"");
        // Drops the startup scripts, so later takes hold only what the calls below produce.
        PageHost.take();
        return host;
    }

    /** Waits for the RTC executor's queued work, then for the main looper. */
    private static List<String> settle() throws Exception {
        // Submits an empty task and waits for it to finish on the RTC executor.
        RtcCallSession.executor.submit(() -> { }).get();
        // A short real pause before running the main looper and taking the scripts.
        Thread.sleep(200);
        PageHost.idle();
        return PageHost.take();
    }

    @Test
    public void offerCarriesBitratesAndStatsAnswerWithBothPeers() throws Exception {
        PageHost host = startWithCameras();
        // Stats collection is switched on before the call is set up.
        host.call("setGetStatsUse", "true");
        host.call("nativeRTC_control", "\"init\"");
        host.call("nativeRTC_control", "\"offer\"");
        String offer = String.join("\n", settle());
        assertTrue(offer, offer.contains("AndroidHandler.nativeRTC_sendMessage('offer'"));
        assertTrue(offer, offer.contains("x-google-start-bitrate\\\\u003d600\\\\r\\\\n"));
        assertTrue(offer, offer.contains("maxaveragebitrate\\\\u003d50000"));
        assertTrue(offer, offer.contains("m\\\\u003dvideo"));

        // A minimal audio-only, recvonly answer SDP with mid 0, applied as the viewer's answer.
        host.call("nativeRTC_onMessage", "\"answer\", \"{\\\"type\\\":\\\"ANSWER\\\",\\\"description\\\":"
                + "\\\"v=0\\\\r\\\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\\\r\\\\na=mid:0\\\\r\\\\na=recvonly\\\\r\\\\n\\\"}\"");
        host.call("nativeRTC_onMessage", "\"candidate_viewer\", \"{\\\"sdpMid\\\":\\\"0\\\",\\\"sdpMLineIndex\\\":0,"
                + "\\\"sdp\\\":\\\"candidate:1 1 udp 2122260223 127.0.0.1 50001 typ host\\\"}\"");
        // An unknown control command sits between the real ones; the stats answer for cb2 still
        // arrives after it.
        host.call("nativeRTC_control", "\"bogus\"");
        host.call("getPeerConnectionStats", "\"cb2\"");
        host.call("nativeRTC_control", "\"dispose\"");
        List<String> answers = settle();
        // Settles twice, so answers posted after the first settle are also collected.
        answers.addAll(settle());
        String stats = null;
        for (String script : answers) {
            // The last script answering cb2 is kept.
            if (script.startsWith("AndroidHandler.callback(\"cb2\", ")) {
                stats = script;
            }
        }
        assertTrue(String.valueOf(stats), stats != null && stats.contains("\\\"presenter\\\"") && stats.contains("\\\"viewer\\\""));
        // Port 50001 in the stats shows the candidate given earlier reached them.
        assertTrue(stats, stats.contains("50001"));
    }

    @Test
    public void cameraAnswersFromTheDevice() throws Exception {
        PageHost host = startWithCameras();
        host.call("startCamera", "");
        host.call("getCameraInfo", "\"cb3\"");
        host.call("setCameraExposureCompensation", "2");
        host.call("getCameraExposureCompensation", "\"cb4\"");
        List<String> answers = settle();
        String info = answers.get(0);
        assertTrue(info, info.startsWith("AndroidHandler.callback(\"cb3\", "));
        // substring(24) skips the 24-character "AndroidHandler.callback(" prefix. Wrapping the
        // arguments in brackets parses them as a JSON array, whose second element is the info JSON
        // string.
        JSONObject json = new JSONObject(new org.json.JSONArray("[" + info.substring(24, info.lastIndexOf(')')) + "]").getString(1));
        // Of the two cameras, only the front one was given a compensation range.
        assertTrue(json.getBoolean("supportedExposureCompensation"));
        // The value set just before is read back as 2.
        assertEquals("AndroidHandler.callback(\"cb4\", 2)", answers.get(1));
    }
}
