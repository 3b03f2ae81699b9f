// Stand-in for FirebaseUI's com.firebase.ui.auth.IdpResponse: the outcome of a sign-in screen (the
// signed-in email and provider, or the error), carried in the result intent.
package com.firebase.ui.auth;

import android.content.Intent;

import com.firebase.ui.auth.util.ExtraConstants;

public class IdpResponse {
    private final String email;
    private final String providerType;
    private final boolean newUser;
    private final FirebaseUiException error;

    private IdpResponse(String email, String providerType, boolean newUser, FirebaseUiException error) {
        this.email = email;
        this.providerType = providerType;
        this.newUser = newUser;
        this.error = error;
    }

    static IdpResponse success(String email, String providerType, boolean newUser) { return new IdpResponse(email, providerType, newUser, null); }

    static IdpResponse failure(FirebaseUiException error) { return new IdpResponse(null, null, false, error); }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra(ExtraConstants.IDP_RESPONSE)) return null;
        if (resultIntent.hasExtra(ExtraConstants.IDP_RESPONSE + ".error_code")) {
            return failure(new FirebaseUiException(resultIntent.getIntExtra(ExtraConstants.IDP_RESPONSE + ".error_code", ErrorCodes.UNKNOWN_ERROR),
                    resultIntent.getStringExtra(ExtraConstants.IDP_RESPONSE + ".error_message")));
        }
        return success(resultIntent.getStringExtra(ExtraConstants.EMAIL), resultIntent.getStringExtra(ExtraConstants.IDP_RESPONSE),
                resultIntent.getBooleanExtra(ExtraConstants.IDP_RESPONSE + ".new_user", false));
    }

    /**
     * FirebaseUI puts the whole IdpResponse into the intent as one Parcelable. This stub spreads
     * it over plain extras, so a success with a null provider reads back with an empty one.
     */
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.putExtra(ExtraConstants.IDP_RESPONSE, providerType == null ? "" : providerType);
        if (error != null) {
            intent.putExtra(ExtraConstants.IDP_RESPONSE + ".error_code", error.getErrorCode());
            intent.putExtra(ExtraConstants.IDP_RESPONSE + ".error_message", error.getMessage());
        } else {
            intent.putExtra(ExtraConstants.EMAIL, email);
            intent.putExtra(ExtraConstants.IDP_RESPONSE + ".new_user", newUser);
        }
        return intent;
    }

    public boolean isSuccessful() { return error == null; }

    public String getEmail() { return email; }

    public String getProviderType() { return providerType; }

    public boolean isNewUser() { return newUser; }

    public FirebaseUiException getError() { return error; }
}
