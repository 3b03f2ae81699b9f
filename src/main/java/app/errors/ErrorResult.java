package app.errors;

/**
 * Error value handed to a login listener through AuthResponder.deliverError. Kind 26: the
 * provider could not sign the user in (no user, no email link, or the provider threw).
 */
public final class ErrorResult extends Exception {
    public final int kind;

    public ErrorResult(int kind) {
        super(kind == 26 ? "sign-in failed" : "error " + kind);
        this.kind = kind;
    }
}
