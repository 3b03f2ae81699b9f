package vixr.bermuda.login;

import android.content.Intent;

import app.auth.CurrentUserLoader;
import app.auth.DisabledProvider;
import app.auth.EmailLinkProvider;
import app.auth.GoogleProvider;
import app.auth.LoginProvider;
import app.bridge2.DebugLog;
import app.errors.ErrorResult;
import app.handlers.AuthError;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.PrefsHolder;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;

import vixr.bermuda.MainActivity;

/**
 * Drives the sign-in providers for MainActivity. The Google and email-link providers are made in
 * the constructor, because their sign-in screens are activity-result launchers that must be
 * registered while the activity is created; any other provider id gets a DisabledProvider, which
 * answers every sign-in with an error.
 *
 * A sign-in that succeeds makes its provider the logged-in one and stores its id as
 * android_last_login_provider_name, which the splash reads for its re-login title and which
 * checkLoggedin tries at the next start.
 */
public final class BLoginManager {
    public static final String LAST_PROVIDER_KEY = "android_last_login_provider_name";

    public final MainActivity activity;
    public final HashMap<String, LoginProvider> providers = new HashMap<>();
    /** The provider the user is signed in with; null while nobody is. */
    public LoginProvider provider = null;
    /** Firebase user id and ID token, kept current by CurrentUserLoader. */
    public String userId = "";
    public String token = "";
    public final CurrentUserLoader userLoader;

    public BLoginManager(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.providers.put("google.com", new GoogleProvider(mainActivity));
        this.providers.put("email_link.com", new EmailLinkProvider(mainActivity));
        this.userLoader = new CurrentUserLoader(this);
        try {
            FirebaseAuth.getInstance().addIdTokenListener(this.userLoader);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
    }

    public static void setUserId(BLoginManager manager, String uid) {
        manager.userId = uid;
    }

    public static void setToken(BLoginManager manager, String idToken) {
        manager.token = idToken;
    }

    /** Asks Firebase for the user's ID token (cached unless expired) and hands it to the listener. */
    public static void fetchToken(BLoginManager manager, FirebaseUser user, ValueListener listener) {
        LoginProvider.signInWithCredential(user, false, listener);
    }

    public static LoginProvider getProvider(BLoginManager manager) {
        return manager.provider;
    }

    public final synchronized LoginProvider providerFor(String providerId) {
        LoginProvider loginProvider = this.providers.get(providerId);
        if (loginProvider == null) {
            loginProvider = new DisabledProvider(this.activity, providerId);
            this.providers.put(providerId, loginProvider);
        }
        return loginProvider;
    }

    /** Opens the provider's sign-in screen; the answer goes to the callback. */
    public final void login(String providerId, AuthError callback) {
        LoginProvider loginProvider = this.providerFor(providerId);
        try {
            loginProvider.onAuthError(new LoginResult(this, callback));
        } catch (Throwable th) {
            MediaUtils.logException(th);
            SharedPools.pool.deliverError(callback, new ErrorResult(26));
        }
    }

    /**
     * Signs in again, without a screen, with the provider of the last sign-in. With no last
     * provider, nobody is signed in and the callback gets an error.
     */
    public final void checkLoggedin(EventHandler callback) {
        String lastProvider = PrefsHolder.Preferences.getString(null, LAST_PROVIDER_KEY, "", false);
        if (lastProvider == null || lastProvider.isEmpty()) {
            SharedPools.pool.deliverError(callback, new ErrorResult(26));
            return;
        }
        LoginProvider loginProvider = this.providerFor(lastProvider);
        try {
            loginProvider.startAuth(new LoginResult(this, callback));
        } catch (Throwable th) {
            MediaUtils.logException(th);
            SharedPools.pool.deliverError(callback, new ErrorResult(26));
        }
    }

    /** The profile JSON of the signed-in user (gender, providerId, accessToken, email, birthday); "" when nobody is signed in. */
    public final void getLoggedInProfile(ValueListener listener) {
        LoginProvider loginProvider = this.provider;
        if (loginProvider == null) {
            AuthResponder.deliverValue(listener, "");
            return;
        }
        loginProvider.requestLoginToken(listener);
    }

    /** The id of the signed-in provider, e.g. "google.com"; "" when nobody is signed in. */
    public final String getLoggedInProvider() {
        LoginProvider loginProvider = this.provider;
        return loginProvider == null ? "" : loginProvider.providerId;
    }

    /** The user's uid at the signed-in provider, or the Firebase uid when the provider has none. */
    public final String getLoggedInProviderUserUid() {
        LoginProvider loginProvider = this.provider;
        if (loginProvider != null && loginProvider.signUpToken != null && !loginProvider.signUpToken.isEmpty()) {
            return loginProvider.signUpToken;
        }
        return this.userId;
    }

    /**
     * Signs out of the provider. The last provider stays stored, so the splash shows the re-login
     * title for that user. The page's callback is answered true once the sign-out has been asked.
     */
    public final void logout(String callbackId) {
        LoginProvider loginProvider;
        synchronized (this) {
            loginProvider = this.provider;
            this.provider = null;
        }
        if (loginProvider != null) {
            try {
                loginProvider.signOut();
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
        }
        this.userId = "";
        this.token = "";
        if (callbackId != null && !callbackId.isEmpty()) {
            DebugLog.log.callbackBool(callbackId, true);
        }
    }

    /**
     * Revokes the app's access at the provider and signs out. The stored last provider, nick and
     * photo are cleared, so the splash shows no re-login title for a revoked account.
     */
    public final void revoke(String providerId) {
        if (providerId == null || providerId.isEmpty()) {
            return;
        }
        LoginProvider loginProvider = this.providerFor(providerId);
        try {
            loginProvider.cleanup();
            loginProvider.signOut();
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
        synchronized (this) {
            if (this.provider == loginProvider) {
                this.provider = null;
            }
        }
        this.userId = "";
        this.token = "";
        PrefsHolder.Preferences.remove(LAST_PROVIDER_KEY);
        PrefsHolder.Preferences.remove("android_user_nick");
        PrefsHolder.Preferences.remove("android_user_photo");
    }

    /** A sign-in link that opens the activity again (e.g. the email link) starts that provider's sign-in. */
    public final boolean checkIntent(Intent intent) {
        for (LoginProvider loginProvider : this.providers.values()) {
            try {
                if (loginProvider.handleIntent(intent)) {
                    return true;
                }
            } catch (Throwable th) {
                MediaUtils.logException(th);
            }
        }
        return false;
    }

    /**
     * The sign-in screens answer through their activity-result launchers, so a result that comes
     * here belongs to none of them; it is only logged.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        MediaUtils.logDebug("BLoginManager.onActivityResult request " + requestCode + " result " + resultCode);
    }

    /** Stops following the Firebase user and lets the providers drop what they hold. */
    public final void dispose() {
        try {
            FirebaseAuth.getInstance().removeIdTokenListener(this.userLoader);
        } catch (Throwable th) {
            MediaUtils.logException(th);
        }
        synchronized (this) {
            this.provider = null;
        }
    }

    /**
     * Stands between a provider and the caller's handler: a sign-in makes the provider the
     * logged-in one and stores its id before the handler is told.
     */
    public static final class LoginResult implements AuthError {
        public final BLoginManager manager;
        public final EventHandler handler;

        public LoginResult(BLoginManager manager, EventHandler handler) {
            this.manager = manager;
            this.handler = handler;
        }

        @Override
        public final void onPair(String providerId, String loginToken) {
            BLoginManager owner = this.manager;
            synchronized (owner) {
                owner.provider = owner.providerFor(providerId);
            }
            PrefsHolder.Preferences.putString(LAST_PROVIDER_KEY, providerId);
            if (this.handler != null) {
                this.handler.onPair(providerId, loginToken);
            }
        }

        @Override
        public final void onStart() {
            if (this.handler != null) {
                this.handler.onStart();
            }
        }

        @Override
        public final void onValue(Object value) {
            if (this.handler != null) {
                this.handler.onValue(value);
            }
        }

        @Override
        public final void onError() {
            if (this.handler != null) {
                this.handler.onError();
            }
        }
    }
}
