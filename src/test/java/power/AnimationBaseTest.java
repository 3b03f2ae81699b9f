/*
 * Checks AnimationBase's static lock-screen helpers under Robolectric with BaseApplication as the
 * app. Turning show-on-lock-screen on sets both the show-when-locked and turn-screen-on flags, and
 * a second activity picks the setting up through refreshWindowFlags. Turning it off clears both
 * flags, and isKeyguardLocked follows the keyguard manager's shadowed state.
 */
package power;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AnimationBaseTest {

    @Test
    public void showOnLockScreenIsSetClearedAndRefreshed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(activity);

        // Turning the setting on must set both window behaviours on this activity, and its shadow
        // records them.
        AnimationBase.setShowOnLockScreen(activity, true);
        assertTrue(shadow.getShowWhenLocked());
        assertTrue(shadow.getTurnScreenOn());

        // A fresh activity starts without the flags, so refreshWindowFlags alone must apply the
        // setting made on the first activity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AnimationBase.refreshWindowFlags(other);
        assertTrue(Shadows.shadowOf(other).getShowWhenLocked());

        // Turning it off must clear both flags on the first activity again.
        AnimationBase.setShowOnLockScreen(activity, false);
        assertFalse(shadow.getShowWhenLocked());
        assertFalse(shadow.getTurnScreenOn());
    }

    @Test
    public void keyguardStateIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

        // isKeyguardLocked reads the state set on this shadow; flipping it both ways shows the
        // answer is read on each call.
        Shadows.shadowOf(keyguard).setKeyguardLocked(true);
        assertTrue(AnimationBase.isKeyguardLocked(activity));

        Shadows.shadowOf(keyguard).setKeyguardLocked(false);
        assertFalse(AnimationBase.isKeyguardLocked(activity));
    }
}
