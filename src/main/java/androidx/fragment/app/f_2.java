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
public final class f_2 implements EventHandler {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public f_2(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    /**
     * Kind 6: a = the GoogleProvider, b = the account's ID token, c = the GoogleSignInAccount,
     * d = the listener. As in the email-link provider, an empty login JSON still replaces
     * loginToken, while linkToken and signUpToken change only when it is non-empty; linkToken keeps
     * the ID token, which handleAccount compares to decide whether to reload the profile.
     */
    @Override
    public final void onPair(String gender, String birthday) {
        switch (this.kind) {
            case 6: {
                GoogleProvider provider = (GoogleProvider) this.a;
                String accountId = (String) this.b;
                GoogleSignInAccount account = (GoogleSignInAccount) this.c;
                ValueListener listener = (ValueListener) this.d;
                provider.loginToken = provider.buildLoginJson(gender, accountId, account.getEmail(), birthday);
                boolean built = !provider.loginToken.isEmpty();
                if (built) {
                    provider.signUpToken = account.getId();
                    provider.linkToken = accountId;
                    provider.accountChanged = false;
                }
                SharedPools.pool.getClass();
                AuthResponder.deliverValue(listener, built);
                return;
            }
            default:
                throw new IllegalStateException("f_2 kind " + this.kind);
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
                AuthResponder.deliverValue((ValueListener) this.d, false);
                return;
            default:
                throw new IllegalStateException("f_2 kind " + this.kind);
        }
    }
}
