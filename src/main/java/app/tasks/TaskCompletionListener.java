package app.tasks;

import app.auth.BooleanCallback;
import app.auth.GoogleProvider;
import app.listeners.CompletionCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion listener chosen by kind. Kind 19 finishes GoogleProvider.fetchAccount when the silent
 * sign-in was still running: the account goes through handleAccount as on the synchronous path,
 * and a failed sign-in goes through it as no account, which delivers false. Either way the
 * callback completes.
 */
public final class TaskCompletionListener implements OnCompleteListener {
    public final int kind;
    public final Object owner;
    public final Object callback;

    /** The last argument only picks this constructor; callers pass false. */
    public TaskCompletionListener(int kind, Object owner, Object callback, boolean unused) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        // Kind 19 is the only kind.
        GoogleProvider provider = (GoogleProvider) this.owner;
        CompletionCallback completion = (CompletionCallback) this.callback;
        GoogleSignInAccount account = null;
        try {
            if (task.isSuccessful()) {
                account = (GoogleSignInAccount) task.getResult();
            }
        } catch (Throwable ignored) {
        }
        provider.handleAccount(account, new BooleanCallback(completion, 0));
    }
}
