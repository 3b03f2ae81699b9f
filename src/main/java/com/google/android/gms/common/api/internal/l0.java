package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridge2.CheckedClickListener;

/**
 * One check row of the agreement sheet (app.bridge2.AgreementFragment): the check image and its
 * text, found in the fragment's view by id. b is the checked state; d sets it and shows it as the
 * image's selected state (drawable/checkbox draws the mark when selected). e makes a tap on the
 * image or the text flip the state and then run the given listener. A row made without ids has no
 * views and keeps only its state (the sheet's extra agreement, which the all-row sets).
 */
public final class l0 {
    public final ImageView a;
    public boolean b;
    public final TextView c;

    public l0(Activity activity, View view, int imageId, int textId) {
        this.a = (ImageView) view.findViewById(imageId);
        this.c = (TextView) view.findViewById(textId);
    }

    public l0(Activity activity, View view) {
        this.a = null;
        this.c = null;
    }

    public final void d(boolean checked) {
        this.b = checked;
        ImageView image = this.a;
        if (image != null) {
            image.setSelected(checked);
        }
    }

    public final void e(View.OnClickListener listener) {
        ImageView image = this.a;
        if (image != null) {
            image.setOnClickListener(new CheckedClickListener(this, listener, 0));
        }
        TextView text = this.c;
        if (text != null) {
            text.setOnClickListener(new CheckedClickListener(this, listener, 1));
        }
    }
}
