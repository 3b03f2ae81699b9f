package bridge;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.bridge2.DebugLog;

/**
 * Answers the page's callbackId with whether a task ended well. Kind 0 is the page's
 * requestReview: true once the review flow has run, false when it could not be had.
 */
public final class ReviewResultCallback implements OnCompleteListener {

    public final int kind;
    public final String callbackId;

    public ReviewResultCallback(String callbackId, int kind) {
        this.kind = kind;
        this.callbackId = callbackId;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                DebugLog.log.callbackBool(this.callbackId, task.isSuccessful());
                return;
            default:
                throw new IllegalStateException("No callback of kind " + this.kind);
        }
    }
}
