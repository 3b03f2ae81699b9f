/*
 * Supplier whose invoke casts payload according to kind and runs one job. The jobs are: report
 * whether the invalidation tracker's database is closed or in a transaction; open a ":memory:"
 * client; return a random UUID string; build an SQLiteOpenHelper; inflate the splash layout; get a
 * Worker's result; enqueue a work continuation; or cancel scheduled jobs and reschedule. Unknown
 * kinds run payload as another supplier. Jobs with no result of their own return ed.q.a.
 */
package app.bridge;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;

import gb.f1_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

public final class TaskRunnable implements sd.a_2 {
    public final int kind;
    public final Object payload;

    public TaskRunnable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        boolean result = false;
        switch (kind) {
            // Same condition InvalidationTracker.awaitInvalidation checks: true when closed or in
            // a transaction, false otherwise.
            case 0: {
                ConfigSource db = ((InvalidationTracker)this.payload).database;
                if (!db.isOpen()) {
                    return true;
                } else {
                    if (db.inTransaction()) {
                        return true;
                    } else {
                        return result;
                    }
                }
            }
            case 1: {
                a0.h client = ((a0.h) this.payload);
                return client.g(":memory:");
            }
            case 2: {
                ((f1_2) this.payload).getClass();
                UUID randomUUID = UUID.randomUUID();
                randomUUID.getClass();
                String output = randomUUID.toString();
                output.getClass();
                return output;
            }
            case 3: {
                m2.h helper = ((m2.h)this.payload);
                SQLiteOpenHelper db1;
                // Without a name, or with helper.d false, the name is passed to m2.g_2 as given.
                // Otherwise it is resolved inside the app's no-backup directory, so "work.db"
                // becomes an absolute path ending in that name.
                if (helper.b == null || (!helper.d)) {
                    db1 = new m2.g_2(helper.a, helper.b,
                        new mg.s_2(25), helper.c,
                            helper.e);
                } else {
                    Context appContext = helper.a;
                    appContext.getClass();
                    File noBackupFilesFile = appContext.getNoBackupFilesDir();

                    // requireNonNull throws if getNoBackupFilesDir returned null.
                    File databaseFile = new File(Objects.requireNonNull(noBackupFilesFile), helper.b);
                    Context context = helper.a;
                    String absolutePath = databaseFile.getAbsolutePath();
                    mg.s_2 callbackHolder = new mg.s_2(25);
                    db1 = new m2.g_2(context, absolutePath, callbackHolder, helper.c, helper.e);
                }
                // helper.q sets write-ahead logging on the helper from either branch.
                db1.setWriteAheadLoggingEnabled(helper.q);
                return db1;
            }
            case 4: {
                // Inflating with a null parent leaves the view unattached. The ViewGroup cast
                // requires the layout's root to be a ViewGroup.
                final View view = View.inflate((MainActivity) ((m5.m_2)this.payload).b, R.layout.splash_screen_view, null);
                view.getClass();
                return (ViewGroup)view;
            }
            case 5:
                return ((Worker)this.payload).c();
            case 6: {
                w2.l_2 continuation = (w2.l_2)this.payload;
                int marker = e3.b_2.a;
                w2.q workManager = continuation.a;
                HashSet ids = new HashSet();
                ids.addAll(continuation.c);
                // If any of the continuation's own ids also appears among the ids from w2.l_2.a,
                // the work is rejected as cyclic. Ids {A, B} with {B} returned there throw.
                HashSet prerequisiteIds = w2.l_2.a(continuation);
                Iterator iter = ids.iterator();
                while(true) {
                    if (iter.hasNext()) {
                        String id = (String) iter.next();
                        if (prerequisiteIds.contains(id)) {
                            result = true;
                            break;
                        }
                    } else {
                        ids.removeAll(continuation.c);
                        break;
                    }
                }
                if (result) {
                    String msg = "WorkContinuation has cycles (" + continuation + ")";
                    throw new IllegalStateException(msg);
                } else {
                    WorkDatabase db = workManager.c;
                    v2.b_2 configuration = workManager.b;
                    db.b();
                    boolean enqueued;

                    // db.l() sits in finally, so it runs even when enqueueing throws. db.o() runs
                    // only if both calls before it return.
                    try {
                        e3.h.b(db, configuration, continuation);
                        enqueued = e3.b_2.a(continuation);
                        db.o();
                    } finally {
                        db.l();
                    }

                    // Scheduling happens after the finally block, and only when e3.b_2.a reported
                    // true.
                    if (enqueued) {
                        w2.g_2.b(configuration, workManager.c, workManager.e);
                    }
                    return ed.q.a;
                }
            }
            case 7: {
                w2.q workManager = (w2.q)this.payload;
                WorkDatabase db = workManager.c;
                Context appContext = workManager.a;
                int jobIdMarker = y2.c_2.f;
                // On API 34 and later, y2.a_2.a(appContext).cancelAll() runs first.
                if (Build.VERSION.SDK_INT >= 34) {
                    y2.a_2.a(appContext).cancelAll();
                }
                JobScheduler jobScheduler = (JobScheduler)appContext.getSystemService("jobscheduler");
                ArrayList pendingJobs = y2.c_2.f(appContext, jobScheduler);
                // Each job returned by y2.c_2.f is passed by id to y2.c_2.a. A null or empty list
                // skips this step.
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (Object pendingJob : pendingJobs) {
                        y2.c_2.a(jobScheduler, ((JobInfo) pendingJob).getId());
                    }
                }
                ((Number) v8.b_2.C(db.v().a, false, true, new SqlTask(11))).intValue();

                // Then hands configuration, database and workManager.e to w2.g_2.b, the same call
                // case 6 makes after enqueueing.
                w2.g_2.b(workManager.b, db, workManager.e);
                return ed.q.a;
            }
            // payload must itself be a supplier. Its result is discarded and ed.q.a returned.
            default: ((sd.a_2)this.payload).invoke();
        }
        return ed.q.a;
    }
}
