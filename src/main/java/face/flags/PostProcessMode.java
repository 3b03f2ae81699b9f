/*
 * Lists the two post-processing modes that PostProcessFlags combines into fixed sets.
 */
package face.flags;

public enum PostProcessMode {
    DROP_FRAGMENT,
    NORMALIZE,
}
