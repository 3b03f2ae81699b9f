package app.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.listeners.MediaUtils;
import app.listeners.RemoteConfigCache;

/**
 * Kind 28 is RemoteConfigCache's own listener on the fetchAndActivate task: every key that was
 * asked for so far is read again, so the cache and the rc_last_good_ preferences take the
 * activated values. A failed fetch is logged and the last good values stay.
 */
public final class ActionCallback implements OnCompleteListener {
    public final int kind;
    public final Object target;

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        RemoteConfigCache cache = (RemoteConfigCache) this.target;
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                MediaUtils.logException(task.getException());
            }
            return;
        }
        for (Object key : cache.keys) {
            cache.getValue((String) key);
        }
    }
}
