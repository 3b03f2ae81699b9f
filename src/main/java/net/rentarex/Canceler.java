/*
 * Implements the single cancel hook of hf.a_2, choosing its branch by the mode given at
 * construction; the target argument is not kept.
 */
package net.rentarex;

public final class Canceler implements hf.a_2 {

    public final int mode;

    public Canceler(Object target, int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean cancel() {
        switch (this.mode) {
            case 0: {
                throw null;
            }
            default: {
                throw null;
            }
        }
    }
}
