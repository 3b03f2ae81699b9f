package app.listeners;

import app.tasks2.DarkModeHelper;

/**
 * Holds the app and OS information of this install.
 */
public final class AppConfig {
    public static final DarkModeHelper instance = new DarkModeHelper();
}
