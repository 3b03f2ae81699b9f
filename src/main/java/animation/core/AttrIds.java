/*
 * Holds a static table of 23 consecutive int ids in ascending order, exposed as a public mutable
 * array that any caller can change.
 */
package animation.core;

public abstract class AttrIds {
    public static final int[] attrIds = new int[] {
        2130903884,
        2130903885,
        2130903886,
        2130903887,
        2130903888,
        2130903889,
        2130903890,
        2130903891,
        2130903892,
        2130903893,
        2130903894,
        2130903895,
        2130903896,
        2130903897,
        2130903898,
        2130903899,
        2130903900,
        2130903901,
        2130903902,
        2130903903,
        2130903904,
        2130903905,
        2130903906
    };
}
