package bridge;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.bridge2.DebugLog;

/**
 * Answers the page's callbackId with the result of a task. Kind 0 is the page's getFBIIDToken:
 * the FCM registration token, a short token that goes with flag false, or null when the task
 * failed.
 */
public final class LogCallback implements OnCompleteListener {

    public final int kind;
    public final String callbackId;

    public LogCallback(String callbackId, int kind) {
        this.kind = kind;
        this.callbackId = callbackId;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                String token = task.isSuccessful() ? (String) task.getResult() : null;
                DebugLog.log.callback(this.callbackId, token, false);
                return;
            default:
                throw new IllegalStateException("No callback of kind " + this.kind);
        }
    }
}
