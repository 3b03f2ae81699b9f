package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bridge2.CheckedClickListener;

/**
 * One check row of the agreement sheet (app.bridge2.AgreementFragment): the check image and its
 * text, found in the fragment's view by id. checked is the checked state; setChecked sets it and
 * shows it as the image's selected state (drawable/checkbox draws the mark when selected).
 * setOnToggleListener makes a tap on the image or the text flip the state and then run the given
 * listener. A row made without ids has no views and keeps only its state (the sheet's extra
 * agreement, which the all-row sets).
 */
public final class AgreementCheckRow {
    public final ImageView image;
    public boolean checked;
    public final TextView text;

    public AgreementCheckRow(Activity activity, View view, int imageId, int textId) {
        this.image = (ImageView) view.findViewById(imageId);
        this.text = (TextView) view.findViewById(textId);
    }

    public AgreementCheckRow(Activity activity, View view) {
        this.image = null;
        this.text = null;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
        ImageView image = this.image;
        if (image != null) {
            image.setSelected(checked);
        }
    }

    public final void setOnToggleListener(View.OnClickListener listener) {
        ImageView image = this.image;
        if (image != null) {
            image.setOnClickListener(new CheckedClickListener(this, listener, 0));
        }
        TextView text = this.text;
        if (text != null) {
            text.setOnClickListener(new CheckedClickListener(this, listener, 1));
        }
    }
}
