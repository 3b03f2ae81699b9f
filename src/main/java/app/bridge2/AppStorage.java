/*
 * Holds storage state for the main activity: a list of entry names, a CRC32 checksum and a lock.
 * The constructor submits a background AppTask to the shared pool at once. remove waits for that
 * task to finish, then drops the name and deletes it on the pool. post sends a
 * FileDeleteOrToastTask with mode 1 to the main thread.
 */
package app.bridge2;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import common.AuthResponder;
import app.listeners.SharedPools;
import app.tasks.AppTask;
import vixr.bermuda.MainActivity;
import vixr.bermuda.MyApplication;

public final class AppStorage {

    public final AuthResponder callback;

    public final Future task;

    public final Context context;

    public final ArrayList entries = new ArrayList();

    public final CRC32 checksum = new CRC32();

    public Toast toast;

    public final Object lock = new Object();

    /**
     * Matches names that start with "bmd_", then two numeric fields and three more fields, each
     * separated by underscores.
     */
    public static final Pattern BUNDLE_PATTERN = Pattern.compile("^bmd_(\\d+)_(\\d+)_(.+)_(.+)_(.+)");

    public AppStorage(MainActivity activity, AuthResponder callback) {
        this.context = activity.getApplicationContext();
        if(this.context == null) {
            org.webrtc.CheckLog.failedCheck("mContext == null");
            throw null;
        }
        this.callback = callback;
        // The Future is kept so remove can block until this startup task has finished.
        this.task = SharedPools.pool.submit(new AppTask(this, 8));
    }

    public final synchronized void flush() {
    }

    public final void post(String name) {
        MyApplication.runOnMainThread(new FileDeleteOrToastTask(this, name, 1));
    }

    public final void remove(String name) {
        // A null name returns at once, without waiting on the startup task.
        if(name == null) {
            return;
        }

        app.response.AuthResponder.await(this.task);
        // The list change and the deletion request are made under the same monitor, so concurrent
        // removes are applied one at a time.
        synchronized(this) {
            this.entries.remove(name);
            SharedPools.pool.execute(new FileDeleteOrToastTask(this, name, 0), "[BMD] AppStorage");
        }
    }
}
