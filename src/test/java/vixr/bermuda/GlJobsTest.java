package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import app.listeners.RemoteConfigHolder;
import vixr.bermuda.beautification.BertyBridge;
import vixr.bermuda.beautification.BertyDeviceGate;

/**
 * The GL drawing jobs with a GL host (GlHost draws the program's GLSurfaceView on its own thread):
 * video layout, snapshot of a video slot, the filter's drawing, face reshaping's device gate
 * passing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageHost.RecordingWebView.class, GlHost.class})
public class GlJobsTest {

    /** A device with a front camera, camera and mic granted; the page's first call answered. */
    private static PageHost startWithCamera() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        return host;
    }

    /** Lets host time pass (the render pacing reads the clock) while camera frames are drawn. */
    private static List<String> frames(int millis) throws Exception {
        for (int t = 0; t < millis; t += 40) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        PageHost.idle();
        return PageHost.take();
    }

    private static int[] jpegSize(String dataUri) throws Exception {
        byte[] jpeg = Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1).replace("%20", ""), Base64.DEFAULT);
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        return new int[] {image.getWidth(), image.getHeight()};
    }

    @Test
    public void myVideoAspectAndRenderingRateFromDrawnFrames() throws Exception {
        PageHost host = startWithCamera();
        host.call("getRenderingFPS", "\"c1\"");
        assertEquals("[AndroidHandler.callback(\"c1\", 0.0)]", PageHost.take().toString());
        host.call("startCamera", "");
        frames(1500);
        host.call("getMyVideoAspectRatio", "\"c2\"");
        host.call("getRenderingFPS", "\"c3\"");
        List<String> answers = PageHost.take();
        // The camera stand-in's frames as drawn (1280x720 here), at the renderer's 30 fps cap.
        float ratio = (float) host.activity.localPlayer.getFrameWidth() / host.activity.localPlayer.getFrameHeight();
        assertEquals("AndroidHandler.callback(\"c2\", " + ratio + ")", answers.get(0));
        float fps = Float.parseFloat(answers.get(1).replaceAll(".*, |\\)", ""));
        assertTrue(answers.toString(), fps > 10 && fps <= 30);
    }

    @Test
    public void captureOfMyVideoAndVideoReady() throws Exception {
        PageHost host = startWithCamera();
        host.call("startCamera", "");
        host.call("requestVideoReady", "0");
        host.call("requestCapture2", "0, 320, 0, 160, 120, false, 80");
        String capture = frames(500).get(0);
        assertTrue(capture, capture.startsWith("AndroidHandler.OnScreenCapture2(0, '"));
        JSONObject shots = new JSONObject(capture.substring(capture.indexOf('\'') + 1, capture.lastIndexOf('\'')));
        // Width 320, height 0 keeps the drawn frame's aspect; the small one is as asked.
        int height = 320 * host.activity.localPlayer.getFrameHeight() / host.activity.localPlayer.getFrameWidth();
        assertEquals("[320, " + height + "]", java.util.Arrays.toString(jpegSize(shots.getString("normal"))));
        assertEquals("[160, 120]", java.util.Arrays.toString(jpegSize(shots.getString("small"))));
        assertFalse(host.activity.secondaryRenderer.active);
        assertEquals(-1, host.activity.secondaryRenderer.left);
    }

    @Test
    public void videoEffectIsSwappedInOnTheGlThread() throws Exception {
        PageHost host = startWithCamera();
        host.call("startCamera", "");
        host.call("setBeautiMode", "0, 3");
        host.call("setVideoEffect", "0, \"SEPIA\", \"\"");
        frames(500);
        // The effect is swapped in on the GL thread and the drawn frames went through its shader.
        app.webrtc.PreviewRenderer drawn = host.activity.localPlayer.previewRenderer;
        assertEquals("SEPIA", drawn.primaryEffect.filterName);
        assertTrue(drawn.pendingEffect == null && drawn.yuvShader.contains("yuv_sepia_filter"));
        assertTrue(drawn.yuvPlanarProgram != null && host.activity.localPlayer.yuvTextures != null);
        // The program's attribute locations are the ones GL gave for its attributes.
        assertEquals(drawn.yuvPlanarProgram.attribLocations.get("in_pos"), drawn.yuvPlanarProgram.positionLocation);
        assertEquals(3, drawn.getBeautiRenderer().getBeautiMode());
    }

    /**
     * The device gate decides once per process and the bridge opens once; earlier tests of this
     * JVM did both, so they are put back as a new process has them.
     */
    private static void newProcessGate() throws Exception {
        for (String name : new String[] {"sStarted", "sSwitchClaimed", "sJudgeClaimed"}) {
            ((AtomicBoolean) field(BertyDeviceGate.class, name).get(null)).set(false);
        }
        field(BertyDeviceGate.class, "sSwitchOn").set(null, false);
        field(BertyDeviceGate.class, "sGpuReady").set(null, false);
        field(BertyDeviceGate.class, "sState").set(null, 0);
        field(BertyDeviceGate.class, "sScoreLookup").set(null, null);
        ((AtomicBoolean) field(BertyBridge.class, "mOpened").get(BertyBridge.getInstance())).set(false);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void bertyCapabilitiesWithThePassingGate() throws Exception {
        HttpServer scores = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        scores.createContext("/score/", exchange -> {
            byte[] body = "{\"multi_core_score\":900}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        scores.start();
        System.setProperty("bermuda.score.url", "http://127.0.0.1:" + scores.getAddress().getPort() + "/score/");
        try {
            // The GPU named in an earlier run (no GL here names it); the remote switch on.
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                    .putString("gpu_renderer", "Mali-G78").commit();
            newProcessGate();
            PageHost host = startWithCamera();
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("bermuda_berty_enabled", "true"));
            host.call("getBertyCapabilities", "\"cb1\"");
            frames(1000);
            host.call("getBertyCapabilities", "\"cb2\"");
            String script = PageHost.take().get(0);
            String prefix = "AndroidHandler.callback(\"cb2\", \"";
            assertTrue(script, script.startsWith(prefix));
            JSONObject answer = new JSONObject(new String(Base64.decode(script.substring(prefix.length(), script.indexOf('"', prefix.length())), Base64.DEFAULT)));
            // The gate asked the local score server once and passed: no gate reason is left.
            JSONObject attempt = answer.getJSONObject("score").getJSONArray("attempts").getJSONObject(0);
            assertTrue(attempt.toString(), attempt.getBoolean("ok") && attempt.getInt("status") == 200);
            String reasons = answer.getJSONObject("morph").getJSONArray("reasons").toString();
            assertFalse(reasons, reasons.contains("\"device\"") || reasons.contains("disabled"));
            assertTrue(answer.getJSONObject("skin").getBoolean("available"));
        } finally {
            // The switch and the gate's verdict live on in this JVM: later tests get a new process's.
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.emptyMap());
            while (FirebaseRemoteConfig.getInstance().getValue("bermuda_berty_enabled").getSource() != 0) {
                Thread.sleep(10);
            }
            RemoteConfigHolder.config.values.remove("bermuda_berty_enabled");
            newProcessGate();
            System.clearProperty("bermuda.score.url");
            scores.stop(0);
        }
    }
}
