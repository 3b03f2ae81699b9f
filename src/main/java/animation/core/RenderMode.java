/*
 * Lists three rendering choices: automatic, hardware and software.
 */
package animation.core;

public enum RenderMode {
    AUTOMATIC,
    HARDWARE,
    SOFTWARE;

    RenderMode() {
    }
}
