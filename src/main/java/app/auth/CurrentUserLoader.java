/*
 * Keeps a BLoginManager in step with the Firebase signed-in user, refreshing it on every ID-token
 * change. When nobody is signed in, the stored user id and token are cleared to empty strings.
 * Otherwise the manager is asked to fetch a token, and a PushSender in its login branch receives
 * the result. Any throwable raised along the way is swallowed.
 */
package app.auth;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.auth.FirebaseUser;

import vixr.bermuda.login.BLoginManager;

public final class CurrentUserLoader implements FirebaseAuth.IdTokenListener {
    public final BLoginManager loginManager;

    public CurrentUserLoader(BLoginManager bLoginManager) {
        this.loginManager = bLoginManager;
    }

    @Override
    public final void onIdTokenChanged(FirebaseAuth auth) {
        loadCurrentUser();
    }

    public final void loadCurrentUser() {
        try {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser authUserBase = firebaseAuth.getCurrentUser();
            BLoginManager bLoginManager = this.loginManager;
            if (authUserBase == null) {
                BLoginManager.setUserId(bLoginManager, "");
                BLoginManager.setToken(bLoginManager, "");
            } else {
                // PushSender branch 0 writes this user's uid and the fetched token into this
                // loader's manager.
                BLoginManager.fetchToken(bLoginManager, authUserBase, new PushSender(this, authUserBase));
            }
        } catch (Throwable ignored) {
        }
    }
}
