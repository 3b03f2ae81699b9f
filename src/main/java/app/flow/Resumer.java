package app.flow;

import app.suspension.Continuation2;

public interface Resumer {
    /**
     * ThrowingResumer ignores both arguments and always throws its stored failure.
     */
    Object resume(Object value, Continuation2 continuation);
}
