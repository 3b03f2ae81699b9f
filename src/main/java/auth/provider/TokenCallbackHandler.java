package auth.provider;

import auth.internal.TokenResultCallback;
import auth.internal.UserData;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzahv;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

/**
 * Handles a token result by checking both arguments, storing the token on the user, and calling
 * FirebaseAuth.i. Its last flag is false, whereas SwitchableAuthCallback passes true.
 */
public final class TokenCallbackHandler implements TokenResultCallback {


    public final FirebaseAuth auth;

    public TokenCallbackHandler(FirebaseAuth service) {
        // A null service is rejected at construction, so onTokenResult can use auth without
        // checking it.
        auth = Objects.requireNonNull(service);
    }

    @Override
    public final void onTokenResult(zzahv response, AuthUserBase user) {
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(user);
        ((UserData) user).token = response;
        FirebaseAuth.i(auth, user, response, true, false);
    }
}
