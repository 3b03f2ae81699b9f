/*
 * Lets the user pick an image or video and reports the result as JSON to scripts run through
 * DebugLog.log.runScript, calling AndroidHandler.OnImageUpdated and AndroidHandler.OnChosenFile.
 * The constructor registers three activity-result launchers. startPick stores quality, maxSize and
 * convertToJpeg, then asks for a permission or calls launchPicker directly. onPickResult turns a
 * picked URI into a file path and passes it to decodeImage, which scales, rotates and encodes the
 * image using those stored settings. Those settings and the temp file are shared instance state,
 * so startPick has to run before the result it configures arrives.
 */
package app.bridge2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import common.AuthResponder;
import app.core.TypedHolder;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.tasks.AppTask;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class MediaPicker {

    public final MainActivity activity;
    public final AuthResponder permissions;
    public final ActivityResultLauncher pickLauncher;
    public final ActivityResultLauncher fileLauncher;
    public final ActivityResultLauncher cameraLauncher;
    /**
     * Created lazily by ensureTempFile under the external cache directory. decodeImage downloads
     * remote images into it, and notifyImageUpdated deletes it on every call.
     */
    public File tempFile = null;
    public String tempPath = null;
    public String mimeType = "image/*";
    /**
     * Passed to encodeBitmapToDataUri only on the data-URI path. startPick overwrites it for each
     * pick.
     */
    public int quality = 100;
    /**
     * Size threshold in pixels: once either side of the decoded image reaches it, decodeImage
     * shrinks the longer side to exactly this value.
     */
    public int maxSize = 1000;
    /**
     * When true, decodeImage writes a bitmap file through saveBitmapToFile instead of building a
     * data URI, and onPickResult skips the OnChosenFile report after a successful image.
     */
    public boolean convertToJpeg = false;
    public final ConcurrentHashMap resultCache = new ConcurrentHashMap<>();

    public MediaPicker(MainActivity activity_, AuthResponder permissions_) {
        activity = activity_;
        permissions = permissions_;

        // AndroidX requires each registerForActivityResult call to happen before the activity
        // reaches STARTED, so all three launchers are created here in the constructor rather than
        // at pick time.
        pickLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new TypedHolder(this, 7));

        // GetContent takes a MIME type and returns at most one URI; launchPicker uses it when
        // multi is false.
        fileLauncher = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), new MediaPickCallback(this, 0));

        // GetMultipleContents returns a list of URIs; launchPicker uses this launcher whenever
        // multi is true.
        cameraLauncher = activity.registerForActivityResult(new ActivityResultContracts.GetMultipleContents(), new MediaPickCallback(this, 1));

        SharedPools.pool.submit(new AppTask(this, 12), null);
    }

    /**
     * JSONObject.quote turns the message into a quoted, escaped script string literal, so quotes
     * or backslashes in it cannot break the script call; a null message passes the script literal
     * null instead.
     */
    public static void logChosenFile(String message) {
        if (message == null) {
            DebugLog.log.runScript("AndroidHandler.OnChosenFile(null)", false);
        } else {
            DebugLog.log.runScript("AndroidHandler.OnChosenFile(" + JSONObject.quote(message) + ")", false);
        }
    }

    /**
     * A width, height or duration of zero is left out of the JSON. A file reported as "other" with
     * zeros therefore carries only path, type and size, plus time and hash when hashing succeeds.
     */
    public static void reportFileInfo(String path, String type, long fileSize, int width, int height, long duration) {
        try {
            JSONObject json = new JSONObject();
            // The same elapsed-since-boot value goes into the hash input and into the "time"
            // field, so the receiver gets every input the hash was computed from.
            long currentTime = SystemClock.elapsedRealtime();
            json.put("path", path);
            json.put("type", type);
            json.put("size", fileSize);

            if (width != 0) json.put("width", width);
            if (height != 0) json.put("height", height);
            if (duration != 0) json.put("duration", duration);

            // When hashing fails, time and hash are both left out rather than only one of them;
            // any exception while building the JSON reports null instead.
            String hash = computeFileHash(currentTime, fileSize, path, type);
            if (hash != null) {
                json.put("time", currentTime);
                json.put("hash", hash);
            }

            logChosenFile(json.toString());
        } catch (Throwable ignored) {
            logChosenFile(null);
        }
    }

    /**
     * requestId and i2 are written into the script call as raw numbers, while data is quoted like
     * the other messages, or passed as null.
     */
    public static void reportReadFileData(int requestId, int i2, String data) {
        if (data == null) {
            DebugLog.log.runScript("AndroidHandler.OnReadFileData(" + requestId + ", " + i2 + ", null)", false);
            return;
        }
        DebugLog.log.runScript("AndroidHandler.OnReadFileData(" + requestId + ", " + i2 + ", " + JSONObject.quote(data) + ")", false);
    }

    // SHA-256 hex digest over the file description and a fixed suffix
    public static String computeFileHash(long time, long size, String path, String type) {
        // The fields are joined with fixed separators and a constant suffix. For time 5000, path
        // "/a.jpg", type "image" and size 42, the input starts "5000+/a.jpg-image/42|" and the
        // suffix follows.
        String input = time + "+" + path + "-" + type + "/" + size + "|(NORTHWIND Ltd.)";

        try {
            // getBytes without an argument uses the platform default charset, which on Android is
            // UTF-8.
            byte[] bytes = input.getBytes();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(bytes, 0, bytes.length);
            byte[] hashBytes = digest.digest();

            StringBuilder sb = new StringBuilder();
            for (byte b : hashBytes) {
                // With a byte argument, %02x formats the value as unsigned, so -1 becomes "ff".
                // The 32-byte digest therefore becomes 64 lowercase hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Looks up the MediaStore video row whose _data column equals the given path and builds a
     * content URI from its _id. With no matching row, reading the column throws, and the catch
     * returns null, as it does for any other failure.
     */
    public static Uri findVideoUri(String str) {
        Context ctx = MyApplication.getAppContext();
        if (ctx == null) return null;
        ContentResolver res = ctx.getContentResolver();
        try {
            Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            try (Cursor cursor = res.query(videosUri, null, "_data = ?", new String[]{str}, null)) {
                cursor.moveToNext();
                int idColumn = cursor.getColumnIndexOrThrow("_id");
                long id = cursor.getInt(idColumn);
                Uri uri = ContentUris.withAppendedId(videosUri, id);
                Objects.toString(uri);
                cursor.getCount();
                return uri;
            }
        } catch (Throwable t) {
            t.toString();
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Synchronized so that concurrent callers create the File only once. The fixed name
     * "___temp.jpg" is also what onPickResult checks for to recognise this file.
     */
    public final synchronized void ensureTempFile() {
        if (tempFile != null) return;
        try {
            tempFile = new File(activity.getExternalCacheDir(), "___temp.jpg");
            tempPath = tempFile.getPath();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty map on every failure. On success the map holds "json", "fileSize", "width"
     * and "height". The URI is tried first through the content resolver; the string is used only
     * as a fallback.
     */
    public final HashMap decodeImage(String str, Uri uri) {
        HashMap<Object, Object> result = new HashMap();
        int rotation;
        long fileSize = 0;
        int width = 0;
        int height = 0;
        Matrix matrix = null;
        Bitmap bmp = null;
        try {
            Context ctx = MyApplication.getAppContext();
            if (ctx != null) {
                ContentResolver res = ctx.getContentResolver();
                try (ParcelFileDescriptor pfd = res.openFileDescriptor(uri, "r")) {
                    // fileSize comes from the descriptor's stat size and stays 0 when the image is
                    // downloaded instead.
                    fileSize = pfd.getStatSize();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    bmp = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, opts);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }

            // This fallback runs only when decoding through the URI produced nothing. Only strings
            // starting with "http" are fetched; any other string returns the empty map.
            if (bmp == null) {
                if (str == null) {
                    return result;
                }
                if (str.startsWith("http")) {
                    // remote images are downloaded into the temp file first
                    ensureTempFile();
                    try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(str))) {
                        try (FileOutputStream tempStream = new FileOutputStream(tempFile)) {
                            byte[] buffer = new byte[4096];
                            while (true) {
                                int read = stream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                tempStream.write(buffer, 0, read);
                            }
                            // From here str points at the downloaded copy, so the JSON "path"
                            // names the temp file rather than the URL.
                            str = tempPath;
                            bmp = BitmapFactory.decodeFile(str);
                            if (bmp == null) {
                                return result;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return result;
                    }
                } else {
                    return result;
                }
            }

            width = bmp.getWidth();
            height = bmp.getHeight();
            int dstWidth = width;
            int dstHeight = height;
            // Scaling happens when either side reaches maxSize. The longer side then becomes
            // maxSize. For example, 4000x3000 with maxSize 1000 gives scale 0.25 and an output of
            // 1000x750.
            if (dstWidth >= maxSize || dstHeight >= maxSize) {
                float scale = maxSize / (float) (dstWidth > dstHeight ? dstWidth : dstHeight);

                // The int casts truncate rather than round, so a side can end up one pixel below
                // the exact scaled size.
                dstWidth = (int) (dstWidth * scale);

                dstHeight = (int) (dstHeight * scale);

            }

            // The rotation is read from the URI's EXIF data. A rotation matrix is built only when
            // that value is nonzero, and both output paths accept a null matrix.
            rotation = MediaUtils.getExifRotation(uri);
            if (rotation != 0) {
                matrix = new Matrix();
                matrix.setRotate((float) rotation);
            }

            String modifiedUri;
            if (convertToJpeg) {
                // A new bitmap is made only when the size actually changed. The original is
                // recycled only if createScaledBitmap returned a different object, so a bitmap
                // that is still in use is never recycled.
                if (dstWidth != width || dstHeight != height) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);
                    if (scaled != bmp) bmp.recycle();
                    bmp = scaled;
                }
                if (matrix != null) {
                    // Rotating after scaling means the matrix is applied to the smaller bitmap.
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                }
                modifiedUri = MediaUtils.saveBitmapToFile(MyApplication.getAppContext(), bmp);
            } else {
                modifiedUri = MediaUtils.encodeBitmapToDataUri(bmp, dstWidth, dstHeight, quality, matrix);
            }
            if (modifiedUri == null) {
                return result;
            }

            JSONObject json = new JSONObject();
            json.put("image", modifiedUri);
            json.put("path", str);
            // For quarter turns the JSON swaps the sides to give the displayed orientation. For
            // example, a 1000x750 image rotated 90 is reported as width 750 and height 1000.
            if (rotation == 90 || rotation == 270) {
                json.put("width", dstHeight);
                json.put("height", dstWidth);
            } else {
                json.put("width", dstWidth);
                json.put("height", dstHeight);
            }
            result.put("json", json);
            // The map keeps the unswapped, scaled size; onPickResult passes these values on to
            // reportFileInfo.
            result.put("fileSize", fileSize);
            result.put("width", dstWidth);
            result.put("height", dstHeight);
            return result;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return result;
        } finally {
            // The finally block recycles the bitmap on every exit, including the early returns,
            // after encoding has finished with it.
            if (bmp != null) bmp.recycle();
        }

    }

    /**
     * Resolves a file path, tries to decode it as an image, and reports the outcome. When i is
     * 1002 and the image decode fails, it falls back to a video report, then to a plain-file
     * report.
     */
    public final void onPickResult(Uri uri, int i) {
        Objects.toString(uri);
        String filePath = null;
        try {
            // Below API 24 the path always comes from the resolver helper. From 24 on, a null URI
            // path or the temp file's own name maps to tempPath.
            if (Build.VERSION.SDK_INT < 24) {
                filePath = MediaUtils.getFilePathFromUri(activity.getContentResolver(), uri);
            } else {
                filePath = uri.getPath();
                if (filePath == null || filePath.contains("___temp.jpg")) {
                    ensureTempFile();
                    filePath = tempPath;
                } else {
                    filePath = MediaUtils.getFilePathFromUri(activity.getContentResolver(), uri);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // Without a path both channels receive null, so script listeners still get an answer.
        if (filePath == null) {
            notifyImageUpdated(null);
            logChosenFile(null);
            return;
        }
        HashMap decodeResult = decodeImage(filePath, uri);
        JSONObject json = (JSONObject) decodeResult.get("json");
        int imgWidth = 0;
        int imgHeight = 0;
        if (json == null) {
            Objects.toString(uri);
            notifyImageUpdated(null);
            if (i == 1002) {
                File file = new File(filePath);
                if (!file.exists()) {
                    logChosenFile(null);
                    return;
                }
                Context context = MyApplication.getAppContext();
                if (context != null) {
                    ContentResolver contentResolver = context.getContentResolver();
                    MediaMetadataRetriever mediaMetadataRetriever = null;
                    boolean reportedVideo = false;
                    // The descriptor, the stream and the retriever are all opened here so that any
                    // parse failure lands in one catch.
                    try (ParcelFileDescriptor r = contentResolver.openFileDescriptor(uri, "r")) {
                        try (FileInputStream fileInputStream = new FileInputStream(r.getFileDescriptor())) {
                            mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
                            // The first value read is used as the duration and the next two as
                            // width and height. A zero duration, or a side that is not positive,
                            // falls through to the plain-file report.
                            long parseLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
                            if (parseLong != 0) {
                                int parseInt = Integer.parseInt(mediaMetadataRetriever.extractMetadata(18));
                                int parseInt2 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(19));
                                if (parseInt > 0 && parseInt2 > 0) {
                                    reportFileInfo(filePath, "video", r.getStatSize(), parseInt, parseInt2, parseLong);
                                    reportedVideo = true;
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                        // any failure, even while closing, falls back to reporting a plain file
                        reportedVideo = false;
                    }
                    // Released outside the try so it is freed whether or not the metadata could be
                    // parsed.
                    if (mediaMetadataRetriever != null) {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Throwable ignored) {
                        }
                    }
                    if (reportedVideo) {
                        return;
                    }
                }
                // Width and height are still 0 here, so reportFileInfo leaves them out of the
                // "other" report.
                long fileSize2 = file.length();
                reportFileInfo(filePath, "other", fileSize2, imgWidth, imgHeight, 0);
                return;
            }
            // When i is anything other than 1002, a failed image decode reports null on
            // OnChosenFile after the null OnImageUpdated call.
            logChosenFile(null);
            return;
        }
        notifyImageUpdated(json.toString());
        // When i is 1001, or when convertToJpeg is set, only OnImageUpdated is sent.
        if (i == 1001 || convertToJpeg) {
            return;
        }
        // The map holds boxed values under plain keys, so any missing entry defaults to 0.
        Long fileSize3 = (Long) decodeResult.get("fileSize");
        Integer width = (Integer) decodeResult.get("width");
        Integer height = (Integer) decodeResult.get("height");
        reportFileInfo(filePath, "image", fileSize3 == null ? 0L : fileSize3, width == null ? 0 : width,
                height == null ? 0 : height, 0);
    }

    /**
     * The settings are stored before any permission request, so decodeImage sees them once the
     * result arrives. "camera" only requests the camera permission here. On API 28 and below the
     * file-read permission is requested first; on newer versions the picker opens straight away.
     */
    public final void startPick(String type, int quality, int maxSize, boolean convertToJpeg, boolean multi) {
        if (type == null) {
            type = "image/*";
        }
        this.quality = quality;
        this.maxSize = maxSize;
        this.convertToJpeg = convertToJpeg;
        AuthResponder authResponder = permissions;
        if (type.equals("camera")) {
            authResponder.requestPermission(PermissionType.CAMERA, new ActionDispatcher(this, 2));
            return;
        } else if (Build.VERSION.SDK_INT <= 28) {
            authResponder.requestPermission(PermissionType.READ_FILE, new LaunchPickerAction(this, type, multi));
            return;
        } else {
            launchPicker(type, multi);
            return;
        }
    }

    public final void launchPicker(String type, boolean multi) {
        // activity 1.2.4 has no photo-picker contract (PickVisualMedia); the document picker
        // with the same mime type (GetContent / GetMultipleContents) takes its place.
        if (type != null && type.contains("video")) {
            mimeType = "video/*";
        } else {
            mimeType = "image/*";
        }
        if (multi) {
            cameraLauncher.launch(mimeType);
            return;
        }
        fileLauncher.launch(mimeType);
    }

    /**
     * Deletes the temp file on every call, so a downloaded copy is removed once the result has
     * been reported, then sends the JSON quoted, or null.
     */
    public final void notifyImageUpdated(String str) {
        ensureTempFile();
        if (tempFile.exists()) {
            tempFile.delete();
        }
        if (str == null) {
            DebugLog.log.runScript("AndroidHandler.OnImageUpdated(null)", false);
            return;
        }
        DebugLog.log.runScript("AndroidHandler.OnImageUpdated(" + JSONObject.quote(str) + ")", false);
    }
}
