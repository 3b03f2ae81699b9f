/*
 * Holds one CacheStore, built with argument 25, in a static field shared across the app.
 */
package app.gl;

import app.cache.CacheStore;

public abstract class CacheHolder {
    public static final CacheStore cache = new CacheStore(25);
}
