package dispatch;

/**
 * Receives a named event with its flag (androidx.activity.q's default kind).
 */
public interface Dispatcher {
    void dispatch(String event, Boolean flag);
}
