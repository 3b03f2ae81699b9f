/*
 * Chains the two Lottie animations on the splash screen through their end callbacks. Mode 0 is
 * attached to the login pop view and mode 1 to the fadeout view. When the pop ends, the fadeout
 * starts. When the fadeout ends, the screen is finalized and the primary video starts. The start,
 * repeat and cancel callbacks do nothing.
 */
package app.bridge2;

import android.animation.Animator;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Timer;

import app.listeners.MediaUtils;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

public final class SplashAnimationListener implements Animator.AnimatorListener {

    public final int mode;

    public final SplashFragment fragment;

    public SplashAnimationListener(SplashFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    private final void onLoginPopCancel(Animator animator) {
    }

    private final void onFadeoutCancel(Animator animator) {
    }

    private final void onLoginPopRepeat(Animator animator) {
    }

    private final void onFadeoutRepeat(Animator animator) {
    }

    private final void onLoginPopStart(Animator animator) {
    }

    private final void onFadeoutStart(Animator animator) {
    }

    /**
     * Cancels the hide timer first, so it cannot act on a screen this method is already finishing.
     */
    private final void onFadeoutEnd(Animator animator) {
        MediaUtils.logMessage("[BMD] SplashFragment", "mLoginFadeoutAnimationView.onAnimationEnd()");
        SplashFragment fragment = this.fragment;
        Timer timer = fragment.hideTimer;
        if(timer != null) {
            timer.cancel();
        }

        fragment.fadeoutView.setVisibility(4);
        int sdkVersion = Build.VERSION.SDK_INT;
        // On API 30 and higher, moves the layout up by the navigation bar height, so the content
        // does not sit under the bar. A height of 0 or less leaves the margin unchanged.
        if(sdkVersion >= 30) {
            int navigationBarHeight = fragment.activity.getNavigationBarHeight();
            if(navigationBarHeight > 0) {
                ConstraintLayout layout = (ConstraintLayout) fragment.activity.findViewById(R.id.constraintLayout);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                layoutParams.bottomMargin = navigationBarHeight;
                layout.setLayoutParams(layoutParams);
            }
        }

        MyApplication.runOnMainThread(new StatusBarColorTask(fragment.activity, -1, 1));
        MyApplication.runOnMainThread(new StatusBarColorTask(fragment.activity, -16777216, 0));
        // The video is started here only if loading has already finished; otherwise the video
        // setup code must start it later.
        if(fragment.videoReady) {
            VideoView video = fragment.primaryVideo;
            if(video != null) {
                video.start();
                video.setVisibility(0);
            }
        }

        // Set last, so other code sees the fadeout as done only after every step above has run.
        fragment.fadeoutDone = true;
    }

    /**
     * Hides the pop view and plays the fadeout in the same place, which triggers onFadeoutEnd
     * through the mode 1 listener.
     */
    private final void onLoginPopEnd(Animator animator) {
        MediaUtils.logMessage("[BMD] SplashFragment", "mLoginPopAnimationView.onAnimationEnd()");
        SplashFragment fragment = this.fragment;
        fragment.loginPopView.setVisibility(4);
        fragment.fadeoutView.setVisibility(0);
        fragment.fadeoutView.playAnimation();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Mode 0 is the pop listener; every other mode is handled as the fadeout listener.
        switch(this.mode) {
            case 0:
                this.onLoginPopEnd(animator);
                break;
            default:
                this.onFadeoutEnd(animator);
        }

    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        int mode = this.mode;
    }
}
