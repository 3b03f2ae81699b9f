// Stand-in for Play Billing's com.android.billingclient.api.ProductDetails: a product read from the store's JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetails {
    private final String json;
    private final String productId;
    private final String productType;
    private final String title;
    private final String name;
    private final String description;
    private final List<OneTimePurchaseOfferDetails> oneTimeOffers = new ArrayList<>();
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        // Play Billing's ProductDetails throws IllegalArgumentException when the product id or
        // type is empty. This stub instead throws JSONException when either key is missing, and it
        // accepts an empty value.
        productId = o.getString("productId");
        productType = o.getString("type");
        title = o.optString("title");
        name = o.optString("name");
        description = o.optString("description");
        JSONObject one = o.optJSONObject("oneTimePurchaseOfferDetails");
        if (one != null) oneTimeOffers.add(new OneTimePurchaseOfferDetails(one));
        JSONArray oneList = o.optJSONArray("oneTimePurchaseOfferDetailsList");
        if (oneList != null) {
            for (int i = 0; i < oneList.length(); i++) oneTimeOffers.add(new OneTimePurchaseOfferDetails(oneList.getJSONObject(i)));
        }
        JSONArray subs = o.optJSONArray("subscriptionOfferDetails");
        if (subs != null) {
            subscriptionOffers = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) subscriptionOffers.add(new SubscriptionOfferDetails(subs.getJSONObject(i)));
        } else {
            subscriptionOffers = null;
        }
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    public String getTitle() { return title; }

    public String getName() { return name; }

    public String getDescription() { return description; }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTimeOffers.isEmpty() ? null : oneTimeOffers.get(0); }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() { return oneTimeOffers.isEmpty() ? null : oneTimeOffers; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return subscriptionOffers; }

    @Override
    public String toString() { return "ProductDetails{jsonString='" + json + "'}"; }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String offerToken;

        OneTimePurchaseOfferDetails(JSONObject o) {
            formattedPrice = o.optString("formattedPrice");
            priceAmountMicros = o.optLong("priceAmountMicros");
            priceCurrencyCode = o.optString("priceCurrencyCode");
            offerToken = o.has("offerToken") ? o.optString("offerToken") : null;
        }

        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        public String getOfferToken() { return offerToken; }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final String basePlanId;
        private final String offerId;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject o) throws JSONException {
            offerToken = o.optString("offerToken");
            basePlanId = o.optString("basePlanId");
            offerId = o.has("offerId") ? o.optString("offerId") : null;
            pricingPhases = new PricingPhases(o.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() { return offerToken; }

        public String getBasePlanId() { return basePlanId; }

        public String getOfferId() { return offerId; }

        public PricingPhases getPricingPhases() { return pricingPhases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list = new ArrayList<>();

        PricingPhases(JSONArray phases) throws JSONException {
            if (phases != null) {
                for (int i = 0; i < phases.length(); i++) list.add(new PricingPhase(phases.getJSONObject(i)));
            }
        }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String billingPeriod;
        private final int billingCycleCount;
        private final int recurrenceMode;

        PricingPhase(JSONObject o) {
            formattedPrice = o.optString("formattedPrice");
            priceAmountMicros = o.optLong("priceAmountMicros");
            priceCurrencyCode = o.optString("priceCurrencyCode");
            billingPeriod = o.optString("billingPeriod");
            billingCycleCount = o.optInt("billingCycleCount");
            recurrenceMode = o.optInt("recurrenceMode");
        }

        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        public String getBillingPeriod() { return billingPeriod; }

        public int getBillingCycleCount() { return billingCycleCount; }

        public int getRecurrenceMode() { return recurrenceMode; }
    }
}
