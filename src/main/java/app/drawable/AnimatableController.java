/*
 * Adapts an Animatable to AnimationBase so it can be started and stopped through that common
 * interface. Mode 0 calls the Animatable's own methods, while every other mode casts it to
 * AnimatedDrawable first.
 */
package app.drawable;

import android.graphics.drawable.Animatable;

import app.anim.AnimationBase;
import app.graphics.AnimatedDrawable;

public final class AnimatableController extends AnimationBase {
    public final Animatable animatable;
    public final int mode;

    public AnimatableController(Animatable animatable, int mode) {
        this.mode = mode;
        this.animatable = animatable;
    }

    @Override // app.anim.AnimationBase
    public final void start() {
        switch (this.mode) {
            case 0:
                this.animatable.start();
                return;
            // Any non-zero mode requires the Animatable to be an AnimatedDrawable, otherwise the
            // cast throws ClassCastException.
            default:
                ((AnimatedDrawable) this.animatable).start();
                return;
        }
    }

    @Override // app.anim.AnimationBase
    public final void stop() {
        switch (this.mode) {
            case 0:
                this.animatable.stop();
                return;
            default:
                ((AnimatedDrawable) this.animatable).stop();
                return;
        }
    }
}
