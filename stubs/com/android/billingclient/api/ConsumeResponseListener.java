// Stand-in for Play Billing's com.android.billingclient.api.ConsumeResponseListener (listener interface).
package com.android.billingclient.api;

import java.util.List;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
