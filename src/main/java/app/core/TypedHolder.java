/*
 * Tracks sticker downloads in a shared map and copies the GL framebuffer into pixels and then a
 * Bitmap. It also serves as the callback for a camera activity result and for a completed token
 * task. The sticker methods lock the map around lookup, trim and insert, so concurrent loads of
 * one id share a downloader.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.FileProvider;

import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.bridge2.MediaPicker;
import app.gl.StickerDownloader;
import app.gl.StatusListener;
import app.errors.ErrorResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;

import vixr.bermuda.MyApplication;

/**
 * Holds one value whose type depends on kind. Each method casts value to the type it expects, so
 * calling it on a holder of another kind throws ClassCastException. Kinds used here: 7
 * (MediaPicker, camera result), 19 (ValueListener, ID token), 21 (sticker download map), 26
 * (pixel array).
 */
public final class TypedHolder implements OnCompleteListener, ActivityResultCallback<ActivityResult> {

    public final int kind;
    /**
     * Public and reassignable; a mismatch with kind surfaces only as a ClassCastException in the
     * method that reads it.
     */
    public Object value;

    /**
     * False when a download for the id is pending in the map. True when a non-empty "sticker/<id>"
     * asset folder or an external "sticker/<id>/" directory exists. A null id or context, or
     * failure of both checks, gives false.
     */
    public synchronized boolean hasSticker(String id) {
        if (id == null) return false;
        final String downloadPath = "sticker/"+id;
        final Context context = MyApplication.getAppContext();
        if (context == null) return false;
        synchronized (((LinkedHashMap<String, StickerDownloader>)value)) {
            if (((LinkedHashMap<String, StickerDownloader>)value).get(id) != null)
                return false;
        }
        try {
            final AssetManager assets = context.getAssets();
            if (assets != null) {
                final String[] files = assets.list(downloadPath);
                if (files != null && files.length != 0) return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            final String assetPath = context.getExternalFilesDir(null).getPath() + "/sticker/" + id + "/";
            final File directory = new File(assetPath);
            if (directory.isDirectory()) return true;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any kind but 21 leaves value null until it is set elsewhere.
     */
    public TypedHolder(final int kind) {
        this.kind = kind;
        switch (kind) {
        // Kinds created only by library code are not part of this program.
        case 21: value = new LinkedHashMap<>(); break;
        }
    }
    /**
     * Nothing checks that value fits kind; kind 7 expects a MediaPicker and kind 19 a
     * ValueListener.
     */
    public TypedHolder(final Object value, final int kind) {
        this.kind = kind;
        this.value = value;
    }
    /** Reads the current framebuffer into an RGBA pixel array. */
    public TypedHolder(final int width, final int height, final boolean unused) {
        kind = 26;
        // glReadPixels writes width*height RGBA pixels straight into this array through the
        // wrapping buffer; for example, a 4x2 read fills 8 ints.
        final int[] pixels = new int[width * height];
        value = pixels;
        final IntBuffer buffer = IntBuffer.wrap(pixels);
        ((Buffer) buffer).position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    }

    /**
     * Reuses a pending downloader for the id by adding handler to it. If the sticker is already on
     * external storage, handler and id go to a pool task and the method returns. Otherwise a new
     * downloader is trimmed in, inserted and started, and removed again if start throws.
     */
    public void loadSticker(String stickerId, final StatusListener handler) {
        if (stickerId == null) return;
        final Context context = MyApplication.getAppContext();
        if (context == null) return;
        synchronized (((LinkedHashMap<String, StickerDownloader>)value)) {
            StickerDownloader downloader = ((LinkedHashMap<String, StickerDownloader>)value).get(stickerId);
            if (downloader != null) {
                downloader.addListener(handler);
            } else {
                try {
                    String assetPath = context.getExternalFilesDir(null).getPath() + "/sticker/" + stickerId + "/";
                    File directory = new File(assetPath);
                    if (directory.isDirectory()) {
                        SharedPools.pool.execute(new androidx.activity.TargetArgumentTask(28, handler, stickerId), null);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called before the put, so the map can hold four entries afterwards until the
                // next trim.
                trimCache();
                downloader = new StickerDownloader(this, stickerId);
                downloader.addListener(handler);
                ((LinkedHashMap<String, StickerDownloader>)value).put(stickerId, downloader);
                try {
                    downloader.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ((LinkedHashMap<String, StickerDownloader>)value).remove(stickerId);
                }
            }
        }
    }

    /** Keeps at most three downloads, cancelling the later entries. */
    public void trimCache() {
        // Example: with four entries, indices 0 to 2 are kept, and the newest, index 3, is
        // cancelled and removed.
        synchronized (((LinkedHashMap<String, StickerDownloader>)value)) {
            final int count = ((LinkedHashMap<String, StickerDownloader>)value).size();
            if (count >= 4) {
                try {
                    // Copying the keys first avoids a ConcurrentModificationException from
                    // removing entries while iterating.
                    final String[] downloaderLinks = ((LinkedHashMap<String, StickerDownloader>)value).keySet().toArray(new String[count]);
                    for (int j=count-1; j >= 3; j--) {
                        final StickerDownloader downloader = ((LinkedHashMap<String, StickerDownloader>)value).get(downloaderLinks[j]);
                        if (downloader != null) {
                            downloader.cancelled = true;
                            ((LinkedHashMap<String, StickerDownloader>)value).remove(downloaderLinks[j]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null comes back if the copy cannot be allocated, which is also logged via MediaUtils, or if
     * building the bitmap fails.
     */
    public static Bitmap createBitmapFromPixels(final int width, final int height, int[] pixels) {
        int[] localPixels;
        try {
            localPixels = new int[pixels.length];
        } catch (Throwable err) {
            err.printStackTrace();
            MediaUtils.logException(err);
            return null;
        }
        try {
            // swap the red and blue channels
            for (int index = 0, sourceLen = pixels.length; index < sourceLen; index++) {
                int pixel = pixels[index];
                // Example: 0x11223344 becomes 0x11443322; masking with 0xFF drops the sign bits
                // that >> 16 brings in.
                localPixels[index] = (pixel & 0xFF00FF00) | ((pixel << 16) & 0xFF0000) | ((pixel >> 16) & 0xFF);
            }
            return Bitmap.createBitmap(localPixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (Throwable err) {
            err.printStackTrace();
            return null;
        }
    }

    /**
     * A non-OK result, a missing temp file or a null URI each report null to the picker and log no
     * choice. On success, a task with this holder and the URI runs after a 2000 ms delay.
     */
    @Override
    public void onActivityResult(final ActivityResult result) {
        final int result_id = result.getResultCode();
        final MediaPicker parent_wr = (MediaPicker) value;
        if (result_id != Activity.RESULT_OK) {
            parent_wr.notifyImageUpdated(null);
            MediaPicker.logChosenFile(null);
            return;
        }
        parent_wr.ensureTempFile();
        final File target = parent_wr.tempFile;
        if (target == null) {
            parent_wr.notifyImageUpdated(null);
            MediaPicker.logChosenFile(null);
            return;
        }
        Uri targetId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            targetId = FileProvider.getUriForFile(parent_wr.activity, "vixr.bermuda.provider", target);
        } else {
            targetId = Uri.fromFile(target);
        }
        if (targetId == null) {
            parent_wr.notifyImageUpdated(null);
            MediaPicker.logChosenFile(null);
            return;
        }
        SharedPools.pool.postDelayed(new androidx.activity.TargetArgumentTask(13, this, targetId), 2000L);
    }

    @Override
    public void onComplete(final Task hashResult) {
        switch (kind) {
        // Kinds created only by library code are not part of this program.
        // A failed task, a null result, a null string or any throw each deliver ErrorResult(26);
        // only a non-null string is delivered as a result.
        default: {
            final ValueListener listener = (ValueListener) value;
            try {
                if (!hashResult.isSuccessful()) {
                    SharedPools.pool.deliverError(listener, new ErrorResult(26));
                    break;
                }
                // The cast requires the task to produce a GetTokenResult; any other type throws,
                // and the catch turns it into an error.
                final GetTokenResult output = (GetTokenResult) hashResult.getResult();
                if (output == null) {
                    SharedPools.pool.deliverError(listener, new ErrorResult(26));
                    break;
                }
                final String input = output.getToken();
                if (input == null) {
                    SharedPools.pool.deliverError(listener, new ErrorResult(26));
                    break;
                }
                SharedPools.pool.deliverValue(listener, input);
            } catch (final Throwable e) {
                e.getMessage();
                SharedPools.pool.deliverError(listener, new ErrorResult(26));
            }
        }
        }
    }
}
