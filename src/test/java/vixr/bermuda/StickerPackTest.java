/*
 * Exercises a sticker pack's whole life through the page bridge: download, listing, lookup and
 * removal by name. A zip is laid out under a temporary directory and served by LocalWebServer, and
 * the app reads that server's address from its default shared preferences. PageHost carries each
 * page call to the app and records the scripts the app sends back. take() drains those scripts and
 * idle() runs pending work, so every assertion reads answers in the order the calls were made.
 */
package vixr.bermuda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.LocalWebServer;

/** Sticker packs downloaded from the web server (the local stand-in), listed, reported and removed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHost.RecordingWebView.class)
public class StickerPackTest {

    @Test
    public void downloadsListsAndRemovesAPack() throws Exception {
        File root = Files.createTempDirectory("web").toFile();
        // The served path follows the layout the app requests for a pack,
        // imgweb/sticker_native/<name>.zip, here for the name "cat".
        File zip = new File(root, "imgweb/sticker_native/cat.zip");
        zip.getParentFile().mkdirs();
        // One cat.json entry with an empty sprite list is enough for the pack to count as
        // downloaded below.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("cat.json"));
            out.write("{\"sprites\":[]}".getBytes("UTF-8"));
            out.closeEntry();
        }
        LocalWebServer server = new LocalWebServer(root);
        Context app = RuntimeEnvironment.getApplication();
        // The app's own setting for the web server's address.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("webview_fallback_prod_url", server.url()).commit();
        // The finally block stops the server even when an assertion fails.
        try {
            PageHost host = PageHost.start();
            host.call("runFirstScript", "\"cb0\"");
            // Draining the first script's answer keeps it out of the lists read below.
            PageHost.take();

            host.call("downloadStickerResource", "\"cat\"");
            List<String> progress = new ArrayList<>();
            // Progress reports arrive asynchronously, so up to 100 idle rounds run until the 100
            // percent report shows up; a stalled download then fails at the asserts instead of
            // hanging.
            for (int i = 0; i < 100 && !progress.contains("AndroidHandler.OnStickerDownloadResourceProgress(\"cat\", 100)"); i++) {
                PageHost.idle();
                progress.addAll(PageHost.take());
            }
            assertEquals("AndroidHandler.OnStickerDownloadResourceProgress(\"cat\", 0)", progress.get(0));
            assertEquals("AndroidHandler.OnStickerDownloadResourceProgress(\"cat\", 100)", progress.get(progress.size() - 1));

            host.call("getAllStickerResourcesName", "\"cb1\"");
            host.call("isStickerDownloaded", "\"cb2\", \"cat\"");
            List<String> answers = PageHost.take();
            // Only the callback id and the pack's name are checked here, not the exact listing
            // format.
            assertTrue(answers.get(0), answers.get(0).startsWith("AndroidHandler.callback(\"cb1\", ")
                    && answers.get(0).contains("cat"));
            assertEquals("AndroidHandler.callback(\"cb2\", \"cat\", true)", answers.get(1));

            // A name that leaves the sticker folder is refused; a pack's own name removes it.
            File outside = new File(app.getExternalFilesDir(null), "keep");
            outside.mkdirs();
            // "../keep" points at a sibling of the sticker folder under external files; the
            // directory still existing shows that the call deleted nothing there.
            host.call("removeStickerResource", "\"../keep\"");
            assertTrue(outside.isDirectory());
            host.call("removeStickerResource", "\"cat\"");
            host.call("isStickerDownloaded", "\"cb3\", \"cat\"");
            assertEquals("AndroidHandler.callback(\"cb3\", \"cat\", false)", PageHost.take().get(0));
            // Removal deletes the pack's folder under sticker/, not just its entry in the listing.
            assertFalse(new File(app.getExternalFilesDir(null), "sticker/cat").exists());
        } finally {
            server.stop();
        }
    }
}
