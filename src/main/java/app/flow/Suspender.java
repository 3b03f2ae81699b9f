package app.flow;

import app.suspension.Continuation2;

public interface Suspender {
    /**
     * Takes a Resumer such as ThrowingResumer, whose resume throws instead of returning.
     */
    Object suspendWith(Resumer resumePoint, Continuation2 continuation);
}
