package androidx.fragment.app;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.auth.GoogleProvider;
import app.listeners.EventHandler;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.response.AuthResponder;

/**
 * App code the shrinker placed in this package: a login handler whose kind picks the job.
 * Kind 6 (GoogleProvider.handleAccount): gets the account's gender and birthday (empty when
 * unavailable) as onPair, builds the provider's login JSON from them and the account, and answers
 * the waiting listener true when a login could be built, false otherwise.
 */
public final class GoogleLoginHandler implements EventHandler {
    public final Object provider;
    public final Object idToken;
    public final Object account;
    public final Object listener;
    public final int kind;

    public GoogleLoginHandler(Object provider, Object idToken, Object account, Object listener, int kind) {
        this.provider = provider;
        this.idToken = idToken;
        this.account = account;
        this.listener = listener;
        this.kind = kind;
    }

    /**
     * Kind 6: provider = the GoogleProvider, idToken = the account's ID token, account = the
     * GoogleSignInAccount, listener = the listener. As in the email-link provider, an empty login
     * JSON still replaces loginToken, while linkToken and signUpToken change only when it is
     * non-empty; linkToken keeps the ID token, which handleAccount compares to decide whether to
     * reload the profile.
     */
    @Override
    public final void onPair(String gender, String birthday) {
        switch (this.kind) {
            case 6: {
                GoogleProvider provider = (GoogleProvider) this.provider;
                String idToken = (String) this.idToken;
                GoogleSignInAccount account = (GoogleSignInAccount) this.account;
                ValueListener listener = (ValueListener) this.listener;
                provider.loginToken = provider.buildLoginJson(gender, idToken, account.getEmail(), birthday);
                boolean built = !provider.loginToken.isEmpty();
                if (built) {
                    provider.signUpToken = account.getId();
                    provider.linkToken = idToken;
                    provider.accountChanged = false;
                }
                SharedPools.pool.getClass();
                AuthResponder.deliverValue(listener, built);
                return;
            }
            default:
                throw new IllegalStateException("GoogleLoginHandler kind " + this.kind);
        }
    }

    /** Kind 6: no gender and birthday came: no login is built, the listener gets false. */
    @Override
    public final void onStart() {
        fail();
    }

    /** Kind 6: a single value carries no gender and birthday: answered like onStart. */
    @Override
    public final void onValue(Object value) {
        fail();
    }

    /** Kind 6: a failure: the listener gets false. */
    @Override
    public final void onError() {
        fail();
    }

    private void fail() {
        switch (this.kind) {
            case 6:
                SharedPools.pool.getClass();
                AuthResponder.deliverValue((ValueListener) this.listener, false);
                return;
            default:
                throw new IllegalStateException("GoogleLoginHandler kind " + this.kind);
        }
    }
}
