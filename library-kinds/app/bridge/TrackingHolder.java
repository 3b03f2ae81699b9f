/*
 * Packs several unrelated helpers into one mutable object, where kind, fixed by the constructor
 * used, decides how lock, value, loaded and owner are read. Kind 7 runs submitted runnables one at
 * a time through a queue guarded by lock. Kind 6 builds a name{key=value, ...} string from a
 * linked list whose tail sits in owner. Kind 5 buffers string pairs and keeps at most one
 * background task pending. Kind 4 resolves the Firebase messaging auto-init flag once, kind 3
 * caches one preference string, and kind 1 reacts to a billing consume result. Apart from
 * toString, the instance methods cast the fields without checking kind.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;

import base.AnimationBase;
import billing.ConsumeResult;
import billing.ExecutionTask;
import billing.ProductDetailsWrapper;
import billing.ProductPrice;
import collect.GoogleCollector;
import app.listeners.EventHandler;
import helpers.AuthError;
import jobs.AppTask;
import app.listeners.AnalyticsHolder;
import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import metadata.EntryStore;
import nodes.AuthErrorNode;
import app.bridge2.AppStorage;
import app.bridge2.DebugLog;
import app.bridge2.GoogleBillingManager;
import providers.Provider;
import queue.QueuedTask;
import recording.EventRecorder;
import reporting.Reporter;
import storage.CacheStore;
import support.AnalyticsHandle;
import animation.core.TaskRunnable;
import app.util.AppHelper;
import workers.WorkerPool;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.protobuf.ThrowHelpers;

import io.realm.RealmQuery;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import vixr.bermuda.chat.model.Message;
import vixr.bermuda.chat.model.Room;

public final class TrackingHolder {

    /**
     * Only kind 6 has its own toString output; every other kind falls back to Object.toString.
     */
    public final int kind;
    /**
     * The type depends on kind: a ReentrantLock for 0, a monitor Object for 7, the object name for
     * 6, an AtomicMarkableReference for 5, a Provider for 4, the preference key for 3 and the
     * Purchase for 1.
     */
    public Object lock;
    /**
     * The type depends on kind: long[] for 0, the list head for 6, the pending-task
     * AtomicReference for 5, the cached Boolean for 4, the cached String for 3, an AnimationBase
     * for 1 and the ArrayDeque of queued tasks for 7.
     */
    public Object value;
    /**
     * Acts as the running flag for 7, the omit-nulls switch for 6, the large-buffer choice for 5,
     * the already-read flag for 4 and 3, the retry flag for 1 and the once flag in
     * reportOutOfStorage.
     */
    public boolean loaded;
    /**
     * The type depends on kind: boolean[] for 0, the list tail for 6, an EventRecorder for 5,
     * FirebaseMessaging for 4, GoogleCollector for 3, GoogleBillingManager for 1, an
     * AtomicReference for 7 and a pooled AppTask for the rest.
     */
    public Object owner;

    @Override
    public String toString() {
        switch (this.kind) {
            default:
                return super.toString();
            case 6:
                // When loaded is true, entries with a null value are skipped, except AuthErrorNode
                // entries from putString, putLong and putBoolean, which always print. Example:
                // name "Foo" with putObject(1, "a") and putObject(null, "b") gives Foo{a=1} when
                // loaded is true and Foo{a=1, b=null} when false.
                boolean b = this.loaded;
                final String s = (String) this.lock;
                final StringBuilder sb = new StringBuilder(32);
                sb.append(s);
                sb.append('{');
                // The separator starts empty so the first printed entry gets no leading comma.
                String s2 = "";
                // The list head is a placeholder; entries start at its successor.
                for (AuthError next = (AuthError) ((AuthError) this.value).next; next != null; next = (AuthError) next.next) {
                    final Object value = next.value;
                    if (next instanceof AuthErrorNode || value != null || !b) {
                        sb.append(s2);
                        s2 = ", ";
                        final String s3 = (String) next.key;
                        // A null key prints the value alone, without the key= prefix.
                        if (s3 != null) {
                            sb.append(s3);
                            sb.append('=');
                        }
                        // Arrays are wrapped in a one-element array for deepToString and the outer
                        // brackets are cut off: int[]{1, 2} yields "[[1, 2]]", and "[1, 2]" is
                        // appended, so primitive and nested arrays show their contents.
                        if (value != null && value.getClass().isArray()) {
                            final String deepToString = Arrays.deepToString(new Object[] {
                                    value
                            });
                            sb.append(deepToString, 1, deepToString.length() - 1);
                        } else {
                            sb.append(value);
                        }
                    }
                }
                sb.append('}');
                return sb.toString();
        }
    }

    /**
     * Wraps the runnable in a kind 7 ExecutionTask that carries this holder. If the executor
     * rejects it, that runnable is not run and runNext is called at once, so the queue keeps
     * draining instead of leaving loaded true with nothing running.
     */
    public final void executeTask(final Runnable runnable, final Executor executor) {
        final ExecutionTask task = new ExecutionTask(
                7,
                this,
                runnable
        );
        try {
            executor.execute(task);
        } catch (final RejectedExecutionException ex) {
            this.runNext();
        }
    }

    /**
     * Pops the next runnable and its executor under lock, or clears loaded when the queue is empty
     * so the next enqueue runs directly. Execution happens outside the lock, so enqueue callers
     * are not held up by the executor.
     */
    public final void runNext() {
        final QueuedTask task;
        synchronized (this.lock) {
            if (((ArrayDeque) this.value).isEmpty()) {
                this.loaded = false;
                return;
            }
            task = (QueuedTask) ((ArrayDeque) this.value).remove();
        }
        final Runnable runnable = task.runnable;
        final Executor executor = task.executor;
        this.executeTask(
                runnable,
                executor
        );
    }

    /**
     * While loaded is true, the pair is queued behind the running work. Otherwise this call sets
     * loaded and executes it immediately. The check and the set share one synchronized block, so
     * two callers can never both start running.
     */
    public final void enqueue(
            final Runnable runnable,
            final Executor executor
    ) {
        synchronized (this.lock) {
            if (this.loaded) {
                ((ArrayDeque) this.value).add(new QueuedTask(
                        runnable,
                        executor
                ));
                return;
            }
            this.loaded = true;
        }
        this.executeTask(
                runnable,
                executor
        );
    }

    /**
     * Puts the pair into the current EntryStore under this holder's monitor. False means tryPut
     * refused it and nothing is scheduled. On success the reference is marked true while keeping
     * the same store, and then a TaskRunnable of code 16 is scheduled on the owner's background
     * pool unless one is already pending in value.
     */
    public final boolean offerEntry(
            final String s,
            final String s2
    ) {
        synchronized (this) {
            if (!((EntryStore) ((AtomicMarkableReference) this.lock).getReference()).tryPut(s, s2)) {
                return false;
            }
            final AtomicMarkableReference atomicMarkableReference = (AtomicMarkableReference) this.lock;
            atomicMarkableReference.set((EntryStore) atomicMarkableReference.getReference(), true);
        }
        final TaskRunnable task = new TaskRunnable(
                this,
                16
        );

        // Only the caller that installs the pending task schedules it.
        final AtomicReference atomicReference = (AtomicReference) this.value;
        while (!atomicReference.compareAndSet(
                null,
                task
        )) {
            // compareAndSet fails while a task is pending. If value was cleared again before get,
            // the loop retries the install instead of returning.
            if (atomicReference.get() != null) {
                return true;
            }
        }
        ((WorkerPool) ((EventRecorder) this.owner).workers).background.submit(task);
        return true;
    }

    /**
     * Returns the explicit flag found by initialize. When neither preferences nor the manifest set
     * one, it falls back to the owner's isDefaultEnabled. Being synchronized with initialize keeps
     * the lazy read to a single run.
     */
    public final synchronized boolean isAutoInitEnabled() {
        this.initialize();
        final Boolean b = (Boolean) this.value;
        return (b != null) ? b : ((FirebaseMessaging) this.owner).a.isDefaultEnabled();
    }

    /**
     * Runs once per holder, because loaded is set even when the flag read back as null. An
     * EventHandler of code 27 is subscribed on the provider's default executor only when no
     * explicit flag exists.
     */
    public final synchronized void initialize() {
        if (this.loaded) {
            return;
        }
        this.value = this.readAutoInitFlag();
        if (this.value == null) {
            final EventHandler handler = new EventHandler(27);
            final Reporter reporter = (Reporter) (Provider) this.lock;
            reporter.subscribe(
                    reporter.defaultExecutor,
                    handler
            );
        }
        this.loaded = true;
    }

    /**
     * The auto_init preference wins, then the manifest meta-data key, and otherwise the result is
     * null. Example: with no preference and meta-data false, it returns false; with both absent,
     * it returns null and the caller uses the default.
     */
    public final Boolean readAutoInitFlag() {
        final AppHelper a = ((FirebaseMessaging) this.owner).a;
        a.verify();
        final Context a2 = a.context;
        final SharedPreferences sharedPreferences = a2.getSharedPreferences(
                "com.google.firebase.messaging",
                0
        );
        if (sharedPreferences.contains("auto_init")) {
            return sharedPreferences.getBoolean(
                    "auto_init",
                    false
            );
        }
        try {
            final PackageManager packageManager = a2.getPackageManager();
            if (packageManager != null) {
                // Flag 128 requests the meta-data bundle read below; without it, metaData is null.
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        a2.getPackageName(),
                        128
                );
                if (applicationInfo != null) {
                    final Bundle metaData = applicationInfo.metaData;
                    if (metaData != null && metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                        return applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled");
                    }
                }
            }
        } catch (final PackageManager.NameNotFoundException ex) {
        }
        return null;
    }

    /**
     * Reads the preference named by lock on the first call only. loaded is set before the read, so
     * a missing value is cached as null and not looked up again.
     */
    public final String getCachedString() {
        if (!this.loaded) {
            this.loaded = true;
            this.value = ((GoogleCollector) this.owner).getPreferences().getString(
                    (String) this.lock,
                    null
            );
        }
        return (String) this.value;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, and
     * then the cache is updated. loaded is left as is, so a later first getCachedString reads this
     * same value back.
     */
    public final void setCachedString(final String value) {
        final SharedPreferences.Editor edit = ((GoogleCollector) this.owner).getPreferences().edit();
        edit.putString(
                (String) this.lock,
                value
        );
        edit.apply();
        this.value = value;
    }

    /**
     * Stores the decimal text of n through putString. The arguments are value then key, the
     * reverse of putString.
     */
    public final void putLong(final long n, final String key) {
        this.putString(
                key,
                String.valueOf(n)
        );
    }

    /**
     * Stores "true" or "false" through putString, with the key first.
     */
    public final void putBoolean(final String key, final boolean b) {
        this.putString(
                key,
                String.valueOf(b)
        );
    }

    /**
     * Links a new AuthErrorNode after the tail held in owner and makes it the new tail, so entries
     * print in insertion order. Its node class keeps it in toString output even when its value is
     * null.
     */
    public final void putString(
            final String key,
            final String value
    ) {
        final AuthErrorNode next = new AuthErrorNode(29);
        ((AuthError) this.owner).next = next;
        this.owner = next;
        next.value = value;
        next.key = key;
    }

    /**
     * Appends a plain AuthError node, which toString skips when its value is null and loaded is
     * true. The arguments are value then key.
     */
    public final void putObject(
            final Object value,
            final String key
    ) {
        final AuthError next = new AuthError(29);
        ((AuthError) this.owner).next = next;
        this.owner = next;
        next.value = value;
        next.key = key;
    }

    /**
     * Every result logs purchase_consume_finish. Code 0 logs ok, reports revenue and removes the
     * entry in pendingPurchases keyed by consumedPurchase.b. Code 6 logs error, and any other code
     * logs failed. Both failure paths consume the stored purchase again only when loaded is true.
     */
    public final void onConsumeResponse(final ConsumeResult billingResult) {
        final AnimationBase animation = (AnimationBase) this.value;
        final boolean loaded = this.loaded;
        final int a = billingResult.responseCode;
        final GoogleBillingManager owner = (GoogleBillingManager) this.owner;
        final HashMap pendingPurchases = (HashMap) owner.pendingPurchases;
        final Purchase consumedPurchase = (Purchase) this.lock;
        final String b = consumedPurchase.b;
        final Bundle purchaseToBundle = GoogleBillingManager.purchaseToBundle(
                a,
                consumedPurchase
        );
        final AnalyticsHandle analytics = AnalyticsHolder.analytics;
        analytics.logEvent(
                purchaseToBundle,
                "purchase_consume_finish"
        );
        if (a == 0) {
            analytics.logEvent(
                    purchaseToBundle,
                    "purchase_consume_ok"
            );
            // Revenue uses only the first product id. Any Throwable, such as one from an empty
            // product list, is only logged, so the pending entry is still removed.
            try {
                final String str = (String) consumedPurchase.a().get(0);
                final ProductDetailsWrapper productDetailsWrapper = (ProductDetailsWrapper) owner.inappProductIds.get(str);
                if (productDetailsWrapper != null) {
                    final ProductPrice a2 = productDetailsWrapper.price();
                    if (a2 != null) {
                        final String c = a2.currencyCode;
                        final AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                        // Micros are divided by a million: 990000 is reported as 0.99 in the
                        // price's currency.
                        event.setRevenue(
                                a2.amountMicros / 1000000.0,
                                c
                        );
                        Adjust.trackEvent(event);
                    }
                }
            } catch (final Throwable t) {
                MediaUtils.logException(t);
            }
            MediaUtils.logStringMessage(
                    "itemType",
                    null
            );
            MediaUtils.logStringMessage(
                    "jsonPurchaseInfo",
                    null
            );
            MediaUtils.logStringMessage(
                    "signature",
                    null
            );
            pendingPurchases.remove(
                    b
            );
        } else if (a == 6) {
            analytics.logEvent(
                    purchaseToBundle,
                    "purchase_consume_error"
            );
            MediaUtils.logException(new Exception("Failed consumeAsync(). responseCode: " + a + ", createdPurchase: " + loaded + ", " + billingResult.debugMessage));
            // The retry fetches the purchase again by the same key and passes false as the last
            // argument. If the key is gone, only an exception is logged.
            if (loaded) {
                final Purchase purchase = (Purchase) pendingPurchases.get(b);
                if (purchase != null) {
                    owner.consumePurchase(
                            animation,
                            purchase,
                            false
                    );
                } else {
                    MediaUtils.logException(new Exception("Failed consumeAsync(). purchase0 == null. signature: " + b));
                }
            }
        } else {
            analytics.logEvent(
                    purchaseToBundle,
                    "purchase_consume_failed"
            );
            MediaUtils.logException(new Exception("Failed consumeAsync(). responseCode: " + a + ", createdPurchase: " + loaded + ", " + billingResult.debugMessage));
            if (loaded) {
                final Purchase purchase2 = (Purchase) pendingPurchases.get(b);
                if (purchase2 != null) {
                    owner.consumePurchase(
                            animation,
                            purchase2,
                            false
                    );
                } else {
                    MediaUtils.logException(new Exception("Failed consumeAsync(). purchase0 == null. signature: " + b));
                }
            }
        }
    }

    /**
     * loaded makes this a once-only report. The first call sets it and posts
     * AndroidHandler.OnOutOfStorageSpace() only if value is non-null, and later calls return at
     * once even if nothing was posted.
     */
    public final void reportOutOfStorage() {
        if (this.loaded) {
            return;
        }
        this.loaded = true;
        if ((CacheStore) this.value != null) {
            DebugLog.shared.post("AndroidHandler.OnOutOfStorageSpace()", false);
        }
    }

    public static void deleteMessages(
            final io.realm.w_2 realm,
            final String str,
            final String str2,
            final long l
    ) {
        final RealmQuery n = realm.N(Message.class);
        n.a("uid", str);
        n.a("otherId", str2);
        n.e(l, "updatedAt");
        n.b().e();
    }

    /**
     * Finds the room for the uid and otherId pair. If it exists, messages are cleared up to its
     * removedAt, or up to updatedAt when removedAt is null, before the room is deleted, because
     * the cutoff is read from the room object. A missing room leaves everything untouched.
     */
    public static void deleteRoom(io.realm.w_2 realm, String s, String s2) {
        RealmQuery n = realm.N(Room.class);
        n.a("uid", s);
        n.a("otherId", s2);
        final Room room = (Room) n.c();
        if (room != null) {
            final Long removedAt = room.getRemovedAt();
            TrackingHolder.deleteMessages(realm, s, s2, (removedAt == null) ? room.getUpdatedAt() : removedAt);
            room.deleteFromRealm();
        }
    }

    /**
     * Returns -1 when there is no such room or its removedAt is null.
     */
    public static long getRoomRemovedAt(final io.realm.w_2 realm, final String str, final String str2) {
        final RealmQuery n = realm.N(Room.class);
        n.a("uid", str);
        n.a("otherId", str2);
        final Room room = (Room) n.c();
        long longValue;
        if (room != null && room.getRemovedAt() != null) {
            longValue = room.getRemovedAt();
        } else {
            longValue = -1L;
        }
        return longValue;
    }

    /**
     * Free bytes on the data partition are available blocks times block size, and throwOutOfMemory
     * runs below 30,000,000 bytes. Example: 7,000 blocks of 4,096 bytes give 28,672,000, which
     * triggers it. If StatFs throws, the size is taken as 0, so it triggers too.
     */
    public static void handleLowStorage() {
        final Pattern bundle_PATTERN = AppStorage.BUNDLE_PATTERN;
        long blockSizeLong;
        try {
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            blockSizeLong = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (final Throwable t) {
            t.printStackTrace();
            blockSizeLong = 0L;
        }
        if (blockSizeLong < 30000000L) {
            ThrowHelpers.throwOutOfMemory();
        }
    }

    /**
     * Kind 0 gets parallel arrays of length n, long[] in value and boolean[] in owner. A negative
     * n makes array creation throw.
     */
    public TrackingHolder(final int n) {
        super();
        this.kind = 0;
        this.lock = new ReentrantLock();
        this.value = new long[n];
        this.owner = new boolean[n];
    }

    /**
     * One placeholder node serves as both head and tail until the first put. The name is kept in
     * lock, and loaded starts false, so null values print unless it is set true.
     */
    public TrackingHolder(final String s) {
        super();
        this.kind = 6;
        final AuthError value = new AuthError(
                29
        );
        this.value = value;
        this.owner = value;
        this.loaded = false;
        this.lock = s;
    }

    /**
     * value and loaded start empty, so the first isAutoInitEnabled triggers initialize.
     */
    public TrackingHolder(final FirebaseMessaging owner, final Provider lock) {
        super();
        this.kind = 4;
        this.owner = owner;
        this.lock = lock;
    }

    public TrackingHolder(
            final GoogleBillingManager owner,
            final Purchase lock,
            final boolean loaded,
            final AnimationBase value
    ) {
        super();
        this.kind = 1;
        this.owner = owner;
        this.lock = lock;
        this.loaded = loaded;
        this.value = value;
    }

    /**
     * loaded picks the store capacity, 8192 when true and 1024 when false. The mark starts false
     * and no task is pending.
     */
    public TrackingHolder(final EventRecorder owner, final boolean loaded) {
        super();
        this.kind = 5;
        this.owner = owner;
        this.value = new AtomicReference(null);
        this.loaded = loaded;
        final int n = loaded ? 8192 : 1024;
        this.lock = new AtomicMarkableReference(new EntryStore(n), false);
    }

    /**
     * value starts null and loaded false, so the first getCachedString reads preferences.
     */
    public TrackingHolder(final GoogleCollector owner, final String lock) {
        super();
        this.kind = 3;
        this.owner = owner;
        com.google.android.gms.common.internal.v_2.e(lock);
        this.lock = lock;
    }

    /**
     * Kind 7 gets a fresh monitor, an empty ArrayDeque and an AtomicReference, with loaded false
     * so the first enqueue runs at once. Any other kind gets null fields and an AppTask of code 27
     * obtained from SharedPools.pool in owner.
     */
    public TrackingHolder(final int kind, final byte b) {
        super();
        this.kind = kind;
        switch (kind) {
            case 7:
                this.lock = new Object();
                this.value = new ArrayDeque();
                this.owner = new AtomicReference();
                break;
            default:
                this.lock = null;
                this.loaded = false;
                this.value = null;
                this.owner = SharedPools.pool.obtain(new AppTask(
                        this,
                        27
                ));
                break;
        }
    }
}
