package app.handlers;

import app.listeners.EventHandler;

/**
 * Answer of an interactive sign-in: what LoginProvider.onAuthError gets. The provider keeps it as
 * its pending handler while its sign-in screen is up, and answers it like any login handler:
 * onPair(providerId, loginToken) when signed in, onStart when the screen was cancelled, onError
 * when the sign-in failed.
 */
public interface AuthError extends EventHandler {
}
