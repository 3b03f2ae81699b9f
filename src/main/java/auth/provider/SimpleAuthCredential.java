package auth.provider;

/**
 * An AuthError subtype that stores nothing beyond the code and message it forwards.
 */
public final class SimpleAuthCredential extends AuthError {

    public SimpleAuthCredential(String developerErrorCode, String errorMessage) {
        super(developerErrorCode, errorMessage);
    }

}
