/*
 * Builds a Bitmap from the int pixel array in the holder at the given width and height, and passes
 * it to the listener. If no bitmap results, the listener is not called.
 */
package app.webrtc;

import android.graphics.Bitmap;

import app.core.TypedHolder;
import app.listeners.ValueListener;

public final class BitmapTask implements Runnable {
    public final int height;
    public final ValueListener callback;
    public final TypedHolder holder;
    public final int width;

    public BitmapTask(TypedHolder typedHolder, int width, int height, boolean z, ValueListener valueListener) {
        this.holder = typedHolder;
        this.width = width;
        this.height = height;
        this.callback = valueListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int[] pixels = (int[]) this.holder.value;
        Bitmap bitmap = TypedHolder.createBitmapFromPixels(this.width, this.height, pixels);
        if (bitmap == null) {
            return;
        }
        this.callback.onValue(bitmap);
        // The bitmap is recycled as soon as onValue returns, so a listener must finish with it, or
        // copy it, inside that call.
        bitmap.recycle();
    }
}
