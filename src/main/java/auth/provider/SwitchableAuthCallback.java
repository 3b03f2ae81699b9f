package auth.provider;

import auth.internal.AuthResultCallback;
import auth.internal.TokenResultCallback;
import auth.internal.UserData;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzahv;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Objects;

/**
 * Handles token results and status callbacks for a FirebaseAuth, choosing its behaviour from the
 * type passed to the constructor. Mode 0 checks its arguments, stores the token on the user and
 * reacts to four status codes. Any other mode skips the checks and the token storing, and reacts
 * to only three status codes. Both modes pass the token result to FirebaseAuth.i with the flags
 * true and true.
 */
public final class SwitchableAuthCallback implements AuthResultCallback, TokenResultCallback {

    public final int mode;

    public final FirebaseAuth auth;

    public SwitchableAuthCallback(FirebaseAuth service, int type) {
        mode = type;
        switch (type) {
            case 1:
                this.auth = service;
                return;
            default:
                // Only type 1 may hold a null service. Every other type fails right away through
                // Objects.requireNonNull.
                this.auth = Objects.requireNonNull(service);
        }
    }


    @Override
    public final void onTokenResult(zzahv response, AuthUserBase user) {
        switch (mode) {
            case 0:
                Preconditions.checkNotNull(response);
                Preconditions.checkNotNull(user);
                ((UserData) user).token = response;
                FirebaseAuth.i(auth, user, response, true, true);
                break;
            default:
                // Outside mode 0, neither argument is checked and the token is not stored on the
                // user.
                FirebaseAuth.i(auth, user, response, true, true);
        }
    }

    @Override
    public final void onStatus(Status status) {
        switch (mode) {
            case 0:
                switch (status.getStatusCode()) {
                    case 17011:
                    case 17021:
                    case 17005:
                    // Code 17091 triggers auth.e() only in mode 0. In the other branch, 17091
                    // matches no case and is ignored.
                    case 17091:
                        auth.e();
                    default:
                        return;
                }
            default:
                int statusCode = status.getStatusCode();
                switch (statusCode) {
                    case 17011:
                    case 17021:
                    case 17005:
                        auth.e();
                }
        }
    }
}
