package app.bridge;

import coroutine.ContinuationWithContext;
import functions.UnaryFunction;

/**
 * Like any suspend call, fetch may return COROUTINE_SUSPENDED and resume continuation later.
 */
public interface SuspendLoader {

    Object fetch(String key, UnaryFunction block, ContinuationWithContext continuation);
}
