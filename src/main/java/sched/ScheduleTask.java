package sched;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.listeners.CallbackAdapter;

/**
 * Completion listeners chosen by kind. Kind 9 is the page's requestReview: when the review flow
 * was granted it is launched over the activity and callback hears how the launch ended; when it
 * was refused callback hears the failed request.
 */
public final class ScheduleTask implements OnCompleteListener {

    public final int kind;
    /** The holder of the review manager (CallbackAdapter.target). */
    public final Object owner;
    public final Activity activity;
    public final OnCompleteListener callback;

    public ScheduleTask(Object owner, Activity activity, OnCompleteListener callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 9:
                if (!task.isSuccessful()) {
                    this.callback.onComplete(task);
                    return;
                }
                ReviewManager manager = (ReviewManager) ((CallbackAdapter) this.owner).target;
                manager.launchReviewFlow(this.activity, (ReviewInfo) task.getResult()).addOnCompleteListener(this.callback);
                return;
            default:
                throw new IllegalStateException("No listener of kind " + this.kind);
        }
    }
}
