/*
 * An AuthError subtype that stores only the code and message it forwards.
 */
package auth.provider;

public final class AccountAuthError extends AuthError {

    public AccountAuthError(String developerErrorCode, String errorMessage) {
        super(developerErrorCode, errorMessage);
    }
}
