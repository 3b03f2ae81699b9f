package app.listeners;

import app.response.AuthResponder;

/**
 * Holds the one app-wide worker pool.
 */
public final class SharedPools {
    public static final AuthResponder pool = new AuthResponder();
}
