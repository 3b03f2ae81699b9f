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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import app.core.FaceModel;
import app.face.FaceOverlay;
import app.face.FrameSinkProcessor;
import face.gesture.CameraSource;
import face.gesture.Expression;
import face.gesture.MouthSmileDetector;
import standin.LocalWebServer;

/**
 * The face jobs from behind the face SDK's licence check: two model contexts registered as the
 * model load registers them, the SDK's detect calls played by HyprfaceShadow. Stickers on a face,
 * expression triggers, face detection on a video slot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageHost.RecordingWebView.class, GlHost.class, HyprfaceShadow.class})
public class FaceJobsTest {

    /** A face of the model's 160 landmarks in 1280x720 frame pixels, moved by dx, dy. */
    private static float[] face(int dx, int dy, boolean smile) {
        float[] points = new float[160 * 2];
        for (int i = 0; i < 160; i++) {
            put(points, i, 640 + dx, 360 + dy);
        }
        put(points, 71, 640 + dx, 350 + dy);           // nose: the FACE sticker's place
        put(points, 93, 590 + dx, 300 + dy);           // eye corners: the face's width
        put(points, 105, 690 + dx, 300 + dy);
        for (int i = 6; i <= 8; i++) {
            put(points, i, 560 + dx, 430 + dy);        // jaw
            put(points, i + 18, 720 + dx, 430 + dy);
        }
        int mouth = smile ? 45 : 30;                   // mouth corners, wider in a smile
        put(points, 117, 640 - mouth + dx, (smile ? 415 : 420) + dy);
        put(points, 129, 640 + mouth + dx, (smile ? 415 : 420) + dy);
        return points;
    }

    private static void put(float[] points, int index, float x, float y) {
        points[index * 2] = x;
        points[index * 2 + 1] = y;
    }

    /** Behind the check: two model contexts as the load's success path registers them; a front camera. */
    private static PageHost start() throws Exception {
        FaceModel[] models = new FaceModel[2];
        for (int i = 0; i < 2; i++) {
            models[i] = new FaceModel();
            models[i].handle = i + 1;
            models[i].landmarkCount = 160;
            CameraSource.registerModel(models[i]);
        }
        CameraSource.faceModels = models;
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

    /** Lets host time pass while camera frames are processed and drawn. */
    private static void frames(int millis) throws Exception {
        for (int t = 0; t < millis; t += 40) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        PageHost.idle();
    }

    /** Lets frames pass until done holds, for at most five seconds of frames. */
    private static void until(BooleanSupplier done) throws Exception {
        for (int t = 0; t < 5000 && !done.getAsBoolean(); t += 40) {
            frames(40);
        }
    }

    @After
    public void clearProcessState() {
        HyprfaceShadow.face = null;
        CameraSource.faceModels = null;
        CameraSource.contexts = null;
        CameraSource.faceLoadFailed = false;
        CameraSource.detectionEnabled = false;
        MouthSmileDetector.smileStarCondition = 0;
        MouthSmileDetector.SMILE_MIN = 48.0;
        MouthSmileDetector.SMILE_RATIO = 4.0;
    }

    /** A sticker pack on the local web server, which the app's own setting points at. */
    private static LocalWebServer serve(String name, String config) throws Exception {
        File root = Files.createTempDirectory("web").toFile();
        File zip = new File(root, "imgweb/sticker_native/" + name + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name + ".json"));
            out.write(config.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry(name + ".png"));
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", out);
            out.closeEntry();
        }
        LocalWebServer server = new LocalWebServer(root);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("webview_fallback_prod_url", server.url()).commit();
        return server;
    }

    /** The page downloads the pack and waits for its end. */
    private static void download(PageHost host, String name) throws Exception {
        host.call("downloadStickerResource", "\"" + name + "\"");
        String done = "AndroidHandler.OnStickerDownloadResourceProgress(\"" + name + "\", 100)";
        for (int i = 0; i < 100 && !PageHost.take().contains(done); i++) {
            PageHost.idle();
        }
    }

    /** The first sprite of the local layer's sticker scene under key. */
    private static FaceOverlay sprite(PageHost host, String key) {
        synchronized (host.activity.localPlayer.sinks) {
            FrameSinkProcessor scene = (FrameSinkProcessor) host.activity.localPlayer.sinks.get(key);
            return scene == null || scene.sprites.isEmpty() ? null : (FaceOverlay) scene.sprites.get(0);
        }
    }

    @Test
    public void stickerSitsOnTheFaceAndFollowsIt() throws Exception {
        LocalWebServer server = serve("cat", "{\"faceLocationType\":\"FACE\",\"resourceName\":\"cat.png\"}");
        PageHost host = start();
        download(host, "cat");
        server.stop();
        host.call("startCamera", "");
        HyprfaceShadow.face = face(0, 0, false);
        host.call("setSticker", "0, \"cat\"");
        frames(400);
        // Placed on the nose, as wide as the face's eye corners are apart times the FACE scale.
        FaceOverlay cat = sprite(host, "sticker");
        assertEquals("640,350,139", cat.tracker.lastX + "," + cat.tracker.lastY + "," + cat.tracker.lastSize);
        // Drawn with the locations GL gave for the sprite shader's attributes and sampler.
        assertEquals(cat.program.attribLocations.get("a_Position"), cat.positionLocation);
        assertEquals(cat.program.uniformLocations.get("u_Texture"), cat.samplerLocation);
        HyprfaceShadow.face = face(60, 30, false);
        frames(400);
        assertEquals("700,380", cat.tracker.lastX + "," + cat.tracker.lastY);

        host.call("pauseSticker", "0");
        HyprfaceShadow.face = face(-60, -30, false);
        frames(400);
        assertEquals("700,380", cat.tracker.lastX + "," + cat.tracker.lastY);
        host.call("resumeSticker", "0");
        frames(400);
        assertEquals("580,320", cat.tracker.lastX + "," + cat.tracker.lastY);
    }

    @Test
    public void smileFiresTheActionSticker() throws Exception {
        LocalWebServer server = serve("grin", "{\"faceLocationType\":\"FACE\",\"resourceName\":\"grin.png\","
                + "\"triggerType\":\"SMILE\",\"frameCount\":1000}");
        PageHost host = start();
        download(host, "grin");
        server.stop();
        host.call("enableFacialExpressionDetector", "");
        host.call("setSmilePreference", "3, 50.0, 10.0");
        host.call("startCamera", "");
        HyprfaceShadow.face = face(0, 0, false);
        host.call("setSticker", "2, \"grin\"");
        // Once drawn with the face, the trigger watches for a smile; a straight face fires nothing.
        CameraSource camera = (CameraSource) host.activity.localPlayer.faceSource;
        until(() -> camera.expressionTimes.containsKey(Expression.SMILE));
        frames(200);
        FaceOverlay grin = sprite(host, "actionSticker");
        assertFalse(grin.winkDone);
        HyprfaceShadow.face = face(0, 0, true);
        until(() -> grin.winkDone);
        assertTrue(grin.winkDone);
    }

    @Test
    public void faceDetectHandlerHearsTheFaceAppearAndGo() throws Exception {
        PageHost host = start();
        // The start's model load fails at the licence and registers no model context.
        for (int i = 0; i < 100 && !CameraSource.faceLoadFailed; i++) {
            Thread.sleep(20);
        }
        assertTrue(CameraSource.faceLoadFailed);
        assertEquals(2, CameraSource.contexts.length);
        host.call("setFaceDetect", "1, 0.5");
        host.call("startCamera", "");
        HyprfaceShadow.face = face(0, 0, false);
        frames(400);
        HyprfaceShadow.face = null;
        frames(400);
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FaceResultHandler")) {
            heard.add(item.msg);
        }
        assertEquals("[face detect start, slot 0, face detect stop, slot 0]", heard.toString());
    }
}
