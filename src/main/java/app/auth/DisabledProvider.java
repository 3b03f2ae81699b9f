/*
 * A login provider for a sign-in method that does nothing. Starting auth or reporting an auth
 * error both answer at once with error result code 26 through the shared responder, while cleanup
 * and signOut do nothing.
 */
package app.auth;

import app.errors.ErrorResult;
import app.handlers.AuthError;
import app.listeners.EventHandler;
import app.listeners.SharedPools;
import vixr.bermuda.MainActivity;

public final class DisabledProvider extends LoginProvider {
    @Override
    public final void cleanup() {
    }

    @Override
    public final synchronized void onAuthError(AuthError error) {
        SharedPools.pool.deliverError(error, new ErrorResult(26));
    }

    @Override
    public final void signOut() {
    }

    @Override
    public final synchronized void startAuth(EventHandler callback) {
        SharedPools.pool.deliverError(callback, new ErrorResult(26));
    }

    public DisabledProvider(MainActivity activity, String providerId) {
        super(activity, providerId);
    }
}
