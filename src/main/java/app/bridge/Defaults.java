/*
 * Keeps one static fg.a_2, built with argument 3, for shared use.
 */
package app.bridge;

public abstract class Defaults implements id.e_2 {
    public static final fg.a_2 defaultExecutor = new fg.a_2(3);
}
