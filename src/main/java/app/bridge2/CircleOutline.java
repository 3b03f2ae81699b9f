package app.bridge2;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to the oval inside its bounds: a square view, such as the caller's photo on the
 * incoming-call screen, shows as a circle.
 */
public final class CircleOutline extends ViewOutlineProvider {
    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
