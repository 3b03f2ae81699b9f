/*
 * Base for sign-in providers bound to a MainActivity and tagged with a provider id. Subclasses
 * implement the auth flow, cleanup, error handling and sign-out. They may override onUserReady,
 * which PushSender calls once a Firebase user's token is stored, and handleIntent, which by
 * default claims no intent. Shared helpers build the login JSON body, request a Firebase ID token,
 * and hand the held login or link token to a ValueListener through the shared pool.
 */
package app.auth;

import android.content.Intent;


import app.core.TypedHolder;
import app.response.AuthResponder;
import app.handlers.AuthError;
import app.listeners.EventHandler;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.errors.ErrorResult;

import com.google.firebase.auth.FirebaseUser;

import org.json.JSONObject;

import vixr.bermuda.MainActivity;

public abstract class LoginProvider {
    public final MainActivity activity;
    /**
     * These tokens start empty and are delivered as they are by requestLoginToken and
     * requestLinkToken, so a listener gets an empty string until a subclass assigns a value.
     */
    public String loginToken = "";
    public String signUpToken = "";
    public String linkToken = "";
    public final String providerId;

    public abstract void cleanup();

    public abstract void onAuthError(AuthError authError);

    public abstract void signOut();

    public abstract void startAuth(EventHandler eventHandler);

    public void onUserReady(FirebaseUser authUserBase, String token) {
    }

    public LoginProvider(MainActivity mainActivity, String providerId) {
        this.activity = mainActivity;
        this.providerId = providerId;
    }

    public boolean handleIntent(Intent intent) {
        return false;
    }

    /**
     * Builds a flat JSON string holding gender, this provider's id, the access token and,
     * optionally, the email and birthday; for example gender "f" and token "t" with both optional
     * values null give an object with just those three keys.
     */
    public final String buildLoginJson(String gender, String accessToken, String email, String birthday) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("gender", gender);
            jSONObject.put("providerId", this.providerId);
            jSONObject.put("accessToken", accessToken);
            // A non-null email is included even when it is empty, whereas birthday below is
            // dropped when empty.
            if (email != null) {
                jSONObject.put("email", email);
            }
            if (birthday != null && !birthday.isEmpty()) {
                jSONObject.put("birthday", birthday);
            }
            return jSONObject.toString();
        } catch (Throwable th) {
            MediaUtils.logException(th);
            return "";
        }
    }

    /**
     * Requests the user's ID token, bypassing the cached one when forceRefresh is true; completion
     * is routed to the listener through a TypedHolder.
     */
    public static void signInWithCredential(FirebaseUser authUserBase, boolean forceRefresh, ValueListener valueListener) {
        try {
            authUserBase.getIdToken(forceRefresh).addOnCompleteListener(new TypedHolder(valueListener, 19));
        } catch (Throwable th) {
            // If the request cannot even be started, the listener gets an ErrorResult through the
            // shared pool instead of an exception.
            AuthResponder responder = SharedPools.pool;
            th.getMessage();
            responder.deliverError(valueListener, new ErrorResult(26));
        }
    }

    /**
     * Delivery goes through the shared pool rather than calling the listener directly.
     */
    public void requestLoginToken(ValueListener valueListener) {
        SharedPools.pool.deliverValue(valueListener, this.loginToken);
    }

    public void requestLinkToken(ValueListener valueListener) {
        SharedPools.pool.deliverValue(valueListener, this.linkToken);
    }
}
