/*
 * Dialog button listener whose behavior depends on the action code. Codes 0 and 1 treat the target
 * as an SslErrorHandler and proceed with or cancel the load. Any other code treats the target as
 * the main activity, opens the store page for the Android System WebView, logs, and finishes the
 * activity.
 */
package app.bridge2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;

import app.listeners.MediaUtils;
import vixr.bermuda.MainActivity;

public final class ActionClickListener implements DialogInterface.OnClickListener {
	public final int actionCode;
	public final Object target;

	public ActionClickListener(Object target, int actionCode) {
		this.actionCode = actionCode;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (actionCode) {
			case 0:
				((SslErrorHandler) target).proceed();
				return;
			case 1:
				((SslErrorHandler) target).cancel();
				return;
			default: {
				MainActivity activity = (MainActivity) target;
				// finish() is reached only after startActivity succeeds, so when the store intent
				// fails the error is logged and the activity keeps running.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview")));
					MediaUtils.logDebug("MainActivity.setContentView().onClick() finish()");
					activity.finish();
				} catch (Exception e) {
					MediaUtils.logException(e);
				}
			}
		}
	}
}
