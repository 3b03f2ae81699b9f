package app.bridge2;

import android.view.View;

import com.google.android.gms.common.api.internal.AgreementCheckRow;

public final class CheckedClickListener implements View.OnClickListener {

    public final int mode;

    public final AgreementCheckRow toggle;
    public final View.OnClickListener delegate;

    public CheckedClickListener(AgreementCheckRow toggle, View.OnClickListener delegate, int mode) {
        this.mode = mode;
        this.toggle = toggle;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        // All modes take the same path. The negation of checked is passed to setChecked before the
        // delegate runs, so a delegate that reads the toggle sees the post-click value.
        switch(this.mode) {
            case 0: {
                AgreementCheckRow toggle = this.toggle;
                toggle.setChecked(!toggle.checked);
                this.delegate.onClick(view);
                break;
            }
            case 1: {
                AgreementCheckRow toggle = this.toggle;
                toggle.setChecked(!toggle.checked);
                this.delegate.onClick(view);
                break;
            }
            default: {
                AgreementCheckRow toggle = this.toggle;
                toggle.setChecked(!toggle.checked);
                this.delegate.onClick(view);
            }
        }

    }
}
