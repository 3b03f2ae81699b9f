/*
 * Holds the one shared RemoteConfigCache, created when this class first loads.
 */
package app.listeners;

public abstract class RemoteConfigHolder {
    public static final RemoteConfigCache config = new RemoteConfigCache();
}
