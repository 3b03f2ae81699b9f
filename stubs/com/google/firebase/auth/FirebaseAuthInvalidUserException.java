// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuthInvalidUserException.
package com.google.firebase.auth;

/**
 * Holds error code and message.
 */
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) { super(errorCode, detailMessage); }
}
