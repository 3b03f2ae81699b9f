/*
 * Keeps a static map from an integer handle to a holder that pairs a SurfaceTexture, built with
 * that handle as its texture name, with a Surface that producers draw into. createSurfaceTexture
 * registers the holder as the texture's frame-available listener. update and updateAll then latch
 * the pending frame under the holder's lock and mark it valid. checkValidAll reports whether every
 * holder has latched a frame, and removeSurfaceTexture releases both objects and drops the entry.
 */
package com.fenriro.renderer;

import android.graphics.SurfaceTexture;
import android.util.SparseArray;
import android.view.Surface;

import androidx.annotation.Keep;

import e4.SurfaceTextureHolder;

@Keep
public class VideoTextureProvider {
    /**
     * Keyed by texture handle and holds at most one holder per handle, because creation first
     * removes any existing entry.
     */
    private static SparseArray<SurfaceTextureHolder> currentTextures = new SparseArray<>();

    public static void update(int handle) {
        SurfaceTextureHolder holder = currentTextures.get(handle);
        if(holder != null) {
            // The holder's monitor makes the frameAvailable check, the latch and the flag changes
            // one step, so a frame is latched at most once.
            synchronized (holder) {
                if(holder.frameAvailable) {
                    // updateTexImage copies the newest frame into the texture and must run on the
                    // thread that owns the GL context.
                    holder.surfaceTexture.updateTexImage();
                    holder.frameAvailable = false;
                    holder.valid = true;
                }
            }
        }
    }

    public static void updateAll() {
        for(int i = 0, size = currentTextures.size(); i < size; i++) {
            SurfaceTextureHolder holder = currentTextures.valueAt(i);
            synchronized (holder) {
                if(holder.frameAvailable) {
                    holder.surfaceTexture.updateTexImage();
                    holder.frameAvailable = false;
                    holder.valid = true;
                }
            }
        }
    }

    /**
     * Starts true, so an empty map reports true; with two holders where one has never latched a
     * frame, the result is false.
     */
    public static boolean checkValidAll() {
        boolean valid = true;
        for(int i = 0, size = currentTextures.size(); i < size; i++) {
            SurfaceTextureHolder holder = currentTextures.valueAt(i);
            valid &= holder.valid;
        }
        return valid;
    }

    public static Surface createSurfaceTexture(int handle) {
        // Releases any previous Surface and SurfaceTexture for this handle, so creating twice does
        // not leave the first pair alive.
        removeSurfaceTexture(handle);
        SurfaceTextureHolder holder = new SurfaceTextureHolder();
        holder.surfaceTexture = new SurfaceTexture(handle);
        holder.surface = new Surface(holder.surfaceTexture);
        holder.surfaceTexture.setOnFrameAvailableListener(holder);
        currentTextures.append(handle, holder);
        return holder.surface;
    }

    public static void removeSurfaceTexture(int handle) {
        SurfaceTextureHolder holder = currentTextures.get(handle);
        if(holder != null) {
            // The Surface wraps the texture, so it is released before the texture it draws into.
            holder.surface.release();
            holder.surfaceTexture.release();
            currentTextures.remove(handle);
        }
    }
}
