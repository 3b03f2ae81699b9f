package app.support;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import app.listeners.MediaUtils;
import app.listeners.RemoteConfigCache;
import app.listeners.ValueListener;

/**
 * Kind 28 is RemoteConfigCache's own listener on the fetchAndActivate task: every key that was
 * asked for so far is read again, so the cache and the rc_last_good_ preferences take the
 * activated values. A failed fetch is logged and the last good values stay.
 * Kind 8 is GoogleBillingManager.queryPurchasesAsync's listener: the owned purchases go to the
 * ValueListener target, or null when the query failed.
 */
public final class ActionCallback implements OnCompleteListener, PurchasesResponseListener {
    public final int kind;
    public final Object target;

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        RemoteConfigCache cache = (RemoteConfigCache) this.target;
        if (!task.isSuccessful()) {
            if (task.getException() != null) {
                MediaUtils.logException(task.getException());
            }
            return;
        }
        for (Object key : cache.keys) {
            cache.getValue((String) key);
        }
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        ValueListener listener = (ValueListener) this.target;
        if (billingResult.getResponseCode() != 0) {
            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed queryPurchasesAsync(). responseCode: " + billingResult.getResponseCode() + ", " + billingResult.getDebugMessage());
            listener.onValue(null);
            return;
        }
        listener.onValue(purchases);
    }
}
