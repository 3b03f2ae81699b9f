/*
 * Thread that fetches a sticker archive named by name from MainActivity.baseUrl, saves it under
 * the app's external files "sticker" folder, and unpacks it into a folder of the same name.
 * Progress is published on SharedPools.pool at steps 0, 30, 60, 90 and 100, or -1 on failure or
 * cancellation. A listener added late gets the steps already reached replayed to it. Setting
 * cancelled stops the download between reads. Whatever the outcome, run() ends by removing name
 * from the LinkedHashMap held in entry.
 */
package app.gl;

import android.content.Context;

import app.bridge2.TaskRunnable;

import app.core.TypedHolder;

import app.listeners.MediaUtils;

import app.listeners.SharedPools;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.realm.internal.JoinAndClose;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class StickerDownloader extends Thread {
    public final String name;
    /**
     * Guarded by synchronizing on the list itself, which addListener does before replaying and
     * adding.
     */
    public final ArrayList listeners = new ArrayList();
    /**
     * Set only by run(): -1 means no data yet, then 0 to 99 while downloading, and 100 after a
     * successful unpack.
     */
    public int progress = -1;
    /**
     * Volatile so that a cancel set from another thread is seen by the download loop, which checks
     * it once per buffer read.
     */
    public volatile boolean cancelled = false;

    /**
     * Its value is a LinkedHashMap keyed by sticker name; run() removes this download's name from
     * it when it finishes.
     */
    public final TypedHolder entry;

    public StickerDownloader(TypedHolder typedHolder, String str) {
        this.entry = typedHolder;
        this.name = str;
    }

    public final void addListener(StatusListener statusListener) {
        synchronized (this.listeners) {
            int i = this.progress;
            // Progress steps already reached, replayed to the new listener
            int[] steps = i == 100 ? new int[]{0, 30, 60, 90, 100} : i >= 90 ? new int[]{0, 30, 60, 90} : i >= 60 ? new int[]{0, 30, 60} : i >= 30 ? new int[]{0, 30} : i >= 0 ? new int[]{0} : null;
            // Example: progress 75 gives {0, 30, 60}, and progress -1 gives null, so nothing is
            // replayed. The replay runs on the pool while the listener is added at once.
            if (steps != null) {
                SharedPools.pool.execute(new androidx.emoji2.text.ArgumentsTask(this, steps, statusListener, 5), "[BMD] StickerResourceManager");
            }
            this.listeners.add(statusListener);
        }
    }

    /**
     * Posts the value to SharedPools.pool as a TaskRunnable, so the download thread never waits on
     * listeners; run() sends 0, 30, 60, 90, 100 or -1.
     */
    public final void publishProgress(int i) {
        SharedPools.pool.execute(new TaskRunnable(this, i, 3), "[BMD] StickerResourceManager");
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        String stickerName = this.name;
        // With no app context the whole attempt is skipped, which counts as a failure.
        Context appContext = MyApplication.getAppContext();
        boolean succeeded = false;
        // Each "break attempt" leaves succeeded false, so -1 is published and the map entry is
        // still removed below.
        attempt:
        if (appContext != null) {
            String url;
            String extractDir;
            String zipPath;
            File file;
            try {
                String zipName = stickerName + ".zip";
                // Spaces are stripped only from the URL: name "cat pack" fetches
                // ".../sticker_native/catpack.zip" but is saved as "sticker/cat pack.zip".
                url = (MainActivity.baseUrl + "/imgweb/sticker_native/" + zipName).replaceAll(" ", "");
                // A null external files dir throws here, and the catch turns it into a failure.
                String stickerDir = appContext.getExternalFilesDir(null).getPath() + "/sticker/";
                extractDir = stickerDir + stickerName + "/";
                zipPath = stickerDir.concat(zipName);
                new File(stickerDir).mkdirs();
                file = new File(zipPath);
            } catch (Exception e) {
                e.printStackTrace();
                break attempt;
            }
            HttpURLConnection httpURLConnection;
            int contentLength;
            try {
                // getContentLength() can be -1 when the server sends no length; then no step
                // between 0 and 100 is published.
                httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                contentLength = httpURLConnection.getContentLength();
                httpURLConnection.getResponseCode();
            } catch (Throwable th) {
                // Failures while opening the connection end the attempt without a stack trace.
                break attempt;
            }
            // Download the archive, reporting progress at 0, 30, 60 and 90 percent
            boolean downloadCancelled = false;
            try {
                // The handle is passed to JoinAndClose.closeStickerDownload on both the normal
                // path and the error path.
                ConnectionHandle connectionHandle = new ConnectionHandle(httpURLConnection);
                try {
                    try (InputStream inputStream = httpURLConnection.getInputStream();
                         FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        // progress is set before publishing, so a listener added from now on has 0
                        // replayed.
                        this.progress = 0;
                        publishProgress(0);
                        byte[] buffer = new byte[4096];
                        long total = 0;
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            // Checked after a read but before the write, so the chunk just read is
                            // dropped; the partial zip is deleted before leaving the loop.
                            if (this.cancelled) {
                                httpURLConnection.disconnect();
                                file.delete();
                                downloadCancelled = true;
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                            total += read;
                            if (contentLength > 0) {
                                // Capped at 99 so that 100 is reached only after unpacking.
                                int percent = (int) Math.min(99, (100 * total) / contentLength);
                                if (this.progress != percent) {
                                    int previous = this.progress;
                                    this.progress = percent;
                                    // Each of 30, 60 and 90 is published once, when the percent
                                    // first reaches or passes it.
                                    for (int step : new int[]{30, 60, 90}) {
                                        // Example: previous 25 and percent 65 publish 30 and then
                                        // 60 from a single chunk.
                                        if (previous < step && percent >= step) {
                                            publishProgress(step);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    // A close failure is attached as a suppressed exception to the original, which
                    // is rethrown to the outer catch and ends the attempt.
                    try {
                        JoinAndClose.closeStickerDownload(connectionHandle);
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                JoinAndClose.closeStickerDownload(connectionHandle);
            } catch (Throwable th) {
                th.printStackTrace();
                break attempt;
            }
            // The cancel path reaches here only after the handle has been closed.
            if (downloadCancelled) {
                break attempt;
            }
            // Unpack the archive into the sticker's folder
            String targetDir = extractDir.concat("/");
            boolean unzipped;
            try (FileInputStream fileInputStream = new FileInputStream(zipPath);
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                 ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream)) {
                new File(targetDir).mkdirs();
                byte[] buffer = new byte[4096];
                int entryCount = 0;
                boolean failed = false;
                while (true) {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        break;
                    }
                    File entryFile = new File(targetDir + nextEntry.getName());
                    boolean insideTarget = false;
                    try {
                        // Example: an entry named "../x.png" resolves outside the folder and fails
                        // the prefix test. An error while resolving leaves insideTarget false, so
                        // that entry is rejected too.
                        insideTarget = entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator);
                    } catch (Throwable ignored) {
                    }
                    // Reject entries that would be written outside the target folder
                    if (!insideTarget) {
                        // The whole sticker folder is removed, including entries already written,
                        // so a rejected archive leaves nothing behind.
                        MediaUtils.deleteQuietly(targetDir);
                        failed = true;
                        break;
                    }
                    if (nextEntry.isDirectory()) {
                        entryFile.mkdirs();
                        entryCount++;
                    } else {
                        // Parent folders are created here because an entry's directory entry may
                        // be missing or may come after its files.
                        File parentDir = entryFile.getParentFile();
                        if (parentDir != null) {
                            parentDir.mkdirs();
                        }
                        try (FileOutputStream entryStream = new FileOutputStream(entryFile);
                             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(entryStream)) {
                            while (true) {
                                int read = zipInputStream.read(buffer);
                                if (read <= 0) {
                                    break;
                                }
                                bufferedOutputStream.write(buffer, 0, read);
                            }
                            entryCount++;
                        } catch (Throwable th) {
                            th.printStackTrace();
                            // A write failure also wipes the folder and stops the unpacking.
                            MediaUtils.deleteQuietly(targetDir);
                            failed = true;
                            break;
                        }
                    }
                    zipInputStream.closeEntry();
                }
                if (!failed && entryCount == 0) {
                    MediaUtils.deleteQuietly(targetDir);
                }
                unzipped = !failed;
            } catch (Throwable th) {
                // Errors opening or reading the archive wipe the folder and count as a failed
                // unpack.
                MediaUtils.deleteQuietly(targetDir);
                unzipped = false;
            }
            // The downloaded zip is deleted whether unpacking worked or not.
            file.delete();
            if (unzipped) {
                // progress is set to 100 before publishing, so later listeners get all five steps
                // replayed.
                this.progress = 100;
                publishProgress(100);
                succeeded = true;
            }
        }
        if (!succeeded) {
            publishProgress(-1);
        }
        TypedHolder typedHolder = this.entry;
        String entryName = this.name;
        if (entryName != null) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) typedHolder.value;
            // The removal runs under the map's own monitor, on success, failure and cancellation
            // alike.
            synchronized (linkedHashMap) {
                linkedHashMap.remove(entryName);
            }
        }
    }
}
