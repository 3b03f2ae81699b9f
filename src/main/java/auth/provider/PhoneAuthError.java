package auth.provider;

/**
 * Adds nothing to PhoneErrorBase; both strings go straight to it.
 */
public final class PhoneAuthError extends PhoneErrorBase {

    public PhoneAuthError(String developerErrorCode, String errorMessage) {
        super(developerErrorCode, errorMessage);
    }
}
