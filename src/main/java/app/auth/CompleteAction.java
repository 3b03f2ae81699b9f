/*
 * A completion that, once fired, sends one of an EmailLinkProvider's tokens to a value listener:
 * mode 0 sends the link token and any other mode sends the login token. The token is read when
 * onComplete runs, so the listener gets whatever EmailCheckCallback stored just before it
 * completed.
 */
package app.auth;

import app.listeners.CompletionCallback;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;

public final class CompleteAction implements CompletionCallback {
    public final EmailLinkProvider provider;
    public final ValueListener to;
    public final int mode;

    public CompleteAction(EmailLinkProvider provider, ValueListener value, int mode) {
        this.mode = mode;
        this.provider = provider;
        this.to = value;
    }

    @Override
    public final void onComplete() {
        switch (this.mode) {
            case 0: {
                // Calling getClass on the shared responder throws NullPointerException when the
                // pool is unset, before anything is delivered.
                AuthResponder authResponder = SharedPools.pool;
                String token = provider.linkToken;
                authResponder.getClass();
                AuthResponder.deliverValue(this.to, token);
                break;
            }
            default: {
                AuthResponder authResponder = SharedPools.pool;
                String token = provider.loginToken;
                authResponder.getClass();
                AuthResponder.deliverValue(this.to, token);
                break;
            }
        }
    }
}
