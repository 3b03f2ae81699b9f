package app.bridge2;

/**
 * Holds only statics. helper is created once when this class initializes.
 */
public abstract class SharedInstances {

    /** Shared instance of {@link NotificationChannelManager}. */
    public static final NotificationChannelManager helper = new NotificationChannelManager();
}
