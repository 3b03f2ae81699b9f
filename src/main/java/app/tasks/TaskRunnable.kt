/*
 * Dispatches on an integer code to run one small callback step: event posts, lifecycle and
 * activity hooks, token refresh, future completion, listener notifications, DNS resolution,
 * subchannel address updates and shutdown, and call hedging. The constructors fix the code, and
 * run casts owner and target to the types each case expects, so a code paired with the wrong
 * objects fails with a ClassCastException at run time. Several cases post further tasks to
 * executors instead of finishing the work inline. Hedging chains two codes: code 29, which falls
 * to the default branch, creates a substream and posts code 28, which records it and may schedule
 * another code 29 after the policy delay.
 */
package app.tasks

import android.app.Application
import android.net.Uri
import android.text.TextUtils
import app.bridge.SerialExecutor
import app.bus.ConfigStore
import app.bus.Event
import app.bus.EventBus
import app.callbacks.SubstreamCallback
import app.checks.Checks
import app.common.FutureUtils
import app.compat.ActivityCallbacks
import app.compat.ActivityRecreator
import app.config.ConfigStoreHolder
import app.constraints.ConstraintWatcher
import app.core.AddressGroup
import app.core.AddressResult
import app.core.ConnectivityState
import app.core.LoadBalancer
import app.core.PickResult
import app.core.Picker
import app.core.PickerBuilders
import app.core.RequestMetadata
import app.core.RequestOptions
import app.core.Status
import app.core.WebViewHolder
import app.events.Event2
import app.futures.AuthManagerCallback
import app.futures.FastFailureFuture
import app.futures.ObservableFuture
import app.keys.ObjectKey
import app.bridge2.LogWriter
import app.messages.StreamMessage
import app.results.PickerBuilder
import app.tasks2.BluetoothPollTask
import app.tasks2.ChannelCore
import app.tasks2.ChannelHolder
import app.tasks2.DnsCallback
import app.tasks2.DnsResolver
import app.tasks2.HedgeCall
import app.tasks2.HedgingCore
import app.tasks2.HedgingState
import app.tasks2.ListenerHolder
import app.tasks2.LocationProvider
import app.tasks2.NotifyTask
import app.tasks2.ObserverHolder
import app.tasks2.PendingTask
import app.tasks2.ResponderHolder
import app.tasks2.StartTask
import app.tasks2.SubchannelCallback
import app.tasks2.SubchannelHolder
import app.text.HolderNode
import app.timers.DelayedTask
import app.token.TokenRefreshListener
import app.token.TokenRefresher
import app.util.AppHelper
import app.util.VerificationFailure
import app.work.ConfigConstraints
import auth.provider.PhoneAuthCallback
import com.google.android.gms.common.internal.v_2
import com.google.android.gms.internal.gtm.zzbd
import com.google.android.gms.internal.gtm.zzbu
import com.google.firebase.auth.FirebaseAuth
import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.logging.Level

/**
 * Runnable that runs one of several tasks, chosen by [taskType].
 * [owner] and [target] hold the objects the chosen task works on.
 */
class TaskRunnable : Runnable {
    /**
     * Selects the branch in run: 0 to 28 each have their own case, and any other value, such as
     * the 29 that scheduleHedge posts, falls through to the hedging poll.
     */
    val taskType: Int
    var owner: Any? = null
    var target: Any? = null
    
    /**
     * Primary constructor - used for most tasks
     */
    constructor(type: Int, owner: Any?, target: Any?) {
        this.taskType = type
        this.owner = owner
        this.target = target
    }
    
    /**
     * Takes the target before the owner; [extra] is not used
     */
    constructor(type: Int, target: Any?, owner: Any?, extra: Boolean) {
        this.taskType = type
        this.target = target
        this.owner = owner
    }
    
    /**
     * Creates a task of type 4 with no owner or target
     */
    constructor() {
        this.taskType = 4
    }
    
    /**
     * Constructor for DNS resolution (type 22); the listener must not be null
     */
    constructor(owner: DnsResolver?, target: LoadBalancer?) {
        this.taskType = 22
        this.owner = owner
        Checks.checkNotNull(target, "savedListener")
        this.target = target
    }
    
    /**
     * Constructor for auth token refresh (type 9)
     */
    constructor(owner: TokenRefresher?, target: String?) {
        this.taskType = 9
        this.owner = owner
        v_2.e(target)
        this.target = target
    }
    
    override fun run() {
        when (taskType) {
            0 -> {
                // Fills missing fields of the data from body, refuses to go on while the
                // dispatcher still has pending entries, then delivers each effect.
                val callCallback = target as CallCallback
                val responder = callCallback.manager
                val body = responder.context as zzbu
                val data = callCallback.getData(zzbd::class.java)
                
                // Only an empty value is replaced, so a value already set on the data is kept.
                if (TextUtils.isEmpty(data.zze())) {
                    data.zzj(body.zzi().zzb())
                }
                
                // Both fields are copied from one object read once, and only when the responder is
                // cancelled and the zzd value is still empty.
                if (responder.cancelled && TextUtils.isEmpty(data.zzd())) {
                    val byVar = body.zze()
                    data.zzi(byVar.zza())
                    data.zzh(byVar.zzb())
                }
                
                // Pending callbacks are not allowed at this point
                val iterator = (owner as HitDispatcher).pending.iterator()
                // A single pending entry stops the delivery with the exception built from the
                // iterator, before the submission check or any effect runs.
                if (iterator.hasNext()) {
                    throw com.google.android.gms.internal.mlkit_common.a_2.g(iterator)
                }
                v_2.g("deliver should be called from worker thread")
                v_2.b(callCallback.submitted, "Measurement must be submitted")
                
                val effects = callCallback.effects
                if (!effects.isEmpty()) {
                    // Effects are delivered once per distinct Uri, in list order: with Uris u1,
                    // u1, u2 the first and third effects deliver and the second is skipped.
                    val uriSet = HashSet<Uri>()
                    for (effect in effects) {
                        val payloadHolder = effect as EffectSource
                        val uri = payloadHolder.zzb()
                        if (!uriSet.contains(uri)) {
                            uriSet.add(uri)
                            payloadHolder.deliver(callCallback)
                        }
                    }
                }
            }
            
            1 -> {
                (owner as EventBus).post(target as Event)
            }
            
            2 -> {
                val configHolder = owner as ConfigStoreHolder
                val configItem = configHolder.store.items.find(target as String)
                
                // Items that are not found or have no constraints are ignored; otherwise the item
                // and its constraint watch are both stored under the holder lock, keyed by the
                // same value derived from the item, so anyone holding that lock sees both or
                // neither.
                if (configItem != null && ConfigConstraints.NONE != configItem.constraints) {
                    synchronized(configHolder.lock) {
                        configHolder.itemsById.put(android.support.v4.media.session.a_2.r(configItem), configItem)
                        val session = ConstraintWatcher.watch(
                            configHolder.tracker,
                            configItem,
                            configHolder.executor.dispatcher as ConfigStore,
                            configHolder
                        )
                        configHolder.watchesById[android.support.v4.media.session.a_2.r(configItem)] = session
                    }
                }
            }
            
            3 -> {
                (target as EventBus).post(owner as Event2)
            }
            
            4 -> {
                val callback = target as PhoneAuthCallback
                callback.onVerificationFailed(owner as VerificationFailure)
            }
            
            5 -> {
                (target as ActivityCallbacks).activity = owner
            }
            
            6 -> {
                val app = target as Application
                app.unregisterActivityLifecycleCallbacks(owner as ActivityCallbacks)
            }
            
            7 -> {
                // Activity recreation - use reflection
                try {
                    val activity = owner
                    val activityRecreator = target
                    
                    // The stop method that takes a reason string is preferred; the two-argument
                    // one is used only when that method is absent.
                    if (ActivityRecreator.stopWithReasonMethod != null) {
                        ActivityRecreator.stopWithReasonMethod!!.invoke(activityRecreator, activity, false, "AppCompat recreation")
                    } else {
                        ActivityRecreator.stopMethod!!.invoke(activityRecreator, activity, false)
                    }
                } catch (e: RuntimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; subclasses, other messages and every other Throwable are
                    // swallowed.
                    if (e.javaClass == RuntimeException::class.java && 
                        e.message != null && 
                        e.message!!.startsWith("Unable to stop")) {
                        throw e
                    }
                } catch (ignored: Throwable) {
                    // Ignore
                }
            }
            
            8 -> {
                runAndUnlock()
            }
            
            9 -> {
                // Runs only when a user is signed in; getIdToken(true) forces a fresh token
                // instead of a cached one, and failures go to a listener that holds this task.
                val instance = FirebaseAuth.getInstance(
                    AppHelper.getInstance(target as String)
                )
                val user = instance.currentUser
                if (user != null) {
                    val task = user.getIdToken(true)
                    TokenRefresher.logger.log("Token refreshing started")
                    task.addOnFailureListener(TokenRefreshListener(this))
                }
            }
            
            10 -> {
                val listener = owner as AuthManagerCallback
                val future: Future<*> = target as ObservableFuture<*>
                
                // A fast-failure future reports its error without being read, so the done check
                // below is skipped for it.
                val throwable = if (future is FastFailureFuture) {
                    (future as FastFailureFuture).fastFailure()
                } else {
                    null
                }
                
                if (throwable != null) {
                    listener.onFailure(throwable)
                } else {
                    val value: Any?
                    try {
                        // The future is expected to be done here; if the check or the read throws,
                        // the Throwable branch passes that error to onFailure.
                        Checks.checkState("Future was expected to be done: %s", future, future.isDone)
                        value = FutureUtils.getDone(future)
                    } catch (e: ExecutionException) {
                        // ExecutionException is unwrapped so the listener sees the task's own
                        // cause; both failure branches return, so onSuccess is never called after
                        // a failure.
                        listener.onFailure(e.cause)
                        return
                    } catch (e: Throwable) {
                        listener.onFailure(e)
                        return
                    }
                    listener.onSuccess(value)
                }
            }
            
            11 -> {
                val holder = owner as ChannelHolder
                val picker = target as PickResult
                holder.listener.onClose(picker.code, picker.detail)
            }
            
            12 -> {
                (owner as ChannelHolder).listener.onMessage(target)
            }
            
            13 -> {
                (owner as ListenerHolder).listener.onPickerUpdate(target as Picker)
            }
            
            14 -> {
                (owner as ListenerHolder).listener.onValue(target)
            }
            
            15 -> {
                (owner as ObserverHolder).observer.onStatus(target as Status)
            }
            
            16 -> {
                (owner as ObserverHolder).observer.onMetadata(target as RequestMetadata)
            }
            
            17 -> {
                (owner as ObserverHolder).observer.onOptions(target as RequestOptions)
            }
            
            18 -> {
                (owner as ObserverHolder).observer.onKey(target as ObjectKey)
            }
            
            19 -> {
                (owner as ObserverHolder).observer.onResult(target as PickResult)
            }
            
            20 -> {
                (owner as ResponderHolder).delegate.send(target as StreamMessage)
            }
            
            21 -> {
                (owner as ResponderHolder).delegate.update(target as Picker)
            }
            
            22 -> {
                // Resolve the host and post the result, the error or the exception to the executor
                val resolver = owner as DnsResolver
                val host = resolver.host
                val executor = resolver.executor
                
                DnsResolver.logger.log(Level.FINER, "Attempting DNS resolution of $host")
                
                var builder: PickerBuilder? = null
                
                try {
                    // An unresolved address lets the proxy detector decide from the host name and
                    // port alone, without a lookup.
                    val unresolvedAddress = InetSocketAddress.createUnresolved(host, resolver.port)
                    val proxy = resolver.proxyDetector.detect(unresolvedAddress)
                    
                    // When a proxy is found, its address becomes the only group and no DNS lookup
                    // is done.
                    val holder = proxy?.let { AddressGroup(it) }
                    
                    val resolverResult = PickerBuilders.create()
                    if (holder != null) {
                        if (DnsResolver.logger.isLoggable(Level.FINER)) {
                            DnsResolver.logger.log(Level.FINER, "Using proxy address $holder")
                        }
                        resolverResult.first = AddressResult(null, Collections.singletonList(holder))
                    } else {
                        builder = resolver.resolve()
                        
                        // A non-null first element is an error; it is posted as code 21 and the
                        // return skips the result post, though the finally block still runs and
                        // reports resolved as false.
                        if ((builder.first as PickResult?) != null) {
                            executor.execute(androidx.activity.TargetArgumentTask(21, this, builder))
                            return
                        }
                        
                        val addrs = builder.second as List<AddressGroup>?
                        if (addrs != null) {
                            resolverResult.first = AddressResult(null, addrs)
                        }
                        
                        val attrs = builder.third as WebViewHolder?
                        if (attrs != null) {
                            resolverResult.third = attrs
                        }
                    }
                    
                    // Posts code 22 with the result built either from the proxy or from the
                    // resolved addresses and attributes; a null address list or attribute object
                    // leaves that field unset.
                    executor.execute(androidx.activity.TargetArgumentTask(22, this, resolverResult))
                    
                } catch (e: IOException) {
                    // An IOException from the detector or from resolve leaves builder null, so the
                    // finally block reports resolved as false.
                    executor.execute(androidx.activity.TargetArgumentTask(23, this, e))
                } finally {
                    // Exactly one DnsCallback is posted after the outcome post; resolved is true
                    // only when resolve returned without an error, so the proxy path also reports
                    // false.
                    val resolved = builder != null && (builder.first as PickResult?) == null
                    executor.execute(DnsCallback(this, resolved))
                }
            }
            
            23 -> {
                // Apply new address groups, keeping the current address when it is still listed
                val holder = owner as SubchannelHolder
                
                // The current address must be read before the new list is assigned, because both
                // indexes refer to the old list.
                val currentAddress = (holder.index.groups as List<AddressGroup>)[holder.index.groupIndex]
                val address = currentAddress.addresses[holder.index.addressIndex] as SocketAddress
                
                holder.index.groups = target as List<*>
                holder.index.reset()
                holder.addressGroups = target as List<*>
                
                var savedTransportCallback: SubchannelCallback? = null
                
                // Only a ready or connecting subchannel needs to follow its address; in other
                // states the new list is simply adopted.
                if (holder.stateInfo.state == ConnectivityState.READY ||
                    holder.stateInfo.state == ConnectivityState.CONNECTING) {
                    // The search takes the first match across groups: old groups [[A, B], [C]]
                    // with B current and new groups [[C], [D, B]] move the index to group 1,
                    // address 1 and keep the connection.
                    var idx = 0
                    var found = false
                    while (idx < (holder.index.groups as List<AddressGroup>).size) {
                        val subIdx = (holder.index.groups as List<AddressGroup>)[idx].addresses.indexOf(address)
                        if (subIdx != -1) {
                            holder.index.groupIndex = idx
                            holder.index.addressIndex = subIdx
                            found = true
                            break
                        }
                        idx++
                    }
                    
                    if (!found) {
                        // A ready connection whose address vanished is detached and the state goes
                        // to IDLE; its transport is not shut down here but handed to the delayed
                        // shutdown below.
                        if (holder.stateInfo.state == ConnectivityState.READY) {
                            savedTransportCallback = holder.activeTransport
                            holder.activeTransport = null
                            holder.index.reset()
                            SubchannelHolder.setState(holder, ConnectivityState.IDLE)
                        } else {
                            // A connecting attempt is abandoned with UNAVAILABLE and a new
                            // transport is started against the new list.
                            holder.pendingTransport.shutdown(
                                PickResult.UNAVAILABLE.withDescription("InternalSubchannel closed pending transport due to address change")
                            )
                            holder.pendingTransport = null
                            holder.index.reset()
                            SubchannelHolder.startTransport(holder)
                        }
                    }
                }
                
                if (savedTransportCallback != null) {
                    // Only one delayed shutdown is kept: an earlier one is shut down at once and
                    // its timer cancelled before the new one replaces it.
                    if (holder.shutdownTimer != null) {
                        holder.shutdownTransport.shutdown(
                            PickResult.UNAVAILABLE.withDescription("InternalSubchannel closed transport early due to address change")
                        )
                        holder.shutdownTimer!!.cancel()
                        holder.shutdownTimer = null
                        holder.shutdownTransport = null
                    }
                    holder.shutdownTransport = savedTransportCallback
                    // The detached transport gets five seconds before DelayedTask with code 14
                    // runs; the timer handle is kept so a later address change or shutdown can
                    // cancel it.
                    holder.shutdownTimer = holder.syncContext.schedule(
                        DelayedTask(this, 14),
                        5L,
                        TimeUnit.SECONDS,
                        holder.scheduledExecutor
                    )
                }
            }
            
            24 -> {
                // Subchannel shutdown
                val holder = owner as SubchannelHolder
                
                // Shutdown runs once; a holder already in SHUTDOWN ignores later requests, so the
                // first reason is the one stored.
                if (holder.stateInfo.state != ConnectivityState.SHUTDOWN) {
                    holder.shutdownReason = target as PickResult
                    // The transports are captured and their fields cleared first; they are shut
                    // down only at the end, after the state change, the queued notification and
                    // the drain.
                    val savedTransportCallback = holder.activeTransport
                    val savedWhenInUse = holder.pendingTransport
                    holder.activeTransport = null
                    holder.pendingTransport = null
                    SubchannelHolder.setState(holder, ConnectivityState.SHUTDOWN)
                    holder.index.reset()
                    
                    // With no transports left, NotifyTask code 2 is queued on the sync context,
                    // and drain is called before the remaining cleanup.
                    if (holder.transports.isEmpty()) {
                        holder.syncContext.execute(NotifyTask(holder, 2))
                    }
                    
                    holder.syncContext.drain()
                    
                    // The reconnect task is cancelled and its policy cleared along with it.
                    if (holder.reconnectTask != null) {
                        holder.reconnectTask!!.cancel()
                        holder.reconnectTask = null
                        holder.reconnectPolicy = null
                    }
                    
                    // A transport waiting on the address-change timer is shut down now with the
                    // shutdown reason instead of after its delay.
                    if (holder.shutdownTimer != null) {
                        holder.shutdownTimer!!.cancel()
                        holder.shutdownTransport.shutdown(target as PickResult)
                        holder.shutdownTimer = null
                        holder.shutdownTransport = null
                    }
                    
                    // The active and pending transports captured above receive the same reason as
                    // the delayed one.
                    if (savedTransportCallback != null) {
                        savedTransportCallback.shutdown(target as PickResult)
                    }
                    if (savedWhenInUse != null) {
                        savedWhenInUse.shutdown(target as PickResult)
                    }
                }
            }
            
            25 -> {
                (owner as BluetoothPollTask).handleResult(target as PickResult)
            }
            
            26 -> {
                // Hold the call back while the channel is in the placeholder state
                val call = target as ChannelHolder
                val lp = owner as LocationProvider
                val channel = lp.channel
                // The state is compared by reference against the PLACEHOLDER marker. While it
                // matches, calls are parked in an insertion-ordered set that ignores duplicates,
                // and only the first parked call marks the channel in use under the pending-calls
                // token; otherwise the call proceeds at once.
                if (lp.state.get() === ChannelCore.PLACEHOLDER) {
                    if (channel.pendingCalls == null) {
                        channel.pendingCalls = LinkedHashSet()
                        channel.inUseTracker.updateObjectInUse(channel.pendingCallsToken, true)
                    }
                    channel.pendingCalls!!.add(call)
                } else {
                    call.proceed()
                }
            }
            
            27 -> {
                (target as PendingTask).run()
                // The pending task runs on this thread first, and only then is StartTask code 1
                // posted to the channel executor, so the start always follows it.
                val holder = owner as ChannelHolder
                holder.parent.channel.executor.execute(StartTask(holder, 1))
            }
            
            28 -> {
                scheduleHedge()
            }
            
            else -> {
                // Hedging poll
                val hedgingCore = owner as HedgingCore
                // Creates a substream for the current attempt count; a null result means no hedge
                // is made. Otherwise a code 28 task with this task as its owner is posted, and
                // scheduleHedge reads the core and the writer from it.
                val hedgePos = hedgingCore.createSubstream(hedgingCore.state.attemptCount, false, true)
                if (hedgePos != null) {
                    (owner as HedgingCore).callExecutor.execute(TaskRunnable(28, this, hedgePos))
                }
            }
        }
    }
    
    override fun toString(): String {
        return when (taskType) {
            // Only code 10 has its own text: a node holding the callback is appended to the
            // helper's chain so the helper's output includes it; other codes use the default text.
            10 -> {
                val helper = Checks.toStringHelper(this)
                val auth = owner as AuthManagerCallback
                val holder = HolderNode(29)
                (helper.holderTail as HolderNode).next = holder
                helper.holderTail = holder
                holder.value = auth
                helper.toString()
            }
            else -> super.toString()
        }
    }
    
    /**
     * Runs the owner, then lets the serial executor start its next task
     */
    private fun runAndUnlock() {
        // The finally block makes runNext happen under the executor lock even when the owner
        // throws, so a failing task does not stop later ones; the exception still propagates to
        // the caller.
        try {
            (owner as Runnable).run()
        } finally {
            val sharedData = target as SerialExecutor
            synchronized(sharedData.lock) {
                sharedData.runNext()
            }
        }
    }
    
    /**
     * Adds the target call to the hedging state and schedules the next hedge when allowed
     */
    private fun scheduleHedge() {
        var hedgeWriter: LogWriter? = null
        var needsCancel = false
        // Here owner is the code 29 task that posted this one: its owner is the hedging core and
        // its target is the writer that scheduled it.
        val outer = owner as TaskRunnable
        
        synchronized((outer.owner as HedgingCore).lock) {
            // A cancelled writer means this hedge is no longer wanted; the state is left unchanged
            // and the call is discarded below.
            needsCancel = (outer.target as LogWriter).cancelled
            if (!needsCancel) {
                val core = outer.owner as HedgingCore
                core.state = core.state.add(target as HedgeCall)
                
                var canHedge = false
                if (core.canHedge(core.state)) {
                    val throttle = core.throttle
                    // The token count must exceed the threshold strictly: with threshold 3, a
                    // count of 3 blocks hedging and 4 allows it; a null throttle sets no limit.
                    canHedge = throttle == null || throttle.tokenCount.get() > throttle.threshold
                }
                
                if (canHedge) {
                    // A new writer tied to the same lock becomes the scheduled hedge, and it is
                    // the writer the next code 29 task checks for cancellation.
                    hedgeWriter = LogWriter(core.lock)
                    core.scheduledHedging = hedgeWriter
                } else {
                    val state = core.state
                    // When no further hedge may run, the state is replaced by a copy whose seventh
                    // argument is true, a state already frozen is kept as it is, and the scheduled
                    // hedge is cleared.
                    core.state = if (!state.frozen) {
                        HedgingState(
                            state.buffered,
                            state.drained,
                            state.active,
                            state.winner,
                            state.cancelled,
                            state.passThrough,
                            true,
                            state.attemptCount
                        )
                    } else {
                        state
                    }
                    core.scheduledHedging = null
                }
            }
        }
        
        // The unneeded call is still started with a callback and then cancelled right away,
        // outside the lock.
        if (needsCancel) {
            val call = target as HedgeCall
            call.stream.start(SubstreamCallback(6, outer.owner as HedgingCore, call, false))
            (target as HedgeCall).stream.cancel(
                PickResult.CANCELLED.withDescription("Unneeded hedging")
            )
            return
        }
        
        if (hedgeWriter != null) {
            val hedgingCore = outer.owner as HedgingCore
            // Scheduling happens after the lock is released: the next poll runs as code 29 after
            // the policy's delay in nanoseconds, and its future is attached to the writer.
            val future = hedgingCore.scheduledExecutor.schedule(
                TaskRunnable(29, hedgingCore, hedgeWriter),
                hedgingCore.hedgingPolicy.delayNanos,
                TimeUnit.NANOSECONDS
            )
            hedgeWriter!!.setFuture(future)
        }
        
        (outer.owner as HedgingCore).drain(target as HedgeCall)
    }
}
