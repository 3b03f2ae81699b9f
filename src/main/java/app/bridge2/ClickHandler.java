/*
 * Click listener for a call screen, with the action chosen at construction. Action 0 sends the
 * caller id and token to the page's AndroidHandler.OnCallReceive script and then resets the call.
 * Action 1 ends the call. Any other action opens a dialog asking whether to block the caller. None
 * of them does anything unless the fragment's callShowing is true.
 */
package app.bridge2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

import app.listeners.MediaUtils;
import vixr.bermuda.R;

public final class ClickHandler implements View.OnClickListener {

    public final CallFragment owner;
    public final int action;

    public ClickHandler(CallFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                CallFragment fragment = this.owner;

                if (fragment.callShowing) {
                    final String callerId = fragment.callerId;
                    final String token = fragment.callToken;

                    synchronized (fragment) {
                        final Locale us = Locale.US;
                        // String.valueOf turns a null id or token into "null" before
                        // JSONObject.quote escapes it for the script text.
                        String format = "AndroidHandler.OnCallReceive(" + JSONObject.quote(String.valueOf(callerId)) + ", " + JSONObject.quote(String.valueOf(token)) + ")";
                        DebugLog.log.runScript(format, true);

                        // wasConnected is cleared before resetCall(true), both while the
                        // fragment's monitor is held.
                        fragment.wasConnected = false;
                        fragment.resetCall(true);
                    }
                }

                return;
            }
            case 1: {
                CallFragment fragment = this.owner;

                if (fragment.callShowing) {
                    fragment.endCall(true);
                }

                return;
            }
        }

        CallFragment fragment = this.owner;

        if (!fragment.callShowing) return;

        TextView nameView;
        String callerId = fragment.callerId;
        // Without a caller id or an attached activity, nothing is shown.
        if (callerId != null && fragment.activity != null) {
            Dialog dialog = fragment.dialog;
            // Any open dialog is taken out of the field and dismissed first, so fragment.dialog
            // ends up holding only the new one. A dismiss failure is logged and does not stop the
            // new dialog.
            fragment.dialog = null;

            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                }
                catch (Throwable e) {
                    MediaUtils.logException(e);
                }
            }

            String subject;
            // A missing name view or text gives an empty subject, so $param in the title becomes
            // empty.
            if ( ((nameView = fragment.nameView) == null) || (fragment.nameView.getText() == null) ) {
                subject = "";
            }
            else {
                subject = fragment.nameView.getText().toString();
            }

            AlertDialog.Builder b = new AlertDialog.Builder(fragment.activity);
            String title = fragment.getString(R.string.call_block_ask_title).replace("$param", subject);
            b.setTitle(title);
            b.setMessage(fragment.getString(R.string.call_block_ask_body));
            // Only the positive button acts, through DialogClickListener with mode 0 and the
            // caller id; cancel just closes the dialog.
            b.setPositiveButton(R.string.block, new DialogClickListener(0, fragment, callerId));
            b.setNegativeButton(android.R.string.cancel, null);
            fragment.dialog = b.show();
        }

    }
}
