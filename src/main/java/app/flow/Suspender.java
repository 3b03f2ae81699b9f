/*
 * Single method taking a Resumer and a Kotlin Continuation and returning an Object.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface Suspender {
    Object suspendWith(Resumer resumePoint, Continuation continuation);
}
