package vixr.bermuda.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.listeners.MediaUtils;
import detector.ModelOptions;
import vixr.bermuda.PageHost;
import vixr.bermuda.R;

/**
 * Nudity detection: the detector built at the start with the bundled model (its version
 * reported to the page), and one image checked through the TFLite stand-in, whose class scores are
 * the share of skin-toned pixels of each anchor cell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class NudityTest {

    /** Scripts sent until one contains text (the detector answers on its own thread). */
    static List<String> awaitScript(String text) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Advances the clock too: the start polls the loaded model once a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            PageHost.idle();
            seen.addAll(PageHost.take());
            for (String script : seen) {
                if (script.contains(text)) {
                    return seen;
                }
            }
        }
        throw new AssertionError("no " + text + " in " + seen);
    }

    static String dataUri(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void detectorStartsAndChecksImages() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        assertTrue(awaitScript("OnSetObjectDetector").contains("AndroidHandler.OnSetObjectDetector(\"yolo_1\")"));
        host.call("getNudityModelInfo", "\"m\"");
        assertEquals(List.of("AndroidHandler.callback(\"m\", \"version: 1, fileSize: 8\", false)"), PageHost.take());

        host.call("startNudityDetector", "0, 5, 0.5, null");
        host.call("getNudityAverageElapsedTime", "\"t\"");
        assertEquals(List.of("AndroidHandler.callback(\"t\", 0)"), PageHost.take());

        // An all-skin image: every anchor scores 1, the first (the top-left 8x8 cell) is the box.
        host.call("checkNudityImage", "3, \"" + dataUri(0xFFE0AC8C) + "\", 0.5, null, false");
        List<String> found = awaitScript("OnImageNudityDetected(3");
        assertTrue(found.toString(), found.get(0).matches(
                "AndroidHandler.OnImageNudityDetected\\(3, '\\{\"recognition\":\\[\\{\"id\":1,\"score\":1,\"location\":\\[0,0,8,8]}],\"time\":\\d+}'\\)"));
        // Blue has no skin: no detection; no image: the null answer at once.
        host.call("checkNudityImage", "4, \"" + dataUri(0xFF2040C0) + "\", 0.5, null, false");
        assertEquals("AndroidHandler.OnImageNudityDetected(4, null)", awaitScript("OnImageNudityDetected(4").get(0));
        host.call("checkNudityImage", "5, null, 0.5, null, false");
        assertEquals(List.of("AndroidHandler.OnImageNudityDetected(5, null)"), PageHost.take());
    }

    /** A stream that reads in pieces and tells nothing from available() is still read whole. */
    @Test
    public void modelStreamIsReadWholeWhenAvailableSaysLess() throws Exception {
        byte[] model = new byte[100];
        for (int i = 0; i < model.length; i++) {
            model[i] = (byte) (i + 1);
        }
        java.io.InputStream stream = new java.io.FilterInputStream(new java.io.ByteArrayInputStream(model)) {
            @Override
            public int available() {
                return 0;
            }

            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 50));
            }
        };
        java.nio.ByteBuffer buffer = MediaUtils.readToByteBuffer(stream, 0);
        assertEquals(100, buffer.position());
        assertEquals(100, buffer.capacity());
        byte[] read = new byte[100];
        buffer.rewind();
        buffer.get(read);
        assertTrue(java.util.Arrays.equals(model, read));
    }

    /** The detector's model: a downloaded copy newer than the bundled one is read instead of it. */
    @Test
    public void downloadedModelWinsWhenNewer() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "model");
        dir.mkdirs();
        File info = new File(dir, "info.json");
        File file = new File(dir, "yolov8n_nudity.tflite");
        Files.write(file.toPath(), new byte[] {0x1c, 0, 0, 0, 'T', 'F', 'L', '3', 7, 7});
        ModelOptions options = new ModelOptions();
        options.modelPath = file.getPath();
        options.loaded = true;
        for (String version : new String[] {"[2]", "[1]"}) {
            Files.write(info.toPath(), version.getBytes());
            options.modelInfo = MediaUtils.loadResourceImage(R.raw.nudity_yolo_n_info, R.raw.nudity_yolo_v26n_int8, info.getPath(), file.getPath());
            assertEquals(version, version.equals("[2]") ? 10 : 8, options.getBuffer().remaining());
        }
    }
}
