package anim;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Lock-screen check for the page interface (inKeyguardRestrictedInputMode).
 */
public final class AnimationBase {

    private AnimationBase() {
    }

    /** True while the keyguard (lock screen) is shown over the activity. */
    public static boolean isKeyguardLocked(Activity activity) {
        if (activity == null) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }
}
