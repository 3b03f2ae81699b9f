package app.bridge2;

import android.graphics.Insets;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {

    public int left;
    public int top;
    public int right;
    public int bottom;

    // Adds the insets of the requested types to the stored padding.
    // androidx core 1.3.1 has no WindowInsetsCompat.getInsets(typeMask), so the framework's
    // WindowInsets reads the mask (API 30+; MyApplication sets this listener on API 35+ only).
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets inset = windowInsets.toWindowInsets().getInsets(655);
        view.setPadding(this.left + inset.left, this.top + inset.top, this.right + inset.right, this.bottom + inset.bottom);
        return windowInsets.inset(inset.left, inset.top, inset.right, inset.bottom);
    }
}
