/*
 * Compares the token produced for the current Firebase user with the provider's stored link token
 * and refreshes the provider's tokens when they differ. Every path then completes the wrapped
 * callback, which in turn delivers the requested token. onStart does the same completion without
 * touching any token, so each event this class receives ends in one completion.
 */
package app.auth;

import app.listeners.CompletionCallback;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;
import com.google.firebase.auth.FirebaseUser;

public final class EmailCheckCallback implements ValueListener {
    public final EmailLinkProvider provider;
    public final CompletionCallback completion;
    public final FirebaseUser user;

    public EmailCheckCallback(EmailLinkProvider provider, CompletionCallback callback, FirebaseUser user) {
        this.provider = provider;
        this.completion = callback;
        this.user = user;
    }

    @Override
    public final void onStart() {
        AuthResponder authResponder = SharedPools.pool;
        CompletionCallback callback = this.completion;
        authResponder.getClass();
        AuthResponder.deliverComplete(callback);
    }

    @Override
    public final void onValue(Object value) {
        String result = (String)value;
        EmailLinkProvider provider = this.provider;
        // When the token is the same as before, the stored tokens are still current and nothing is
        // rebuilt.
        if (provider.linkToken.equals(result)) {
            AuthResponder responder = SharedPools.pool;
            CompletionCallback callback = this.completion;
            responder.getClass();
            AuthResponder.deliverComplete(callback);
        } else {
            FirebaseUser user = this.user;
            provider.loginToken = provider.buildLoginJson("", result, user.getEmail(), "");
            // An empty login JSON leaves signUpToken and linkToken as they were, so the previous
            // link token is still what gets delivered; only loginToken has been overwritten with
            // the empty string.
            if (provider.loginToken.isEmpty()) {
                AuthResponder responder = SharedPools.pool;
                CompletionCallback callback = this.completion;
                responder.getClass();
                AuthResponder.deliverComplete(callback);
            } else {
                provider.signUpToken = user.getUid();
                provider.linkToken = result;
                AuthResponder responder = SharedPools.pool;
                CompletionCallback callback = this.completion;
                responder.getClass();
                AuthResponder.deliverComplete(callback);
            }
        }
    }
}
