/*
 * A two-mode listener for a login token. Mode 0, built by EmailLinkProvider.startAuth, turns the
 * token into the provider's login JSON, stores the user's uid and the token, logs a success event
 * and delivers the login to the waiting handler. If that JSON comes out empty, it calls the
 * handler's onStart instead. Mode 1 passes the token, the target string and the listener to a
 * BackgroundTask run on the shared responder.
 */
package app.auth;

import app.analytics.AnalyticsHandle;
import app.bridge2.BackgroundTask;
import app.listeners.AnalyticsHolder;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;
import app.token.TokenRecord;
import com.google.firebase.auth.FirebaseUser;
import vixr.bermuda.login.BLoginManager;

public final class LoginCallback implements ValueListener {
    /**
     * The three Object fields change meaning with mode. In mode 0 they hold the EmailLinkProvider,
     * the EventHandler and the FirebaseUser; in mode 1 they hold the TokenRecord, the
     * BLoginManager and the ValueListener. The casts below hold only for the mode set by the
     * matching constructor.
     */
    public final Object owner;
    public final Object provider;
    public final Object user;
    /**
     * In mode 0, the user's email captured when sign-in started; in mode 1, the string passed on
     * to the BackgroundTask.
     */
    public final String to;
    public final int mode;

    public LoginCallback(EmailLinkProvider email, String to, EventHandler provider, FirebaseUser user) {
        this.mode = 0;
        this.owner = email;
        this.to = to;
        this.provider = provider;
        this.user = user;
    }

    public LoginCallback(TokenRecord record, BLoginManager bLoginManager, String to, ValueListener listener) {
        this.mode = 1;
        this.owner = record;
        this.provider = bLoginManager;
        this.to = to;
        this.user = listener;
    }

    @Override
    public final void onStart() {
        switch(this.mode) {
            case 0:
                AuthResponder authResponder = SharedPools.pool;
                EventHandler eventHandler = (EventHandler) this.provider;
                authResponder.getClass();
                // A null handler is skipped, and anything it throws is logged rather than passed
                // back. In mode 1, onStart does nothing.
                if (eventHandler != null) {
                    try {
                        eventHandler.onStart();
                    } catch (Throwable th) {
                        MediaUtils.logException(th);
                    }
                }
            case 1:
            default:
        }
    }

    @Override
    public final void onValue(Object value) {
        switch (this.mode) {
            case 0: {
                String result = (String) value;
                EventHandler provider = (EventHandler) this.provider;
                EmailLinkProvider owner = (EmailLinkProvider) this.owner;
                Object user = this.user;
                // Uses the email captured at construction, not a fresh read from the user.
                owner.loginToken = owner.buildLoginJson("", result, this.to, "");
                if (owner.loginToken.isEmpty()) {
                    AuthResponder authResponder = SharedPools.pool;
                    authResponder.getClass();
                    if (provider != null) {
                        try {
                            provider.onStart();
                        } catch (Throwable th) {
                            MediaUtils.logException(th);
                        }
                    }
                } else {
                    owner.signUpToken = ((FirebaseUser) user).getUid();
                    owner.linkToken = result;
                    AnalyticsHandle analytics = AnalyticsHolder.analytics;
                    analytics.logEvent(null, "email_link_login_success");
                    AuthResponder responder = SharedPools.pool;
                    String providerId = owner.providerId;
                    String loginToken = owner.loginToken;
                    responder.getClass();
                    AuthResponder.deliverLogin(provider, providerId, loginToken);
                }
                break;
            }
            default: {
                String result = (String)value;
                AuthResponder responder = SharedPools.pool;
                BLoginManager manager = (BLoginManager)this.provider;
                ValueListener listener = (ValueListener) this.user;
                responder.execute(new BackgroundTask(this, manager, this.to, result, listener), null);
            }
        }
    }
}
