package app.bridge2;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzbj;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzjd;

import j$.util.Objects;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import a.AnimationBase;
import a0.LoginCallback;
import a2.AnalyticsHandle;
import app.bridge.MultiTypeHolder;
import app.bridge.TrackingHolder;
import cb.ActionCallback;
import hc.AuthError;
import i9.ProductEntryBuilder;
import app.listeners.AnalyticsHolder;
import app.listeners.MediaUtils;
import app.listeners.RemoteConfigCache;
import app.listeners.PrefsHolder;
import app.listeners.RemoteConfigHolder;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.cache.CacheTask;
import app.cache.Dispatcher;
import sa.ListBuilder;
import app.security.MessageDigestProvider;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

// Owns the Google Play Billing connection and reports billing events to the JS layer.
public final class GoogleBillingManager {
    /**
     * These defaults are used only while inappDetails and subsDetails are null.
     */
    public static final List INAPP_PRODUCT_IDS = Arrays.asList("ccoin_100", "ccoin_200", "ccoin_250", "ccoin_300", "ccoin_450", "ccoin_500", "ccoin_777", "ccoin_1200", "ccoin_2500", "ccoin_6500", "ccoin_14000", "ccoin_33000", "ecoin_1000", "tcoin_timebuff_1", "tcoin_timebuff_2", "tcoin_timebuff_3", "tcoin_timebuff_4", "tcoin_timebuff_5", "tcoin_timebuff_6", "wpass_500_50_7");
    public static final List SUBS_PRODUCT_IDS = Arrays.asList("csubs_6000", "csubs_12000", "csubs_30000");
    public static String lastProductJson = null;
    // Product id lists that replace the defaults when set
    public static ArrayList inappDetails = null;
    public static ArrayList subsDetails = null;
    public final MainActivity activity;
    public final AnalyticsHandle purchaseListener;
    public v3.b_2 billingClient = null;
    public boolean destroyed = false;
    // productId -> product details
    public final HashMap inappProductIds = new HashMap();
    public String inappProductsJson = null;
    public final HashMap subsProductIds = new HashMap();
    public String subsProductsJson = null;
    public ActionHandler inappCallback = null;
    // Callback waiting for the next subscription product list
    public ActionHandler pendingCallback = null;
    // Unconsumed in-app purchases
    public final HashMap pendingPurchases = new HashMap();
    /**
     * Nothing here clears this flag, so every call to recoverPendingPurchases re-queries while it
     * stays set.
     */
    public boolean recoveryNeeded = false;

    public GoogleBillingManager(MainActivity activity) {
        this.activity = activity;
        this.purchaseListener = new AnalyticsHandle(this);
        Pattern pattern = RemoteConfigCache.truePattern;
        RemoteConfigHolder.config.load(activity, new CacheTask(this, 7));
    }

    /**
     * Handles the result of a purchase flow, logs it to analytics and reports it to the JS layer.
     */
    public static void handlePurchaseResult(GoogleBillingManager bm, int responseCode, Purchase purchase) {
        String message;
        MainActivity act = bm.activity;
        Bundle bundle = purchaseToBundle(responseCode, purchase);
        AnalyticsHandle analyticsHandle = AnalyticsHolder.analytics;
        analyticsHandle.logEvent(bundle, "purchase_finished");
        if (responseCode == 0 && purchase != null) {
            // Ok
            String signature = purchase.b;
            // Only the first product id is used. A product in neither map leaves type as "".
            String productId = (String) purchase.a().get(0);
            // Find the product type of the purchased product
            String type = "";
            if (bm.inappProductIds.get(productId) != null) {
                type = "inapp";
            } else if (bm.subsProductIds.get(productId) != null) {
                type = "subs";

            }

            if (type.equals("inapp")) {
                // Only in-app purchases are held, keyed by purchase.b. Subscriptions are reported
                // and not kept.
                bm.pendingPurchases.put(signature, purchase);
            }
            notifyBillingComplete(false, type, purchase.a, signature);
            return;
        }
        if (responseCode == 1) {
            // User canceled
            analyticsHandle.logEvent(bundle, "purchase_usercancel");
            // A cancel is reported with an empty message so the JS side has nothing to show.
            message = "";
            notifyBillingError(responseCode, message, "E003");
            return;
        }
        if (responseCode == 7) {
            // Item already owned
            analyticsHandle.logEvent(bundle, "purchase_failed");
            message = act.getString(R.string.billing_error) + " (E003, code: " + responseCode + ")";
            notifyBillingError(responseCode, message, "E003");
            return;
        }
        analyticsHandle.logEvent(bundle, "purchase_failed");
        message = act.getString(R.string.billing_error) + " (E003, code: " + responseCode + ")";
        notifyBillingError(responseCode, message, "E003");
    }

    /**
     * Fetches product details for the given product type; errors are only logged.
     */
    public static void queryProductDetails(GoogleBillingManager bm, String productType) {
        List productIds;
        boolean isInapp;
        if (productType.equals("inapp")) {
            // requireNonNullElse makes a set but empty override list win over the defaults. It
            // then ends in the empty branch below.
            productIds = (List) Objects.requireNonNullElse(inappDetails, INAPP_PRODUCT_IDS);
            isInapp = true;
        } else if (productType.equals("subs")) {
            productIds = (List) Objects.requireNonNullElse(subsDetails, SUBS_PRODUCT_IDS);
            isInapp = false;
        } else return;
        if (productIds.isEmpty()) {
            // "" means the query found nothing to ask for, while null means no result yet.
            // destroyBillingClient resets the value to null.
            if (isInapp) bm.inappProductsJson = "";
            else bm.subsProductsJson = "";
            return;
        }
        v3.b_2 connectionState = bm.billingClient;
        // Passing false means a query never recreates the client; it simply returns.
        if (!bm.isBillingReady(connectionState, productType, false)) {
            return;
        }
        try {
            ArrayList arrayList = new ArrayList();
            for (Object next : productIds) {
                ProductEntryBuilder productBuilder = new ProductEntryBuilder(2);
                productBuilder.productId = (String) next;
                productBuilder.productType = productType;
                String type = productBuilder.productType;
                v3.m_2 product;
                if (!"first_party".equals(type)) {
                    if (productBuilder.productId != null) {
                        if (type != null) {
                            product = new v3.m_2(productBuilder);
                        } else {
                            com.google.protobuf.v1_2.x("Product type must be provided.");
                            product = null;
                        }
                    } else {
                        com.google.protobuf.v1_2.x("Product id must be provided.");
                        product = null;
                    }
                } else {
                    com.google.protobuf.v1_2.x("Serialized doc id must be provided for first party products.");
                    product = null;
                }
                // A product that failed validation is still added to the list as null.
                arrayList.add(product);
            }
            ListBuilder listBuilder = new ListBuilder(0);
            listBuilder.setList(arrayList);
            if (listBuilder.list == null) {
                throw new IllegalArgumentException("Product list must be set to a non empty list.");
            }
            // MultiTypeHolder receives isInapp so the async result can be stored under the right
            // type. Any exception up to here is only logged.
            connectionState.m0(new AnalyticsHandle(listBuilder), new MultiTypeHolder(bm, isInapp));
        } catch (Throwable e) {
            MediaUtils.logException(e);
        }
    }

    /**
     * Caches subscription product details and hands the JSON to a waiting callback.
     */
    public static void cacheSubscriptionDetails(GoogleBillingManager bm, List list) {
        // Holding the manager's lock keeps the map, the JSON and pendingCallback consistent with
        // each other.
        synchronized (bm) {
            bm.subsProductIds.clear();
            for (Object listElement : list) {
                v3.l_2 details = (v3.l_2) listElement;
                bm.subsProductIds.put(details.c, details);
            }
            String productsToJson = productsToJson(list);
            bm.subsProductsJson = productsToJson;
            ActionHandler actionHandler = bm.pendingCallback;
            if (actionHandler != null) {
                // The callback is cleared before it is dispatched, so each waiter is served once.
                // A null JSON from a serialization failure is sent as "".
                bm.pendingCallback = null;
                String str = (String) Objects.requireNonNullElse(productsToJson, "");
                SharedPools.pool.execute(new CallbackTask(actionHandler, str, 1), null);
            }
        }
    }

    /**
     * Notifies the JS layer of a completed purchase.
     */
    public static void notifyBillingComplete(boolean flag, String productType, String purchaseJson, String signature) {
        LogWriter writer = DebugLog.instance;
        Locale locale = Locale.US;
        // Example output: AndroidHandler.OnBillingCompleteAndroid('inapp', '<json>', '<sig>',
        // false).
        writer.post(text.TextBuilder.start("AndroidHandler.OnBillingCompleteAndroid('", productType, "', '", purchaseJson, "', '").append(signature).append("', ").append(flag).append(")").toString(), false);
    }

    /**
     * Notifies the JS layer of a billing error with its message and error code.
     */
    public static void notifyBillingError(int responseCode, String message, String errorCode) {
        // Example output: AndroidHandler.OnBillingErrorWithResponse('', 'E003', 1) for a cancel.
        DebugLog.instance.post(String.format("AndroidHandler.OnBillingErrorWithResponse('%s', '%s', %d)", message, errorCode, responseCode), false);
    }

    public static String responseCodeName(int code) {
        switch (code) {
            case -2: return "FEATURE_NOT_SUPPORTED";
            case -1: return "SERVICE_DISCONNECTED";
            case 1: return "USER_CANCELED";
            case 2: return "SERVICE_UNAVAILABLE";
            case 3: return "BILLING_UNAVAILABLE";
            case 4: return "ITEM_UNAVAILABLE";
            case 5: return "DEVELOPER_ERROR";
            case 6: return "ERROR";
            case 7: return "ITEM_ALREADY_OWNED";
            case 8: return "ITEM_NOT_OWNED";
            case 12: return "NETWORK_ERROR";
            case 0: return "OK";
            default: return "UNKNOWN";
        }
    }

    /**
     * SHA-256 hash of value as a hex string, or null on failure
     */
    public static String sha256Hex(String value) {
        if (value == null) return null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so the same input must be hashed on a
            // platform with the same default.
            messageDigest.update(value.getBytes());
            byte[] digestBytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            int length = digestBytes.length;
            // For a Byte, %02x prints the unsigned value, so -1 becomes "ff". The 32 digest bytes
            // give 64 hex characters.
            for (int j = 0; j < length; j++) sb.append(String.format("%02x", new Object[]{Byte.valueOf(digestBytes[j])}));
            return sb.toString();
        } catch (Throwable e) {
            MediaUtils.logException(e);
            return null;
        }
    }

    /**
     * Serializes a single product detail to the JS-compatible JSON format
     */
    public static String productToJson(v3.l_2 details) {
        JSONObject jSONObject = new JSONObject();
        try {
            // "" is the skip signal for productsToJson. It covers a missing price, a type other
            // than inapp or subs, and any exception such as get(0) on an empty list.
            if (details.d.equals("inapp")) {
                v3.i_2 pricingPhase = details.a();
                if (pricingPhase == null) {
                    return "";
                }
                jSONObject.put("type", "inapp");
                jSONObject.put("price", pricingPhase.a);
                // Amounts are in micros: 1990000 stands for a price of 1.99 in
                // price_currency_code.
                jSONObject.put("price_amount_micros", pricingPhase.b);
                jSONObject.put("price_currency_code", pricingPhase.c);
            } else {
                if (!details.d.equals("subs")) {
                    return "";
                }
                List subscriptionOfferDetails = details.j;
                if (subscriptionOfferDetails == null) {
                    return "";
                }
                // Only the first offer and its first pricing phase are reported for a
                // subscription.
                v3.k_2 subscriptionOfferDetails2 = (v3.k_2) subscriptionOfferDetails.get(0);
                if (subscriptionOfferDetails2 == null) {
                    return "";
                }
                v3.j_2 pricingPhase2 = (v3.j_2) subscriptionOfferDetails2.b.b.get(0);
                if (pricingPhase2 == null) {
                    return "";
                }
                jSONObject.put("type", "subs");
                jSONObject.put("price", pricingPhase2.a);
                jSONObject.put("price_amount_micros", pricingPhase2.b);
                jSONObject.put("price_currency_code", pricingPhase2.c);
                jSONObject.put("subscriptionPeriod", pricingPhase2.d);
            }
            jSONObject.put("productId", details.c);
            jSONObject.put("title", details.e);
            jSONObject.put("name", details.f);
            jSONObject.put("description", details.g);
            return jSONObject.toString();
        } catch (Throwable e) {
            MediaUtils.logException(e);
            return "";
        }
    }

    /**
     * Serializes the product details list to a JSON array
     */
    public static String productsToJson(List list) {
        try {
            ArrayList arrayList = new ArrayList();
            for (Object next : list) {
                String productToJson = productToJson((v3.l_2) next);
                // Entries that could not be serialized are dropped, so the array can be shorter
                // than the input list. A failure of the whole list returns null.
                if (!productToJson.isEmpty()) arrayList.add(productToJson);
            }
            return new lb.h().a().e(arrayList);
        } catch (Throwable e) {
            MediaUtils.logException(e);
            return null;
        }
    }

    /**
     * Builds a result bundle without an order id
     */
    public static Bundle createResultBundle(int code, int purchaseState) {
        Bundle bundle = new Bundle();
        bundle.putInt("response", code);
        // orderId here is the literal string "null", not a null value.
        bundle.putString("orderId", "null");
        bundle.putInt("purchaseState", purchaseState);
        return bundle;
    }

    /**
     * Builds the analytics bundle for a purchase result
     */
    public static Bundle purchaseToBundle(int code, Purchase purchase) {
        Bundle bundle = new Bundle();
        try {
            bundle.putInt("response", code);
            if (purchase == null) {
                bundle.putString("orderId", "null");
                // 10000 marks "no purchase object" in analytics.
                bundle.putInt("purchaseState", 10000);
            } else {
                JSONObject jSONObject = purchase.c;
                String optString = jSONObject.optString("orderId");
                // An empty orderId is stored as a real null, unlike the "null" string used when
                // there is no purchase.
                if (TextUtils.isEmpty(optString)) optString = null;
                bundle.putString("orderId", optString);
                // A raw purchaseState of 4 is reported as 2. Every other value, including a
                // missing one, is reported as 1.
                bundle.putInt("purchaseState", jSONObject.optInt("purchaseState", 1) == 4 ? 2 : 1);
            }
        } catch (Throwable e) {
            MediaUtils.logException(e);
            // On failure an empty bundle is still returned and logged.
            bundle.clear();
        }
        return bundle;
    }

    /**
     * Launches the Google Play purchase UI for a product
     *
     * @param productType "inapp" or "subs"
     * @param details     product details
     */
    public final void launchPurchaseFlow(String productType, v3.l_2 details) {
        MainActivity act = this.activity;
        String productId = details.c;
        v3.b_2 connectionState = this.billingClient;
        // Passing true lets a client that is not ready be rebuilt before the error is reported.
        // The user has to retry the purchase.
        if (!isBillingReady(connectionState, productType, true)) {
            notifyBillingError(-1, act.getString(R.string.billing_error) + " (E003, code: -1)", "E003");
            return;
        }
        try {
            ArrayList arrayList = new ArrayList();
            if ("inapp".equals(productType)) {
                ArrayList pricingPhases = details.k;
                String offerToken = null;
                if (pricingPhases != null) {
                    v3.i_2 firstPricingPhase = (v3.i_2) pricingPhases.get(0);
                    if (firstPricingPhase == null) {
                        offerToken = null;
                    } else {
                        offerToken = firstPricingPhase.d;
                    }
                }
                // Without a pricing phase carrying d, the params are built with no offer token. An
                // empty token throws and ends as error code 6 below.
                if (offerToken != null) {
                    m5.HttpClientHolder paramsBuilder = new m5.HttpClientHolder(21);
                    paramsBuilder.setDetails(details);
                    if (TextUtils.isEmpty(offerToken)) {
                        throw new IllegalArgumentException("offerToken can not be empty");
                    }
                    paramsBuilder.token = offerToken;
                    zzbj.zzc((v3.l_2) paramsBuilder.details, "ProductDetails is required for constructing ProductDetailsParams.");
                    arrayList.add(new v3.d_2(paramsBuilder));
                } else {
                    m5.HttpClientHolder paramsBuilder = new m5.HttpClientHolder(21);
                    paramsBuilder.setDetails(details);
                    zzbj.zzc((v3.l_2) paramsBuilder.details, "ProductDetails is required for constructing ProductDetailsParams.");
                    arrayList.add(new v3.d_2(paramsBuilder));
                }
            } else {
                if (!"subs".equals(productType)) {
                    notifyBillingError(-2, act.getString(R.string.billing_error) + " (E003, code: -2)", "E003");
                    return;
                }
                List subscriptionOfferDetails = details.j;
                if (subscriptionOfferDetails == null) {
                    notifyBillingError(-1, act.getString(R.string.billing_error) + " (E003, code: -2)", "E003");
                    return;
                }
                // The first subscription offer's token is always used.
                v3.k_2 subscriptionOffer = (v3.k_2) subscriptionOfferDetails.get(0);
                if (subscriptionOffer == null) {
                    notifyBillingError(-1, act.getString(R.string.billing_error) + " (E003, code: -2)", "E003");
                    return;
                }
                String offerToken = subscriptionOffer.a;
                m5.HttpClientHolder paramsBuilder = new m5.HttpClientHolder(21);
                paramsBuilder.setDetails(details);
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                paramsBuilder.token = offerToken;
                zzbj.zzc((v3.l_2) paramsBuilder.details, "ProductDetails is required for constructing ProductDetailsParams.");
                arrayList.add(new v3.d_2(paramsBuilder));
            }
            AuthError promise = new AuthError(28);
            v3.e_2 e2 = new v3.e_2();
            e2.a = true;
            promise.options = e2;
            promise.items = new ArrayList(arrayList);
            String hashedFbuid = sha256Hex(PrefsHolder.Preferences.getString(null, "fbuid", null, false));
            if (hashedFbuid != null) {
                // A missing fbuid gives a null hash, so no account id is attached.
                promise.accountId = hashedFbuid;
            }
            int i = connectionState.l0(act, promise.build()).a;
            if (i == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("product", productId);
                AnalyticsHolder.analytics.logEvent(bundle, "purchase_start");
            } else if (i == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("product", productId);
                AnalyticsHolder.analytics.logEvent(bundle, "purchase_usercancel");
            } else {
                // Code 7 returns without any notification.
                if (i == 7) return;
                notifyBillingError(i, act.getString(R.string.billing_error) + " (E003, code: " + i + ")", "E003");
            }
        } catch (Throwable e) {
            MediaUtils.logException(e);
            notifyBillingError(6, act.getString(R.string.billing_error) + " (E003, code: 6)", "E003");
        }
    }

    /**
     * Consumes an in-app purchase so it can be bought again
     */
    public final void consumePurchase(AnimationBase consumeResponseListener, Purchase purchase, boolean z) {
        try {
            JSONObject jSONObject = purchase.c;
            // The "token" field is read first, with "purchaseToken" as the fallback.
            String token = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeRequest consumeParams = new ConsumeRequest(3);
            consumeParams.purchaseToken = token;
            // The result goes to TrackingHolder with z. A failure while building the request is
            // logged as purchase_consume_failed with code 6.
            consumeResponseListener.consume(new TrackingHolder(this, purchase, z, consumeResponseListener), consumeParams);
        } catch (Throwable e) {
            MediaUtils.logException(e);
            Bundle bundle = purchaseToBundle(6, purchase);
            AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_failed");
        }
    }

    /**
     * Acknowledges a purchase that has not been acknowledged yet
     */
    public final void acknowledgePurchase(v3.b_2 client, Purchase purchase) {
        JSONObject jSONObject = purchase.c;
        try {
            // A missing "acknowledged" field counts as acknowledged. Only an explicit false sends
            // a request.
            if (jSONObject.optBoolean("acknowledged", true)) return;
            String token = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgeRequest ackParams = new AcknowledgeRequest();
            ackParams.purchaseToken = token;
            client.h0(ackParams, new LoginCallback(19, this, purchase, false));
        } catch (Throwable e) {
            MediaUtils.logException(e);
            Bundle bundle = purchaseToBundle(6, purchase);
            AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_failed");
        }
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            // destroy() is guarded by the destroyed flag, so running it here after an explicit
            // destroy does nothing.
            destroy();
        } finally {
            super.finalize();
        }
    }

    /**
     * Instantiates the billing client and starts its connection
     */
    public final void createBillingClient() {
        MediaUtils.logMessage("[BMD] BGoogleBilling", "createBillingClient()");
        // Any previous client is ended first, so only one connection is ever open from this
        // manager.
        if (this.billingClient != null) {
            destroyBillingClient();
        }
        try {
            MainActivity act = this.activity;
            v3.a_2 billingClientBuilder = new v3.a_2(act);
            billingClientBuilder.c = this.purchaseListener;
            billingClientBuilder.a = new MessageDigestProvider();
            billingClientBuilder.d = true;
            this.billingClient = billingClientBuilder.a();
            // Exceptions are only logged, and billingClient may then be left null.
            this.billingClient.n0(new Dispatcher(this));
        } catch (Throwable e) {
            MediaUtils.logException(e);
        }
    }

    /**
     * Ends the billing client connection and clears the product JSON
     */
    public final void destroyBillingClient() {
        MediaUtils.logMessage("[BMD] BGoogleBilling", "destoryBillingClient()");
        if (this.billingClient != null) {
            try {
                // An error while ending the connection is logged, and the reference is dropped
                // anyway.
                this.billingClient.i0();
            } catch (Throwable e) {
                MediaUtils.logException(e);
            }
            this.billingClient = null;
        }
        // The cached JSON belongs to the old client, so it is reset to null ("not loaded") and
        // must be queried again.
        this.inappProductsJson = null;
        this.subsProductsJson = null;
    }

    /**
     * Destroys the billing client and clears the static state
     */
    public final synchronized void destroy() {
        if (this.destroyed) return;
        this.destroyed = true;
        destroyBillingClient();
        // These fields are static and shared by every instance, so destroying one manager clears
        // the overrides for all of them.
        lastProductJson = null;
        inappDetails = null;
        subsDetails = null;
    }

    /**
     * Returns true when the billing client is usable for the given product type;
     * otherwise recreates it if requested and it is not connecting
     */
    public final boolean isBillingReady(v3.b_2 client, String productType, boolean tryRecreate) {
        boolean ready = false;
        if (client == null) {
            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: billingClient == null. productType: " + productType);
        } else {
            try {
                if ("inapp".equals(productType)) {
                    // When client.H is set, the in-app check passes without calling K0().
                    if (client.H ? false : !client.K0()) {
                        MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: billingClient.isReady() == false");
                    } else {
                        ready = true;
                    }
                } else {
                    if ("subs".equals(productType)) {
                        // Subscriptions count as ready only when k0() returns response code 0.
                        v3.g_2 isFeatureSupported = client.k0();
                        int responseCode = isFeatureSupported.a;
                        if (responseCode != 0) {
                            String responseCodeName = responseCodeName(responseCode);
                            String errorMessage = isFeatureSupported.c;
                            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: billingResponseCode(" + responseCodeName + ") != BillingResponseCode.OK. Error: " + errorMessage);
                        } else {
                            ready = true;
                        }
                    } else {
                        MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: Unknown productType: " + productType);
                    }
                }
            } catch (Throwable e) {
                // An exception during the check counts as not ready.
                MediaUtils.logException(e);
            }
        }
        if (!ready) {
            if (tryRecreate) {
                // A null client is always recreated. A client whose j0() is 1 is left alone.
                if (client == null || client.j0() != 1) {
                    destroyBillingClient();
                    createBillingClient();
                }
            }
        }
        return ready;
    }

    /**
     * Queries owned purchases of the given product type; the listener gets null when the client is not ready
     */
    public final void queryPurchasesAsync(String productType, boolean tryRecreate, ValueListener listener) {
        v3.b_2 billingClient = this.billingClient;
        if (!isBillingReady(billingClient, productType, tryRecreate)) {
            // When the client is not ready, the listener still gets exactly one call, with null.
            listener.onValue(null);
        } else {
            ActionCallback purchasesResponseListener = new ActionCallback(listener, 8);
            // The query times out after 30000 ms (30 s). A null return from p0 means it was not
            // run.
            if (v3.b_2.p0(new v3.q(billingClient, purchasesResponseListener, productType), 30000L, new v3.r_2(1, billingClient, purchasesResponseListener), billingClient.w0(), billingClient.o0()) == null) {
                v3.g_2 billingErrorResult = billingClient.z0();
                billingClient.N0(9, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC, billingErrorResult);
                // The listener is still called, with the error result and an empty list, when the
                // async execution could not start.
                purchasesResponseListener.deliver(billingErrorResult, zzbw.zzk());
            }
        }
    }

    /**
     * Queries owned in-app purchases again when recovery is needed
     */
    public final synchronized void recoverPendingPurchases() {
        // Synchronized with destroy(), so a recovery cannot start on a destroyed manager.
        if (this.destroyed || !this.recoveryNeeded) return;
        v3.b_2 connectionState = this.billingClient;
        if (connectionState != null && connectionState.j0() != 1) {
            queryPurchasesAsync("inapp", true, new ActionDispatcher(this, 0));
        } else {
            // Client missing or still connecting
            AnalyticsHolder.analytics.logEvent((Bundle) null, "purchase_recovery_deferred");
        }
    }
}
