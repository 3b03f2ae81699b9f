package auth.provider;

/**
 * An AuthError subtype that only forwards its code and message.
 */
public final class ProviderAuthError extends AuthError {

    public ProviderAuthError(String developerErrorCode, String errorMessage) { super(developerErrorCode, errorMessage); }
}
