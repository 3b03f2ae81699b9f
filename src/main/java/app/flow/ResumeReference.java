/*
 * Wraps one AtomicReference that starts at null, so its holder can read and swap a value
 * atomically.
 */
package app.flow;

import java.util.concurrent.atomic.AtomicReference;

public final class ResumeReference {
    public final AtomicReference ref = new AtomicReference<>(null);
}
