/*
 * Implements Drawable.Callback in one of two modes chosen by the constructor. In mode 0 it relays
 * schedule and unschedule calls to an optional Drawable.Callback held in target, and it ignores
 * invalidation. In mode 1 every call is redirected to an AnimatedVectorDrawableCompat, so a child
 * drawable's redraws and timed runnables are handled by that wrapper.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public final class DrawableCallbackAdapter implements Drawable.Callback {
    /**
     * Mode 0 leaves this null until a Drawable.Callback is assigned; until then scheduling calls
     * are dropped. In mode 1 it holds the wrapping AnimatedVectorDrawableCompat.
     */
    public Object target;
    public final int mode;

    public DrawableCallbackAdapter() {
        this.mode = 0;
    }

    public DrawableCallbackAdapter(AnimatedVectorDrawableCompat animatedDrawable) {
        this.mode = 1;
        this.target = animatedDrawable;
    }

    private void onDrawableChanged(Drawable drawable) {
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void invalidateDrawable(Drawable drawable) {
        switch (this.mode) {
            case 0:
                // Invalidation is not forwarded in this mode.
                return;
            default:
                ((AnimatedVectorDrawableCompat) this.target).invalidateSelf();
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long j) {
        switch (this.mode) {
            case 0:
                // The callback is read at call time, so reassigning target takes effect for later
                // calls.
                Drawable.Callback callback = (Drawable.Callback) this.target;
                if (callback != null) {
                    callback.scheduleDrawable(drawable, runnable, j);
                    return;
                }
                return;
            default:
                ((AnimatedVectorDrawableCompat) this.target).scheduleSelf(runnable, j);
                return;
        }
    }

    @Override // android.graphics.drawable.Drawable.Callback
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        switch (this.mode) {
            case 0:
                Drawable.Callback callback = (Drawable.Callback) this.target;
                if (callback != null) {
                    callback.unscheduleDrawable(drawable, runnable);
                    return;
                }
                return;
            default:
                ((AnimatedVectorDrawableCompat) this.target).unscheduleSelf(runnable);
                return;
        }
    }
}
