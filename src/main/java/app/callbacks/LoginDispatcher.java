package app.callbacks;

import app.bridge2.SplashFragment;
import app.handlers.AuthError;
import app.listeners.MediaUtils;

/**
 * Answer of a login started from the splash buttons (SplashFragment.loginWithProvider), chosen by
 * kind; 8 is the only kind. Signed in, the page is loaded, which hides the splash. Cancelled or
 * failed, the splash stays with its buttons so the user can try again.
 */
public final class LoginDispatcher implements AuthError {
    public final Object owner;
    public final int kind;

    public LoginDispatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onPair(String providerId, String loginToken) {
        SplashFragment fragment = (SplashFragment) this.owner;
        if (fragment.activity != null) {
            fragment.activity.loadWebPage();
        }
    }

    @Override
    public final void onStart() {
        MediaUtils.logDebug("SplashFragment login cancelled");
    }

    @Override
    public final void onValue(Object value) {
        MediaUtils.logDebug("SplashFragment login answered without a user: " + value);
    }

    @Override
    public final void onError() {
        MediaUtils.logDebug("SplashFragment login failed");
    }
}
