// Stand-in for FirebaseUI's com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult: result code and response of the sign-in screen.
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.IdpResponse;

public class FirebaseAuthUIAuthenticationResult {
    private final Integer resultCode;
    private final IdpResponse idpResponse;

    public FirebaseAuthUIAuthenticationResult(Integer resultCode, IdpResponse idpResponse) {
        this.resultCode = resultCode;
        this.idpResponse = idpResponse;
    }

    public Integer getResultCode() { return resultCode; }

    public IdpResponse getIdpResponse() { return idpResponse; }
}
