/*
 * Single callback taking a value and a Kotlin Continuation and returning an Object;
 * ThrowingResumer implements it.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Resumer {
    Object resume(Object value, Continuation continuation);
}
