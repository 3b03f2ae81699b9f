package power;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Lock-screen and wake helpers for incoming calls: the wake lock that the push service takes
 * when a call arrives ("BMD:WakeLock", released by MainActivity when the call is answered), and
 * whether MainActivity shows over the lock screen and turns the screen on.
 */
public final class AnimationBase {

    /** Taken by MyFirebaseMessagingService for a call; released and cleared by MainActivity. */
    public static PowerManager.WakeLock wakeLock;

    /** The state last set with setShowOnLockScreen, applied again by refreshWindowFlags. */
    private static volatile boolean showOnLockScreen;

    private AnimationBase() {
    }

    /** Shows the activity over the lock screen and turns the screen on, or stops doing so. */
    public static void setShowOnLockScreen(Activity activity, boolean show) {
        showOnLockScreen = show;
        apply(activity, show);
    }

    /**
     * Applies the lock-screen state last set to the activity's window again (MainActivity calls it
     * on pause and when the page resumes). GUESS: the body is not in the tree; the name and the
     * two call sites say it re-applies the flags.
     */
    public static void refreshWindowFlags(Activity activity) {
        apply(activity, showOnLockScreen);
    }

    /** True while the keyguard (lock screen) is shown (the page asks through inKeyguardRestrictedInputMode). */
    public static boolean isKeyguardLocked(Activity activity) {
        if (activity == null) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    private static void apply(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(show);
            activity.setTurnScreenOn(show);
        } else {
            int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            if (show) {
                activity.getWindow().addFlags(flags);
            } else {
                activity.getWindow().clearFlags(flags);
            }
        }
    }
}
