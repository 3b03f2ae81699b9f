/*
 * A single-method contract for something that can be cancelled; cancel returns a boolean.
 */
package app.cancel;

public interface Cancellable {
    boolean cancel();
}
