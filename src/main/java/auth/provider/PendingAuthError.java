/*
 * An AuthError that can also carry a credential and a verification id. Both are public fields that
 * stay null until a caller sets them.
 */
package auth.provider;

public final class PendingAuthError extends AuthError {

    public AuthCredential credential;

    public String verificationId;

    public PendingAuthError(String developerErrorCode, String errorMessage) {
        super(developerErrorCode, errorMessage);
    }
}
