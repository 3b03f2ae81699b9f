/*
 * One suspend-style fetch taking a key, a one-argument block and a continuation.
 */
package app.bridge;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface SuspendLoader {

    Object fetch(String key, Function1 block, Continuation continuation);
}
