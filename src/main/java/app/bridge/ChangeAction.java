/*
 * Three change actions: no change, add, or remove.
 */
package app.bridge;

public enum ChangeAction {
    NO_OP,
    ADD,
    REMOVE;
}
