package auth.provider;

import auth.internal.StatusCallback;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

/**
 * A status callback that acts only on status codes 17011, 17021 and 17005, calling auth.e() for
 * each of them. Every other code passes through with no effect.
 */
public final class StatusErrorHandler implements StatusCallback {

    public final AuthUserBase request;

    public final FirebaseAuth auth;

    public StatusErrorHandler(FirebaseAuth service, AuthUserBase request) {
        this.request = request;
        auth = service;

    }

    @Override
    public final void onStatus(Status status) {
        switch (status.getStatusCode()) {
            case 17011:
            case 17021:
            case 17005:
                // The three case labels fall through to this single call, and the default branch
                // does nothing.
                auth.e();
            default:
                break;
        }
    }
}
