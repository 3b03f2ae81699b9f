/*
 * Tracks a WebView load retry with a 30 second timeout on the shared pool handler, plus an error
 * dialog whose OK button goes to DialogClickListener. The synchronized methods act only while
 * retrying is set. restartTimeout re-arms the timeout and cancelTimeout removes it.
 * onRetrySucceeded clears the state, logs a retry success if one was pending, and dismisses the
 * dialog.
 */
package app.bridge2;

import android.app.AlertDialog;

import app.response.AuthResponder;
import app.listeners.AnalyticsHolder;
import app.listeners.SharedPools;
import app.tasks.AppTask;
import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public final class RetryDialogController {
	public final MainActivity activity;
	public boolean failed;
	public final AlertDialog errorDialog;
	public final AppTask retryTimeout;
	public boolean retrying;
	public boolean retryPending;
	public String pendingUrl;

	/**
	 * Of the two activities, the first supplies strings and is stored; the second is the dialog's
	 * context and is passed to the button listener.
	 */
	public RetryDialogController(MainActivity activity, MainActivity activity2) {
		this.activity = activity;
		this.retrying = false;
		this.pendingUrl = null;
		this.failed = false;
		this.retryPending = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity2);
		builder.setMessage(activity.getString(R.string.webview_failed_network));
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogClickListener(1, this, activity2));
		this.errorDialog = builder.create();
		this.retryTimeout = new AppTask(this, 17);
	}

	public final void scheduleTimeout() {
		AuthResponder pool = SharedPools.pool;
		// Removing before posting keeps at most one pending timeout, so each call moves the
		// deadline to 30 seconds from now.
		pool.handler.removeCallbacks(this.retryTimeout);
		pool.handler.postDelayed(this.retryTimeout, 30000L);
	}

	public final synchronized void restartTimeout() {
		if (!this.retrying) {
			return;
		}
		scheduleTimeout();
	}

	public final synchronized void onRetrySucceeded() {
		if (!this.retrying) {
			return;
		}
		if (this.retryPending) {
			// retryPending is cleared before logging, so a success is reported once per pending
			// retry.
			this.retryPending = false;
			AnalyticsHolder.analytics.logEvent(null, "webview_load_retry_ok");
		}
		this.retrying = false;
		SharedPools.pool.handler.removeCallbacks(this.retryTimeout);
		this.errorDialog.dismiss();
	}

	public final synchronized void cancelTimeout() {
		if (!this.retrying) {
			return;
		}
		SharedPools.pool.handler.removeCallbacks(this.retryTimeout);
	}
}
