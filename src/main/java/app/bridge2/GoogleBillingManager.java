/*
 * Wraps a Google Play BillingClient and turns its results into JavaScript calls through
 * DebugLog.log.runScript, plus analytics events. Product ids come from static default lists or
 * static override lists, and queryProductDetails asks the client for their details.
 * launchPurchaseFlow opens the purchase UI, and handlePurchaseResult turns a purchase outcome into
 * a JS callback, keeping in-app purchases in pendingPurchases keyed by signature. isBillingReady
 * guards client calls and can rebuild the client through destroyBillingClient and
 * createBillingClient. destroy clears the instance and the static state once, and finalize also
 * runs it.
 */
package app.bridge2;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Objects;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

import a2.AnalyticsHandle;
import app.bridge.MultiTypeHolder;
import app.bridge.TrackingHolder;
import app.support.ActionCallback;
import layouts.LoginCallback;
import app.listeners.AnalyticsHolder;
import app.listeners.MediaUtils;
import app.listeners.RemoteConfigCache;
import app.listeners.PrefsHolder;
import app.listeners.RemoteConfigHolder;
import app.listeners.SharedPools;
import app.listeners.ValueListener;
import app.cache.CacheTask;
import app.cache.Dispatcher;

import vixr.bermuda.MainActivity;
import vixr.bermuda.R;

// Owns the Google Play Billing connection and reports billing events to the JS layer.
public final class GoogleBillingManager {
    /**
     * Default in-app product ids, used by queryProductDetails whenever inappDetails is null.
     */
    public static final List INAPP_PRODUCT_IDS = Arrays.asList("ccoin_100", "ccoin_200", "ccoin_250", "ccoin_300", "ccoin_450", "ccoin_500", "ccoin_777", "ccoin_1200", "ccoin_2500", "ccoin_6500", "ccoin_14000", "ccoin_33000", "ecoin_1000", "tcoin_timebuff_1", "tcoin_timebuff_2", "tcoin_timebuff_3", "tcoin_timebuff_4", "tcoin_timebuff_5", "tcoin_timebuff_6", "wpass_500_50_7");
    /**
     * Default subscription product ids, used by queryProductDetails whenever subsDetails is null.
     */
    public static final List SUBS_PRODUCT_IDS = Arrays.asList("csubs_6000", "csubs_12000", "csubs_30000");
    /**
     * Static, so every instance shares it; destroy resets it to null.
     */
    public static String lastProductJson = null;
    // Product id lists that replace the defaults when set
    public static ArrayList inappDetails = null;
    /**
     * Static like inappDetails, so an override stays in place until destroy sets it back to null;
     * an empty list makes queryProductDetails store an empty JSON string instead of querying.
     */
    public static ArrayList subsDetails = null;
    public final MainActivity activity;
    public final AnalyticsHandle purchaseListener;
    /**
     * Null until createBillingClient runs and again after destroyBillingClient; methods copy it
     * into a local once, so a rebuild during a call does not change the client that call uses.
     */
    public BillingClient billingClient = null;
    /**
     * Set once by destroy, after which destroy and recoverPendingPurchases return at once.
     */
    public boolean destroyed = false;
    // productId -> product details
    public final HashMap inappProductIds = new HashMap();
    /**
     * destroyBillingClient resets this to null, and queryProductDetails sets it to an empty string
     * when the in-app id list is empty.
     */
    public String inappProductsJson = null;
    public final HashMap subsProductIds = new HashMap();
    /**
     * cacheSubscriptionDetails sets this to the serialized list (null if serialization failed),
     * queryProductDetails sets it to an empty string for an empty id list, and
     * destroyBillingClient resets it to null.
     */
    public String subsProductsJson = null;
    public ActionHandler inappCallback = null;
    // Callback waiting for the next subscription product list
    public ActionHandler pendingCallback = null;
    // Unconsumed in-app purchases
    public final HashMap pendingPurchases = new HashMap();
    /**
     * recoverPendingPurchases does nothing while this is false.
     */
    public boolean recoveryNeeded = false;

    /**
     * Builds the purchase listener and starts a remote config fetch; the billing client itself is
     * made by createBillingClient.
     */
    public GoogleBillingManager(MainActivity activity) {
        this.activity = activity;
        // Made once here, so every client built by createBillingClient registers the same
        // listener.
        this.purchaseListener = new AnalyticsHandle(this);
        Pattern pattern = RemoteConfigCache.truePattern;
        RemoteConfigHolder.config.fetch(activity, new CacheTask(this, 7));
    }

    /**
     * Handles the result of a purchase flow, logs it to analytics and reports it to the JS layer.
     */
    public static void handlePurchaseResult(GoogleBillingManager bm, int responseCode, Purchase purchase) {
        String message;
        MainActivity act = bm.activity;
        Bundle bundle = purchaseToBundle(responseCode, purchase);
        app.analytics.AnalyticsHandle analyticsHandle = AnalyticsHolder.analytics;
        analyticsHandle.logEvent(bundle, "purchase_finished");
        if (responseCode == 0 && purchase != null) {
            // Ok
            String signature = purchase.getSignature();
            // Only the first product of a purchase decides its type.
            String productId = (String) purchase.getProducts().get(0);
            // Find the product type of the purchased product
            String type = "";
            // A product found in neither cached map leaves type empty but is still reported as
            // complete with that empty type.
            if (bm.inappProductIds.get(productId) != null) {
                type = "inapp";
            } else if (bm.subsProductIds.get(productId) != null) {
                type = "subs";

            }

            // Only in-app purchases are kept, keyed by signature, so a later purchase with the
            // same signature replaces the earlier one; subscriptions are reported but not stored.
            if (type.equals("inapp")) {
                bm.pendingPurchases.put(signature, purchase);
            }
            notifyBillingComplete(false, type, purchase.getOriginalJson(), signature);
            return;
        }
        // Code 1 is USER_CANCELED per responseCodeName; the JS side gets an empty message, so the
        // script becomes OnBillingErrorWithResponse('', 'E003', 1).
        if (responseCode == 1) {
            // User canceled
            analyticsHandle.logEvent(bundle, "purchase_usercancel");
            message = "";
            notifyBillingError(responseCode, message, "E003");
            return;
        }
        // Code 7 (ITEM_ALREADY_OWNED) is logged and reported the same way as the generic failure
        // below, with a message ending in "(E003, code: 7)".
        if (responseCode == 7) {
            // Item already owned
            analyticsHandle.logEvent(bundle, "purchase_failed");
            message = act.getString(R.string.billing_error) + " (E003, code: " + responseCode + ")";
            notifyBillingError(responseCode, message, "E003");
            return;
        }
        // Every other code ends here, including code 0 with a null purchase.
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
        // An override list wins over the default even when it is empty; an unknown product type
        // returns without changing anything.
        if (productType.equals("inapp")) {
            productIds = (List) Objects.requireNonNullElse(inappDetails, INAPP_PRODUCT_IDS);
            isInapp = true;
        } else if (productType.equals("subs")) {
            productIds = (List) Objects.requireNonNullElse(subsDetails, SUBS_PRODUCT_IDS);
            isInapp = false;
        } else return;
        // An empty list stores an empty JSON string and never touches the client.
        if (productIds.isEmpty()) {
            if (isInapp) bm.inappProductsJson = "";
            else bm.subsProductsJson = "";
            return;
        }
        BillingClient connectionState = bm.billingClient;
        // Passes false, so a client that is not ready is never rebuilt from here and the query is
        // dropped without a callback.
        if (!bm.isBillingReady(connectionState, productType, false)) {
            return;
        }
        try {
            ArrayList arrayList = new ArrayList();
            // Every id is tagged with the same productType, so each list is queried under one
            // type.
            for (Object next : productIds) {
                QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
                productBuilder.setProductId((String) next);
                productBuilder.setProductType(productType);
                // A product that fails validation throws here and ends in the catch below.
                QueryProductDetailsParams.Product product = productBuilder.build();
                arrayList.add(product);
            }
            QueryProductDetailsParams.Builder listBuilder = QueryProductDetailsParams.newBuilder();
            listBuilder.setProductList(arrayList);
            // Results arrive asynchronously at the MultiTypeHolder, which receives bm and the
            // isInapp flag.
            connectionState.queryProductDetailsAsync(listBuilder.build(), new MultiTypeHolder(bm, isInapp));
        } catch (Throwable e) {
            MediaUtils.logException(e);
        }
    }

    /**
     * Caches subscription product details and hands the JSON to a waiting callback.
     */
    public static void cacheSubscriptionDetails(GoogleBillingManager bm, List list) {
        // Locking bm keeps the map, the JSON and pendingCallback consistent with other methods
        // synchronized on the same object, such as destroy and recoverPendingPurchases.
        synchronized (bm) {
            // The map is rebuilt from scratch, so products absent from list disappear, and a
            // duplicate id keeps the last details seen.
            bm.subsProductIds.clear();
            for (Object listElement : list) {
                ProductDetails details = (ProductDetails) listElement;
                bm.subsProductIds.put(details.getProductId(), details);
            }
            String productsToJson = productsToJson(list);
            bm.subsProductsJson = productsToJson;
            // pendingCallback is cleared before the task is scheduled, so this method hands a
            // waiting callback over only once; a null JSON from a failed serialization is
            // delivered as an empty string.
            ActionHandler actionHandler = bm.pendingCallback;
            if (actionHandler != null) {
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
        LogWriter writer = DebugLog.log;
        Locale locale = Locale.US;
        // For type inapp, JSON {...}, signature abc and flag false, the script is
        // AndroidHandler.OnBillingCompleteAndroid('inapp', '{...}', 'abc', false); the strings are
        // placed between single quotes as given.
        writer.runScript(text.TextBuilder.start("AndroidHandler.OnBillingCompleteAndroid('", productType, "', '", purchaseJson, "', '").append(signature).append("', ").append(flag).append(")").toString(), false);
    }

    /**
     * Notifies the JS layer of a billing error with its message and error code.
     */
    public static void notifyBillingError(int responseCode, String message, String errorCode) {
        // For a network failure the script reads OnBillingErrorWithResponse('<billing_error text>
        // (E003, code: 12)', 'E003', 12), with the message placed between single quotes as given.
        DebugLog.log.runScript(String.format("AndroidHandler.OnBillingErrorWithResponse('%s', '%s', %d)", message, errorCode, responseCode), false);
    }

    /**
     * Turns BillingClient response codes into names for log messages; any code not listed gives
     * UNKNOWN.
     */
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
            // getBytes uses the platform default charset, so for non-ASCII input the hash depends
            // on that charset.
            messageDigest.update(value.getBytes());
            byte[] digestBytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            int length = digestBytes.length;
            // Each byte becomes two lowercase hex digits, since %x on a Byte treats negatives as
            // unsigned (-1 gives ff), so the 32-byte digest gives 64 characters.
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
    public static String productToJson(ProductDetails details) {
        JSONObject jSONObject = new JSONObject();
        try {
            // Each empty-string return below makes productsToJson skip the product.
            if (details.getProductType().equals("inapp")) {
                ProductDetails.OneTimePurchaseOfferDetails pricingPhase = details.getOneTimePurchaseOfferDetails();
                if (pricingPhase == null) {
                    return "";
                }
                jSONObject.put("type", "inapp");
                jSONObject.put("price", pricingPhase.getFormattedPrice());
                // The price in millionths of the currency unit, so 1.99 is 1990000.
                jSONObject.put("price_amount_micros", pricingPhase.getPriceAmountMicros());
                jSONObject.put("price_currency_code", pricingPhase.getPriceCurrencyCode());
            } else {
                if (!details.getProductType().equals("subs")) {
                    return "";
                }
                List subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails == null) {
                    return "";
                }
                // Only the first subscription offer and its first pricing phase are used; an empty
                // offer or phase list throws at get(0) and the catch below also returns an empty
                // string.
                ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails2 = (ProductDetails.SubscriptionOfferDetails) subscriptionOfferDetails.get(0);
                if (subscriptionOfferDetails2 == null) {
                    return "";
                }
                ProductDetails.PricingPhase pricingPhase2 = (ProductDetails.PricingPhase) subscriptionOfferDetails2.getPricingPhases().getPricingPhaseList().get(0);
                if (pricingPhase2 == null) {
                    return "";
                }
                jSONObject.put("type", "subs");
                jSONObject.put("price", pricingPhase2.getFormattedPrice());
                jSONObject.put("price_amount_micros", pricingPhase2.getPriceAmountMicros());
                jSONObject.put("price_currency_code", pricingPhase2.getPriceCurrencyCode());
                jSONObject.put("subscriptionPeriod", pricingPhase2.getBillingPeriod());
            }
            jSONObject.put("productId", details.getProductId());
            jSONObject.put("title", details.getTitle());
            jSONObject.put("name", details.getName());
            jSONObject.put("description", details.getDescription());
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
                String productToJson = productToJson((ProductDetails) next);
                if (!productToJson.isEmpty()) arrayList.add(productToJson);
            }
            // Gson serializes a list of strings, so the result is an array of JSON-encoded strings
            // such as ["{\"type\":\"inapp\",...}"], not an array of objects; an empty input gives
            // [].
            return new com.google.gson.GsonBuilder().create().toJson(arrayList);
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
        // orderId is the literal text null here, not a missing value.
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
                // A null purchase gets the same literal null order id, with purchaseState 10000.
                bundle.putInt("purchaseState", 10000);
            } else {
                JSONObject jSONObject = new JSONObject(purchase.getOriginalJson());
                String optString = jSONObject.optString("orderId");
                // An empty or missing orderId is stored as a null value, unlike the literal text
                // null used above.
                if (TextUtils.isEmpty(optString)) optString = null;
                bundle.putString("orderId", optString);
                // A JSON purchaseState of 4 becomes 2; any other value, or a missing field,
                // becomes 1.
                bundle.putInt("purchaseState", jSONObject.optInt("purchaseState", 1) == 4 ? 2 : 1);
            }
        } catch (Throwable e) {
            MediaUtils.logException(e);
            // A parse failure leaves an empty bundle rather than a partial one.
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
    public final void launchPurchaseFlow(String productType, ProductDetails details) {
        MainActivity act = this.activity;
        String productId = details.getProductId();
        BillingClient connectionState = this.billingClient;
        // Passes true, so a client that is not ready is rebuilt unless it is still connecting;
        // this call still reports code -1 and returns, and the purchase must be started again.
        if (!isBillingReady(connectionState, productType, true)) {
            notifyBillingError(-1, act.getString(R.string.billing_error) + " (E003, code: -1)", "E003");
            return;
        }
        try {
            ArrayList arrayList = new ArrayList();
            if ("inapp".equals(productType)) {
                // For in-app products the first one-time offer supplies the token; with no offer
                // list at all the params are built without a token.
                List pricingPhases = details.getOneTimePurchaseOfferDetailsList();
                String offerToken = null;
                if (pricingPhases != null) {
                    ProductDetails.OneTimePurchaseOfferDetails firstPricingPhase = (ProductDetails.OneTimePurchaseOfferDetails) pricingPhases.get(0);
                    if (firstPricingPhase == null) {
                        offerToken = null;
                    } else {
                        offerToken = firstPricingPhase.getOfferToken();
                    }
                }
                if (offerToken != null) {
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(details);
                    // An empty token throws, and the catch at the end turns it into error code 6.
                    if (TextUtils.isEmpty(offerToken)) {
                        throw new IllegalArgumentException("offerToken can not be empty");
                    }
                    paramsBuilder.setOfferToken(offerToken);
                    arrayList.add(paramsBuilder.build());
                } else {
                    BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                    paramsBuilder.setProductDetails(details);
                    arrayList.add(paramsBuilder.build());
                }
            } else {
                // Any type other than inapp or subs reports code -2 and launches nothing.
                if (!"subs".equals(productType)) {
                    notifyBillingError(-2, act.getString(R.string.billing_error) + " (E003, code: -2)", "E003");
                    return;
                }
                // A missing offer list or a null first offer reports code -1, while an empty list
                // throws at get(0) and ends in the catch as code 6.
                List subscriptionOfferDetails = details.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails == null) {
                    notifyBillingError(-1, act.getString(R.string.billing_error) + " (E003, code: -2)", "E003");
                    return;
                }
                ProductDetails.SubscriptionOfferDetails subscriptionOffer = (ProductDetails.SubscriptionOfferDetails) subscriptionOfferDetails.get(0);
                if (subscriptionOffer == null) {
                    notifyBillingError(-1, act.getString(R.string.billing_error) + " (E003, code: -2)", "E003");
                    return;
                }
                String offerToken = subscriptionOffer.getOfferToken();
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                paramsBuilder.setProductDetails(details);
                if (TextUtils.isEmpty(offerToken)) {
                    throw new IllegalArgumentException("offerToken can not be empty");
                }
                paramsBuilder.setOfferToken(offerToken);
                arrayList.add(paramsBuilder.build());
            }
            BillingFlowParams.Builder promise = BillingFlowParams.newBuilder();
            promise.setProductDetailsParamsList(new ArrayList(arrayList));
            // The account id sent to Play is the SHA-256 hex of the stored fbuid; when sha256Hex
            // returns null the field is left unset.
            String hashedFbuid = sha256Hex(PrefsHolder.Preferences.getString(null, "fbuid", null, false));
            if (hashedFbuid != null) {
                promise.setObfuscatedAccountId(hashedFbuid);
            }
            // This code only tells whether the purchase UI could open; the purchase outcome
            // arrives later through the listener set in createBillingClient.
            int i = connectionState.launchBillingFlow(act, promise.build()).getResponseCode();
            if (i == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("product", productId);
                AnalyticsHolder.analytics.logEvent(bundle, "purchase_start");
            } else if (i == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("product", productId);
                AnalyticsHolder.analytics.logEvent(bundle, "purchase_usercancel");
            } else {
                // A launch result of 7 returns with no error callback and no analytics event.
                if (i == 7) return;
                notifyBillingError(i, act.getString(R.string.billing_error) + " (E003, code: " + i + ")", "E003");
            }
        } catch (Throwable e) {
            // Any exception, including the empty-token checks above, is reported as code 6.
            MediaUtils.logException(e);
            notifyBillingError(6, act.getString(R.string.billing_error) + " (E003, code: 6)", "E003");
        }
    }

    /**
     * Consumes an in-app purchase so it can be bought again
     */
    public final void consumePurchase(BillingClient consumeResponseListener, Purchase purchase, boolean z) {
        // The client comes in as the parameter named consumeResponseListener; the result goes to a
        // TrackingHolder built from this manager, the purchase, z and that client.
        try {
            String token = purchase.getPurchaseToken();
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
            consumeParams.setPurchaseToken(token);
            consumeResponseListener.consumeAsync(consumeParams.build(), new TrackingHolder(this, purchase, z, consumeResponseListener));
        } catch (Throwable e) {
            MediaUtils.logException(e);
            // A missing token or a failing call is only logged as purchase_consume_failed with
            // response 6; the JS layer is not told.
            Bundle bundle = purchaseToBundle(6, purchase);
            AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_failed");
        }
    }

    /**
     * Acknowledges a purchase that has not been acknowledged yet
     */
    public final void acknowledgePurchase(BillingClient client, Purchase purchase) {
        try {
            // An already acknowledged purchase returns with no call and no event.
            if (purchase.isAcknowledged()) return;
            String token = purchase.getPurchaseToken();
            if (token == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            AcknowledgePurchaseParams.Builder ackParams = AcknowledgePurchaseParams.newBuilder();
            ackParams.setPurchaseToken(token);
            client.acknowledgePurchase(ackParams.build(), new LoginCallback(19, this, purchase, false));
        } catch (Throwable e) {
            MediaUtils.logException(e);
            Bundle bundle = purchaseToBundle(6, purchase);
            // Acknowledge failures use the same purchase_consume_failed event name as
            // consumePurchase.
            AnalyticsHolder.analytics.logEvent(bundle, "purchase_consume_failed");
        }
    }

    /**
     * Runs destroy when the object is collected; the destroyed flag turns it into a no-op after an
     * earlier explicit destroy.
     */
    @Override
    public final void finalize() throws Throwable {
        try {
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
        // An existing client is ended first, which also resets both product JSON fields to null.
        if (this.billingClient != null) {
            destroyBillingClient();
        }
        try {
            MainActivity act = this.activity;
            BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(act);
            billingClientBuilder.setListener(this.purchaseListener);
            // Pending purchases are enabled for one-time products only.
            billingClientBuilder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
            this.billingClient = billingClientBuilder.build();
            // startConnection is asynchronous, so isReady can still be false right after this
            // returns, until the connection completes.
            this.billingClient.startConnection(new Dispatcher(this));
        } catch (Throwable e) {
            // If build threw, billingClient keeps its earlier value, which is null after the
            // teardown above; if startConnection threw, the built client stays set but
            // unconnected.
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
                this.billingClient.endConnection();
            } catch (Throwable e) {
                MediaUtils.logException(e);
            }
            // A null field is what isBillingReady treats as a missing client, which is always
            // recreated when asked.
            this.billingClient = null;
        }
        this.inappProductsJson = null;
        this.subsProductsJson = null;
    }

    /**
     * Destroys the billing client and clears the static state
     */
    public final synchronized void destroy() {
        // Being synchronized, the flag check makes teardown run once even when finalize and an
        // explicit call race.
        if (this.destroyed) return;
        this.destroyed = true;
        destroyBillingClient();
        // These statics are shared by all instances, so destroying one manager also drops
        // overrides another instance would read.
        lastProductJson = null;
        inappDetails = null;
        subsDetails = null;
    }

    /**
     * Returns true when the billing client is usable for the given product type;
     * otherwise recreates it if requested and it is not connecting
     */
    public final boolean isBillingReady(BillingClient client, String productType, boolean tryRecreate) {
        boolean ready = false;
        if (client == null) {
            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: billingClient == null. productType: " + productType);
        } else {
            try {
                // In-app readiness only checks isReady, while subscription readiness only checks
                // the feature result below.
                if ("inapp".equals(productType)) {
                    if (!client.isReady()) {
                        MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: billingClient.isReady() == false");
                    } else {
                        ready = true;
                    }
                } else {
                    if ("subs".equals(productType)) {
                        // Subscriptions count as ready only when the feature check returns response code 0.
                        BillingResult isFeatureSupported = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                        int responseCode = isFeatureSupported.getResponseCode();
                        if (responseCode != 0) {
                            String responseCodeName = responseCodeName(responseCode);
                            String errorMessage = isFeatureSupported.getDebugMessage();
                            MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: billingResponseCode(" + responseCodeName + ") != BillingResponseCode.OK. Error: " + errorMessage);
                        } else {
                            ready = true;
                        }
                    } else {
                        MediaUtils.logMessage("[BMD] BGoogleBilling", "Failed isReadyBillingClient(). Because: Unknown productType: " + productType);
                    }
                }
            } catch (Throwable e) {
                // An exception from the client counts as not ready.
                MediaUtils.logException(e);
            }
        }
        if (!ready) {
            if (tryRecreate) {
                // A null client is always recreated. A client that is still connecting is left alone.
                if (client == null || client.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
                    // Recreating starts a new connection, but this call still returns false, so
                    // the caller's current action does not go ahead.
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
        BillingClient billingClient = this.billingClient;
        if (!isBillingReady(billingClient, productType, tryRecreate)) {
            // The listener gets null right away here, while a ready client answers later through
            // the ActionCallback.
            listener.onValue(null);
        } else {
            ActionCallback purchasesResponseListener = new ActionCallback(listener, 8);
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), purchasesResponseListener);
        }
    }

    /**
     * Queries owned in-app purchases again when recovery is needed
     */
    public final synchronized void recoverPendingPurchases() {
        // Both flags are read under the lock, so this does nothing once destroy has finished.
        if (this.destroyed || !this.recoveryNeeded) return;
        BillingClient connectionState = this.billingClient;
        // Passing true means a client that is connected but not ready for in-app products gets
        // rebuilt.
        if (connectionState != null && connectionState.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
            queryPurchasesAsync("inapp", true, new ActionDispatcher(this, 0));
        } else {
            // Client missing or still connecting
            AnalyticsHolder.analytics.logEvent((Bundle) null, "purchase_recovery_deferred");
        }
    }
}
