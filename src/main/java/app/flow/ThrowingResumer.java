/*
 * Resumer that ignores its arguments and always throws the Throwable given at construction,
 * whether checked or not.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class ThrowingResumer implements Resumer {
    public final Throwable failure;

    public ThrowingResumer(Throwable failure) {
        this.failure = failure;
    }

    @Override
    public final Object resume(Object obj, Continuation continuation) {
        // sneakyThrow always throws, so the outer throw never runs; it only makes the statement
        // type-check.
        throw ThrowingResumer.<RuntimeException>sneakyThrow(this.failure);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and a checked exception leaves unchanged.
        throw (T) thrown;
    }
}
