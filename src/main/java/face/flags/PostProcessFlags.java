/*
 * Declares FLAG_NONE as zero and prebuilds one EnumSet of PostProcessMode for each combination of
 * its two modes: empty, DROP_FRAGMENT alone, NORMALIZE alone, and both.
 */
package face.flags;

import java.util.EnumSet;

public abstract class PostProcessFlags {
    public static final int FLAG_NONE = 0x0;

    private static final EnumSet<PostProcessMode> EMPTY = EnumSet.noneOf(PostProcessMode.class);
    private static final EnumSet<PostProcessMode> DROP_FRAGMENT = EnumSet.of(PostProcessMode.DROP_FRAGMENT);
    private static final EnumSet<PostProcessMode> NORMALIZE = EnumSet.of(PostProcessMode.NORMALIZE);
    private static final EnumSet<PostProcessMode> ALL = EnumSet.of(PostProcessMode.DROP_FRAGMENT, PostProcessMode.NORMALIZE);
}
