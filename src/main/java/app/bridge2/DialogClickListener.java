package app.bridge2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.tasks.RpcCall;
import app.listeners.PrefsStore;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

// Shared dialog click listener; `kind` selects the action to run.
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * kind 0 expects a CallFragment and a String caller id, kind 1 a WebLoadChecker and a
     * MainActivity, and any other kind a MainActivity in extra. A mismatch fails on the cast
     * inside onClick.
     */
    public DialogClickListener(int kind, Object target, Object extra) { this.kind = kind; this.target = target; this.extra = extra; }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: { // target = call fragment, extra = caller id
                final CallFragment me = (CallFragment) target;
                final String callerUid = (String) extra;
                // The lock on the fragment keeps the showing check and endCall together. A dialog
                // for a call that has ended or been replaced still queues the block, but it leaves
                // the current call alone and shows no toast.
                synchronized (me) {
                    if (me.callShowing && callerUid != null && callerUid.equals(me.callerId)) {
                        RpcCall.queueCallBlock(callerUid);
                        me.endCall(true);
                        // Make toast message
                        String name = (me.nameView != null && me.nameView.getText() != null) ? me.nameView.getText().toString() : "";
                        String message = me.getString(R.string.call_block_done).replace("$param", name);
                        Toast.makeText(me.activity, message, Toast.LENGTH_SHORT).show();
                    } else {
                        RpcCall.queueCallBlock(callerUid);
                    }
                }
                break;
            }
            case 1: { // target = web load checker, extra = activity
                final PrefsStore appConfig = PrefsHolder.Preferences;
                final MainActivity me = (MainActivity) extra;
                // Preferences are written through the activity in extra, while the logout and
                // finish go to the checker's own activity.
                appConfig.putString("fbuid", "");
                final MainActivity activity = ((WebLoadChecker) target).activity;
                if (activity.loginManager != null) activity.loginManager.logout(null);
                appConfig.putString(me, "DEBUG_URL", "default", false);
                MediaUtils.logDebug("MainActivity.WebLoadChecker.onClick() finish()");
                activity.finish();
                break;
            }
            default: { // extra = activity; opens the store page and closes the activity
                final MainActivity me = (MainActivity) extra;
                try {
                    me.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vixr.bermuda")));
                } catch (Throwable ignored) {
                }
                me.finish();
                break;
            }
        }
    }
}
