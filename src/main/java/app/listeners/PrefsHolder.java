package app.listeners;

/**
 * Holds the app's one preferences store.
 */
public final class PrefsHolder {
    public static final PrefsStore Preferences = new PrefsStore();
}
