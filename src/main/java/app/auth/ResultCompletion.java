/*
 * A completion used by GoogleProvider's token requests. When fired, it reads the provider's token
 * at that moment and delivers it to the listener: loginToken for mode 0 and linkToken for any
 * other mode. Because the read happens at completion time, it picks up any token update made
 * before the completion fired.
 */
package app.auth;

import app.listeners.CompletionCallback;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;

public final class ResultCompletion implements CompletionCallback {
    public final GoogleProvider provider;
    public final ValueListener callback;
    public final int mode;

    public ResultCompletion(GoogleProvider provider, ValueListener callback, int mode) {
        this.mode = mode;
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        switch (this.mode) {
            case 0: {
                AuthResponder authResponder = SharedPools.pool;
                String token = provider.loginToken;
                authResponder.getClass();
                AuthResponder.deliverValue(this.callback, token);
                break;
            }
            default: {
                AuthResponder authResponder = SharedPools.pool;
                String token = provider.linkToken;
                authResponder.getClass();
                AuthResponder.deliverValue(this.callback, token);
                break;
            }
        }
    }
}
