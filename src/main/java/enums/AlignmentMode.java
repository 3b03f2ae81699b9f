package enums;

/**
 * What is left of an enum after R8 unboxed it: its values travel as ints, ordinal + 1 (0 stays
 * for null). MainActivity switches on the ordinal of its screen codes (pageState / startMode:
 * 1 web page, 2 incoming call, 3 splash), of its lifecycle codes and of the beauty type.
 */
public final class AlignmentMode {

    private AlignmentMode() {
    }

    /** The ordinal of an unboxed value: 1 gives 0, 2 gives 1, 3 gives 2. 0 (null) throws. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("unboxed enum value is null (0)");
        }
        return value - 1;
    }
}
