/*
 * Adapts a Boolean result into a plain completion. In both switch branches, onValue completes the
 * wrapped callback through the shared responder, whatever Boolean arrives, and onStart does
 * nothing. GoogleProvider.fetchAccount builds it with mode 0, so the token request completes once
 * handleAccount has reported.
 */
package app.auth;

import app.listeners.CompletionCallback;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;

public final class BooleanCallback implements ValueListener {
    public final CompletionCallback callback;
    public final int mode;

    public BooleanCallback(CompletionCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        switch (this.mode) {
            case 0: {
                break;
            }
            default:
                break;
        }

    }

    @Override
    public final void onValue(Object o) {
        switch (this.mode) {
            case 0: {
                // The cast throws ClassCastException if a non-Boolean value arrives; the Boolean
                // itself is never read, so true and false lead to the same completion.
                Boolean value = (Boolean) o;
                AuthResponder authResponder = SharedPools.pool;
                authResponder.getClass();
                AuthResponder.deliverComplete(this.callback);
                break;
            }
            default: {
                Boolean value = (Boolean) o;
                AuthResponder authResponder = SharedPools.pool;
                authResponder.getClass();
                AuthResponder.deliverComplete(this.callback);
                break;
            }
        }
    }
}
