package lb;

/**
 * Unchecked exception that carries a message (TaskResultListener.getResult).
 */
public final class ExceptionWrapper extends RuntimeException {
    public ExceptionWrapper(String message) {
        super(message);
    }
}
