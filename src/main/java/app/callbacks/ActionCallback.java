package app.callbacks;

import app.bridge2.LoginClickListener;
import app.bridge2.SplashFragment;
import app.listeners.EventHandler;

/**
 * Answer of the agreement sheet for a login button, chosen by kind: 12 carries on with the
 * email-link login, 13 with the Google login. The sheet answers only through onPair (the key it
 * was asked with and the optional-consent choice, which is stored by the sheet itself); once it
 * answers, the terms are agreed and the login starts.
 */
public final class ActionCallback implements EventHandler {
    public final Object owner;
    public final int kind;

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onPair(String key, String choice) {
        SplashFragment fragment = ((LoginClickListener) this.owner).splashFragment;
        switch (this.kind) {
            case 12:
                SplashFragment.loginWithProvider(fragment, "email_link.com");
                return;
            default:
                SplashFragment.loginWithProvider(fragment, "google.com");
                return;
        }
    }

    @Override
    public final void onStart() {
        // The sheet is closed without an answer through its close button, so no login starts;
        // the splash keeps its buttons.
    }

    @Override
    public final void onValue(Object value) {
        // The sheet never answers with a single value.
    }

    @Override
    public final void onError() {
        // The sheet cannot fail; it only stays open.
    }
}
