package app.cache

import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import app.webrtc.MessageCallback
import app.webrtc.RtcCallSession
import crashlytics.dispatch.DispatchTask
import app.bridge2.GoogleBillingManager
import app.auth.GoogleProvider
import app.listeners.MediaUtils

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Which role an instance plays is fixed by `type` at construction, and each method casts
 * `delegate` to the class that role expects. Calling a method meant for another type fails with a
 * ClassCastException.
 */
class Dispatcher : OnCompleteListener<Any?>, BillingClientStateListener, MessageCallback {
    // Selects which of the roles below this instance plays
    // (7 billing connection, 19 revoke-access completion, 26 end-of-call stats; kinds created
    // only by library code are not part of this program)
    @JvmField
    val type: Int

    @JvmField
    var delegate: Any? = null

    constructor(delegate: Any?, type: Int) {
        this.type = type
        this.delegate = delegate
    }

    /**
     * The manager is held weakly, so both billing callbacks must allow for it already being
     * collected.
     */
    constructor(manager: GoogleBillingManager) : this(WeakReference<GoogleBillingManager>(manager), 7) {}

    /**
     * Type 26: stats of the sending peer when a call ends (PeerBase.getStats, delegate = the
     * RtcCallSession). They go to the call executor, where DispatchTask kind 13 keeps them as the
     * session's local peer info.
     */
    override fun onMessage(json: JSONObject?) {
        RtcCallSession.executor.execute(DispatchTask(13, this, json))
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        val responseCode = result.responseCode
        MediaUtils.logMessage("[BMD] BGoogleBilling",
            "onBillingSetupFinished(). billingResponseCode: " + GoogleBillingManager.responseCodeName(responseCode))
        val manager = (delegate as WeakReference<*>).get() as GoogleBillingManager?
        if (manager == null) {
            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed startConnection(). Because: googleBilling == null")
            return
        }
        // Response code 0 is BillingResponseCode.OK; on any other code the products are not
        // queried and the deferred purchase recovery is not resumed.
        if (responseCode != 0) {
            MediaUtils.logMessage("[BMD] BGoogleBilling",
                "Failed startConnection(). Because: billingResponseCode(" + GoogleBillingManager.responseCodeName(responseCode)
                    + ") != BillingResponseCode.OK. Error: " + result.debugMessage)
            return
        }
        // Both product types are queried before the manager is told it is connected.
        GoogleBillingManager.queryProductDetails(manager, "inapp")
        GoogleBillingManager.queryProductDetails(manager, "subs")
        manager.recoverPendingPurchases()
    }

    override fun onBillingServiceDisconnected() {
        MediaUtils.logMessage("[BMD] BGoogleBilling", "onBillingServiceDisconnected()")
        val manager = (delegate as WeakReference<*>).get() as GoogleBillingManager?
        if (manager == null) {
            return
        }
        manager.billingClient = null
    }

    /**
     * Type 19: revokeAccess finished; the account is marked as changed before signing out.
     */
    override fun onComplete(task: Task<Any?>) {
        val provider = delegate as GoogleProvider
        provider.accountChanged = true
        provider.signOut()
    }
}
