/*
 * Packs three background jobs into one Runnable: preparing two splash VideoViews, exchanging an ID
 * token for an access token, and running a Block inside an optional trace section. Each
 * constructor fixes mode and decides which concrete type each Object field holds. run dispatches
 * on mode to a private method that casts the fields back, so a field is only valid for the mode
 * that filled it. Results leave through listeners, the PrefsStore, a TokenRecord or a
 * ResultCompleter, never through a return value.
 */
package app.bridge2;

import android.net.Uri;
import android.os.Build;
import android.os.Trace;
import android.widget.VideoView;

import org.json.JSONObject;

import app.auth.LoginCallback;
import app.functions.Block;
import app.futures.ResultCompleter;
import app.listeners.ListenerAdapter;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.SharedPools;
import app.operation.OperationFailure;
import app.operation.OperationSuccess;
import app.operation.OperationTracker;
import app.responder.AuthResponder;
import app.token.TokenRecord;
import app.tracing.TraceUtils;
import vixr.bermuda.login.BLoginManager;

public final class BackgroundTask implements Runnable {
    // 0: splash videos, 1: access token exchange, 2: traced operation
    public final int mode;
    public final Object primary;
    public final String url;
    public final Object secondary;
    public final Object callback;
    public final Object token;

    /**
     * Mode 0: url is the URI for secondary and token is the URI for callback, both parsed as
     * strings.
     */
    public BackgroundTask(SplashFragment primary, String url, VideoView secondary, VideoView callback, String token) {
        this.mode = 0;
        this.primary = primary;
        this.url = url;
        this.secondary = secondary;
        this.callback = callback;
        this.token = token;
    }

    /**
     * Mode 1: url goes into the request as the provider name, token is the ID token, and callback
     * receives the resulting access token or an empty string.
     */
    public BackgroundTask(LoginCallback primary, BLoginManager secondary, String url, String token, ListenerAdapter callback) {
        this.mode = 1;
        this.primary = primary;
        this.secondary = secondary;
        this.url = url;
        this.token = token;
        this.callback = callback;
    }

    /**
     * Mode 2: url names the trace section, token is the Block to run, and secondary and callback
     * both receive the outcome.
     */
    public BackgroundTask(OperationTracker primary, String url, Block token, androidx.lifecycle.a0_2 secondary, ResultCompleter callback) {
        this.mode = 2;
        this.primary = primary;
        this.url = url;
        this.token = token;
        this.secondary = secondary;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Any mode other than 0 or 1 falls to runImpl2; the constructors only ever set 0, 1 or 2.
        switch (mode) {
            case 0:
                runImpl0();
                return;
            case 1:
                runImpl1();
                return;
            default:
                runImpl2();
                return;
        }
    }

    /**
     * Each return inside the try reports to callback: the access token on success, an empty string
     * on every failure. Exceptions are logged and also answered with an empty string. The casts
     * above run outside the try, so a mismatched field throws without notifying anyone.
     */
    private void fetchFirebaseToken() {
        LoginCallback primary = (LoginCallback) this.primary;
        BLoginManager secondary = (BLoginManager) this.secondary;
        String url = this.url;
        String token = (String) this.token;
        ListenerAdapter callback = (ListenerAdapter) this.callback;
        TokenRecord tokenRecord = (TokenRecord) primary.owner;
        try {
			// A null token throws NullPointerException here, which the catch turns into an
			// empty-string reply like the empty case.
			if(token.isEmpty()) {
				// getClass only forces a NullPointerException if the shared pool is unset;
				// notifyValue itself is static.
				SharedPools.pool.getClass();
				AuthResponder.notifyValue(callback, "");
                return;
			}
			String loggedInProviderUserUid = secondary.getLoggedInProviderUserUid();
			JSONObject jSONObject = new JSONObject();
			jSONObject.put("appName", "BERMUDA".toLowerCase());
			jSONObject.put("os", "android");
			jSONObject.put("provider", url);
			jSONObject.put("env", "production");
			jSONObject.put("userUid", loggedInProviderUserUid);
			jSONObject.put("idToken", token);
			String string2 = jSONObject.toString();
			// The reply must be JSON object text: an empty reply counts as failure, and malformed
			// text throws into the catch.
			String fetchAccessToken = MediaUtils.fetchAccessToken(string2);
			if(fetchAccessToken.isEmpty()) {
				SharedPools.pool.getClass();
				AuthResponder.notifyValue(callback, "");
                return;
			}
			JSONObject jSONObject3 = new JSONObject(fetchAccessToken);
			if(!jSONObject3.has("access_token")) {
				SharedPools.pool.getClass();
				AuthResponder.notifyValue(callback, "");
                return;
			}
			String string3 = jSONObject3.getString("access_token");
			if(string3.isEmpty()) {
				SharedPools.pool.getClass();
				AuthResponder.notifyValue(callback, "");
                return;
			}
			long expiryDate;
			// expiry_date is optional: missing or unparsable becomes 0, so "abc" yields 0L while
			// "3600" yields 3600L.
			if(jSONObject3.has("expiry_date")) {
				try {
					expiryDate = Long.parseLong(jSONObject3.getString("expiry_date"));
				} catch (Throwable throwable) {
					expiryDate = 0L;
				}
			} else {
				expiryDate = 0L;
			}
			// Both fields change under the record's monitor, so a reader that locks it never sees
			// a new token beside an old expiry.
			synchronized (tokenRecord) {
				tokenRecord.accessToken = string3;
				tokenRecord.expiryDate = expiryDate;
			}
			// The callback fires only after both the in-memory record and the store hold the new
			// token and expiry.
			PrefsStore prefsStore = PrefsHolder.Preferences;
			prefsStore.putString(null, "android_firebase_access_token", string3, true);
			prefsStore.putLong(expiryDate, "android_firebase_expiry_date");
			SharedPools.pool.getClass();
			AuthResponder.notifyValue(callback, string3);
        } catch (Throwable throwable) {
            MediaUtils.logException(throwable);
            SharedPools.pool.getClass();
            AuthResponder.notifyValue(callback, "");
        }
    }

    /**
     * Works under the fragment's monitor and does nothing once loaded is set, which
     * VideoFadeListener sets when the fade ends before the videos were ready.
     */
    private void runImpl0() {
        SplashFragment primary = (SplashFragment) this.primary;
        String url = this.url;
        VideoView secondary = (VideoView) this.secondary;
        VideoView callback = (VideoView) this.callback;
        String token = (String) this.token;
        synchronized(primary) {
        	if(!primary.loaded) {
            	try {
                    Uri parse = Uri.parse(url);
                    if(parse == null) {
                        return;
                    }
                	primary.activity.contentView.setVisibility(4);
                	secondary.setVideoURI(parse);
                    secondary.setOnErrorListener(new VideoErrorListener(primary, secondary, 0));
                    secondary.setOnCompletionListener(new VideoCompletionListener(callback, 1));
                    secondary.setOnInfoListener(new RenderStartListener(primary, 0));
                    // Returning here leaves secondary configured but callback untouched and
                    // videoReady false.
                    parse = Uri.parse(token);
                    if(parse == null) {
                        return;
                    }
                    callback.setVideoURI(parse);
                    callback.setOnErrorListener(new VideoErrorListener(primary, callback, 1));
                    if(Build.VERSION.SDK_INT < 24) {
                    	callback.setOnCompletionListener(new LoopPlaybackListener());
                    }
                    callback.setOnInfoListener(new RenderStartListener(secondary, 1));
                    // Both videos are started, then paused at once if fadeoutDone is still false.
                    secondary.start();
                    callback.start();
                    if(!primary.fadeoutDone) {
                        callback.pause();
                        secondary.pause();
                    }
                    primary.videoReady = true;
            	} catch (Exception e) {
            		e.printStackTrace();
                    primary.activity.contentView.setVisibility(0);
                    secondary.setVisibility(4);
                    callback.setVisibility(4);
            	}
        	}
        }
    }

    private void runImpl1() {
        fetchFirebaseToken();
    }

    /**
     * Runs the Block once and publishes either the shared SUCCESS value or an OperationFailure
     * wrapping the throwable, first to the a0_2 instance and then to the completer.
     */
    private void runImpl2() {
        OperationTracker primary = (OperationTracker) this.primary;
        String str = this.url;
        Block action = (Block) this.token;
        androidx.lifecycle.a0_2 liveData = (androidx.lifecycle.a0_2) this.secondary;
        ResultCompleter completer = (ResultCompleter) this.callback;
        primary.getClass();
        // Read once, so beginSection and endSection stay paired even if tracing changes during the
        // run; endSection runs in finally even if publishing throws.
        boolean tracing = TraceUtils.isEnabled();
        try {
            if (tracing) {
                Trace.beginSection(TraceUtils.sectionName(str));
            }
            try {
                action.invoke();
                OperationSuccess success = OperationTracker.SUCCESS;
                liveData.j(success);
                completer.set(success);
            } catch (Throwable th) {
                liveData.j(new OperationFailure(th));
                completer.setException(th);
            }
        } finally {
            if (tracing) {
                Trace.endSection();
            }
        }
    }
}
