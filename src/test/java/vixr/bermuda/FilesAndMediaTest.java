/*
 * Exercises the page's file and media calls end to end through PageHost: each test starts the
 * page, invokes a bridge method by name with its argument text, then idles the main looper and
 * checks the scripts the app sends back to the page. The scripts queue up in PageHost, and take
 * drains them, so each wait sees only what came after the last take. Robolectric shadows stand in
 * for the outside world (the activity result flow, system clock, toasts, media scanner, media
 * extractor and SDK level), and tests change some of them to steer the app down a path.
 */
package vixr.bermuda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Files and media from the page: the file chooser with the chunked read of the picked file, saving
 * an image to the gallery, video trimming, the full-screen movie and the whole-screen screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class FilesAndMediaTest {

    /** Waits until the app has sent a script starting with prefix; all scripts taken so far. */
    private static List<String> awaitScript(String prefix) throws InterruptedException {
        // Collects scripts across up to 200 idle rounds and rescans the whole list each round, so
        // the returned list also holds every script that arrived before the match; without a match
        // it fails with everything seen.
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            PageHost.idle();
            seen.addAll(PageHost.take());
            for (String script : seen) {
                if (script.startsWith(prefix)) {
                    return seen;
                }
            }
        }
        throw new AssertionError("no " + prefix + " in " + seen);
    }

    /**
     * The take after runFirstScript throws away the start-up scripts, so later waits only match
     * scripts caused by the test's own calls.
     */
    private static PageHost startPage() throws Exception {
        PageHost host = PageHost.start();
        host.call("runFirstScript", "\"cb0\"");
        PageHost.take();
        return host;
    }

    /**
     * A fixed seed of 1 makes the image the same on every run; OR-ing Color.BLACK sets the alpha
     * byte to 0xFF so every pixel is opaque, and random noise keeps the PNG near its raw size, so
     * a 64-pixel side gives a file larger than one 4096-byte block.
     */
    private static byte[] png(int side) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                bitmap.setPixel(x, y, random.nextInt() | Color.BLACK);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Cuts off the call prefix and the closing parenthesis, leaving the argument text; for
     * OnChosenFile("{...}") it returns the quoted literal "{...}".
     */
    private static String quoted(String script, String prefix) {
        return script.substring(prefix.length(), script.length() - 1);
    }

    @Test
    public void chosenFileIsReadBackInChunks() throws Exception {
        PageHost host = startPage();
        byte[] bytes = png(64);
        File picked = new File(host.activity.getExternalCacheDir(), "picked.png");
        Files.write(picked.toPath(), bytes);

        host.call("openFileChooser", "\"cb2\"");
        // The chooser is only recorded by the shadow, so the test answers it itself with
        // receiveResult and a result intent carrying the picked file's URI.
        Intent chooser = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        shadowOf(host.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<String> scripts = awaitScript("AndroidHandler.OnChosenFile(");
        // The handle comes in the last script, after the OnImageUpdated script that the next
        // assertion expects first.
        String chosen = scripts.get(scripts.size() - 1);
        assertTrue(scripts.get(0), scripts.get(0).startsWith("AndroidHandler.OnImageUpdated(\"{"));
        // Wrapping the quoted argument in brackets lets JSONArray unescape the string literal, and
        // the resulting text is then parsed as the handle object.
        JSONObject handle = new JSONObject((String) new org.json.JSONArray("[" + quoted(chosen, "AndroidHandler.OnChosenFile(") + "]").get(0));
        assertEquals(picked.getPath(), handle.getString("path"));
        assertEquals("image", handle.getString("type"));
        assertEquals(bytes.length, handle.getLong("size"));

        // Blocks of 4096 bytes (a smaller block size is raised to it), numbered from 0.
        host.call("requestReadFileData", "1, 100, " + JSONObject.quote(handle.toString()));
        // Ceiling division: a file of 10000 bytes gives (10000 + 4095) / 4096 = 3 blocks, numbered
        // 0 to 2.
        int blocks = (bytes.length + 4095) / 4096;
        // Waiting for the last block's index means every earlier block has arrived, since
        // awaitScript keeps them all in the list.
        scripts = awaitScript("AndroidHandler.OnReadFileData(1, " + (blocks - 1) + ", ");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        for (int i = 0; i < blocks; i++) {
            String prefix = "AndroidHandler.OnReadFileData(1, " + i + ", \"";
            assertTrue(scripts.get(i), scripts.get(i).startsWith(prefix));
            // Each payload ends in a quote and a parenthesis, hence the two characters cut from
            // the end; flag 0 is Base64.DEFAULT.
            read.write(Base64.decode(scripts.get(i).substring(prefix.length(), scripts.get(i).length() - 2), 0));
        }
        assertArrayEquals(bytes, read.toByteArray());

        // A handle whose size was changed, and a handle older than five minutes, read nothing.
        JSONObject changed = new JSONObject(handle.toString()).put("size", bytes.length + 1);
        // The same path with a size one byte off is answered with block -1 and null rather than
        // data.
        host.call("requestReadFileData", "2, 4096, " + JSONObject.quote(changed.toString()));
        assertEquals("AndroidHandler.OnReadFileData(2, -1, null)", awaitScript("AndroidHandler.OnReadFileData(2").get(0));
        // Six minutes on the shadow clock puts the untouched handle past the five-minute age
        // limit.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        host.call("requestReadFileData", "3, 4096, " + JSONObject.quote(handle.toString()));
        assertEquals("AndroidHandler.OnReadFileData(3, -1, null)", awaitScript("AndroidHandler.OnReadFileData(3").get(0));

        // The camera takes its picture into the picker's temp file, shared through the file provider.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.call("openFileChooser2", "\"cb4\", 80, 300, true");
        Intent camera = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the picker's temp file before the result is delivered,
        // standing in for what the camera app would save there.
        Files.write(new File(host.activity.getExternalCacheDir(), "___temp.jpg").toPath(), png(8));
        shadowOf(host.activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        scripts = awaitScript("AndroidHandler.OnImageUpdated(");
        // The image JSON sits inside a quoted script argument, so its quotes arrive escaped; an
        // 8-pixel picture is below maxSide 300 and keeps its width.
        assertTrue(scripts.get(0), scripts.get(0).contains("\\\"width\\\":8"));
        // A wide picture whose longer side alone exceeds maxSide is scaled down to it as well.
        host.call("openFileChooser2", "\"cb5\", 80, 300, true");
        camera = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream wide = new ByteArrayOutputStream();
        // A 400 by 100 picture: only the width exceeds 300, and the check expects it scaled down
        // to width 300.
        Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, wide);
        Files.write(new File(host.activity.getExternalCacheDir(), "___temp.jpg").toPath(), wide.toByteArray());
        shadowOf(host.activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        scripts = awaitScript("AndroidHandler.OnImageUpdated(");
        assertTrue(scripts.get(0), scripts.get(0).contains("\\\"width\\\":300"));

        host.call("clearCacheDir", "");
        // The picked file lived in the external cache dir, so clearing the cache must remove it.
        assertFalse(picked.exists());
    }

    /** A documents provider: its rows have a name and a size but no _data path. */
    public static class Documents extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query and open serves this one
         * file whatever the URI.
         */
        static File file;

        @Override public boolean onCreate() { return true; }
        /**
         * The single row carries only a display name and a size, so the app cannot read a file
         * path from the cursor and has to open the content itself.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void documentsProviderPickIsCopiedAndReadBack() throws Exception {
        PageHost host = startPage();
        byte[] bytes = png(16);
        Documents.file = new File(host.activity.getCacheDir(), "doc.png");
        Files.write(Documents.file.toPath(), bytes);
        Robolectric.setupContentProvider(Documents.class, "docs");

        host.call("openFileChooser", "\"cb2\"");
        Intent chooser = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/document/image%3A1")));
        List<String> scripts = awaitScript("AndroidHandler.OnChosenFile(");
        String handle = quoted(scripts.get(scripts.size() - 1), "AndroidHandler.OnChosenFile(");
        // The handle is passed as the quoted literal the app sent, unchanged.
        host.call("requestReadFileData", "1, 4096, " + handle);
        String prefix = "AndroidHandler.OnReadFileData(1, 0, \"";
        String read = awaitScript("AndroidHandler.OnReadFileData(1, ").get(0);
        assertTrue(read, read.startsWith(prefix));
        // A 16-pixel PNG fits in one 4096-byte block, so block 0 holds the whole file.
        assertArrayEquals(bytes, Base64.decode(read.substring(prefix.length(), read.length() - 2), 0));
    }

    @Test
    public void imageIsSavedToTheGallery() throws Exception {
        PageHost host = startPage();
        // A device before scoped storage: the app writes the file itself and has it scanned.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String dataUri = "data:image/png;base64," + Base64.encodeToString(png(8), Base64.NO_WRAP);
            host.call("saveImageToGallery", "\"saved.jpg\", " + JSONObject.quote(dataUri));
            // The expected place is the public Pictures directory, in a folder named after the
            // app.
            File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    host.activity.getString(R.string.app_name)), "saved.jpg");
            // The scan is recorded asynchronously, so the looper is idled until the shadow scanner
            // lists a path.
            for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
                PageHost.idle();
            }
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
            assertEquals(8, BitmapFactory.decodeFile(saved.getPath()).getWidth());

            // A name climbing out with ../ would land directly in Pictures; the call must fail
            // with a toast and leave no file there.
            host.call("saveImageToGallery", "\"../escaped.jpg\", " + JSONObject.quote(dataUri));
            awaitToast("Failed");
            assertFalse(new File(saved.getParentFile().getParentFile(), "escaped.jpg").exists());
            // A source that is not a data URI fails the same way.
            host.call("saveImageToGallery", "\"other.jpg\", \"ftp://127.0.0.1/a.png\"");
            awaitToast("Failed");
        } finally {
            // Restored in finally, so a failed assertion still leaves later tests on the default
            // SDK level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /**
     * Waits for any toast, checks the latest one's text, then resets the shadow so the next wait
     * needs a new toast.
     */
    private static void awaitToast(String text) {
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            PageHost.idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void videoIsTrimmed() throws Exception {
        PageHost host = startPage();
        // A missing input file is reported through the error callback with the request id 7 and no
        // progress.
        host.call("trimVideoWithInputFile", "\"/nowhere/clip.mp4\", 7, 0, 1");
        assertEquals("AndroidHandler.OnTrimVideoError(7)", awaitScript("AndroidHandler.OnTrimVideoError").get(0));

        // A clip of one video track, a sample every 100 ms for 2 s; the trim keeps 0.5 s to 1.5 s.
        File clip = new File(host.activity.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        // The track is registered for trim/input.mp4 in the cache dir, not for the clip's own
        // path, so the extractor only finds it at that path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(host.activity.getCacheDir(), "trim/input.mp4").getPath()),
                format, new byte[20 * 100]);
        host.call("trimVideoWithInputFile", JSONObject.quote(clip.getPath()) + ", 8, 0.5, 1.5");
        // Progress is printed with six decimals; the wait ends at 1.000000, and the first progress
        // script must start at 0.0.
        List<String> scripts = awaitScript("AndroidHandler.OnTrimVideoProgress(8, 1.000000)");
        assertTrue(scripts.toString(), scripts.get(0).startsWith("AndroidHandler.OnTrimVideoProgress(8, 0.0"));
        // The output is named after the input with _trim added.
        assertTrue(new File(host.activity.getCacheDir(), "trim/clip_trim.mp4").exists());
    }

    @Test
    public void movieShowsAndStops() throws Exception {
        PageHost host = startPage();
        host.call("playMovieURL", "\"http://127.0.0.1/movie.mp4\"");
        VideoView movie = host.activity.findViewById(R.id.movieView);
        assertEquals(View.VISIBLE, movie.getVisibility());
        assertEquals("http://127.0.0.1/movie.mp4", shadowOf(movie).getVideoURIString());
        // Fires the prepared callback by hand with a null player; the page must then hear exactly
        // one OnMoviePlay script.
        shadowOf(movie).getOnPreparedListener().onPrepared(null);
        PageHost.idle();
        assertEquals("[AndroidHandler.OnMoviePlay('prepared')]", PageHost.take().toString());

        host.call("stopMovie", "");
        // Stopping hides the movie view and leaves the web view container visible.
        assertEquals(View.INVISIBLE, movie.getVisibility());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.webViewContainer).getVisibility());
    }

    @Test
    public void screenIsCapturedAtTheAskedWidth() throws Exception {
        PageHost host = startPage();
        host.call("requestCaptureScreen", "100, 0, false, 80");
        List<String> scripts = awaitScript("AndroidHandler.OnCapturedScreen(");
        // The capture sends a single script, with no progress scripts before it.
        assertEquals(1, scripts.size());
        String prefix = "AndroidHandler.OnCapturedScreen('data:image/jpeg;base64,";
        assertTrue(scripts.get(0).startsWith(prefix));
        // Each %20 in the payload becomes a newline, which the default Base64 decoder skips,
        // before the JPEG is decoded and its width compared with the asked 100.
        byte[] jpeg = Base64.decode(scripts.get(0).substring(prefix.length(), scripts.get(0).length() - 2).replace("%20", "\n"), 0);
        assertEquals(100, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }
}
