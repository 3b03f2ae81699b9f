/*
 * Dispatcher plays many unrelated callback, provider and helper roles. The integer type is fixed
 * at construction and picks the role, while delegate holds that role's state. Each interface
 * method casts delegate to the class its role expects, so calling a method on an instance built
 * for another role fails with a ClassCastException. Only get, toString and onComplete branch on
 * type; every other method relies on delegate's runtime class alone. The roles include billing
 * connection callbacks, menu callbacks, a model-file loading continuation, content provider
 * access, measurement URI storage, ping sending and animation parsing with file caching.
 */
package app.cache

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.RemoteException
import android.text.TextUtils
import android.view.Window
import android.widget.TextView

import androidx.emoji2.text.i_2

import com.google.android.gms.common.api.internal.w_2
import com.google.android.gms.common.internal.f_2
import com.google.android.gms.common.internal.n_2
import com.google.android.gms.common.internal.y_2
import com.google.android.gms.internal.base.zaa
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.mlkit_translate.zzoe
import com.google.android.gms.internal.mlkit_translate.zzoq
import com.google.android.gms.internal.mlkit_translate.zzor
import com.google.android.gms.internal.mlkit_translate.zzoz
import com.google.android.gms.internal.mlkit_translate.zzup
import com.google.android.gms.internal.mlkit_translate.zzvd
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.protobuf.ThrowHelpers

import animation.AnimationParser
import animation.core.TaskResult
import appcompat.ContextWrapperBase
import appcontext.ContextHolder
import args.Args
import auth.AuthResponder
import billing.BillingResult
import billing.BillingStateListener
import buffers.BufferPool
import collectors.ValueCollector
import common.Checks
import common.EffectSource
import concurrent.ExecutorCloser
import connection.BillingService
import connection.ConsentTask
import connection.ReadyHandler
import data.Source
import data.SourceWrapper
import emoji.MetadataLoaderCallback
import errors.ModelException
import executors.DirectExecutor
import flow.IntArrayFlow
import inject.Provider
import logging.DebugLog
import measurement.Flags
import measurement.LongPreference
import measurement.MeasurementCore
import measurement.WebClient
import measurement.Webview
import menu.MenuBuilder
import menu.MenuPresenterCallback
import model.Component
import net.JsonListener
import net.RequestRunner
import app.bridge2.GoogleBillingManager
import provider.QueryWrapper
import providers.ProvidedValues
import app.core.PickResult
import runnables.DispatchRunnable
import app.auth.GoogleProvider
import startup.StartListener
import tasks.AppTask
import text.TextViewHelper
import translate.ModelDownloadTracker
import translate.ModelFileLoader
import translate.ModelFiles
import transport.ClientTransport
import util.AppLog
import util.PairListener
import widget.ValueListener

import vixr.bermuda.MyApplication

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

import org.json.JSONObject

class Dispatcher : i_2, OnCompleteListener<Any?>, Continuation<Void, Any?>, BillingStateListener,
    PairListener<String, String>, MenuPresenterCallback, StartListener, ValueListener, JsonListener, QueryWrapper,
    w_2, Provider {
    // Selects which of the roles below this instance plays
    @JvmField
    val type: Int

    /**
     * Holds the role's state and is set by every constructor except the (type, Byte) one, which
     * leaves it null until something assigns this public var.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * For type 24 this creates an empty ConcurrentHashMap before Args.checkPositive rejects a
     * non-positive size. Any other type wraps a zero-filled IntArray of length size in an
     * IntArrayFlow, the form invokeSuspend collects; a negative size fails in IntArray itself.
     */
    constructor(size: Int, type: Int) {
        this.type = type
        when (type) {
            24 -> {
                delegate = ConcurrentHashMap<Any, Any>()
                Args.checkPositive(size, "Default max per route")
            }
            else -> {
                val values = IntArray(size)
                delegate = IntArrayFlow(values)
            }
        }
    }

    /**
     * Every secondary constructor except (type, Byte) and (size, type) funnels into this one,
     * storing the delegate unchanged.
     */
    constructor(delegate: Any?, type: Int) {
        this.type = type
        this.delegate = delegate
    }

    /**
     * Type 15 wraps the Source produced by the delegated Provider, and type 21 returns the
     * delegate itself, as stored by of. Type 22 expects another Dispatcher whose own delegate is a
     * Context. Every other type reads the component of an AuthResponder delegate and passes it
     * through ProvidedValues.checkNotNull before returning it.
     */
    override fun get(): Any? {
        when (type) {
            15 -> {
                val source: Source = (delegate as Provider).get() as Source
                return SourceWrapper(source)
            }
            21 -> return delegate
            22 -> {
                val context = (delegate as Dispatcher).delegate as Context
                return ContextHolder(context)
            }
            else -> {
                val component = (delegate as AuthResponder).component as Component
                ProvidedValues.checkNotNull(component)
                return component
            }
        }
    }

    companion object {
        @JvmStatic
        fun of(instance: Any?): Dispatcher? {
            // A null instance yields null after ThrowHelpers.throwNullPointer is called with the message, rather than a
            // type-21 instance holding null.
            if (instance != null) {
                return Dispatcher(instance, 21)
            }
            ThrowHelpers.throwNullPointer("instance cannot be null")
            return null
        }
    }

    /**
     * Builds the type 0 form, which keeps the CacheTask as delegate, as parseAnimation requires.
     */
    constructor(cacheTask: CacheTask, bufferPool: BufferPool) : this(cacheTask, 0) {}

    /**
     * Type 20 keeps a TextViewHelper built around the view, not the view itself.
     */
    constructor(textView: TextView) : this(TextViewHelper(textView), 20) {}

    /**
     * Stores the application context rather than the context passed in, under type 2.
     */
    constructor(context: Context) : this(context.applicationContext, 2) {}

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches the uri; query
     * and close both accept a null delegate.
     */
    constructor(context: Context, uri: Uri) : this(context.contentResolver.acquireUnstableContentProviderClient(uri), 27) {}

    /**
     * Type 12 starts with a fresh AtomicLong whose value is 0.
     */
    constructor() : this(AtomicLong(), 12) {}

    /**
     * Writes the delegate into a Parcel obtained from the client's service and sends it with code
     * 1 through service.zad. The task completes with null only after zad returns, so an exception
     * there leaves the TaskCompletionSource unset.
     */
    override fun accept(obj: Any?, obj2: Any?) {
        val client: f_2 = obj as ServiceClient
        val taskCompletionSource = obj2 as TaskCompletionSource<Any?>
        val service: zaa = client.service as ServiceProxy
        val data = delegate as y_2
        val parcel: Parcel = service.zaa()
        zac.zac(parcel, data)
        service.zad(1, parcel)
        taskCompletionSource.setResult(null)
    }

    /**
     * The opened menu is forwarded to the window callback only when one is set, yet true is
     * returned in both cases.
     */
    override fun openMenu(menu: MenuBuilder): Boolean {
        val callback: Window.Callback? = (delegate as ContextWrapperBase).window.callback
        if (callback != null) {
            callback.onMenuOpened(108, menu)
        }
        return true
    }

    /**
     * delegate keeps its null initial value, so the roles that read it need it assigned
     * afterwards.
     */
    constructor(type: Int, unused: Byte) {
        this.type = type
    }

    /**
     * Requires the IntArrayFlow delegate created by the (size, type) constructor for any type
     * other than 24.
     */
    suspend fun invokeSuspend(collector: ValueCollector) {
        (delegate as IntArrayFlow).collect(collector)
    }

    /**
     * Type 24 prints the map's entries; every other type falls back to the default Object string.
     */
    override fun toString(): String {
        if (type == 24) {
            return (delegate as ConcurrentHashMap<*, *>).toString()
        }
        return super.toString()
    }

    /**
     * Keeps only a WeakReference to the manager under type 7, so both billing callbacks must
     * handle the manager having been collected.
     */
    constructor(manager: GoogleBillingManager) : this(WeakReference<GoogleBillingManager>(manager), 7) {}

    override fun onCloseMenu(menu: MenuBuilder, closing: Boolean) {
        (delegate as ContextWrapperBase).closeActionMenu(menu)
    }

    /**
     * A successful task's result is returned unchanged. Otherwise the newly downloaded file is
     * tried first, and a null load is turned into a ModelException so it reaches the same catch as
     * a ModelException thrown by loadNewlyDownloaded. The catch then falls back to the existing
     * file and throws code 13 if that also fails. Either successful load returns null.
     */
    @Throws(ModelException::class)
    override fun then(task: Task<Void>): Any? {
        val modelFiles: ModelFiles = (delegate as ModelFileLoader).modelFiles
        val logger: n_2 = ModelFileLoader.logger
        if (task.isSuccessful) {
            return task.result
        }
        try {
            logger.a("Try to load newly downloaded model file.")
            if (modelFiles.loadNewlyDownloaded() == null) {
                throw ModelException("Newly downloaded model file could not be loaded.", 13)
            }
        } catch (e: ModelException) {
            logger.a("Loading existing model file.")
            if (!modelFiles.loadExisting()) {
                ModelFileLoader.logger.a("No existing model file")
                throw ModelException("No existing model file", 13)
            }
        }
        return null
    }

    /**
     * Does nothing for every type.
     */
    override fun onStart() {
    }

    /**
     * Both strings are ignored; only this instance is handed to an AppTask of kind 21 that runs on
     * the main thread.
     */
    override fun onPair(first: String, second: String) {
        val runnable = AppTask(this, 21)
        MyApplication.runOnMainThread(runnable)
    }

    /**
     * Does nothing for every type.
     */
    override fun onValue(obj: Any?) {
    }

    /**
     * The selection is fixed as "query = ?", so the first selectionArgs entry binds the
     * placeholder. A null client or a RemoteException gives a null cursor instead of an exception.
     */
    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val client = delegate as ContentProviderClient?
        if (client == null) {
            return null
        }
        try {
            // Sort order and cancellation signal are both passed as null.
            return client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            return null
        }
    }

    /**
     * The callback logs the response code first, then stops if the manager was collected or the
     * code is not OK; the latter is logged with the debug message. On OK it queries "inapp"
     * products, then "subs" products, and calls onConnected only after both query calls return.
     */
    override fun onBillingSetupFinished(result: BillingResult) {
        val responseCode = result.responseCode
        AppLog.log("[BMD] BGoogleBilling",
            "onBillingSetupFinished(). billingResponseCode: " + GoogleBillingManager.responseCodeName(responseCode))
        val manager = (delegate as WeakReference<*>).get() as GoogleBillingManager?
        if (manager == null) {
            AppLog.log("[BMD] BGoogleBilling", "Failed startConnection(). Because: googleBilling == null")
            return
        }
        if (responseCode != 0) {
            AppLog.log("[BMD] BGoogleBilling",
                "Failed startConnection(). Because: billingResponseCode(" + GoogleBillingManager.responseCodeName(responseCode)
                    + ") != BillingResponseCode.OK. Error: " + result.debugMessage)
            return
        }
        GoogleBillingManager.queryProductType(manager, "inapp")
        GoogleBillingManager.queryProductType(manager, "subs")
        manager.onConnected()
    }

    /**
     * Clears the manager's client and session; if the manager was already collected, only the log
     * line remains.
     */
    override fun onBillingServiceDisconnected() {
        AppLog.log("[BMD] BGoogleBilling", "onBillingServiceDisconnected()")
        val manager = (delegate as WeakReference<*>).get() as GoogleBillingManager?
        if (manager == null) {
            return
        }
        manager.client = null
        manager.session = null
    }

    /**
     * The pool has no core threads and at most one worker, with a 15 second keep-alive and core
     * timeout allowed, so tasks run one at a time and the thread ends after 15 idle seconds. Extra
     * tasks wait in the unbounded deque. The executor is also passed into the task with the
     * callback.
     */
    override fun f(callback: MetadataLoaderCallback) {
        val threadFactory = androidx.emoji2.text.a_2("EmojiCompatInitializer")
        val deque = LinkedBlockingDeque<Runnable>()
        val unit = TimeUnit.SECONDS
        val executor = ThreadPoolExecutor(0, 1, 15L, unit, deque, threadFactory)
        executor.allowCoreThreadTimeOut(true)
        executor.execute(androidx.emoji2.text.ArgumentsTask(this, callback, executor, 0))
    }

    /**
     * The JSON is handled later on RequestRunner's executor as DispatchRunnable kind 13, so this
     * returns without processing it.
     */
    override fun onJson(json: JSONObject) {
        RequestRunner.executor.execute(DispatchRunnable(13, this, json))
    }

    /**
     * Must run on the core's worker thread, and a blocked core stores nothing. An empty bundle
     * gives a null uri, which TextUtils.isEmpty treats as empty, so the earlier stored uri and
     * time stay. For example, bundle {a="1"} with name "" builds path "auto" and stores "auto?a=1"
     * with the current time, which hasPendingCache and shouldRefresh later read.
     */
    fun logEvent(bundle: Bundle, name: String) {
        val core = delegate as MeasurementCore
        val worker: Webview = core.worker
        val webClient: WebClient = core.store
        MeasurementCore.checkWorkerReady(worker)
        worker.checkOnWorkerThread()
        if (!core.isBlocked()) {
            val uri: String?
            if (bundle.isEmpty) {
                uri = null
            } else {
                val path = if (name.isEmpty()) "auto" else name
                val builder: Uri.Builder = Uri.Builder()
                builder.path(path)
                for (key in bundle.keySet()) {
                    builder.appendQueryParameter(key, bundle.getString(key))
                }
                uri = builder.build().toString()
            }
            if (!TextUtils.isEmpty(uri)) {
                MeasurementCore.checkStoreReady(webClient)
                webClient.storedUri.set(uri)
                val storedAt: LongPreference = webClient.storedAt
                storedAt.set(System.currentTimeMillis())
            }
        }
    }

    /**
     * The whole decision runs under transport.lock, and frameWriter must already be set. On
     * shutdown the failure is handed to a ReadyHandler on the direct executor, so it runs inline
     * while the lock is held; any throwable is logged, and sendPing returns without registering
     * the callback.
     */
    fun sendPing() {
        val transport = delegate as ClientTransport
        val consentTask = ConsentTask(this)
        val executor = DirectExecutor.INSTANCE
        val ping: BillingService = synchronized(transport.lock) {
            Checks.checkState(transport.frameWriter != null)
            if (transport.isShutdown) {
                val pickResult: PickResult = transport.failureCause()
                val readyHandler = ReadyHandler(consentTask, pickResult)
                try {
                    executor.execute(readyHandler)
                } catch (e: Throwable) {
                    BillingService.logger.log(Level.SEVERE, "Failed to execute PingCallback", e)
                }
                return
            }
            // Only one ping is outstanding at a time: an active ping is reused, and no new frame
            // is written for it.
            var current: BillingService? = transport.activePing
            val started: Int
            val payload: Long
            if (current != null) {
                payload = 0L
                started = 0
            } else {
                // The random 64-bit payload is split into two 32-bit halves for the frame. For
                // example, 0x0000000100000002 is sent as high 1 and low 2.
                payload = transport.random.nextLong()
                val source = transport.sourceSupplier.get() as EffectSource
                source.start()
                current = BillingService(payload, source)
                transport.activePing = current
                started = 1
            }
            if (started != 0) {
                transport.frameWriter.ping((payload ushr 32).toInt(), payload.toInt(), false)
            }
            current
        }
        // Registered outside the lock, on whichever ping, new or reused, the block returned.
        ping.addCallback(consentTask)
    }

    /**
     * A null delegate does nothing. Otherwise the first matching check wins: AutoCloseable is
     * closed, an ExecutorService goes to ExecutorCloser, and anything else is released.
     */
    override fun close() {
        val client = delegate as ContentProviderClient?
        if (client != null) {
            if (client is AutoCloseable) {
                client.close()
                return
            }
            if (client is ExecutorService) {
                ExecutorCloser.close(client)
                return
            }
            client.release()
        }
    }

    /**
     * Type 4 reads task.result as a Boolean and logs it as a remote-model-downloaded event under
     * BASE_TRANSLATE. Any other type sets accountChanged on the GoogleProvider before signOut
     * runs.
     */
    override fun onComplete(task: Task<Any?>) {
        if (type == 4) {
            val tracker = delegate as ModelDownloadTracker
            val result = task.result as Boolean
            val logEvent = zzor()
            val options = zzoe()
            options.zzb(zzoz.BASE_TRANSLATE)
            options.zza(result)
            logEvent.zzh(options.zzc())
            val event: zzup = zzvd.zzf(logEvent)
            tracker.logger.zzd(event, zzoq.REMOTE_MODEL_IS_DOWNLOADED)
            return
        }
        val provider = delegate as GoogleProvider
        provider.accountChanged = true
        provider.signOut()
    }

    /**
     * True only when a time is stored and the elapsed time strictly exceeds the configured refresh
     * interval. For example, stored 1000, now 5000 and interval 3000 gives 4000 > 3000, so true;
     * an elapsed time equal to the interval gives false.
     */
    fun shouldRefresh(): Boolean {
        if (hasPendingCache()) {
            val core = delegate as MeasurementCore
            val currentTimeMillis: Long = System.currentTimeMillis()
            val webClient: WebClient = core.store
            MeasurementCore.checkStoreReady(webClient)
            if (currentTimeMillis - webClient.storedAt.get() > core.config.getLong(null as String?, Flags.refreshInterval)) {
                return true
            }
        }
        return false
    }

    /**
     * A missing content type counts as JSON. Zip MIME types or a URL path ending in ".lottie"
     * select ZIP, gzip types or ".tgs" select GZIP, and anything else is JSON; the query string
     * after "?" is ignored. For example, "a.tgs?v=1" with no content type parses as GZIP.
     */
    @Throws(IOException::class)
    fun parseAnimation(context: Context?, url: String, inputStream: InputStream, contentType: String?, cacheKey: String?): TaskResult {
        val cacheTask = delegate as CacheTask
        val mimeType: String = contentType ?: "application/json"
        val extension: BridgeTask
        val result: TaskResult
        if (!mimeType.contains("application/zip") && !mimeType.contains("application/x-zip")
            && !mimeType.contains("application/x-zip-compressed") && !url.split("?")[0].endsWith(".lottie")) {
            if (!mimeType.contains("application/gzip") && !mimeType.contains("application/x-gzip")
                && !url.split("?")[0].endsWith(".tgs")) {
                DebugLog.trace()
                extension = BridgeTask.JSON
                // With a cache key the stream is first written to a cache file and parsed from
                // that file with url as the parser key. Without one the stream is parsed directly
                // with a null key.
                if (cacheKey != null) {
                    val file: File = cacheTask.writeCacheFile(url, inputStream, extension)
                    result = AnimationParser.fromJsonStream(FileInputStream(file.absolutePath), url)
                } else {
                    result = AnimationParser.fromJsonStream(inputStream, null)
                }
            } else {
                DebugLog.trace()
                extension = BridgeTask.GZIP
                if (cacheKey != null) {
                    val file: File = cacheTask.writeCacheFile(url, inputStream, extension)
                    result = AnimationParser.fromJsonStream(GZIPInputStream(FileInputStream(file)), url)
                } else {
                    result = AnimationParser.fromJsonStream(GZIPInputStream(inputStream), null)
                }
            }
        } else {
            DebugLog.trace()
            extension = BridgeTask.ZIP
            if (cacheKey != null) {
                val file: File = cacheTask.writeCacheFile(url, inputStream, extension)
                result = AnimationParser.fromZipStream(context, ZipInputStream(FileInputStream(file)), url)
            } else {
                result = AnimationParser.fromZipStream(context, ZipInputStream(inputStream), null)
            }
        }
        // The rename runs only for a cached download that parsed to a value. The temporary file
        // name comes from CacheTask.fileName with true, and the final name strips ".temp"; a
        // failed rename is only logged, and the result is still returned.
        if (cacheKey != null && result.value != null) {
            // Move the finished temporary cache file to its final name
            val fileName = CacheTask.fileName(url, extension, true)
            val tempFile = File(cacheTask.parentDir(), fileName)
            val finalPath = tempFile.absolutePath.replace(".temp", "")
            val finalFile = File(finalPath)
            val renamed = tempFile.renameTo(finalFile)
            finalFile.toString()
            DebugLog.trace()
            if (!renamed) {
                DebugLog.warning("Unable to rename cache file " + tempFile.absolutePath + " to " + finalFile.absolutePath
                    + ".")
            }
        }
        return result
    }

    /**
     * A stored time above 0 means logEvent has saved a URI; the store must pass checkStoreReady
     * first.
     */
    fun hasPendingCache(): Boolean {
        val webClient: WebClient = (delegate as MeasurementCore).store
        MeasurementCore.checkStoreReady(webClient)
        return webClient.storedAt.get() > 0L
    }
}
