package a2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import app.bridge2.GoogleBillingManager;

/**
 * The purchase listener of GoogleBillingManager's billing client: every purchase that a purchase
 * flow reports is handled with the flow's response code; a flow that ends with no purchase (a
 * cancel or an error) is handled once, with none.
 */
public final class AnalyticsHandle implements PurchasesUpdatedListener {

    public final GoogleBillingManager manager;

    public AnalyticsHandle(GoogleBillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (purchases == null || purchases.isEmpty()) {
            GoogleBillingManager.handlePurchaseResult(this.manager, responseCode, null);
            return;
        }
        for (Purchase purchase : purchases) {
            GoogleBillingManager.handlePurchaseResult(this.manager, responseCode, purchase);
        }
    }
}
