// Stand-in for FirebaseUI's com.firebase.ui.auth.KickoffActivity, the email-link sign-in screen. It
// has no UI: the email is the one the user gives (intent extra ExtraConstants.EMAIL, or the one kept
// when the link was sent). With no link yet it plays the mail step, keeping the email and making the
// link (continue URL + mode=signIn + a one-time code); then it signs in through FirebaseAuth and
// finishes with RESULT_OK and the IdpResponse, or RESULT_CANCELED and the error.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.firebase.ui.auth.util.ExtraConstants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;

import java.util.UUID;

public class KickoffActivity extends Activity {
    static final String PACKAGE = "vixr.bermuda";
    static final String EXTRA_CONTINUE_URL = "extra_continue_url";
    static final String EXTRA_THEME = "extra_theme";
    private static final String PREFS = "com.firebase.ui.auth.util.data.EmailLinkPersistenceManager";
    private static final String KEY_EMAIL = "com.firebase.ui.auth.data.client.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        String email = in.getStringExtra(ExtraConstants.EMAIL);
        String link = in.getStringExtra(ExtraConstants.EMAIL_LINK_SIGN_IN);
        if (email == null) email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            if (link != null) {
                finishWith(RESULT_CANCELED, IdpResponse.failure(new FirebaseUiException(ErrorCodes.EMAIL_LINK_WRONG_DEVICE_ERROR, "You must open the email link on the same device.")));
            } else {
                // The user left the screen without giving an email.
                setResult(RESULT_CANCELED);
                finish();
            }
            return;
        }
        if (link == null) {
            String url = in.getStringExtra(EXTRA_CONTINUE_URL);
            if (url == null) {
                finishWith(RESULT_CANCELED, IdpResponse.failure(new FirebaseUiException(ErrorCodes.DEVELOPER_ERROR, "Email link sign-in is not configured.")));
                return;
            }
            prefs.edit().putString(KEY_EMAIL, email).apply();
            link = Uri.parse(url).buildUpon().appendQueryParameter("mode", "signIn")
                    .appendQueryParameter("oobCode", UUID.randomUUID().toString()).build().toString();
        }
        final String givenEmail = email;
        FirebaseAuth.getInstance().signInWithEmailLink(email, link).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                prefs.edit().remove(KEY_EMAIL).apply();
                finishWith(RESULT_OK, IdpResponse.success(givenEmail, "password", task.getResult().getAdditionalUserInfo().isNewUser()));
            } else {
                Exception e = task.getException();
                int code = e instanceof FirebaseAuthException && "ERROR_INVALID_ACTION_CODE".equals(((FirebaseAuthException) e).getErrorCode())
                        ? ErrorCodes.INVALID_EMAIL_LINK_ERROR : ErrorCodes.UNKNOWN_ERROR;
                finishWith(RESULT_CANCELED, IdpResponse.failure(new FirebaseUiException(code, String.valueOf(e.getMessage()), e)));
            }
        });
    }

    private void finishWith(int resultCode, IdpResponse response) {
        setResult(resultCode, response.toIntent());
        finish();
    }
}
