package base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of MainActivity: a FragmentActivity, for the fragment manager and the activity-result
 * launchers that MainActivity and its helpers use.
 */
public abstract class BaseActivity extends FragmentActivity {
}
