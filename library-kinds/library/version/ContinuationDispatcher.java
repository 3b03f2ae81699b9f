/*
 * One immutable object serves as many different callbacks: task continuations, success, failure
 * and completion listeners, a component factory, a database function, a future resolver and a
 * WebRTC stats receiver. Each instance captures two values and a kind. The callback method the
 * caller invokes fixes the general job, and in methods with a switch the kind picks the branch and
 * the types that first and second are cast to. The creator must pair each kind with values of the
 * expected types, or the casts throw ClassCastException. Some branches pass their work on to
 * static handler methods, while the fetch, event store and stats branches do their work here.
 */
package library.version;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;

import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.webrtc.MessageCallback;
import app.webrtc.PeerBase;

import auth.provider.BundleProviderReader;
import auth.provider.PendingCredential;
import auth.provider.SignInResult;

import callbacks.Action;

import cancellation.OnCancelListener;

import collections.KeyedMap;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.KickoffActivity;
import com.firebase.ui.auth.data.remote.GenericIdpSignInHandler;
import com.firebase.ui.auth.data.remote.SignInKickstarter;
import com.firebase.ui.auth.ui.email.CheckEmailHandler;
import com.firebase.ui.auth.util.data.EmailLinkPersistenceManager;
import com.firebase.ui.auth.viewmodel.email.EmailLinkSignInHandler;
import com.firebase.ui.auth.viewmodel.email.EmailProviderResponseHandler;
import com.firebase.ui.auth.viewmodel.email.RecoverPasswordHandler;
import com.firebase.ui.auth.viewmodel.email.WelcomeBackPasswordHandler;
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler;
import com.firebase.ui.auth.viewmodel.phone.PhoneProviderResponseHandler;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FirebaseMessagingService;

import components.ComponentSpec;
import components.InstanceContainer;
import components.InstanceFactory;

import concurrent.CancelFlag;
import concurrent.DirectExecutor;

import configclient.ClientContext;
import configclient.ConfigCache;
import configclient.ConfigContainer;
import configclient.EffectSource;
import configclient.FetchHandler;
import configclient.RealtimeClient;

import dedup.RequestTracker;

import eventstore.DatabaseFunction;
import eventstore.EventDatabase;
import eventstore.MetadataEntry;
import eventstore.PersistedEvent;
import eventstore.StoreConfig;

import forwarding.CompletionTarget;
import forwarding.ResultForwarder;

import futures.CompleterFuture;
import futures.FutureCompleter;
import futures.FutureResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.DropReason;

import operations.CancellationToken;

import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

import platform.Log2;

import priority.DeliveryPriority;

import remoteconfig.FetchRejectedException;
import remoteconfig.ServerException;

import results.UnitResult;

import scheduling.DeferredTask;

import scoping.RestrictedContainer;

import sync.CriticalSection;

import transport.EventPayloadBuilder;
import transport.SendRequest;

import work.ForegroundDetails;

/**
 * Shared callback whose behaviour is chosen by {@code kind}; {@code first} and {@code second}
 * hold the captured values of that callback.
 */
public final class ContinuationDispatcher implements InstanceFactory, SuccessContinuation, Continuation,
        OnSuccessListener, OnFailureListener, OnCompleteListener, ResultForwarder, RTCStatsCollectorCallback,
        OnCancelListener, CriticalSection, FutureResolver, DatabaseFunction {
    /**
     * Its type depends on both kind and the method invoked, e.g. a ConfigCache in then(Object) but
     * a String in onComplete kinds 10, 11 and 14.
     */
    public final Object first;
    public final Object second;
    /**
     * Picks the branch in every method that switches on it; methods without a switch ignore it.
     * Values without a case fall to each switch's default branch, so one value can mean different
     * things in different methods.
     */
    public final int kind;

    /**
     * Stores the kind and both values unchanged with no checks, so a null only fails later, when a
     * branch casts and uses it.
     */
    public ContinuationDispatcher(int kind, Object first, Object second) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Takes first as a String, matching the branches that read first as a key or a section name;
     * it sets the same three fields as the other constructor.
     */
    public ContinuationDispatcher(Object second, int kind, String first) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public void onCancel() {
        final CancellationToken source = (CancellationToken) this.first;
        final androidx.fragment.app.d_2 runnable = (androidx.fragment.app.d_2) this.second;
        // The token is cancelled before the captured runnable runs.
        source.cancel();
        runnable.run();
    }

    @Override
    public Task then(Object result) {
        final ConfigCache cache = (ConfigCache) this.first;
        final ConfigContainer container = (ConfigContainer) this.second;
        // Writes pending under the cache's own lock, so the write cannot interleave with other
        // code that synchronizes on the same cache.
        synchronized (cache) {
            cache.pending = Tasks.forResult(container);
        }
        return Tasks.forResult(container);
    }

    @Override
    public void onSuccess(Object o) {
        switch (kind) {
            default:
                PhoneProviderResponseHandler.b((PhoneProviderResponseHandler) this.first, (IdpResponse) this.second,
                        (SignInResult) o);
                break;
            case 13:
                EmailProviderResponseHandler.c((EmailProviderResponseHandler) this.first, (IdpResponse) this.second,
                        (SignInResult) o);
                break;
            case 18:
                LinkingSocialProviderResponseHandler.d((LinkingSocialProviderResponseHandler) this.first,
                        (PendingCredential) this.second, (SignInResult) o);
                break;
            case 12:
                EmailLinkSignInHandler.b((EmailLinkSignInHandler) this.first,
                        (EmailLinkPersistenceManager) this.second, (SignInResult) o);
                break;
            case 8:
                SignInKickstarter.f((SignInKickstarter) this.first, (IdpResponse) this.second, (SignInResult) o);
                break;
            case 6:
                KickoffActivity.g((KickoffActivity) this.first, (Bundle) this.second, (Void) o);
                break;
            case 16:
                WelcomeBackPasswordHandler.c((WelcomeBackPasswordHandler) this.first, (IdpResponse) this.second,
                        (SignInResult) o);
                break;
        }
    }

    @Override
    public void onFailure(Exception e) {
        switch (kind) {
            case 7:
                GenericIdpSignInHandler.b((GenericIdpSignInHandler) this.first, (BundleProviderReader) this.second, e);
                break;
            default:
                SignInKickstarter.c((SignInKickstarter) this.first, (Credential) this.second, e);
                break;
        }
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            default:
                ((FirebaseMessagingService) this.first).a((Intent) this.second);
                break;
            case 10:
                CheckEmailHandler.b((CheckEmailHandler) this.second, (String) this.first, task);
                break;
            case 11:
                EmailLinkSignInHandler.d((EmailLinkSignInHandler) this.second, (String) this.first, task);
                break;
            case 14:
                RecoverPasswordHandler.b((RecoverPasswordHandler) this.second, (String) this.first, task);
                break;
        }
    }

    @Override
    public Object then(Task task) {
        switch (kind) {
            default: {
                // Removes the key from the tracker's in-flight map under the tracker's lock, so
                // the key no longer shows as in flight, then returns the task unchanged whether it
                // succeeded or failed.
                RequestTracker tracker = (RequestTracker) this.second;
                String key = (String) this.first;
                synchronized (tracker) {
                    ((KeyedMap) tracker.inFlight).remove(key);
                    return task;
                }
            }
            case 4:
                return fetchAndProcess(task);
            case 3:
                return ((FetchHandler) this.first).fetch(task, 0L, (HashMap) this.second);
            case 2:
                // Returns the original task after recording its outcome, so later steps still see
                // the fetch result or its failure.
                recordFetchResult(task);
                return task;
            case 5:
                return AuthUI.b((Context) this.first, (List) this.second, task);
            case 15:
                return WelcomeBackPasswordHandler.d((PendingCredential) this.first, (IdpResponse) this.second, task);
        }
    }

    @Override
    public Object processResult() {
        switch (kind) {
            case 25: {
                ClientContext context = (ClientContext) this.first;
                Iterable iterable = (Iterable) this.second;
                EventDatabase eventStore = (EventDatabase) context.eventStore;
                // With no ids nothing is compiled or deleted.
                if (iterable.iterator().hasNext()) {
                    // The joined id text goes straight after "in ", so it has to supply its own
                    // parentheses; the ids are part of the SQL text, not bound arguments.
                    eventStore.getDatabase()
                            .compileStatement("DELETE FROM events WHERE _id in ".concat(EventDatabase.joinIds(iterable)))
                            .execute();
                }
                return null;
            }
            default: {
                // Each map entry is one drop count keyed by a String, widened from Integer to
                // long; e.g. an entry "x" mapped to 3 records 3 drops for "x", all with the same
                // drop reason.
                ClientContext context = (ClientContext) this.first;
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.second).entrySet()) {
                    EventDatabase droppedStore = (EventDatabase) context.droppedStore;
                    long count = ((Integer) entry.getValue()).intValue();
                    String key = (String) entry.getKey();
                    droppedStore.recordDropped(count, DropReason.INVALID_PAYLOD, key);
                }
                return null;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        EventDatabase eventStore = (EventDatabase) this.first;
        SendRequest sendRequest = (SendRequest) this.second;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        StoreConfig eventStoreConfig = eventStore.config;
        // The request's own priority is loaded first and may take the whole limit.
        ArrayList events = eventStore.loadEvents(database, sendRequest, eventStoreConfig.batchLimit);
        // Fill the remaining batch with events of the other priorities.
        for (DeliveryPriority priority : DeliveryPriority.values()) {
            if (priority != sendRequest.priority) {
                // Room left in the batch, e.g. a limit of 100 with 70 loaded leaves 30 for the
                // next priority; at 0 or below the loop stops.
                int size = eventStoreConfig.batchLimit - events.size();
                if (size <= 0) {
                    break;
                }
                events.addAll(eventStore.loadEvents(database, sendRequest.withPriority(priority), size));
            }
        }
        HashMap metadataById = new HashMap<>();
        // Builds the id filter, e.g. ids 4 and 9 give "event_id IN (4,9)"; with no events it is
        // "event_id IN ()".
        StringBuilder stringBuilder = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            stringBuilder.append(((PersistedEvent) events.get(i)).id);
            if (i < events.size() - 1) {
                stringBuilder.append(',');
            }
        }
        stringBuilder.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"},
                stringBuilder.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups the metadata rows into one set per event id, creating the set the first
                // time an id appears.
                Set entries = (Set) metadataById.get(eventId);
                if (entries == null) {
                    entries = new HashSet<>();
                    metadataById.put(eventId, entries);
                }
                entries.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            cursor.close();
        }
        // Replaces entries in place, so the order is kept; events that have no metadata rows stay
        // as loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PersistedEvent event = (PersistedEvent) listIterator.next();
            long eventId = event.id;
            if (!metadataById.containsKey(eventId)) {
                continue;
            }
            EventPayloadBuilder builder = event.payload.toBuilder();
            for (MetadataEntry entry : (Set<MetadataEntry>) metadataById.get(eventId)) {
                builder.addMetadata(entry.name, entry.value);
            }
            // Keeps the id and request and swaps in the rebuilt payload.
            listIterator.set(new PersistedEvent(eventId, event.request, builder.build()));
        }
        return events;
    }

    @Override
    public void forwardTo(CompletionTarget taskCompletionSource) {
        // Hands the same target to both forwarders, first then second.
        ResultForwarder firstForwarder = (ResultForwarder) this.first;
        ResultForwarder secondForwarder = (ResultForwarder) this.second;
        firstForwarder.forwardTo(taskCompletionSource);
        secondForwarder.forwardTo(taskCompletionSource);
    }

    @Override
    public Object create(InstanceContainer container) {
        switch (kind) {
            case 0: {
                String libraryName = (String) this.first;
                Log2 log2 = (Log2) this.second;
                Context context = (Context) ((RestrictedContainer) container).get(Context.class);
                String value;
                switch (log2.kind) {
                    case 17: {
                        // Kind 17 gives the target SDK as a decimal string, e.g. 33 becomes "33",
                        // or an empty string when there is no ApplicationInfo.
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        value = "";
                        break;
                    }
                    case 18:
                        value = FirebaseCommonRegistrar.a(context);
                        break;
                    case 19:
                        // The checks run in a fixed order, so a device that reports several
                        // features gets the first match: television, then watch, then automotive,
                        // then embedded.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                            break;
                        }
                        // The embedded check runs only on API 26 and above; older devices fall
                        // through to the empty string.
                        if (Build.VERSION.SDK_INT >= 26
                                && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                            break;
                        }
                        value = "";
                        break;
                    default: {
                        // Derives the value from the installer package name, or uses an empty
                        // string when the installer lookup returns null.
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.b(installerPackageName);
                            break;
                        }
                        value = "";
                        break;
                    }
                }
                // Every empty case uses "" rather than null because LibraryVersion rejects a null
                // version.
                return new LibraryVersion(libraryName, value);
            }
            default: {
                String sectionName = (String) this.first;
                ComponentSpec component = (ComponentSpec) this.second;
                try {
                    // The finally block keeps each beginSection paired with its endSection on this
                    // thread, even when the factory throws.
                    Trace.beginSection(sectionName);
                    return component.factory.create(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        switch (kind) {
            case 27: {
                Executor executor = (Executor) this.first;
                ForegroundDetails details = (ForegroundDetails) this.second;
                AtomicBoolean cancelled = new AtomicBoolean(false);
                CancelFlag cancelFlag = new CancelFlag(cancelled, 0);
                CompleterFuture future = completer.future;
                // Without a future, no cancel listener is added.
                if (future != null) {
                    future.addListener(cancelFlag, DirectExecutor.INSTANCE);
                }
                executor.execute(new androidx.emoji2.text.ArgumentsTask(cancelled, completer, details, 17));
                return "setForegroundAsync";
            }
            default: {
                Executor executor = (Executor) this.first;
                Action action = (Action) this.second;
                AtomicBoolean cancelled = new AtomicBoolean(false);
                CancelFlag cancelFlag = new CancelFlag(cancelled, 1);
                CompleterFuture future = completer.future;
                if (future != null) {
                    future.addListener(cancelFlag, DirectExecutor.INSTANCE);
                }
                executor.execute(new androidx.emoji2.text.ArgumentsTask(cancelled, completer, action, 18));
                return UnitResult.INSTANCE;
            }
        }
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        PeerBase peer = (PeerBase) this.first;
        MessageCallback callback = (MessageCallback) this.second;
        JSONObject stats;
        try {
            stats = new JSONObject();
            for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
                JSONObject members = new JSONObject();
                for (Map.Entry<String, Object> member : entry.getValue().getMembers().entrySet()) {
                    members.put(member.getKey(), member.getValue());
                }
                stats.put(entry.getKey(), members);
            }
        } catch (Exception e) {
            MediaUtils.report(e);
            stats = null;
        }
        try {
            callback.onStats(stats);
        } catch (Throwable e) {
            MediaUtils.report(e);
        }
        // Poll the stats again after ten seconds.
        SharedPools.INSTANCE.postDelayed(new DeferredTask(peer, 17), 10000L);
    }

    /**
     * On success, stores the status and the captured date's time in the handler's metadata under
     * its lock. On failure, a FetchRejectedException and any other exception are recorded through
     * different calls, and a failed task with no exception records nothing. The given task is
     * returned in every case.
     */
    private Object recordFetchResult(Task task) {
        FetchHandler handler = (FetchHandler) this.first;
        Date date = (Date) this.second;
        if (task.isSuccessful()) {
            EffectSource metadata = handler.metadata;
            synchronized (metadata.lock) {
                metadata.preferences.edit().putInt("last_fetch_status", -1)
                        .putLong("last_fetch_time_in_millis", date.getTime()).apply();
                return task;
            }
        }
        Exception exception = task.getException();
        if (exception == null) {
            return task;
        }
        EffectSource metadata = handler.metadata;
        if (exception instanceof FetchRejectedException) {
            metadata.recordRejected();
            return task;
        }
        metadata.recordFailure();
        return task;
    }

    private Object fetchAndProcess(Task task) {
        RealtimeClient client = (RealtimeClient) this.first;
        Task connectionTask = (Task) this.second;
        InputStream inputStream = null;
        InputStream errorStream = null;
        Integer responseCode = null;
        try {
            try {
                // Turns a failed connection task into an IOException, so the catch below handles
                // it the same way as a read error.
                if (!connectionTask.isSuccessful()) {
                    throw new IOException(connectionTask.getException());
                }
                // Keeps the connection on the client so that finally can read its error stream for
                // a 403 message.
                inputStream = (client.connection = (HttpURLConnection) connectionTask.getResult()).getInputStream();
                errorStream = client.connection.getErrorStream();
                responseCode = client.connection.getResponseCode();
                // Only status 200 leads to listening; any other code goes straight to the retry or
                // error decision in finally.
                if (responseCode == 200) {
                    synchronized (client) {
                        client.state = 8;
                    }
                    // Clears backoff as soon as the server answers 200, before any notification is
                    // read.
                    client.backoffMetadata.setBackoff(EffectSource.NO_BACKOFF_TIME, 0);
                    ClientContext listener = client.openListener(client.connection);
                    URLConnection listenerConnection = (HttpURLConnection) listener.connection;
                    if (listenerConnection != null) {
                        InputStream notifications = null;
                        try {
                            notifications = listenerConnection.getInputStream();
                            listener.readNotifications(notifications);
                        } catch (IOException e) {
                            // A broken notification stream ends listening; the connection is retried below.
                        } finally {
                            if (notifications != null) {
                                try {
                                    notifications.close();
                                } catch (IOException e) {
                                    // Closing errors are ignored.
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A failure while paused goes to the paused handler; otherwise the exception stops
                // here and finally decides what happens next.
                if (client.paused) {
                    client.handlePausedFailure();
                }
            }
        } finally {
            client.closeStreams(inputStream, errorStream);
            client.setConnectionActive(false);
            // Retry when not paused and either no status was read, e.g. the connection task
            // failed, or isRetryableStatus accepts the status.
            boolean retryable = !client.paused
                    && (responseCode == null || RealtimeClient.isRetryableStatus(responseCode));
            if (retryable) {
                client.recordFailedAttempt(new Date(System.currentTimeMillis()));
            }
            // A non-retryable status other than 200 is reported as a ServerException. A 403 takes
            // its message from the error stream, while any other such status uses the formatted
            // text with its code. Every other case schedules a reconnect, including a 200 stream
            // that has ended and a paused client with no status.
            if (!retryable && responseCode != null && responseCode != 200) {
                String fallbackMessage = String.format(
                        "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                        responseCode);
                String message = responseCode == 403
                        ? RealtimeClient.readErrorMessage(client.connection.getErrorStream())
                        : fallbackMessage;
                client.notifyError(new ServerException(responseCode, message, 0));
            } else {
                client.scheduleReconnect();
            }
        }
        // The connection is cleared only after finally has used it for the 403 message.
        client.connection = null;
        return Tasks.forResult(null);
    }
}
