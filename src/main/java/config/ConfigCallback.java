package config;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.os.SystemClock;
import android.util.Log;

import vixr.bermuda.MyApplication;

/**
 * Kind 5 is MainActivity's listener on the Remote Config fetch (RemoteConfigCache.fetch attaches
 * it after the cache's own ActionCallback, scoped to the activity). The cache has already taken
 * the new values; this records how and when the first fetch ended (the page's boot report).
 */
public final class ConfigCallback implements OnCompleteListener {
    public final int kind;

    public ConfigCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        if (MyApplication.remoteConfigAt == 0L) {
            MyApplication.remoteConfigAt = SystemClock.elapsedRealtime();
        }
        if (task.isSuccessful()) {
            Log.i("[BMD] MainActivity", "remote config fetched, activated: " + task.getResult());
        } else if (task.getException() != null) {
            Log.w("[BMD] MainActivity", "remote config fetch failed", task.getException());
        }
    }
}
