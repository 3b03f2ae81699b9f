// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth. There is no auth backend here:
// it signs in the account that the credential or email link hands it (a Google ID token's subject
// and email, or the email of an email-link sign-in), keeps it as the current user, and fails with
// the FirebaseAuth error a bad credential, a bad email or a bad link meets.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /**
     * The signed-in user and the known accounts live only in memory and are lost when the process
     * ends, whereas Firebase Auth keeps the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;
    // uids of the accounts created so far, for AdditionalUserInfo.isNewUser
    private final Set<String> accounts = new HashSet<>();
    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();
    private final List<IdTokenListener> idTokenListeners = new CopyOnWriteArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public interface IdTokenListener {
        void onIdTokenChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() { return instance; }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) return;
            currentUser = null;
        }
        notifyStateChanged();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) { authStateListeners.remove(listener); }

    public void addIdTokenListener(IdTokenListener listener) {
        idTokenListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onIdTokenChanged(this));
    }

    public void removeIdTokenListener(IdTokenListener listener) { idTokenListeners.remove(listener); }

    public boolean isSignInWithEmailLink(String link) {
        if (link == null) return false;
        Uri uri = Uri.parse(link);
        String nested = uri.getQueryParameter("link");
        if (nested != null && uri.getQueryParameter("oobCode") == null) uri = Uri.parse(nested);
        return "signIn".equals(uri.getQueryParameter("mode")) && uri.getQueryParameter("oobCode") != null;
    }

    public Task<AuthResult> signInWithEmailLink(String email, String emailLink) {
        return signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, emailLink));
    }

    /**
     * The returned Task is already complete, with a result or an exception, with no server round
     * trip as in Firebase Auth.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            if (credential == null) throw new NullPointerException("credential");
            String provider = credential.provider;
            String subject;
            String email;
            String name = null;
            String photo = null;
            if (EmailAuthProvider.EMAIL_LINK_SIGN_IN_METHOD.equals(credential.signInMethod)) {
                email = credential.email;
                if (email == null || email.trim().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
                }
                // Any link with mode signIn and an oobCode passes, and nothing marks it used, so
                // the same link signs in again. Firebase Auth checks the code with its server and
                // accepts it only once.
                if (!isSignInWithEmailLink(credential.link)) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_ACTION_CODE", "The action code is invalid. This can happen if the code is malformed, expired, or has already been used.");
                }
                email = email.trim();
                subject = email.toLowerCase();
            } else if (GoogleAuthProvider.PROVIDER_ID.equals(provider)) {
                JSONObject claims = credential.idToken == null ? null : IdTokens.payload(credential.idToken);
                if (claims == null || claims.optString("sub").isEmpty()) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.");
                }
                subject = claims.optString("sub");
                email = claims.has("email") ? claims.optString("email") : null;
                name = claims.has("name") ? claims.optString("name") : null;
                photo = claims.has("picture") ? claims.optString("picture") : null;
            } else {
                throw new FirebaseAuthException("ERROR_OPERATION_NOT_ALLOWED", "The given sign-in provider is disabled for this Firebase project.");
            }
            String uid = IdTokens.uid(provider, subject);
            boolean isNew;
            FirebaseUser user = new FirebaseUser(uid, email, name, photo, provider);
            synchronized (this) {
                isNew = accounts.add(uid);
                currentUser = user;
            }
            notifyStateChanged();
            final boolean newUser = isNew;
            AdditionalUserInfo info = new AdditionalUserInfo() {
                @Override public String getProviderId() { return provider; }

                @Override public boolean isNewUser() { return newUser; }
            };
            return Tasks.forResult(new AuthResult() {
                @Override public FirebaseUser getUser() { return user; }

                @Override public AdditionalUserInfo getAdditionalUserInfo() { return info; }
            });
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    void deleteUser(FirebaseUser user) {
        synchronized (this) {
            accounts.remove(user.getUid());
            if (currentUser != user) return;
            currentUser = null;
        }
        notifyStateChanged();
    }

    /**
     * Listeners run at once on the thread that signed in or out, not posted to the main thread as
     * Firebase Auth does.
     */
    private void notifyStateChanged() {
        for (AuthStateListener l : authStateListeners) l.onAuthStateChanged(this);
        for (IdTokenListener l : idTokenListeners) l.onIdTokenChanged(this);
    }
}
