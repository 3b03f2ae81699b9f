// Stand-in for Play Billing's com.android.billingclient.api.BillingClient. It connects to the local
// store of PlayStoreStandIn (there is no Play Store here) and does the client's plain work there:
// product details from the catalog, owned purchases, consume and acknowledge. A purchase flow ends
// unpaid (USER_CANCELED) unless test code has set the store paid. Listeners run on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;
    private BillingClientStateListener stateListener;

    BillingClient(Builder builder) {
        this.context = builder.context;
        this.purchasesUpdatedListener = builder.listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public boolean isReady() { return connectionState == ConnectionState.CONNECTED; }

    public int getConnectionState() { return connectionState; }

    public void startConnection(BillingClientStateListener listener) {
        if (isReady()) {
            main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        if (connectionState == ConnectionState.CONNECTING) {
            main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service.")));
            return;
        }
        if (connectionState == ConnectionState.CLOSED) {
            main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed and can't be reused. Please create another instance.")));
            return;
        }
        // The connection always succeeds on a later main-loop turn with no billing service behind
        // it. onBillingServiceDisconnected is therefore never called, unlike in Play Billing,
        // which reports a lost service connection.
        stateListener = listener;
        connectionState = ConnectionState.CONNECTING;
        main.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) return;
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
        stateListener = null;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        // Only subscriptions answer OK. Play Billing checks each feature type against the
        // installed store, whereas here every other feature reports FEATURE_NOT_SUPPORTED.
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) return result(BillingResponseCode.OK, "");
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " is not supported by this store.");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected."), Collections.emptyList()));
            return;
        }
        try {
            List<ProductDetails> found = PlayStoreStandIn.query(params.productList);
            main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
        } catch (Exception e) {
            main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.ERROR, e.toString()), Collections.emptyList()));
        }
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        // Only the first product is bought, and the activity and offer token are ignored. No
        // purchase screen is shown, unlike in Play Billing, which opens the store's purchase UI
        // over the given activity.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (ProductType.INAPP.equals(details.getProductType()) && PlayStoreStandIn.ownsUnconsumed(details.getProductId())) {
            BillingResult owned = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            main.post(() -> notifyPurchases(owned, null));
            return owned;
        }
        main.post(() -> {
            try {
                Purchase purchase = PlayStoreStandIn.finishFlow(context.getPackageName(), details, params.obfuscatedAccountId);
                if (purchase == null) {
                    notifyPurchases(result(BillingResponseCode.USER_CANCELED, "User canceled the purchase flow."), null);
                } else {
                    notifyPurchases(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
                }
            } catch (Exception e) {
                notifyPurchases(result(BillingResponseCode.ERROR, e.toString()), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    private void notifyPurchases(BillingResult result, List<Purchase> purchases) {
        if (purchasesUpdatedListener != null) purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.purchaseToken;
        BillingResult r;
        if (!isReady()) r = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        else if (PlayStoreStandIn.consume(token)) r = result(BillingResponseCode.OK, "");
        else r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        main.post(() -> listener.onConsumeResponse(r, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult r;
        try {
            if (!isReady()) r = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
            else if (PlayStoreStandIn.acknowledge(params.purchaseToken)) r = result(BillingResponseCode.OK, "");
            else r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        } catch (Exception e) {
            r = result(BillingResponseCode.ERROR, e.toString());
        }
        BillingResult answer = r;
        main.post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(params.productType, listener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        if (!isReady()) {
            main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected."), Collections.emptyList()));
            return;
        }
        try {
            List<Purchase> list = PlayStoreStandIn.ownedOfType(productType);
            main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
        } catch (Exception e) {
            main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.ERROR, e.toString()), Collections.emptyList()));
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;
        private boolean autoReconnect;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { this.pendingPurchasesParams = params; return this; }

        /**
         * The flag is stored but nothing ever reconnects, unlike in Play Billing, which restores a
         * lost connection when this is enabled.
         */
        public Builder enableAutoServiceReconnection() { this.autoReconnect = true; return this; }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (pendingPurchasesParams == null) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(this);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only one feature type is defined here, while Play Billing's FeatureType holds several.
     */
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }
}
