package adapters;

import android.window.SplashScreen;
import android.window.SplashScreenView;

import app.bridge2.ActivityHolder;

/**
 * MainActivity's system-splash callbacks, one class by kind over an ActivityHolder. The code
 * created kind 10 (keep-on-screen condition) and kind 11 (exit listener) for
 * androidx core-splashscreen, which is not on the class path here; MainActivity now hands kind 11
 * to the framework's splash screen (API 31+). Kind 10 is not created: its condition is not in the
 * tree.
 */
public final class SplashCallback implements SplashScreen.OnExitAnimationListener {

    public final ActivityHolder holder;
    public final int kind;

    public SplashCallback(ActivityHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    // Kind 11: the system splash leaves at once; MainActivity's own splash image (splashView,
    // the same white screen with the logo) is under it.
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        if (this.kind == 11) {
            view.remove();
        }
    }
}
