/*
 * Relays a load result to a LottieAnimationView held through a weak reference, so a pending load
 * does not keep the view alive. Kind 0 treats the result as an error and any other kind as a
 * composition to set; once the view has been collected, results are dropped.
 */
package animation.core;

import com.airbnb.lottie.LottieAnimationView;

import animation.core.i_2;
import animation.core.y_2;

import java.lang.ref.WeakReference;

public final class ViewResultListener implements y_2 {
    public final int kind;
    public final WeakReference<LottieAnimationView> viewRef;

    public ViewResultListener(LottieAnimationView lottieAnimationView, int kind) {
        this.kind = kind;
        // Both branches store the same weak reference, so kind matters only in onResult.
        switch (kind) {
            case 1:
                this.viewRef = new WeakReference(lottieAnimationView);
                break;
            default:
                this.viewRef = new WeakReference(lottieAnimationView);
                break;
        }
    }

    @Override
    public void onResult(Object result) {
        switch (this.kind) {
            case 0: {
                Throwable throwable = (Throwable) result;
                LottieAnimationView lottieAnimationView = (LottieAnimationView) this.viewRef.get();
                if (lottieAnimationView != null) {
                    int resId = lottieAnimationView.q;
                    // A non-zero q is applied with setImageResource before the error is passed on.
                    if (resId != 0) {
                        lottieAnimationView.setImageResource(resId);
                    }
                    y_2 listener = lottieAnimationView.f;
                    // Falls back to the static A, a CompositionErrorLogger, so a non-network error
                    // then becomes an IllegalStateException.
                    if (listener == null) {
                        listener = LottieAnimationView.A;
                    }
                    listener.onResult(throwable);
                }
                break;
            }
            default: {
                i_2 composition = (i_2) result;
                LottieAnimationView lottieAnimationView = (LottieAnimationView) this.viewRef.get();
                if (lottieAnimationView != null) {
                    lottieAnimationView.setComposition(composition);
                }
                break;
            }
        }
    }
}
