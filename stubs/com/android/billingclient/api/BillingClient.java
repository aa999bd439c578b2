// Stand-in for the Google Play billing client: the Play Store's billing is not here. It answers
// unpaid, always on the main looper and never inside the call: setup succeeds; SKU details come
// from a catalogue that is empty until a caller stocks it; no purchase is owned; a purchase flow
// ends USER_CANCELED. Only a test's own call sets an owned purchase or the next flow's answer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /**
     * This stub leaves out FEATURE_NOT_SUPPORTED (-2) and SERVICE_TIMEOUT (-3), which the library
     * defines.
     */
    public @interface BillingResponseCode {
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
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's products and this user's purchases, by SKU type. */
    private static final Map<String, List<SkuDetails>> catalogue = new HashMap<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private static BillingResult nextFlowResult;
    private static List<Purchase> nextFlowPurchases;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /** Puts a product into the store's catalogue. */
    public static void stockProduct(SkuDetails skuDetails) {
        catalogue.computeIfAbsent(skuDetails.getType(), k -> new ArrayList<>()).add(skuDetails);
    }

    /** For a test's own call: this user owns the purchase. */
    public static void setOwnedPurchase(@SkuType String skuType, Purchase purchase) {
        owned.computeIfAbsent(skuType, k -> new ArrayList<>()).add(purchase);
    }

    /** For a test's own call: how the next purchase flow ends. */
    public static void setNextFlowAnswer(int responseCode, List<Purchase> purchases) {
        nextFlowResult = new BillingResult(responseCode, "set by a test");
        nextFlowPurchases = purchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        answer(() -> listener.onBillingSetupFinished(ok()));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? ok()
                : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown feature");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : catalogue.getOrDefault(params.getSkuType(), List.of())) {
            if (params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        answer(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned.getOrDefault(skuType, List.of()));
        answer(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = nextFlowResult != null ? nextFlowResult
                : new BillingResult(BillingResponseCode.USER_CANCELED, "No Play Store here");
        List<Purchase> purchases = nextFlowPurchases;
        nextFlowResult = null;
        nextFlowPurchases = null;
        answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (List<Purchase> purchases : owned.values()) {
            purchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        }
        answer(() -> listener.onConsumeResponse(ok(), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        answer(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * This stub ignores the context and never checks: the library's build() throws
     * IllegalArgumentException for a null context, for a missing listener, or when
     * enablePendingPurchases() was not called. Here, enablePendingPurchases() does nothing.
     */
    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
