/*
 * Bundles many unrelated jobs into one Runnable: the int taskKind picks a branch in run(), and the
 * two Object fields primary and secondary carry that branch's inputs, each cast to the type the
 * branch expects. Some constructors fix the kind themselves (3, 7, 10, 15, 18 and 29), while the
 * generic ones take it as an argument, so a wrong pair of objects fails only when run() casts
 * them. The branches cover draining a sequential queue, running batches from a limited queue,
 * measurement startup and consent writes, service-connection callbacks and billing timeouts.
 * secondary is mutable: drainQueue and kind 5 overwrite it with the task being run, and toString
 * reads it back for kind 3. Kinds 5, 6 and 20 may hand this same instance back to a dispatcher,
 * worker or Handler, so one object can run several times.
 */
package app.tasks2;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.measurement.zzbq;
import com.google.android.gms.internal.measurement.zzcu;
import com.google.android.gms.internal.measurement.zzdd;
import com.google.android.gms.internal.measurement.zzin;
import com.google.android.gms.internal.measurement.zzqp;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import j$.util.Objects;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import vixr.bermuda.MainActivity;

import analytics.AnalyticsHandle;
import analytics.DeferredTask;
import animation.AnimationBase;
import billing.BillingResults;
import billing.ConnectionState;
import billing.ResponseResult;
import bridge.Wrapper;
import checks.Checks;
import common.ValueHolder;
import compat.ReceiverCompat;
import core.ComponentConfig;
import core.LogChannel;
import app.core.Picker;
import app.bridge2.DebugLog;
import debug.Token;
import dispatch.ErrorHandler;
import dispatch.TaskDispatcher;
import app.cache.Dispatcher;
import executor.SequentialQueue;
import failures.RequestException;
import functions.ValueConsumer;
import futures.TrackedFuture;
import app.listeners.CallbackAdapter;
import logging.Log2;
import login.LoginCallback;
import measurement.AppIdentity;
import measurement.AppInfo;
import measurement.ConditionalProperty;
import measurement.ConnectionCallback;
import measurement.ConsentSettings;
import measurement.ConsentTask;
import measurement.ConsentType;
import measurement.ConsentValue;
import measurement.DataRecorder;
import measurement.DelayedTask;
import measurement.DmaSettings;
import measurement.EventInterceptor;
import measurement.Flags;
import measurement.IdResolver;
import measurement.JobHandler;
import measurement.LocalCache;
import measurement.LongPreference;
import measurement.MeasurementApi;
import measurement.MeasurementConfig;
import measurement.MeasurementLogger;
import measurement.MeasurementPrefs;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.Processor;
import measurement.ProcessorHandle;
import measurement.ReferrerConnection;
import measurement.RepeatingTask;
import measurement.ScreenInfo;
import measurement.ServiceClient;
import measurement.ServiceTask;
import measurement.SessionMonitor;
import measurement.SessionTracker;
import measurement.TaskHost;
import measurement.TcfListener;
import measurement.UploadScheduler;
import measurement.WorkerThread;
import notifications.NotificationPayload;
import permissions.PermissionChecker;
import platform.PackageInspector;
import platform.PlatformChecks;
import receivers.AppReceiver;
import results.LoadResult;
import results.PendingTask;
import results.ResultHolder;
import rpc.Connection;
import rpc.ConnectionTask;
import rpc.Request;
import scheduling.LimitedQueue;
import scope.EmptyContext;

/**
 * Runnable that performs one of several small tasks, selected by {@link #taskKind}.
 */
public final class TaskRunnable implements Runnable {

    /**
     * Chooses the branch in run(). Any value without its own case, including the 29 set by the
     * ConnectionState constructor, falls to the default branch, which casts secondary to
     * ConnectionState and primary to ValueHolder.
     */
    public final int taskKind;

    /**
     * Not final, because drainQueue and kind 5 replace it with the task currently running;
     * toString for kind 3 reads it to report that task.
     */
    public Object secondary;

    /**
     * Fixed at construction. In kind 3 it holds the SequentialQueue, which drainQueue and toString
     * both read.
     */
    public final Object primary;

    /**
     * Kind 10, the session-id request. A null api fails here at construction rather than later
     * inside run(); the callback is stored without a check.
     */
    public TaskRunnable(MeasurementApi api, zzcu callback) {
        this.taskKind = 10;
        this.secondary = callback;
        Objects.requireNonNull(api);
        this.primary = api;
    }

    /**
     * Takes secondary before primary, the reverse of the three-argument constructor below, so
     * callers must match the order to the kind they pass.
     */
    public TaskRunnable(int taskKind, Object secondary, Object primary, boolean flag) {
        this.taskKind = taskKind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Kind 29 has no case of its own in run(), so it is handled by the default branch, which
     * reports a timeout through the state and delivers the result to the holder.
     */
    public TaskRunnable(ConnectionState state, ValueHolder holder, Token token) {
        this.taskKind = 29;
        this.secondary = state;
        this.primary = holder;
    }

    /**
     * Kind 7: the connection becomes primary and the referrer service secondary, which is the
     * order the kind 7 branch casts them in.
     */
    public TaskRunnable(ReferrerConnection connection, zzbq referrerService, ReferrerConnection other) {
        this.taskKind = 7;
        this.secondary = referrerService;
        this.primary = connection;
    }

    /**
     * Takes primary before secondary, the reverse of the four-argument constructor above.
     */
    public TaskRunnable(int taskKind, Object primary, Object secondary) {
        this.taskKind = taskKind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 15. screen may be null; run() then sends a zero id and null names instead of screen
     * details.
     */
    public TaskRunnable(ServiceClient client, ScreenInfo screen) {
        this.taskKind = 15;
        this.secondary = screen;
        Objects.requireNonNull(client);
        this.primary = client;
    }

    /**
     * Kind 18: the processor goes in secondary and the task to queue in primary.
     */
    public TaskRunnable(Dispatcher dispatcher, Processor processor, Runnable task) {
        this.taskKind = 18;
        this.secondary = processor;
        this.primary = task;
    }

    /**
     * Kind 3. secondary starts null, so toString reports the queue state until drainQueue polls
     * the first task.
     */
    public TaskRunnable(SequentialQueue queue) {
        this.taskKind = 3;
        this.primary = queue;
    }

    /**
     * Kind 21. Expects a Connection in secondary and the bound IBinder in primary; marks the
     * connection as connected, or fails it when the binder is null or cannot be wrapped.
     */
    private void onServiceConnected() {
        final Connection connection = (Connection) this.secondary;
        final IBinder binder = (IBinder) this.primary;
        // Holding the connection's monitor keeps the messenger, state and failure updates from
        // interleaving with other threads that lock the same connection.
        synchronized (connection) {
            if (binder != null) {
                try {
                    connection.messenger = new Wrapper(binder);
                } catch (RemoteException ex) {
                    // On a wrap failure the method returns before touching state, so the
                    // connection never reaches state 2 with no messenger.
                    connection.fail(ex.getMessage());
                    return;
                }
                // State 2 is set before the ConnectionTask is queued, so that task sees the
                // connection already marked and the messenger already set.
                connection.state = 2;
                ((ScheduledExecutorService) connection.client.executor).execute(new ConnectionTask(connection, 0));
                return;
            }
            connection.fail("Null service connection");
        }
    }

    /**
     * Kind 22. Fails one pending request with a timeout, identified by the Request in primary, on
     * the Connection in secondary.
     */
    private void handleTimeout() {
        final Connection connection = (Connection) this.secondary;
        // The id is read outside the lock; only the map lookup and removal need the connection's
        // monitor.
        final int id = ((Request) this.primary).id;
        synchronized (connection) {
            final Request request = (Request) connection.pendingRequests.get(id);
            // A missing entry means the request was already answered or already failed, so the
            // timeout is a no-op.
            if (request == null) {
                return;
            }
            // Removing the entry before failing the request means a late response can no longer
            // find it and complete it a second time.
            connection.pendingRequests.remove(id);
            request.fail(new RequestException("Timed out waiting for response", null));
            // Runs after the removal so the idle check sees one fewer pending request.
            connection.checkIdle();
        }
    }

    /**
     * Kind 23. Hands the Typeface in primary to the adapter's callback; a null callback drops the
     * typeface silently.
     */
    private void deliverTypeface() {
        final CallbackAdapter adapter = (CallbackAdapter) this.secondary;
        final Typeface typeface = (Typeface) this.primary;
        final PermissionChecker callback = (PermissionChecker) adapter.callback;
        if (callback != null) {
            callback.onTypeface(typeface);
        }
    }

    /**
     * Kind 25. Stores the outcome of a finished future in the holder and, under the holder's lock,
     * clears the holder's pending task if it still belongs to that future.
     */
    private void collectResult() {
        final ResultHolder holder = (ResultHolder) this.primary;
        final FutureTask future = (TrackedFuture) this.secondary;
        synchronized (holder.lock) {
            try {
                // Precondition: the future must already be done when this runs; otherwise
                // checkState raises with the given message and the future as argument.
                Checks.checkState("Future was expected to be done: %s", future, future.isDone());
                holder.result = (LoadResult) AnimationBase.getResult(future);
                throw null;
            } catch (Exception ex) {
                final PendingTask pending = holder.pending;
                // Clears pending only if it still refers to this same future, so a newer pending
                // task started after this one is left in place.
                if (pending != null && pending.future == future) {
                    holder.pending = null;
                }
            } catch (Throwable t) {
                final PendingTask pending = holder.pending;
                if (pending != null && pending.future == future) {
                    holder.pending = null;
                }
                throw t;
            }
        }
    }

    /**
     * Kind 26. Records a failure with code 3 and the async-timeout reason, then passes the
     * TIMED_OUT result to the login callback; the default branch does the same with code 4 and a
     * ValueHolder.
     */
    private void reportAsyncTimeout() {
        final ConnectionState connectionState = (ConnectionState) this.secondary;
        final LoginCallback callback = (LoginCallback) this.primary;
        final zzjd reason = zzjd.EXECUTE_ASYNC_TIMEOUT;
        final ResponseResult result = BillingResults.TIMED_OUT;
        // The failure is recorded before the callback runs, so anything the callback triggers
        // already sees it.
        connectionState.recordFailure(3, reason, result);
        callback.onResult(result);
    }

    /**
     * Kind 27. Passes the ResponseResult in primary to the listener held by the broadcast manager,
     * or logs when no listener is set.
     */
    private void notifyBroadcastListener() {
        final ConnectionState connectionState = (ConnectionState) this.secondary;
        final ResponseResult result = (ResponseResult) this.primary;
        final AnalyticsHandle listener = (AnalyticsHandle) connectionState.broadcastManager.d;
        final com.google.android.gms.common.api.internal.l0 manager = connectionState.broadcastManager;
        if (listener != null) {
            ((AnalyticsHandle) manager.d).notifyListener(result, null);
            return;
        }
        zzc.zzo("BillingClient", "No valid listener is set in BroadcastManager");
    }

    /**
     * Kind 28. If the future in secondary is still running, cancels it with interruption and then
     * runs the optional fallback Runnable in primary.
     */
    private void cancelIfTimedOut() {
        final Future future = (Future) this.secondary;
        // A future that already finished or was cancelled is left alone and the fallback never
        // runs.
        if (!future.isDone() && !future.isCancelled()) {
            final Runnable runnable = (Runnable) this.primary;
            // Passing true interrupts the thread running the task if it has started.
            future.cancel(true);
            zzc.zzo("BillingClient", "Async task is taking too long, cancel it!");
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Runs queued tasks one after another until the queue is empty, restoring the
     * thread's interrupt flag afterwards if any task was interrupted.
     */
    public void drainQueue() {
        // started makes the state check and the switch to RUNNING happen once, on the first pass
        // through the loop, not once per task.
        boolean started = false;
        boolean interrupted = false;
        try {
            while (true) {
                final ArrayDeque queue = ((SequentialQueue) this.primary).queue;
                // Every state change and poll happens under the queue's monitor, so an enqueuer
                // holding the same lock sees the queue and its state change together.
                synchronized (queue) {
                    if (!started) {
                        final SequentialQueue sequentialQueue = (SequentialQueue) this.primary;
                        // State 4 means another worker is already draining this queue, so this one
                        // leaves without running anything.
                        if (sequentialQueue.state == 4) {
                            return;
                        }
                        // runCount counts drain passes that actually start, not tasks run.
                        ++sequentialQueue.runCount;
                        sequentialQueue.state = 4;
                        started = true;
                    }
                    // The task being run is kept in secondary so toString can show it; it is
                    // cleared in the finally block after each task.
                    this.secondary = (Runnable) ((SequentialQueue) this.primary).queue.poll();
                    // An empty queue sets state 1 (IDLE) while the lock is still held, so a
                    // producer that adds a task afterwards sees IDLE and can start a new worker.
                    if (this.secondary == null) {
                        ((SequentialQueue) this.primary).state = 1;
                        return;
                    }
                }
                // Clearing the interrupt flag before each task keeps an interrupt from one task
                // out of the next; the flags are ORed together and restored once at the end.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.secondary).run();
                } catch (RuntimeException ex) {
                    // A RuntimeException is logged and the loop moves on to the next task; an
                    // Error escapes to run(), where kind 3 resets the state.
                    SequentialQueue.logger.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) this.secondary, ex);
                } finally {
                    this.secondary = null;
                }
            }
        } finally {
            // Restores an interrupt seen during any task so the caller of run() still observes it.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void run() {
        // i counts tasks in kind 5; no other branch changes it.
        int taskKind = this.taskKind;
        int i = 0;
        switch (taskKind) {
            case 0: {
                ((HostController) ((Wrapper) this.primary).target).registry.onPicker((Picker) this.secondary);
                return;
            }
            case 1: {
                final HostController controller = (HostController) ((Wrapper) this.primary).target;
                final StateUpdate update = (StateUpdate) this.secondary;
                final ComponentConfig config = HostController.CONFIG;
                controller.apply(update);
                return;
            }
            case 2: {
                ((HostController) ((Wrapper) this.primary).target).registry.onCallback((CallbackAdapter) this.secondary);
                return;
            }
            case 3: {
                // Kind 3 drains the queue in primary; secondary holds whichever task is running.
                try {
                    this.drainQueue();
                    return;
                } catch (Error error) {
                    // An Error thrown by a task bypasses drainQueue's own reset, so the state is
                    // set back to IDLE here, under the same lock, before rethrowing; without it
                    // the queue would stay RUNNING and later drains would return at once.
                    synchronized (((SequentialQueue) this.primary).queue) {
                        ((SequentialQueue) this.primary).state = 1;
                    }
                    throw error;
                }
            }
            case 4: {
                // Waits up to one second for the other parties at the barrier, then waits on the
                // latch with no time limit. A timeout or broken barrier skips the latch wait, and
                // an interrupt restores the thread's flag instead of being lost.
                try {
                    ((CyclicBarrier) this.secondary).await(1000L, TimeUnit.MILLISECONDS);
                    ((CountDownLatch) this.primary).await();
                } catch (BrokenBarrierException | TimeoutException ex) {
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                return;
            }
            case 5: {
                // Kind 5 runs the task in secondary and then keeps pulling tasks from the limited
                // queue on the same thread, so one dispatch can run many tasks.
                final LimitedQueue limitedQueue = (LimitedQueue) this.primary;
                final TaskDispatcher dispatcher = limitedQueue.dispatcher;
                do {
                    try {
                        ((Runnable) this.secondary).run();
                    } catch (Throwable t) {
                        // A throwing task is handed to the error handler and does not end the
                        // batch.
                        ErrorHandler.handle(EmptyContext.INSTANCE, t);
                    }
                    final Runnable next = limitedQueue.nextTask();
                    if (next == null) {
                        return;
                    }
                    // The next task is stored before the loop test, so if the batch is handed back
                    // to the dispatcher it resumes with that task first.
                    this.secondary = next;
                } while (++i < 16 || !dispatcher.canDispatch(limitedQueue));
                // Yield the thread after a batch of tasks so others get a turn.
                dispatcher.dispatch(limitedQueue, this);
                return;
            }
            case 6: {
                final TaskHost host = (TaskHost) this.secondary;
                // Kind 6 posts itself back to the host's worker when deferral is requested, so the
                // same check repeats on a later turn.
                host.ensureReady();
                if (NotificationPayload.shouldDefer()) {
                    host.getWorker().post(this);
                } else {
                    final DelayedTask task = (DelayedTask) this.primary;
                    // A scheduledTime of zero means the task was cancelled or already ran; zeroing
                    // it before runNow keeps a second pass of this runnable from running it again.
                    final boolean pending = task.scheduledTime != 0L;
                    task.scheduledTime = 0L;
                    if (pending) {
                        task.runNow();
                    }
                }
                return;
            }
            case 7: {
                // Kind 7 must run on the measurement worker thread; it asks the referrer service
                // for a response for this package and logs a null response or an exception.
                final ReferrerConnection connection = (ReferrerConnection) this.primary;
                final MeasurementRuntime runtime = (MeasurementRuntime) connection.service.b;
                final WorkerThread worker = runtime.worker;
                MeasurementRuntime.checkReady(worker);
                worker.checkOnWorkerThread();
                final Bundle bundle = new Bundle();
                // The package name is the only key put in the request bundle.
                bundle.putString("package_name", connection.packageName);
                final zzbq referrerService = (zzbq) this.secondary;
                try {
                    if (referrerService.zze(bundle) == null) {
                        final MeasurementLogger logger = runtime.logger;
                        MeasurementRuntime.checkReady(logger);
                        logger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception ex) {
                    final MeasurementLogger logger = runtime.logger;
                    MeasurementRuntime.checkReady(logger);
                    logger.error.logValue("Exception occurred while retrieving the Install Referrer", ex.getMessage());
                }
                final WorkerThread worker2 = runtime.worker;
                MeasurementRuntime.checkReady(worker2);
                worker2.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 8: {
                // UNINITIALIZED marks a manifest consent default that is not set, and is compared
                // against each default read below.
                final ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
                final MeasurementRuntime runtime = (MeasurementRuntime) this.primary;
                // Kind 8 starts the measurement runtime: it builds and stores the components,
                // initializes utils, preferences, app identity and the upload scheduler, then
                // applies consent, checks the app id and schedules work.
                final InitParams params = (InitParams) this.secondary;
                final WorkerThread worker = runtime.worker;
                final MeasurementLogger logger = runtime.logger;
                final MeasurementPrefs prefs = runtime.prefs;
                final MeasurementUtils utils = runtime.utils;
                MeasurementRuntime.checkReady(worker);
                // Startup has to run on the worker thread; the check comes before any component is
                // created.
                worker.checkOnWorkerThread();
                final MeasurementConfig config = runtime.config;
                ((MeasurementRuntime) config.b).getClass();
                // Each component is constructed, initialized and only then stored on the runtime,
                // in this order: recorder, identity, cache, service client.
                final DataRecorder recorder = new DataRecorder(runtime);
                recorder.start();
                runtime.dataRecorder = recorder;
                final zzdd options = (zzdd) params.options;
                // Without options the dynamite version is recorded as 0.
                final long dynamiteVersion = options == null ? 0L : options.zza;
                final AppIdentity identity = new AppIdentity(runtime, params.sdkVersion, dynamiteVersion);
                identity.initialize();
                runtime.identity = identity;
                final LocalCache cache = new LocalCache(runtime);
                cache.initialize();
                runtime.cache = cache;
                final ServiceClient serviceClient = new ServiceClient(runtime);
                serviceClient.initialize();
                runtime.serviceClient = serviceClient;
                final boolean utilsInitialized = utils.initialized;
                final MeasurementRuntime utilsOwner = (MeasurementRuntime) utils.b;
                // The utils, prefs, identity and upload-scheduler steps each run only if that
                // component is not yet initialized; otherwise the matching else branch at the end
                // logs that it cannot initialize twice and the rest is skipped.
                if (!utilsInitialized) {
                    utils.checkOnWorkerThread();
                    final Random random = new SecureRandom();
                    long nextLong = random.nextLong();
                    // A zero seed is treated as unusable and drawn once more; if the second draw
                    // is also zero, only a warning is logged.
                    if (nextLong == 0L) {
                        nextLong = random.nextLong();
                        if (nextLong == 0L) {
                            final MeasurementLogger utilsLogger = ((MeasurementRuntime) utils.b).logger;
                            MeasurementRuntime.checkReady(utilsLogger);
                            utilsLogger.warning.log("Utils falling back to Random for random id");
                        }
                    }
                    utils.randomSeed.set(nextLong);
                    // Every component that finishes initializing bumps this shared counter, which
                    // is later compared with expectedCount.
                    utilsOwner.initializedCount.incrementAndGet();
                    utils.initialized = true;
                    if (!prefs.initialized) {
                        prefs.preferences = ((MeasurementRuntime) prefs.b).context
                                .getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
                        // Read before the flag is written, so hasBeenOpened reflects whether the
                        // preferences had been opened on an earlier run.
                        prefs.hasBeenOpened = prefs.preferences.getBoolean("has_been_opened", false);
                        if (!prefs.hasBeenOpened) {
                            final SharedPreferences.Editor editor = prefs.preferences.edit();
                            editor.putBoolean("has_been_opened", true);
                            editor.apply();
                        }
                        // The monitor interval from the flag is clamped so a negative value
                        // becomes 0.
                        prefs.monitor = new SessionMonitor(prefs, Math.max(0L, ((Long) Flags.MONITOR_INTERVAL.get(null)).longValue()));
                        ((MeasurementRuntime) prefs.b).initializedCount.incrementAndGet();
                        prefs.initialized = true;
                        final AppIdentity appIdentity = runtime.identity;
                        if (!appIdentity.initialized) {
                            final String emptyId = "";
                            final MeasurementRuntime identityOwner = (MeasurementRuntime) appIdentity.b;
                            final MeasurementLogger sdkLogger = identityOwner.logger;
                            final MeasurementLogger identityLogger = identityOwner.logger;
                            MeasurementRuntime.checkReady(sdkLogger);
                            sdkLogger.verbose.logValues("sdkVersion bundled with app, dynamiteVersion", appIdentity.sdkVersion, appIdentity.dynamiteVersion);
                            final Context context = identityOwner.context;
                            final String packageName = context.getPackageName();
                            final PackageManager packageManager = context.getPackageManager();
                            String appName;
                            int versionCode;
                            String versionName;
                            String installer;
                            packageDetails: {
                                // With no PackageManager, every identity field falls back to a
                                // placeholder, with Integer.MIN_VALUE as the version code.
                                if (packageManager == null) {
                                    MeasurementRuntime.checkReady(identityLogger);
                                    identityLogger.error.logValue("PackageManager is null, app identity information might be inaccurate. appId",
                                            MeasurementLogger.formatAppId(packageName));
                                    versionCode = Integer.MIN_VALUE;
                                    installer = "unknown";
                                    versionName = "Unknown";
                                    appName = "Unknown";
                                } else {
                                    versionName = "Unknown";
                                    try {
                                        // Installer results: an IllegalArgumentException gives
                                        // "unknown", null gives "manual_install", the one
                                        // installer package named here becomes an empty string,
                                        // and any other name is kept.
                                        installer = packageManager.getInstallerPackageName(packageName);
                                    } catch (IllegalArgumentException ex) {
                                        MeasurementRuntime.checkReady(identityLogger);
                                        identityLogger.error.logValue("Error retrieving app installer package name. appId",
                                                MeasurementLogger.formatAppId(packageName));
                                        installer = "unknown";
                                    }
                                    if (installer == null) {
                                        installer = "manual_install";
                                    } else if ("com.android.vending".equals(installer)) {
                                        installer = "";
                                    }
                                    // A NameNotFoundException exits this block to the error log
                                    // below and sets versionCode to Integer.MIN_VALUE; a null
                                    // PackageInfo sets the same placeholders but logs nothing; a
                                    // normal result breaks out with the real version name and
                                    // code.
                                    packageInfoFailed: {
                                        PackageInfo packageInfo;
                                        try {
                                            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                                            if (packageInfo == null) {
                                                versionCode = Integer.MIN_VALUE;
                                                appName = "Unknown";
                                                versionName = "Unknown";
                                                break packageDetails;
                                            }
                                            // An empty or missing label gives the name "Unknown"
                                            // while the version details are still taken from
                                            // packageInfo.
                                            final CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                                            if (!TextUtils.isEmpty(applicationLabel)) {
                                                appName = applicationLabel.toString();
                                            } else {
                                                appName = "Unknown";
                                            }
                                        } catch (PackageManager.NameNotFoundException ex) {
                                            appName = "Unknown";
                                            break packageInfoFailed;
                                        }
                                        versionName = packageInfo.versionName;
                                        versionCode = packageInfo.versionCode;
                                        break packageDetails;
                                    }
                                    MeasurementRuntime.checkReady(identityLogger);
                                    identityLogger.error.logValues("Error retrieving package info. appId, appName",
                                            MeasurementLogger.formatAppId(packageName), appName);
                                    versionCode = Integer.MIN_VALUE;
                                }
                            }
                            appIdentity.packageName = packageName;
                            appIdentity.installerPackage = installer;
                            appIdentity.versionName = versionName;
                            appIdentity.versionCode = versionCode;
                            appIdentity.appName = appName;
                            appIdentity.timestamp = 0L;
                            // Each known scion state logs its own message. Any other value, 2 and
                            // 5 included, logs a general disabled message followed by a severe
                            // invalid-state message.
                            final int scionState = identityOwner.scionState();
                            if (scionState == 0) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.verbose.log("App measurement collection enabled");
                            } else if (scionState == 1) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.info.log("App measurement deactivated via the manifest");
                            } else if (scionState == 3) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                            } else if (scionState == 4) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.info.log("App measurement disabled via the manifest");
                            } else if (scionState == 6) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                            } else if (scionState == 7) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.info.log("App measurement disabled via the global data collection setting");
                            } else if (scionState == 8) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.info.log("App measurement disabled due to denied storage consent");
                            } else {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.info.log("App measurement disabled");
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.severe.log("Invalid scion state in identity");
                            }
                            // Set to empty first so the field is defined even when resolving
                            // throws; an empty resolved id also stores the empty string.
                            appIdentity.googleAppId = "";
                            try {
                                final String resolvedId = IdResolver.resolveAppId(context, identityOwner.customAppId);
                                appIdentity.googleAppId = !TextUtils.isEmpty(resolvedId) ? resolvedId : emptyId;
                                if (scionState == 0) {
                                    MeasurementRuntime.checkReady(identityLogger);
                                    identityLogger.verbose.logValues("App measurement enabled for app package, google app id", appIdentity.packageName, appIdentity.googleAppId);
                                }
                            } catch (IllegalStateException ex) {
                                MeasurementRuntime.checkReady(identityLogger);
                                identityLogger.error.logValues("Fetching Google App Id failed with exception. appId",
                                        MeasurementLogger.formatAppId(packageName), ex);
                            }
                            appIdentity.safelistedEvents = null;
                            final MeasurementConfig ownerConfig = identityOwner.config;
                            final MeasurementRuntime configOwner = (MeasurementRuntime) ownerConfig.b;
                            com.google.android.gms.common.internal.v_2.e("analytics.safelisted_events");
                            // The metadata entry holds a resource id; a missing bundle is logged,
                            // and a missing key leaves the safelist unset without logging.
                            final BaseBundle metadata = ownerConfig.getMetadata();
                            Integer resourceId;
                            if (metadata == null) {
                                final MeasurementLogger configLogger = configOwner.logger;
                                MeasurementRuntime.checkReady(configLogger);
                                configLogger.error.log("Failed to load metadata: Metadata bundle is null");
                                resourceId = null;
                            } else if (metadata.containsKey("analytics.safelisted_events")) {
                                resourceId = metadata.getInt("analytics.safelisted_events");
                            } else {
                                resourceId = null;
                            }
                            List list;
                            if (resourceId != null) {
                                try {
                                    // A resource id that does not resolve is logged and treated as
                                    // no list.
                                    final String[] stringArray = configOwner.context.getResources().getStringArray(resourceId);
                                    if (stringArray != null) {
                                        list = Arrays.asList(stringArray);
                                    } else {
                                        list = null;
                                    }
                                } catch (Resources.NotFoundException ex) {
                                    final MeasurementLogger configLogger = configOwner.logger;
                                    MeasurementRuntime.checkReady(configLogger);
                                    configLogger.error.logValue("Failed to load string array from metadata: resource not found", ex);
                                    list = null;
                                }
                            } else {
                                list = null;
                            }
                            safelist: {
                                allValid: {
                                    // The safelist is all-or-nothing. An empty list is logged and
                                    // ignored, the first invalid name leaves safelistedEvents
                                    // null, and only a list whose names all pass validation is
                                    // stored. For three names where the second fails, the loop
                                    // stops at the second and the field stays null.
                                    if (list != null) {
                                        if (list.isEmpty()) {
                                            MeasurementRuntime.checkReady(identityLogger);
                                            identityLogger.notice.log("Safelisted event list is empty. Ignoring");
                                            break safelist;
                                        }
                                        final Iterator iterator = list.iterator();
                                        String eventName;
                                        MeasurementUtils ownerUtils;
                                        do {
                                            if (!iterator.hasNext()) {
                                                break allValid;
                                            }
                                            eventName = (String) iterator.next();
                                            ownerUtils = identityOwner.utils;
                                            MeasurementRuntime.checkPresent(ownerUtils);
                                        } while (ownerUtils.isValidEventName("safelisted event", eventName));
                                        break safelist;
                                    }
                                }
                                appIdentity.safelistedEvents = list;
                            }
                            if (packageManager != null) {
                                // The limited flag is only checked when a PackageManager exists;
                                // otherwise it is 0.
                                appIdentity.limitedFlag = PlatformChecks.isLimited(context) ? 1 : 0;
                            } else {
                                appIdentity.limitedFlag = 0;
                            }
                            ((MeasurementRuntime) appIdentity.b).initializedCount.incrementAndGet();
                            appIdentity.initialized = true;
                            final UploadScheduler uploadScheduler = new UploadScheduler(runtime);
                            uploadScheduler.initialize();
                            runtime.uploadScheduler = uploadScheduler;
                            if (!uploadScheduler.initialized) {
                                // The upload scheduler is initialized only by fetching the
                                // JobScheduler system service.
                                uploadScheduler.jobScheduler = (JobScheduler) ((MeasurementRuntime) uploadScheduler.b).context.getSystemService("jobscheduler");
                                ((MeasurementRuntime) uploadScheduler.b).initializedCount.incrementAndGet();
                                uploadScheduler.initialized = true;
                                MeasurementRuntime.checkReady(logger);
                                final LogChannel debug = logger.debug;
                                final LogChannel info = logger.info;
                                final LogChannel verbose = logger.verbose;
                                final LogChannel error = logger.error;
                                config.loadVersion();
                                info.logValue("App measurement initialized, version", 133005L);
                                MeasurementRuntime.checkReady(logger);
                                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                                final String debugName = identity.getDebugName();
                                // The hint logged depends on whether the debug-app setting names
                                // this app's debug name.
                                if (utils.isDebugApp(debugName, config.debugApp)) {
                                    MeasurementRuntime.checkReady(logger);
                                    info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                                } else {
                                    MeasurementRuntime.checkReady(logger);
                                    info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                            .concat(String.valueOf(debugName)));
                                }
                                MeasurementRuntime.checkReady(logger);
                                debug.log("Debug-level message logging enabled");
                                final int expectedCount = runtime.expectedCount;
                                final AtomicInteger initializedCount = runtime.initializedCount;
                                // A mismatch between expected and initialized components is only
                                // logged; startup carries on.
                                if (expectedCount != initializedCount.get()) {
                                    MeasurementRuntime.checkReady(logger);
                                    error.logValues("Not all components initialized", runtime.expectedCount, initializedCount.get());
                                }
                                runtime.started = true;
                                final long firstOpenTime = runtime.firstOpenTime;
                                final ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                                final MeasurementApi api = runtime.api;
                                final WorkerThread runtimeWorker = runtime.worker;
                                MeasurementRuntime.checkReady(runtimeWorker);
                                runtimeWorker.checkOnWorkerThread();
                                MeasurementRuntime.checkAvailable(runtime.uploadScheduler);
                                final zzin uploadState = runtime.uploadScheduler.getUploadState();
                                final zzin eligible = zzin.CLIENT_UPLOAD_ELIGIBLE;
                                zzqp.zza();
                                final boolean triggersEnabled = config.getFlag(null, Flags.TRIGGER_URIS);
                                // Uploads are scheduled only when the scheduler reports the client
                                // as eligible.
                                final boolean scheduleUpload = uploadState == eligible;
                                registerReceiver: {
                                    registerNow: {
                                        // The receiver is registered when trigger URIs are on and
                                        // the trigger mode is 1, or when uploads are eligible.
                                        // With triggers off and uploads not eligible the block
                                        // exits before registering.
                                        if (triggersEnabled) {
                                            utils.checkOnWorkerThread();
                                            if (utils.getTriggerMode() == 1L) {
                                                break registerNow;
                                            }
                                        }
                                        if (!scheduleUpload) {
                                            break registerReceiver;
                                        }
                                    }
                                    utils.checkOnWorkerThread();
                                    final IntentFilter filter = new IntentFilter();
                                    filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                                    filter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                                    final AppReceiver receiver = new AppReceiver(utilsOwner);
                                    ReceiverCompat.registerReceiver(utilsOwner.context, receiver, filter, 2);
                                    final MeasurementLogger receiverLogger = utilsOwner.logger;
                                    MeasurementRuntime.checkReady(receiverLogger);
                                    receiverLogger.debug.log("Registered app receiver");
                                    // A receiver registered only for the trigger case does not
                                    // schedule an upload.
                                    if (scheduleUpload) {
                                        MeasurementRuntime.checkAvailable(runtime.uploadScheduler);
                                        runtime.uploadScheduler.schedule((Long) Flags.UPLOAD_DELAY.get(null));
                                    }
                                }
                                final ValueHolder instanceValue = prefs.instanceValue;
                                ConsentSettings consent = prefs.getConsent();
                                final int consentSource = consent.source;
                                final ConsentValue adStorageDefault = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                                final ConsentValue analyticsStorageDefault = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                                ConsentSettings manifestConsent;
                                // Manifest defaults for ad and analytics storage use source -10
                                // and replace the stored consent only if that source may override
                                // the stored one, which defaults to 100 when nothing is stored.
                                if ((adStorageDefault != uninitialized || analyticsStorageDefault != uninitialized)
                                        && ConsentSettings.canOverride(-10, prefs.getPreferences().getInt("consent_source", 100))) {
                                    final EnumMap map = new EnumMap<>(ConsentType.class);
                                    map.put(ConsentType.AD_STORAGE, adStorageDefault);
                                    map.put(analyticsStorage, analyticsStorageDefault);
                                    manifestConsent = new ConsentSettings(map, -10);
                                } else {
                                    // Without manifest defaults, an app with an app id whose
                                    // stored consent came from source 0, 10, 30 or 40 gets consent
                                    // reset to a source -10 setting.
                                    if (!TextUtils.isEmpty(runtime.getIdentity().getAppId())
                                            && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 40)) {
                                        MeasurementRuntime.checkActive(api);
                                        api.setConsent(new ConsentSettings(-10), false);
                                    }
                                    manifestConsent = null;
                                }
                                if (manifestConsent != null) {
                                    MeasurementRuntime.checkActive(api);
                                    api.setConsent(manifestConsent, true);
                                    // The manifest settings replace the stored ones for the
                                    // applyConsent call below.
                                    consent = manifestConsent;
                                }
                                MeasurementRuntime.checkActive(api);
                                final MeasurementRuntime apiOwner = (MeasurementRuntime) api.b;
                                api.applyConsent(consent);
                                prefs.checkOnWorkerThread();
                                final int dmaSource = DmaSettings.parse(prefs.getPreferences().getString("dma_consent_settings", null)).source;
                                final ConsentValue adPersonalizationDefault = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals",
                                        true);
                                if (adPersonalizationDefault != uninitialized) {
                                    MeasurementRuntime.checkReady(logger);
                                    verbose.logValue("Default ad personalization consent from Manifest", adPersonalizationDefault);
                                }
                                final ConsentValue adUserDataDefault = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                                dmaDefaults: {
                                    // DMA defaults are chosen in this order: the manifest
                                    // ad-user-data default when source -10 may override the stored
                                    // source; an empty source -10 setting when an app id exists
                                    // and the stored source is 0 or 30; and, with no app id, the
                                    // option bundle at source 30.
                                    if (adUserDataDefault != uninitialized && ConsentSettings.canOverride(-10, dmaSource)) {
                                        MeasurementRuntime.checkActive(api);
                                        final EnumMap map = new EnumMap<>(ConsentType.class);
                                        map.put(ConsentType.AD_USER_DATA, adUserDataDefault);
                                        api.setDmaConsent(new DmaSettings(map, -10, null, null), true);
                                    } else if (!TextUtils.isEmpty(runtime.getIdentity().getAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                                        MeasurementRuntime.checkActive(api);
                                        api.setDmaConsent(new DmaSettings((Boolean) null, -10, (Boolean) null, (String) null), true);
                                    } else if (TextUtils.isEmpty(runtime.getIdentity().getAppId()) && options != null) {
                                        final Bundle consentBundle = options.zzd;
                                        if (consentBundle != null && ConsentSettings.canOverride(30, dmaSource)) {
                                            final DmaSettings optionsSettings = DmaSettings.fromBundle(30, consentBundle);
                                            final Iterator iterator = optionsSettings.values.values().iterator();
                                            // The option bundle is applied only if at least one of
                                            // its values is not UNINITIALIZED; when every value is
                                            // unset the block exits without calling setDmaConsent.
                                            do {
                                                if (!iterator.hasNext()) {
                                                    break dmaDefaults;
                                                }
                                            } while ((ConsentValue) iterator.next() == uninitialized);
                                            MeasurementRuntime.checkActive(api);
                                            api.setDmaConsent(optionsSettings, true);
                                        }
                                    }
                                }
                                final Boolean tcfEnabled = config.getBoolean("google_analytics_tcf_data_enabled");
                                // A missing flag counts as enabled; only an explicit false skips
                                // the TCF client.
                                if (tcfEnabled == null || tcfEnabled) {
                                    MeasurementRuntime.checkReady(logger);
                                    debug.log("TCF client enabled.");
                                    MeasurementRuntime.checkActive(api);
                                    api.checkOnWorkerThread();
                                    final MeasurementLogger apiLogger = apiOwner.logger;
                                    MeasurementRuntime.checkReady(apiLogger);
                                    apiLogger.debug.log("Register tcfPrefChangeListener.");
                                    // The listener and its repeating task are created once and
                                    // reused on later registrations.
                                    if (api.tcfListener == null) {
                                        api.tcfTask = new RepeatingTask(api, apiOwner, 2);
                                        api.tcfListener = new TcfListener(api);
                                    }
                                    final MeasurementPrefs ownerPrefs = apiOwner.prefs;
                                    MeasurementRuntime.checkPresent(ownerPrefs);
                                    ownerPrefs.getTcfPreferences().registerOnSharedPreferenceChangeListener(api.tcfListener);
                                    MeasurementRuntime.checkActive(api);
                                    api.refreshTcfData();
                                }
                                final LongPreference firstOpen = prefs.firstOpenTime;
                                // A stored first-open time of zero means none was saved, so the
                                // runtime's value is kept; an existing value is never overwritten
                                // here.
                                if (firstOpen.get() == 0L) {
                                    MeasurementRuntime.checkReady(logger);
                                    verbose.logValue("Persisting first open", firstOpenTime);
                                    firstOpen.set(firstOpenTime);
                                }
                                MeasurementRuntime.checkActive(api);
                                final Dispatcher dispatcher = api.dispatcher;
                                // A pending value is cleared only when the dispatcher is available
                                // and reports something pending.
                                if (dispatcher.isAvailable() && dispatcher.hasPending()) {
                                    final MeasurementPrefs delegatePrefs = ((MeasurementRuntime) dispatcher.delegate).prefs;
                                    MeasurementRuntime.checkPresent(delegatePrefs);
                                    delegatePrefs.pendingValue.set(null);
                                }
                                // When uploading is impossible but measurement is enabled, missing
                                // permissions and disabled components are logged as diagnostics;
                                // nothing else changes.
                                if (!runtime.canUpload()) {
                                    if (runtime.isEnabled()) {
                                        if (!utils.hasPermission("android.permission.INTERNET")) {
                                            MeasurementRuntime.checkReady(logger);
                                            error.log("App is missing INTERNET permission");
                                        }
                                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                            MeasurementRuntime.checkReady(logger);
                                            error.log("App is missing ACCESS_NETWORK_STATE permission");
                                        }
                                        final Context runtimeContext = runtime.context;
                                        if (!PackageInspector.forContext(runtimeContext).isRestricted() && !config.isPackageSide()) {
                                            if (!MeasurementUtils.isReceiverEnabled(runtimeContext)) {
                                                MeasurementRuntime.checkReady(logger);
                                                error.log("AppMeasurementReceiver not registered/enabled");
                                            }
                                            if (!MeasurementUtils.isServiceEnabled(runtimeContext)) {
                                                MeasurementRuntime.checkReady(logger);
                                                error.log("AppMeasurementService not registered/enabled");
                                            }
                                        }
                                        MeasurementRuntime.checkReady(logger);
                                        error.log("Uploading is not possible. App measurement disabled");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(runtime.getIdentity().getAppId())) {
                                        final String appId = runtime.getIdentity().getAppId();
                                        prefs.checkOnWorkerThread();
                                        final String storedAppId = prefs.getPreferences().getString("gmp_app_id", null);
                                        final boolean appIdEmpty = TextUtils.isEmpty(appId);
                                        final boolean storedAppIdEmpty = TextUtils.isEmpty(storedAppId);
                                        // The stored app id is compared only when both it and the
                                        // current id are non-empty, so the first run, with nothing
                                        // stored, never triggers a reset.
                                        if (!appIdEmpty && !storedAppIdEmpty) {
                                            com.google.android.gms.common.internal.v_2.h(appId);
                                            if (!appId.equals(storedAppId)) {
                                                MeasurementRuntime.checkReady(logger);
                                                info.log("Rechecking which service to use due to a GMP App Id change");
                                                prefs.checkOnWorkerThread();
                                                prefs.checkOnWorkerThread();
                                                // measurement_enabled is saved before editor.clear()
                                                // and written back afterwards, so it is the only
                                                // preference that survives an app-id change.
                                                Boolean measurementEnabled;
                                                if (prefs.getPreferences().contains("measurement_enabled")) {
                                                    measurementEnabled = prefs.getPreferences().getBoolean("measurement_enabled", true);
                                                } else {
                                                    measurementEnabled = null;
                                                }
                                                final SharedPreferences.Editor editor = prefs.getPreferences().edit();
                                                editor.clear();
                                                editor.apply();
                                                if (measurementEnabled != null) {
                                                    prefs.checkOnWorkerThread();
                                                    final SharedPreferences.Editor enabledEditor = prefs.getPreferences().edit();
                                                    enabledEditor.putBoolean("measurement_enabled", measurementEnabled);
                                                    enabledEditor.apply();
                                                }
                                                // After an app-id change the local store is cleared,
                                                // the service client reconnects, first-open time is
                                                // rewritten and the instance value is dropped.
                                                runtime.getLocalStore().clear();
                                                runtime.serviceClient.disconnect();
                                                runtime.serviceClient.connect();
                                                firstOpen.set(firstOpenTime);
                                                instanceValue.set(null);
                                            }
                                        }
                                        final String currentAppId = runtime.getIdentity().getAppId();
                                        prefs.checkOnWorkerThread();
                                        final SharedPreferences.Editor editor = prefs.getPreferences().edit();
                                        // The current app id is stored on every run that has one,
                                        // so the next run compares against it.
                                        editor.putString("gmp_app_id", currentAppId);
                                        editor.apply();
                                    }
                                    // Without analytics-storage consent the instance value is
                                    // cleared before it is copied into the api's cache.
                                    if (!prefs.getConsent().isGranted(analyticsStorage)) {
                                        instanceValue.set(null);
                                    }
                                    MeasurementRuntime.checkActive(api);
                                    final String storedValue = instanceValue.get();
                                    api.cachedValue.set(storedValue);
                                    // If the remote-config class cannot be loaded and rollouts are
                                    // still stored, the rollouts value is cleared.
                                    try {
                                        utilsOwner.context.getClassLoader()
                                                .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                                    } catch (ClassNotFoundException ex) {
                                        final ValueHolder rollouts = prefs.rolloutsValue;
                                        if (!TextUtils.isEmpty(rollouts.get())) {
                                            MeasurementRuntime.checkReady(logger);
                                            logger.warning.log("Remote config removed with active feature rollouts");
                                            rollouts.set(null);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(runtime.getIdentity().getAppId())) {
                                        final boolean enabled = runtime.isEnabled();
                                        final SharedPreferences storedPreferences = prefs.preferences;
                                        // The deferred-collection preference is written only when
                                        // neither the preferences nor the config supply a value,
                                        // and is stored as the opposite of enabled.
                                        if ((storedPreferences == null ? true : !storedPreferences.contains("deferred_analytics_collection"))
                                                && !config.hasDeferredDefault()) {
                                            prefs.setDeferredCollection(!enabled);
                                        }
                                        if (enabled) {
                                            MeasurementRuntime.checkActive(api);
                                            api.startCollection();
                                        }
                                        final SessionTracker sessionTracker = runtime.sessionTracker;
                                        MeasurementRuntime.checkActive(sessionTracker);
                                        sessionTracker.sessionTimer.restart();
                                        // Fetch and send are called with a new empty
                                        // AtomicReference and the stored data read from
                                        // preferences.
                                        runtime.getServiceClient().fetchId(new AtomicReference<>());
                                        runtime.getServiceClient().sendData(prefs.storedData.read());
                                    }
                                }
                                zzqp.zza();
                                if (config.getFlag(null, Flags.TRIGGER_URIS)) {
                                    utils.checkOnWorkerThread();
                                    if (utils.getTriggerMode() == 1L) {
                                        final long bootDelaySeconds = ((Integer) Flags.BOOT_DELAY_SECONDS.get(null)).intValue();
                                        final int jitter = new Random().nextInt(5000);
                                        runtime.clock.getClass();
                                        // Waits until some time after boot, never less than 500
                                        // ms. If the flag were 120 seconds, jitter 2000 ms and
                                        // uptime 30000 ms, the delay is 120000 + 2000 - 30000 =
                                        // 92000 ms; long after boot the sum is negative and 500 ms
                                        // is used.
                                        final long delay = Math.max(500L,
                                                bootDelaySeconds * 1000L + jitter - SystemClock.elapsedRealtime());
                                        if (delay > 500L) {
                                            MeasurementRuntime.checkReady(logger);
                                            verbose.logValue("Waiting to fetch trigger URIs until some time after boot. Delay in millis",
                                                    delay);
                                        }
                                        MeasurementRuntime.checkActive(api);
                                        api.checkOnWorkerThread();
                                        // The trigger task is created once and rescheduled with
                                        // each new delay.
                                        if (api.triggerUriTask == null) {
                                            api.triggerUriTask = new RepeatingTask(api, apiOwner, 0);
                                        }
                                        api.triggerUriTask.schedule(delay);
                                    }
                                }
                                // Marked only after the whole startup sequence has run.
                                prefs.collectionStarted.set(true);
                            } else {
                                // Upload scheduler already initialized.
                                Log2.error("Can't initialize twice");
                            }
                        } else {
                            // App identity already initialized.
                            Log2.error("Can't initialize twice");
                        }
                    } else {
                        // Preferences already initialized.
                        Log2.error("Can't initialize twice");
                    }
                } else {
                    // Utils already initialized.
                    Log2.error("Can't initialize twice");
                }
                return;
            }
            case 9: {
                // Kind 9 applies or removes a conditional property for its app: a null value
                // removes it, anything else applies it, and nothing happens when no AppInfo exists
                // for that app id.
                final ProcessorHandle handle = (ProcessorHandle) this.primary;
                handle.processor.ensureInitialized();
                final ConditionalProperty property = (ConditionalProperty) this.secondary;
                final Object value = property.value.zza();
                final Processor processor = handle.processor;
                if (value == null) {
                    processor.getClass();
                    final String appId = property.appId;
                    com.google.android.gms.common.internal.v_2.h(appId);
                    final AppInfo appInfo = processor.getAppInfo(appId);
                    if (appInfo != null) {
                        processor.remove(property, appInfo);
                    }
                } else {
                    processor.getClass();
                    final String appId = property.appId;
                    com.google.android.gms.common.internal.v_2.h(appId);
                    final AppInfo appInfo = processor.getAppInfo(appId);
                    if (appInfo != null) {
                        processor.apply(property, appInfo);
                    }
                }
                return;
            }
            case 10: {
                final zzcu callback = (zzcu) this.secondary;
                final com.google.android.gms.common.api.s_2 api = (MeasurementApi) this.primary;
                final MeasurementRuntime owner = (MeasurementRuntime) api.b;
                final MeasurementRuntime apiOwner = (MeasurementRuntime) api.b;
                final SessionTracker sessionTracker = owner.sessionTracker;
                MeasurementRuntime.checkActive(sessionTracker);
                final MeasurementRuntime trackerOwner = (MeasurementRuntime) sessionTracker.b;
                final MeasurementPrefs prefs = trackerOwner.prefs;
                MeasurementRuntime.checkPresent(prefs);
                Long sessionId;
                // The session id is null when analytics-storage consent is denied, when the stored
                // session has expired at the current wall-clock time, or when the stored id is 0.
                if (!prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    final MeasurementLogger logger = trackerOwner.logger;
                    MeasurementRuntime.checkReady(logger);
                    logger.notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    MeasurementRuntime.checkPresent(prefs);
                    final LongPreference storedSessionId = prefs.sessionId;
                    trackerOwner.clock.getClass();
                    if (!prefs.isSessionExpired(System.currentTimeMillis()) && storedSessionId.get() != 0L) {
                        sessionId = storedSessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                // A found id is sent as a long; otherwise the callback receives null, and a
                // RemoteException from that call is only logged.
                if (sessionId != null) {
                    final MeasurementUtils utils = apiOwner.utils;
                    MeasurementRuntime.checkPresent(utils);
                    utils.sendLong(callback, sessionId);
                } else {
                    try {
                        callback.zzb(null);
                    } catch (RemoteException ex) {
                        final MeasurementLogger logger = apiOwner.logger;
                        MeasurementRuntime.checkReady(logger);
                        logger.error.logValue("getSessionId failed with exception", ex);
                    }
                }
                return;
            }
            case 11: {
                ((MeasurementApi) this.primary).applyEnabled((Boolean) this.secondary, true);
                return;
            }
            case 12: {
                final com.google.android.gms.common.api.s_2 api = (MeasurementApi) this.primary;
                final MeasurementRuntime owner = (MeasurementRuntime) api.b;
                final MeasurementPrefs prefs = owner.prefs;
                final MeasurementLogger logger = owner.logger;
                MeasurementRuntime.checkPresent(prefs);
                prefs.checkOnWorkerThread();
                prefs.checkOnWorkerThread();
                final DmaSettings stored = DmaSettings.parse(prefs.getPreferences().getString("dma_consent_settings", null));
                final DmaSettings proposed = (DmaSettings) this.secondary;
                final int source = proposed.source;
                // The proposed DMA settings are written only if their source may override the
                // stored source; a lower-precedence source is logged and dropped.
                if (ConsentSettings.canOverride(source, stored.source)) {
                    final SharedPreferences.Editor editor = prefs.getPreferences().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    MeasurementRuntime.checkReady(logger);
                    logger.verbose.logValue("Setting DMA consent(FE)", proposed);
                    final MeasurementRuntime runtime = (MeasurementRuntime) api.b;
                    // After a write the service is told either through a ServiceTask on the new
                    // protocol or, on the old one, through a ConsentTask, which is sent only when
                    // the client is connected enough.
                    if (runtime.getServiceClient().usesNewProtocol()) {
                        final ServiceClient client = runtime.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        client.runOrQueue(new ServiceTask(client, 1));
                    } else {
                        final ServiceClient client = runtime.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        if (client.isConnectedEnough()) {
                            final AppInfo appInfo = client.buildAppInfo(false);
                            client.runOrQueue(new ConsentTask(client, appInfo));
                        }
                    }
                } else {
                    MeasurementRuntime.checkReady(logger);
                    logger.info.logValue("Lower precedence consent source ignored, proposed source", source);
                }
                return;
            }
            case 13: {
                final MeasurementApi api = ((AppMeasurementDynamiteService) this.primary).a.api;
                MeasurementRuntime.checkActive(api);
                final Wrapper interceptor = (Wrapper) this.secondary;
                // The interceptor can only be changed on the worker thread after the api has
                // initialized.
                api.checkOnWorkerThread();
                api.checkInitialized();
                final EventInterceptor current = api.eventInterceptor;
                if (interceptor != current) {
                    com.google.android.gms.common.internal.v_2.j("EventInterceptor already set.",
                            current == null ? true : i != 0);
                }
                api.eventInterceptor = interceptor;
                return;
            }
            case 14: {
                final MeasurementRuntime owner = (MeasurementRuntime) ((MeasurementApi) this.secondary).b;
                final AppIdentity identity = owner.getIdentity();
                final String newId = (String) this.primary;
                final String currentId = identity.overrideId;
                // The identity is reset only when an override id was already set and the new one
                // differs; setting it for the first time from null does not reset. For example,
                // "a" to "b" resets, null to "a" does not.
                final boolean changed = currentId != null && !currentId.equals(newId);
                identity.overrideId = newId;
                if (changed) {
                    owner.getIdentity().reset();
                }
                return;
            }
            case 15: {
                final ServiceClient client = (ServiceClient) this.primary;
                final MeasurementService service = client.service;
                final MeasurementRuntime owner = (MeasurementRuntime) client.b;
                // With no bound service the screen cannot be sent and only an error is logged.
                if (service == null) {
                    final MeasurementLogger logger = owner.logger;
                    MeasurementRuntime.checkReady(logger);
                    logger.error.log("Failed to send current screen to service");
                } else {
                    try {
                        final ScreenInfo screen = (ScreenInfo) this.secondary;
                        if (screen == null) {
                            service.setCurrentScreen(0L, null, null, owner.context.getPackageName());
                        } else {
                            service.setCurrentScreen(screen.screenId, screen.screenName, screen.screenClass, owner.context.getPackageName());
                        }
                        // Called only after the service accepted the screen; a RemoteException
                        // skips it.
                        client.onScreenSent();
                    } catch (RemoteException ex) {
                        final MeasurementLogger logger = owner.logger;
                        MeasurementRuntime.checkReady(logger);
                        logger.error.logValue("Failed to send current screen to the service", ex);
                    }
                }
                return;
            }
            case 16: {
                ((ConnectionCallback) this.primary).client.onDisconnected((ComponentName) this.secondary);
                return;
            }
            case 17: {
                final ServiceClient client = ((ConnectionCallback) this.primary).client;
                // The service reference is dropped first, whichever path is taken below.
                client.service = null;
                // For this one result code, reconnection is delayed by the RECONNECT_DELAY flag on
                // a single-thread scheduled pool created on first use; any other code reconnects
                // at once.
                if (((ConnectionResult) this.secondary).b == 7777) {
                    if (client.retryExecutor == null) {
                        client.retryExecutor = Executors.newScheduledThreadPool(1);
                    }
                    client.retryExecutor.schedule(new DeferredTask(this, 27), ((Long) Flags.RECONNECT_DELAY.get(null)).longValue(),
                            TimeUnit.MILLISECONDS);
                } else {
                    client.reconnect();
                }
                return;
            }
            case 18: {
                final Processor processor = (Processor) this.secondary;
                processor.ensureInitialized();
                final Runnable task = (Runnable) this.primary;
                processor.getWorker().checkOnWorkerThread();
                // The pending list is created on first use, and the task is queued before
                // runPending so it runs together with any earlier tasks.
                if (processor.pendingTasks == null) {
                    processor.pendingTasks = new ArrayList<>();
                }
                processor.pendingTasks.add(task);
                processor.runPending();
                return;
            }
            case 19: {
                final Dispatcher dispatcher = (Dispatcher) this.secondary;
                final JobParameters jobParameters = (JobParameters) this.primary;
                ((JobHandler) (Service) dispatcher.delegate).handleJob(jobParameters);
                return;
            }
            case 20: {
                try {
                    // Kind 20 polls once a second through the Handler in primary until the
                    // session's model index is non-zero, then issues a single script call naming
                    // that index.
                    final int modelIndex = ((MainActivity) this.secondary).analyticsSession.modelIndex;
                    if (modelIndex != 0) {
                        DebugLog.log.execute("AndroidHandler.OnSetObjectDetector(\"yolo_" + modelIndex + "\")", true);
                    } else {
                        ((Handler) this.primary).postDelayed(this, 1000L);
                    }
                } catch (Exception ex) {
                }
                return;
            }
            case 21: {
                this.onServiceConnected();
                return;
            }
            case 22: {
                this.handleTimeout();
                return;
            }
            case 23: {
                this.deliverTypeface();
                return;
            }
            case 24: {
                ((ValueConsumer) this.secondary).accept(this.primary);
                return;
            }
            case 25: {
                this.collectResult();
                return;
            }
            case 26: {
                this.reportAsyncTimeout();
                return;
            }
            case 27: {
                this.notifyBroadcastListener();
                return;
            }
            case 28: {
                this.cancelIfTimedOut();
                return;
            }
            default: {
                // Kind 29 and every other unmatched kind end here, recording failure code 4 before
                // delivering TIMED_OUT to the holder.
                final ConnectionState connectionState = (ConnectionState) this.secondary;
                final ValueHolder holder = (ValueHolder) this.primary;
                final zzjd reason = zzjd.EXECUTE_ASYNC_TIMEOUT;
                final ResponseResult result = BillingResults.TIMED_OUT;
                connectionState.recordFailure(4, reason, result);
                holder.deliver(result);
                return;
            }
        }
    }

    @Override
    public String toString() {
        // Only kind 3 has its own text; every other kind uses the default Object form.
        switch (this.taskKind) {
            default: {
                return super.toString();
            }
            case 3: {
                final Runnable runnable = (Runnable) this.secondary;
                String s2;
                // While drainQueue is running a task, that task is shown; between tasks the queue
                // state is shown instead.
                if (runnable != null) {
                    final String s = "SequentialExecutorWorker{running=";
                    final StringBuilder sb = new StringBuilder();
                    sb.append(s);
                    sb.append(runnable);
                    sb.append("}");
                    s2 = sb.toString();
                } else {
                    String s3 = null;
                    switch (((SequentialQueue) this.primary).state) {
                        // States are 1 IDLE, 2 QUEUING, 3 QUEUED and 4 RUNNING; any other value
                        // prints as "null".
                        default: {
                            s3 = "null";
                            break;
                        }
                        case 4: {
                            s3 = "RUNNING";
                            break;
                        }
                        case 3: {
                            s3 = "QUEUED";
                            break;
                        }
                        case 2: {
                            s3 = "QUEUING";
                            break;
                        }
                        case 1: {
                            s3 = "IDLE";
                            break;
                        }
                    }
                    final StringBuilder sb2 = new StringBuilder();
                    sb2.append("SequentialExecutorWorker{state=");
                    sb2.append(s3);
                    sb2.append("}");
                    s2 = sb2.toString();
                }
                return s2;
            }
        }
    }
}
