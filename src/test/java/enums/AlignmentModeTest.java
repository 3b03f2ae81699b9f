/*
 * Checks that AlignmentMode.ordinal returns the given code less one, for codes 1 to 4, and throws
 * NullPointerException for 0.
 */
package enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlignmentModeTest {

    @Test
    public void ordinalIsTheUnboxedValueLessOne() {
        // MainActivity's screen codes: 1 web page, 2 incoming call, 3 splash.
        assertEquals(0, AlignmentMode.ordinal(1));
        assertEquals(1, AlignmentMode.ordinal(2));
        assertEquals(2, AlignmentMode.ordinal(3));
        assertEquals(3, AlignmentMode.ordinal(4));
    }

    @Test(expected = NullPointerException.class)
    public void zeroIsNull() {
        // 0 has no entry, so the call throws rather than returning -1.
        AlignmentMode.ordinal(0);
    }
}
