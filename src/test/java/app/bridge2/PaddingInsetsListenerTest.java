/*
 * Checks that PaddingInsetsListener pads a view with its stored base padding plus the system-bar
 * insets, and passes on insets with those parts consumed.
 */
package app.bridge2;

import static org.junit.Assert.assertEquals;

import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, sdk = 35)
public class PaddingInsetsListenerTest {

    @Test
    public void systemBarInsetsAreAddedToTheStoredPadding() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The listener's left, top, right and bottom fields are the base padding that the insets
        // are added to.
        PaddingInsetsListener listener = new PaddingInsetsListener();
        listener.left = 1;
        listener.top = 2;
        listener.right = 3;
        listener.bottom = 4;
        // Status bar 50 at the top and navigation bar 30 at the bottom; no side insets.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 50, 0, 0))
                .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 30))
                .build();

        WindowInsetsCompat rest = listener.onApplyWindowInsets(view, WindowInsetsCompat.toWindowInsetsCompat(insets));

        // Left and right get no insets, so they keep their base values of 1 and 3.
        assertEquals(1, view.getPaddingLeft());
        // Top is 2 + 50 = 52; bottom is 4 + 30 = 34.
        assertEquals(52, view.getPaddingTop());
        assertEquals(3, view.getPaddingRight());
        assertEquals(34, view.getPaddingBottom());
        // The applied insets are consumed from what is passed on.
        assertEquals(0, rest.toWindowInsets().getInsets(WindowInsets.Type.statusBars()).top);
    }
}
