// Stand-in for Play Billing (billing services are not rebuilt here). It answers unpaid: it connects,
// gives product details for the ids it is asked for with the type asked, owns no purchase, and ends
// every purchase flow with USER_CANCELED. Only a test's own grantPurchase call gives it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the stand-in then owns this purchase of this product type. */
    public static void grantPurchase(String productType, Purchase purchase) {
        ownedOf(productType).add(purchase);
    }

    private static List<Purchase> ownedOf(String productType) {
        return owned.computeIfAbsent(productType, type -> new ArrayList<>());
    }

    private static Purchase findOwned(String productType, String purchaseToken) {
        for (Purchase purchase : ownedOf(productType)) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The answer comes at once on the calling thread, before startConnection returns, where
        // Play Billing answers later on the main thread.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Every id asked for gets details here, known or not, where Play Billing leaves
            // unknown products out of the list.
            details.add(new ProductDetails(product.productId, product.productType));
        }
        detailsListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(ownedOf(params.productType)));
    }

    /** The purchase screen opens, and with nothing to pay with it is closed unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The listener hears the cancel before launchBillingFlow returns.
        listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "no payment here"), null);
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = findOwned(ProductType.INAPP, params.purchaseToken);
        if (purchase == null) {
            consumeListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
            return;
        }
        ownedOf(ProductType.INAPP).remove(purchase);
        consumeListener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener acknowledgeListener) {
        boolean isOwned = findOwned(ProductType.INAPP, params.purchaseToken) != null
                || findOwned(ProductType.SUBS, params.purchaseToken) != null;
        acknowledgeListener.onAcknowledgePurchaseResponse(isOwned
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The argument is ignored. Unlike Play Billing's build(), build() here does not check that
         * pending purchases were enabled or that a listener was set.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
