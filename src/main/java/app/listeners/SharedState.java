package app.listeners;

/**
 * Type of MediaUtils.sharedState, the one instance MediaUtils creates when it loads. No caller
 * reads or writes anything on it, so it carries no members.
 */
public final class SharedState {
}
