package app.bridge2;

import android.view.View;

public final class PaddingInsetsListener implements s0.t_2 {

    public int left;
    public int top;
    public int right;
    public int bottom;

    // Adds the insets of the requested types to the stored padding.
    @Override
    public s0.r1_2 f(View view, s0.r1_2 windowInsets) {
        s0.o1_2 impl = windowInsets.a;
        i0.b_2 inset = impl.f(655);
        view.setPadding(this.left + inset.a, this.top + inset.b, this.right + inset.c, this.bottom + inset.d);
        return impl.l(inset.a, inset.b, inset.c, inset.d);
    }
}
