// Stand-in for FirebaseUI's com.firebase.ui.auth.FirebaseUiException: a sign-in error with an ErrorCodes code.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int code, String message) {
        super(message);
        this.errorCode = code;
    }

    public FirebaseUiException(int code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    public int getErrorCode() { return errorCode; }
}
