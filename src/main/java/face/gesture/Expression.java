/*
 * Gesture kinds; each detector keeps one in expression to choose what detect reports.
 */
package face.gesture;

public enum Expression {
    NONE,
    OPEN_MOUTH,
    SMILE,
    KISS,
    WINK_LEFT,
    WINK_RIGHT,
    WINK_BOTH,
    BROW_UP_LEFT,
    BROW_UP_RIGHT,
    BROW_UP_BOTH;
}
