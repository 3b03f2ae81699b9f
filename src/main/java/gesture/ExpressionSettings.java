package gesture;

/**
 * Expression-detection tuning that the page sets through setFacialExpressionDetectingSetting:
 * barrierValue is the detection barrier and bufferSize the number of frames buffered.
 */
public final class ExpressionSettings {
    public static int barrierValue;
    public static int bufferSize;

    private ExpressionSettings() {
    }
}
