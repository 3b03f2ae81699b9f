/*
 * Listens for the connectivity-change broadcast and reports the active network state through the
 * base receiver's notifyState. getNetworkState returns the same state when asked directly, so both
 * paths read it the same way from the system connectivity service.
 */
package app.network

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.responders.AuthResponder
import app.work.AuthManager

class ConnectivityListener(context: Context, responder: AuthResponder) : NetworkReceiverBase(context, responder) {
    val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    
    override fun getNetworkState(): Any {
        return NetworkStates.getActiveNetworkState(connectivityManager, false)
    }
    
    override fun getIntentFilter(): IntentFilter {
        return IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    }
    
    override fun onReceive(intent: Intent) {
        // Any other action delivered to this receiver is dropped without notifying.
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) {
            return
        }
        
        AuthManager.get()
        notifyState(NetworkStates.getActiveNetworkState(connectivityManager, false))
    }
}
