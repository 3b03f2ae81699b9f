package app.bridge2;

import android.view.View;

import com.google.android.gms.common.api.internal.l0;

public final class CheckedClickListener implements View.OnClickListener {

    public final int mode;

    public final l0 toggle;
    public final View.OnClickListener delegate;

    public CheckedClickListener(l0 toggle, View.OnClickListener delegate, int mode) {
        this.mode = mode;
        this.toggle = toggle;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        // All modes take the same path. The negation of b is passed to d before the delegate runs,
        // so a delegate that reads the toggle sees the post-click value.
        switch(this.mode) {
            case 0: {
                l0 toggle = this.toggle;
                toggle.d(!toggle.b);
                this.delegate.onClick(view);
                break;
            }
            case 1: {
                l0 toggle = this.toggle;
                toggle.d(!toggle.b);
                this.delegate.onClick(view);
                break;
            }
            default: {
                l0 toggle = this.toggle;
                toggle.d(!toggle.b);
                this.delegate.onClick(view);
            }
        }

    }
}
