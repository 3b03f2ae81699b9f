// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: the signed-in account (uid, email,
// name, photo, provider) and its ID token.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String providerId;
    private GetTokenResult token;

    FirebaseUser(String uid, String email, String displayName, String photoUrl, String providerId) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.providerId = providerId;
    }

    public String getUid() { return uid; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }

    public String getProviderId() { return "firebase"; }

    /** The provider the account signed in with, e.g. "google.com" or "password". */
    String getSignInProvider() { return providerId; }

    public boolean isAnonymous() { return false; }

    /** The account's ID token; a new one is made when forced or when the current one has expired. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            if (auth.getCurrentUser() != this) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            long now = System.currentTimeMillis() / 1000L;
            if (forceRefresh || token == null || token.getExpirationTimestamp() <= now) {
                token = new GetTokenResult(IdTokens.make(uid, email, displayName, providerId, now), now, now + 3600L, providerId);
            }
            return Tasks.forResult(token);
        }
    }

    /** Deletes the account; the user is signed out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().deleteUser(this);
        return Tasks.forResult(null);
    }
}
