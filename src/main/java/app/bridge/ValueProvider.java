/*
 * One-method interface that supplies an l2.c_2 through provideSource.
 */
package app.bridge;

public interface ValueProvider {
    l2.c_2 provideSource();
}
