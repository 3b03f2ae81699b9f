/*
 * Collects static helpers for streams, bitmaps, files, raw resources and crash logging. Byte
 * copying goes through copyStream, which readToByteArrayStream, readToString and readAllBytes
 * build on. Most helpers swallow failures and return an empty value or null instead of throwing.
 * saveToTempFile and getFilePathFromUri share one fixed temp file in the external cache, so each
 * copy replaces the one before. The Crashlytics logging methods do nothing until initCrashlytics
 * has succeeded, which sets the initialized flag only after crashlytics holds an instance.
 */
package app.listeners;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.util.Objects;

import app.gl.ConnectionHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import vixr.bermuda.MyApplication;
import util.IntegrityTokenProvider;

public abstract class MediaUtils {

    /** The Play Integrity token provider of this process, locked while it is read or started (getIntegrityToken). */
    public static final IntegrityTokenProvider lock = new IntegrityTokenProvider();

    /**
     * Assigned inside initCrashlytics; the log methods read it only after seeing initialized true,
     * which initCrashlytics sets after this assignment.
     */
    public static FirebaseCrashlytics crashlytics;
    /**
     * Volatile so that the unlocked first check in initCrashlytics and the checks in the log
     * methods see the write made inside the synchronized block, together with the earlier
     * assignment of crashlytics.
     */
    public static volatile boolean initialized;
    public static final SharedState sharedState = new SharedState();

    /**
     * Copies the whole stream into a new byte array stream sized from available(). An empty
     * stream, a null stream (available() throws and copyStream returns -1) or a failed copy all
     * give a fresh empty stream, so bytes copied before a failure are dropped. The input stream is
     * not closed.
     */
    public static ByteArrayOutputStream readToByteArrayStream(@Nullable InputStream inputStream) {
        int available;
        try {
            available = inputStream.available();
            // available() may be 0 even when data follows, so 32 is used as the starting capacity
            // and the stream grows as bytes arrive.
            if (available == 0) available = 32;
        } catch (Throwable ignore) {
            available = 0;
        }
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(available);
            if (copyStream(inputStream, outputStream) > 0) return outputStream;
        } catch (Throwable ignore) {
        }
        return new ByteArrayOutputStream(0);
    }

    @NonNull
    public static String readToString(@Nullable InputStream inputStream) {
        if (inputStream == null) return "";
        try (ByteArrayOutputStream byteArrayOutputStream = readToByteArrayStream(inputStream)) {
            // Bytes are decoded with the platform default charset; closing a ByteArrayOutputStream
            // has no effect, so the try only scopes the variable.
            return byteArrayOutputStream.toString();
        } catch (Throwable ignore) {
            return "";
        }
    }

    /**
     * Returns an empty array for null, empty or unreadable input, so callers test the length
     * instead of null, as loadAssetBitmap does.
     */
    @NonNull
    public static byte[] readAllBytes(@Nullable InputStream inputStream) {
        if (inputStream == null) return new byte[0];
        try (ByteArrayOutputStream byteBuffer = readToByteArrayStream(inputStream)) {
            return byteBuffer.toByteArray();
        } catch (Throwable ignore) {
        }
        return new byte[0];
    }

    /**
     * Copies in 4 KB chunks until end of stream and returns the byte count: 0 for an empty stream,
     * -1 for a null input or when any read or write throws, even after some bytes were written.
     * Neither stream is closed or flushed; the caller owns both, and loadBitmapFromCacheOrUrl
     * deletes its file when -1 comes back.
     */
    public static long copyStream(InputStream inputStream, OutputStream outputStream) {
        long byteCount = 0;
        if (inputStream != null) {
            try {
                byte[] buffer = new byte[1024 * 4];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, n);
                    byteCount += n;
                }
                return byteCount;
            } catch (Throwable ignore) {
            }
        }
        return -1;
    }

    /**
     * Reads the whole stream into a direct buffer in native byte order and leaves position at the
     * end of the data without flipping. availableSize 0 means the size is taken from available().
     * When the first size already holds everything, the capacity is kept even if fewer bytes
     * arrive: passing 1000 for a 10-byte stream leaves position 10 and capacity 1000. Any failure
     * returns a zero-capacity buffer.
     */
    @NonNull
    public static ByteBuffer readToByteBuffer(InputStream inputStream, int availableSize) {
        ByteBuffer byteBuffer = allocateDirectBuffer(0);
        if (inputStream == null) return byteBuffer;
        if (availableSize == 0) {
            try {
                availableSize = inputStream.available();
                // With this fallback, the buffer starts at 32 bytes and grows as needed.
                if (availableSize == 0) availableSize = 32;
            } catch (Throwable ignore) {
                // With capacity 0, the buffer grows on the first read.
                availableSize = 0;
            }
        }
        try {
            byteBuffer = allocateDirectBuffer(availableSize);
            byte[] buffer = new byte[1024 * 4];
            int n;
            boolean grew = false;
            while ((n = inputStream.read(buffer)) != -1) {
                if (byteBuffer.remaining() < n) {
                    // The new capacity is double the old one or just enough for the pending chunk,
                    // whichever is larger. Example: capacity 32 and a 100-byte read give max(64,
                    // 100) = 100; a full 4096 buffer and a 10-byte read give max(8192, 4106) =
                    // 8192, later trimmed to 4106.
                    ByteBuffer grown = allocateDirectBuffer(Math.max(byteBuffer.capacity() * 2, byteBuffer.position() + n));
                    byteBuffer.flip();
                    grown.put(byteBuffer);
                    byteBuffer = grown;
                    grew = true;
                }
                byteBuffer.put(buffer, 0, n);
            }
            // A grown buffer is cut to the bytes read, as callers take its capacity as the data.
            if (grew && byteBuffer.hasRemaining()) {
                ByteBuffer exact = allocateDirectBuffer(byteBuffer.position());
                byteBuffer.flip();
                exact.put(byteBuffer);
                byteBuffer = exact;
            }
        } catch (Throwable ignore) {
            byteBuffer = allocateDirectBuffer(0);
        }
        return byteBuffer;
    }

    /**
     * A negative size or a failed allocation, such as running out of memory, yields a
     * zero-capacity buffer instead of an exception; both paths set native byte order.
     */
    public static ByteBuffer allocateDirectBuffer(int availableSize) {
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(availableSize);
            buffer.order(ByteOrder.nativeOrder());
            return buffer;
        } catch (Throwable ignore) {
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(0);
        buffer.order(ByteOrder.nativeOrder());
        return buffer;
    }

    /**
     * Copies the stream into the app's external cache and returns that file, or null when
     * inputStream is null. Read and write errors propagate after the output is closed; the input
     * stream is left open for the caller to close.
     */
    @Nullable
    public static File saveToTempFile(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            byte[] buf = new byte[8192];
            int len;
            // The name is fixed, so every call overwrites the same file, and a path returned
            // earlier, for example by getFilePathFromUri, then holds the newer content.
            File file = new File(MyApplication.getAppContext().getExternalCacheDir(), "tempRemoteFile.temp");
            OutputStream outputStream = new FileOutputStream(file);
            try {
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            return file;
        }
        return null;
    }

    /**
     * Decodes the Base64 payload of a data URI into a Bitmap, or null when the input is null, is
     * not valid Base64 or is not a decodable image.
     */
    @Nullable
    public static Bitmap decodeDataUri(String source) {
        try {
            // Everything after the first comma is the payload; with no comma indexOf gives -1, so
            // the whole string is decoded. Turning %20 back into newlines undoes the substitution
            // made by encodeBitmapToDataUri.
            String base = source.substring(source.indexOf(',') + 1).replace("%20", "\n");
            byte[] imageBytes = Base64.decode(base, Base64.DEFAULT);
            if (imageBytes != null) {
                return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Scales source to width by height, applies matrix if given (for example a rotation built from
     * getExifRotation) and returns a JPEG data URI at the given quality, or null if any step
     * throws. A 90-degree matrix on a 200 by 100 request yields a 100 by 200 image. Intermediate
     * bitmaps are recycled, but source itself never is.
     */
    @Nullable
    public static String encodeBitmapToDataUri(Bitmap source, int width, int height, int quality, Matrix matrix) {
        String converted = null;
        Bitmap scaledBitmap = null;
        Bitmap finalBitmap = null;
        try {
            // createScaledBitmap can return source itself when the size already matches, which is
            // why the recycle steps below compare against source.
            finalBitmap = scaledBitmap = Bitmap.createScaledBitmap(source, width, height, true);
            if (matrix != null) {
                finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(), matrix, true);
            }
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                byte[] resultBytes = outputStream.toByteArray();
                // Base64.DEFAULT breaks its output into 76-character lines; those newlines become
                // %20 so the URI stays on one line, and decodeDataUri reverses this.
                converted = "data:image/jpeg;base64," + Base64.encodeToString(resultBytes, Base64.DEFAULT).replace("\n", "%20");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (scaledBitmap != null && scaledBitmap != source) scaledBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (finalBitmap != null && finalBitmap != source) finalBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return converted;
    }

    /**
     * Deletes children depth first, then the file or directory itself. A missing path returns
     * true. The result of delete() is not checked, so true means no exception occurred, not that
     * the path is gone; false is returned only when an exception escapes.
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) return true;
        try {
            if (fileOrDirectory.isDirectory()) {
                String[] children = fileOrDirectory.list();
                if (children != null) {
                    for (String s : children) {
                        deleteRecursively(new File(fileOrDirectory, s));
                    }
                }
            }
            fileOrDirectory.delete();
            return true;
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Exceptions from building the File, such as a null path, are swallowed, and the result of
     * deleteRecursively is dropped.
     */
    public static void deleteQuietly(String filePath) {
        try {
            deleteRecursively(new File(filePath));
        } catch (Throwable ignore) {

        }
    }

    /**
     * Reads the EXIF orientation through the app's content resolver and returns clockwise degrees:
     * tag 6 gives 90, 3 gives 180 and 8 gives 270. A null Uri, no app context, a missing or
     * non-numeric tag, mirrored orientations and any read error all give 0.
     */
    public static int getExifRotation(Uri originalUri) {
        if (originalUri == null) return 0;
        Context appContext = MyApplication.getAppContext();
        if (appContext == null) return 0;
        ContentResolver contentResolver = appContext.getContentResolver();
        try (InputStream inputStream = contentResolver.openInputStream(originalUri)) {
            ExifInterface reader = new ExifInterface(inputStream);
            String tag = reader.getAttribute(ExifInterface.TAG_ORIENTATION);
            int rotation = 0;
            try {
                if (tag != null)
                    rotation = Integer.parseInt(tag);
            } catch (NumberFormatException ignore) {
                rotation = 0;
            }

            //EXIF TAG ORIENTATION 값 -> 회전 값 각도로 변경
            if (rotation == 3) {
                return 180;
            } else if (rotation == 6) {
                return 90;
            } else if (rotation == 8) {
                return 270;
            }

        } catch (Throwable ignore) {
        }
        return 0;
    }

    /**
     * The canonical form of path when it lies in one of the app's own folders (files, cache and
     * their external twins), which the app may open directly from API 29 on; null for any other
     * path, which has to be read through a content Uri. Used by requestReadFileData.
     */
    @Nullable
    public static String resolvePath(String path) {
        Context context = MyApplication.getAppContext();
        if (path == null || context == null) {
            return null;
        }
        try {
            // getCanonicalPath resolves .. segments and symbolic links first, so a path such as
            // files/../shared_prefs/x no longer starts with the files root and is rejected.
            String canonical = new File(path).getCanonicalPath();
            File[] roots = {context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null), context.getExternalCacheDir()};
            for (File root : roots) {
                if (root == null) {
                    continue;
                }
                String rootPath = root.getCanonicalPath();
                // Adding the separator keeps a sibling folder from matching by prefix: with root
                // /data/app/files, the path /data/app/files2/a is rejected while /data/app/files/a
                // passes.
                if (canonical.equals(rootPath) || canonical.startsWith(rootPath + File.separator)) {
                    return canonical;
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Returns uri.getPath() for file Uris. For content Uris it queries the media path column, or
     * the display name for gallery3d Uris, and returns that value when it is not empty; otherwise
     * it copies the content into the shared temp file and returns that file's path. Other schemes,
     * a null uri or a failed copy give null.
     */
    @Nullable
    public static String getFilePathFromUri(ContentResolver contentResolver, @Nullable Uri uri) {
        String result = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                if (scheme.equals("file")) {
                    result = uri.getPath();
                } else if (scheme.equals("content")) {
                    String[] proj = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
                    try (Cursor cursor = contentResolver.query(uri, proj, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            String column;
                            int columnIndex;
                            // For these Uris only the display name is read, so the result is a
                            // bare file name rather than a full path.
                            if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                                column = MediaStore.MediaColumns.DISPLAY_NAME;
                                columnIndex = cursor.getColumnIndex(column);
                            } else {
                                column = MediaStore.MediaColumns.DATA;
                                columnIndex = cursor.getColumnIndex(column);
                            }
                            if (columnIndex != -1) {
                                String filePath = cursor.getString(columnIndex);
                                if (!TextUtils.isEmpty(filePath)) {
                                    return filePath;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // no usable path column: copy the content into a temp file
                    if (uri.getAuthority() != null) {
                        InputStream in = null;
                        try {
                            in = contentResolver.openInputStream(uri);
                            // The returned path is the fixed temp file, so a later call overwrites
                            // its content.
                            File file = MediaUtils.saveToTempFile(in);
                            result = file.getPath();
                        } catch (FileNotFoundException fe) {
                            fe.printStackTrace();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        } finally {
                            try {
                                if (in != null) in.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static ResourceInfo loadResourceImage(int frameCount, int resourceId) {
        // Passes null for both downloaded files, so the downloaded version and size are both 0 and
        // only the bundled resource can produce a result.
        return loadResourceImage(frameCount, resourceId, null, null);
    }

    /**
     * Also looks for a downloaded copy: the version in the info file at downloadedInfo (the same
     * one-element JSON array) and the size of the model file at downloadedModel become frameCount
     * and totalLength, 0 when a file is missing.
     */
    public static ResourceInfo loadResourceImage(int frameCount, int resourceId, String downloadedInfo, String downloadedModel) {
        int downloadedVersion = 0;
        if (downloadedInfo != null && new File(downloadedInfo).isFile()) {
            try (InputStream inputStream = new FileInputStream(downloadedInfo)) {
                // Math.max turns parseVersion's -1 for a malformed info file into 0, the same
                // value as when no file exists.
                downloadedVersion = Math.max(0, parseVersion(MediaUtils.readToString(inputStream)));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // File.length() returns 0 for a missing model file, so no separate existence check is
        // needed.
        ResourceInfo resourceInfo = new ResourceInfo(downloadedVersion, downloadedModel == null ? 0L : new File(downloadedModel).length());
        resourceInfo.resourceId = resourceId;
        if (resourceId != 0) {
            Context appContext = MyApplication.getAppContext();
            if (appContext != null) {
                try (InputStream inputStream = appContext.getResources().openRawResource(resourceId)) {
                    // available() of the opened raw resource is taken as its length; a positive
                    // length is what later qualifies it for an android.resource Uri.
                    resourceInfo.length = inputStream.available();
                    if (frameCount != 0) {
                        // frameCount is used here as a raw resource id: its text, a one-element
                        // JSON array, becomes frameIndex when the number is 0 or more.
                        String frameIndexString = MediaUtils.readRawResourceString(frameCount);
                        if (frameIndexString != null) {
                            int frameIndex = parseVersion(frameIndexString);
                            if (frameIndex >= 0) {
                                resourceInfo.frameIndex = frameIndex;
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Example: frameCount 5 and totalLength 2000000 with frameIndex 3 give an animated result
        // with no Uri; frameIndex 5 fails 5 < 5, so the bundled resource Uri is used instead when
        // its length is positive.
        if (resourceInfo.totalLength > 0 && resourceInfo.frameCount > 0 && resourceInfo.frameIndex < resourceInfo.frameCount) {
            resourceInfo.isAnimated = true;
            resourceInfo.uri = null;
        } else if (resourceInfo.length > 0) {
            Context appContext = MyApplication.getAppContext();
            if (appContext != null) {
                resourceInfo.uri = "android.resource://" + appContext.getPackageName() + "/" + resourceId;
            }
        }
        // Callers get null when the result is neither animated nor given a Uri.
        if (resourceInfo.uri == null && !resourceInfo.isAnimated) return null;
        return resourceInfo;
    }

    /** The raw resource holds a JSON array with a single frame index; -1 for anything else. */
    private static int parseVersion(String json) {
        try {
            // Gson yields null for empty input and throws on malformed JSON; both cases end as -1.
            int[] ints = new GsonBuilder().create().fromJson(json, int[].class);
            // Only a one-element array is used: [3] gives 3, while [1, 2] or [] give -1. Negative
            // values are ignored too.
            if (ints != null && ints.length == 1) {
                return ints[0];
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads an asset as a Bitmap: names ending in bin hold raw pixels, and anything else is
     * decoded as an image file. An empty name, a missing asset, too few bytes or a decode error
     * give null; name must not be null.
     */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        if (!name.isEmpty()) {
            AssetManager assets = context.getResources().getAssets();
            if (assets != null) {
                try (InputStream inputStream = assets.open(name)) {
                    // The check matches any name ending in bin, with or without a dot before it.
                    if (name.endsWith("bin")) {
                        // raw ARGB_8888 pixels, 256 pixels (1024 bytes) per row
                        byte[] buffer = readAllBytes(inputStream);
                        if (buffer.length != 0) {
                            // Width is fixed at 256 and height counts whole 1024-byte rows, so
                            // 262144 bytes give 256 by 256. Fewer than 1024 bytes give height 0,
                            // which createBitmap rejects, ending in the catch and null. Bytes are
                            // copied in stored order with no conversion.
                            Bitmap bitmap = Bitmap.createBitmap(256, buffer.length / 1024, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
                            return bitmap;
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inScaled false keeps the asset's pixel size instead of scaling it for
                        // screen density.
                        options.inScaled = false;
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        return bitmap;
                    }
                } catch (Throwable ignore) {
                }
            }
        }
        return null;
    }

    /**
     * Returns the raw resource as text, or null for id 0, no app context, empty content or an open
     * or read failure such as an unknown id.
     */
    @Nullable
    public static String readRawResourceString(int resourceId) {
        String source = null;

        if (resourceId != 0) {
            Context appContext = MyApplication.getAppContext();
            if (appContext != null) {
                try (InputStream inputStream = appContext.getResources().openRawResource(resourceId)) {
                    source = MediaUtils.readToString(inputStream);
                    if (source.isEmpty()) return null;
                } catch (Throwable ignore) {
                    source = null;
                }
            }
        }
        return source;
    }

    /**
     * Returns the bitmap for url from the external cache, downloading it there first when the
     * cached file is absent or cannot be decoded. Every failure is printed and gives null. The
     * download runs on the calling thread, so on the main thread Android refuses the network
     * access and the call returns null.
     */
    @Nullable
    public static Bitmap loadBitmapFromCacheOrUrl(Context context, String url) {
        if (context != null && url != null) {
            try {
                File cacheDir = context.getExternalCacheDir();
                File file = null;
                try {
                    // The cache file is named from the URL by URLUtil.guessFileName, so two URLs
                    // that guess the same name share one file and can return each other's image.
                    file = new File(cacheDir, URLUtil.guessFileName(url, null, null));
                } catch (Throwable ignore) {
                }

                // 로컬 캐시 파일에서 로드
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        return bitmap;
                    }
                } catch (Throwable ignore) {
                }

                // URL에서 로드하여 캐싱
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
                Objects.requireNonNull(connection);
                ConnectionHandle handle = new ConnectionHandle(connection);
                try {
                    try (InputStream inputStream = connection.getInputStream();
                         FileOutputStream outputStream = new FileOutputStream(file)) {
                        // A -1 from copyStream means the copy failed; the partial file is removed
                        // so that a later call does not decode it from the cache.
                        if (copyStream(inputStream, outputStream) < 0) {
                            file.delete();
                            throw new IOException("Download incomplete");
                        }
                    }
                } catch (Throwable t) {
                    // The handle goes through JoinAndClose.closeBitmapLoad before the error is rethrown. A failure inside
                    // closeBitmapLoad is attached as suppressed, so the download error stays the one reported.
                    try {
                        io.realm.internal.JoinAndClose.closeBitmapLoad(handle);
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                // On success the handle goes to closeBitmapLoad here, after the streams are closed
                // and before the file is decoded; the error path above makes the same call once
                // before rethrowing, so each path calls it once.
                io.realm.internal.JoinAndClose.closeBitmapLoad(handle);
                try (FileInputStream inputStream = new FileInputStream(file)) {
                    return BitmapFactory.decodeStream(inputStream);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Double-checked locking: the volatile flag skips the lock once set, and the second check
     * inside stops two threads from both initializing. A failure leaves initialized false, so a
     * later call tries again.
     */
    public static void initCrashlytics() {
        if (!initialized) {
            synchronized (MediaUtils.class) {
                if (!initialized) {
                    try {
                        FirebaseCrashlytics t = FirebaseCrashlytics.getInstance();
                        if (t == null) {
                            throw new NullPointerException("FirebaseCrashlytics component is not present.");
                        }
                        crashlytics = t;
                        t.setCrashlyticsCollectionEnabled(true);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        return;
                    }
                    // set initialized before leaving synchronized section.
                    initialized = true;
                }
            }
        }
    }

    public static void logDebug(String message) {
        logMessage("[BMD]", message);
    }

    /**
     * Adds tag: message, such as [BMD]: text from logDebug, to the crash log; the message is
     * dropped silently before initCrashlytics has succeeded.
     */
    public static void logMessage(String tag, String message) {
        if (!initialized) return;
        String logMessage = tag + ": " + message;
        try {
            crashlytics.log(logMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores value as a decimal string under key; nothing happens before initialization.
     */
    public static void logIntMessage(int value, String key) {
        if (!initialized) return;
        try {
            String valueString = Integer.toString(value);
            crashlytics.setCustomKey(key, valueString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a custom key/value pair on the crash reports.
     *
     * @param key   Key.
     * @param value Value.
     */
    public static void logStringMessage(String key, String value) {
        if (!initialized) return;
        try {
            crashlytics.setCustomKey(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records t as a non-fatal report; before initialization the throwable is dropped.
     */
    public static void logException(Throwable t) {
        if (!initialized) return;
        try {
            Map emptyMap = Collections.EMPTY_MAP;
            crashlytics.recordException(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to the app's private files directory and returns the bare file name, not a
     * full path, so it has to be reopened through openFileInput or under getFilesDir; null on
     * failure.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        // The name has one-second resolution, so two saves in the same second share a name and
        // MODE_PRIVATE lets the second overwrite the first.
        String bitmapID = "VG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        // 앱 내부 저장소에 파일 저장하기
        try (FileOutputStream os = context.openFileOutput(bitmapID, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Throwable t) {
            bitmapID = null;
        }
        return bitmapID;
    }

    /**
     * Only the text after the last dot is kept, so mp4, .mp4 and clip.mp4 all give
     * tempRemoteFile.mp4 in the external cache; with the extension temp it is the same file that
     * saveToTempFile writes.
     */
    public static String getTempFilePath(String extension) {
        int index = extension.lastIndexOf(".");
        String ext = extension.substring(index + 1);
        Context context = MyApplication.getAppContext();
        return context.getExternalCacheDir().getPath() + "/tempRemoteFile." + ext;
    }

    /**
     * Submits the HTTP request to the shared pool with JSON headers and auth, then blocks up to 60
     * seconds for its result. A timeout, interruption, failure or non-String result gives an empty
     * string; the URL can be replaced through a system property.
     */
    public static String fetchAccessToken(String auth) {
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Accept", "application/json");
        Future<?> response = SharedPools.pool.submit(new HttpRequest(System.getProperty("bermuda.token.url", "https://token-service.example/access_token"), auth, headerMap));
        long timeout = 60000;
        try {
            // get with a timeout does not cancel the task, so a request that times out keeps
            // running in the pool.
            return (String) response.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Throwable ignore) {
        }
        return "";
    }

}
