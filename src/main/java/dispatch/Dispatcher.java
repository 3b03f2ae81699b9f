package dispatch;

/**
 * Receives a named event with its flag (androidx.activity.TargetArgumentTask's default kind).
 */
public interface Dispatcher {
    void dispatch(String event, Boolean flag);
}
