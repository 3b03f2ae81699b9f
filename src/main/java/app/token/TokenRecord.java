package app.token;

import android.content.SharedPreferences;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.auth.LoginCallback;
import app.listeners.PrefsHolder;
import app.listeners.PrefsStore;
import app.listeners.ValueListener;
import app.response.AuthResponder;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;
import vixr.bermuda.login.BLoginManager;

/**
 * The access token of the app's token service, used for the push API (getFCMAccessToken, sendFCM,
 * the call-dismiss push). accessToken and expiryDate (epoch ms) are kept here and in the
 * preferences android_firebase_access_token / android_firebase_expiry_date; BackgroundTask writes
 * both after an exchange. fetchAccessToken answers the listener with the token, "" when none can
 * be had: a kept token that is still good for a minute is answered at once unless force is set,
 * otherwise the signed-in user's ID token is exchanged for a new one (LoginCallback 1 →
 * BackgroundTask).
 */
public final class TokenRecord {

    /** A kept token is not handed out when it expires within this many ms. */
    private static final long EXPIRY_MARGIN_MS = 60_000L;

    public String accessToken;
    public long expiryDate;

    public TokenRecord() {
        PrefsStore prefs = PrefsHolder.Preferences;
        this.accessToken = prefs.getString(null, "android_firebase_access_token", "", false);
        long expiry = 0L;
        try {
            SharedPreferences preferences = PrefsStore.getPreferences(null);
            if (preferences != null) {
                expiry = preferences.getLong("android_firebase_expiry_date", 0L);
            }
        } catch (Throwable ignored) {
        }
        this.expiryDate = expiry;
    }

    public final void fetchAccessToken(boolean force, ValueListener listener) {
        if (!force) {
            String token;
            long expiry;
            synchronized (this) {
                token = this.accessToken;
                expiry = this.expiryDate;
            }
            if (token != null && !token.isEmpty() && expiry - EXPIRY_MARGIN_MS > System.currentTimeMillis()) {
                AuthResponder.deliverValue(listener, token);
                return;
            }
        }
        MainActivity activity = MyApplication.mainActivity;
        BLoginManager manager = activity != null ? activity.loginManager : null;
        FirebaseUser user = null;
        try {
            user = FirebaseAuth.getInstance().getCurrentUser();
        } catch (Throwable ignored) {
        }
        if (manager == null || user == null) {
            AuthResponder.deliverValue(listener, "");
            return;
        }
        BLoginManager.fetchToken(manager, user, new LoginCallback(this, manager, manager.getLoggedInProvider(), listener));
    }
}
