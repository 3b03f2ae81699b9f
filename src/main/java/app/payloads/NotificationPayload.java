package app.payloads;

import app.listeners.MediaUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener chosen by kind. Kind 24 ends GoogleProvider.signOut: the client is signed
 * out already on success, so only a failure is left to report, and it is logged.
 */
public final class NotificationPayload implements OnCompleteListener {
    public final int kind;

    public NotificationPayload(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        // Kind 24 is the only kind.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            MediaUtils.logException(exception != null ? exception : new RuntimeException("Google sign-out failed"));
        }
    }
}
