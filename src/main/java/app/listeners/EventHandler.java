package app.listeners;

/**
 * Callback of a login provider or a consent sheet: onPair gets two strings (provider id and
 * token, or key and choice), onValue a single result, onStart a cancelled or empty answer and
 * onError a failure.
 */
public interface EventHandler {
    void onStart();

    void onPair(String first, String second);

    void onValue(Object value);

    void onError();
}
