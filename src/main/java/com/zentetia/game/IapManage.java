/*
 * Wraps the Play Billing client for a Cocos2d-x game as a lazily created singleton. The game
 * activity must be set first. The client is then built and connected, and a successful connection
 * loads product details from a bundled JSON catalogue and then the owned purchases. Two state maps
 * track "inapp" and "subs" separately (0 idle or failed, 1 in flight, 2 done), and a stage or
 * callback only runs once both types have reached the state it needs. Native code starts each
 * request with a long callback index, stored in a static field and passed back through
 * callbackResult on the GL thread with a status code and a JSON or text payload.
 */
package com.zentetia.game;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IapManage {
    private static final String TAG = "FlowersTag IapManage";
    /**
     * Static, so it is shared by every instance. It is the builder context, the asset source, the
     * UI-thread runner and the host of the purchase screen, so setGameActivity must run before
     * initBillingClient.
     */
    private static Activity gameActivity;
    private BillingClient billingClient = null;
    /**
     * Written from the billing setup callbacks and read by checkBillingConnected. While the value
     * is 1, startConnectBillingClient will not start a second connection attempt.
     */
    private int billingConnectStatus = 0; // 0 not connected, 1 connecting, 2 connected
    
    private final static String PRODUCT_TYPE_INAPP = "inapp";
    private final static String PRODUCT_TYPE_SUBS = "subs";
    /**
     * Maps each product type to 0 (not queried or failed), 1 (request in flight) or 2 (service
     * answered OK). The keys only exist after setGameActivity; before that, get returns null, and
     * comparing it with an int unboxes it and throws NullPointerException.
     */
    private final Map<String, Integer> querySkuState = new HashMap<>();
    /**
     * Uses the same three states for owned-purchase queries. A type reaches 2 after any response,
     * even a failed one, and only setGameActivity puts it back to 0, so later requests are served
     * from the cached lists.
     */
    private final Map<String, Integer> queryPurchaseState = new HashMap<>();

    /**
     * Holds only purchases in the PURCHASED state. Each list is cleared and refilled when its
     * type's purchase query answers.
     */
    private List<Purchase> purchaseList = new ArrayList<>(); 
    private List<Purchase> subsPurchaseList = new ArrayList<>(); 
    /**
     * Rebuilt by initPurchaseJsonStr just before every purchase-list or restore callback, and
     * shared by both.
     */
    private String purchaseJsonStr = null;
    
    /**
     * Replaced only when a query returns a non-empty list, so a null or empty reply keeps the
     * details loaded before.
     */
    private List<ProductDetails> skuDetails = new ArrayList<>(); 
    private List<ProductDetails> subsSkuDetails = new ArrayList<>(); 
    private String skuDetailsJsonStr = null;
    private String subsSkuDetailsJsonStr = null;
    
    /**
     * Stops queryAllData from starting the load chain twice. It is cleared when the purchase stage
     * reports or when a connection check fails partway.
     */
    private boolean isInitializing = false; 
    private static IapManage iapManage;
    /**
     * Returns the same singleton as getInstance, typed as Object.
     */
    public static Object getIapManage(){
        return IapManage.getInstance();
    }
    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static IapManage getInstance() {
        if(iapManage == null){
            iapManage = new IapManage();
        }
        return iapManage;
    }
    /**
     * Rejects null with NullPointerException. It also sets all four query states to 0, so the next
     * load starts again from product details.
     */
    public void setGameActivity(Activity activity) {
        if (activity == null)
        {
            throw new NullPointerException("main activity is null");
        }
        gameActivity = activity;
        
        querySkuState.put(PRODUCT_TYPE_INAPP, 0);
        querySkuState.put(PRODUCT_TYPE_SUBS, 0);
        queryPurchaseState.put(PRODUCT_TYPE_INAPP, 0);
        queryPurchaseState.put(PRODUCT_TYPE_SUBS, 0);
    }
    // ==================== Billing Client Setup ====================
    
    public void initBillingClient() {
        Log.d(TAG, "initBillingClient");
        try {
            // Handles the outcome of purchase screens. OK with a PURCHASED entry reports state 1
            // and that purchase's JSON; a user cancel reports 0 and "USER_CANCELED"; any other
            // code reports 0 and the code as text, for example "7". OK with no PURCHASED entry
            // (only PENDING ones, say) sends no callback.
            PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    if (purchases != null) {
                        // Only the first completed purchase is reported
                        for (Purchase purchase : purchases) {
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                payProductCB(1, purchaseToString(purchase));
                                break;
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                    payProductCB(0, "USER_CANCELED");
                }
                else {
                    payProductCB(0, billingResult.getResponseCode() + "");
                }
            };

            // Pending support for one-time products lets the library deliver PENDING purchases.
            // The listener above skips them until they arrive as PURCHASED.
            billingClient = BillingClient.newBuilder(gameActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
            
            // Reset to 0 so the connect call below is not skipped as "already connecting".
            billingConnectStatus = 0;
            startConnectBillingClient();
        } catch (Exception e) {
            Log.e(TAG, "initBillingClient error: ", e);
            e.printStackTrace();
        }
    }
    
    public void startConnectBillingClient() {
        Log.d(TAG, "startConnectBillingClient");
        // Skips when no client exists or a connection attempt is pending. A connected client is
        // not excluded here; checkBillingConnected only calls this when the status is not 2.
        if (billingClient != null && billingConnectStatus != 1) {
            billingConnectStatus = 1;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        billingConnectStatus = 2;
                        // Every successful setup, including a reconnect after a disconnect, reruns
                        // the load chain. queryAllData returns at once while a load is still
                        // marked as running.
                        queryAllData();
                    } else {
                        billingConnectStatus = 0;
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected");
                    // Only records the disconnect. The next checkBillingConnected call starts the
                    // reconnection.
                    billingConnectStatus = 0;
                }
            });
        }
    }
    
    // ==================== Data Query (Initialization) ====================
    
    private void queryAllData() {
        Log.d(TAG, "queryAllData");
        
        // Lets the setup callback and external querySkuDetails calls overlap without launching
        // duplicate chains.
        if (isInitializing) {
            Log.d(TAG, "queryAllData already initializing, skip");
            return;
        }
        isInitializing = true;
        
        querySkuDetailsInternal();
    }

    /**
     * Builds the product ID lists from the top-level keys of assets json/goldShop.json, then
     * starts a detail query for each type still at state 0. A type already at 1 or 2 goes directly
     * to the purchase stage.
     */
    private void querySkuDetailsInternal() {
        Log.d(TAG, "querySkuDetailsInternal");
        // checkBillingConnected may begin reconnecting. Clearing the flag lets the queryAllData
        // call from that reconnect's success callback run the chain again.
        if (!checkBillingConnected()) {
            isInitializing = false;
            return;
        }

        // Load JSON config file
        JSONObject jsonObj = null;
        // If reading or parsing fails, jsonObj stays null and both lists stay empty. The detail
        // query then marks both types done without contacting the service.
        try {
            InputStream is = gameActivity.getApplicationContext().getAssets().open("json/goldShop.json");
            String jsonStr = GameData.inputStream2String(is);
            jsonObj = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        List<String> skuList = new ArrayList<>();
        List<String> subsSkuList = new ArrayList<>();
        if (jsonObj != null) {
            for (Iterator<String> it = jsonObj.keys(); it.hasNext(); ) {
                String key = it.next();
                // Keys starting with "subs" are subscriptions and all others are one-time
                // products. Both get the package prefix, e.g. key "gold1" becomes
                // "com.zentetia.ohana.gold1".
                if (!key.startsWith(PRODUCT_TYPE_SUBS)) {
                    skuList.add("com.zentetia.ohana." + key);
                } else {
                    subsSkuList.add("com.zentetia.ohana." + key);
                }
            }
        }

        // Each type is checked on its own. queryPurchasesInternal only reports once both purchase
        // types are past state 0.
        if (querySkuState.get(PRODUCT_TYPE_INAPP) == 0) {
            querySkuDetailsAsync(skuList, PRODUCT_TYPE_INAPP, false);
        } else {
            queryPurchasesInternal();  // Already loaded, proceed to purchases
        }
        
        if (querySkuState.get(PRODUCT_TYPE_SUBS) == 0) {
            querySkuDetailsAsync(subsSkuList, PRODUCT_TYPE_SUBS, true);
        } else {
            queryPurchasesInternal();  // Already loaded, proceed to purchases
        }
    }

    /**
     * Marks the type as in flight and asks for details of every listed ID. On OK it stores a
     * non-empty result and sends the details callback; on failure it reverts to 0 so a later call
     * can retry. Either way it ends by checking whether both types are done.
     */
    public void querySkuDetailsAsync(List<String> skuList, String skuType, boolean isSkuType) {
        android.util.Log.d(TAG, "querySkuDetailsAsync: skuType=" + skuType + ", skuList size=" + skuList.size());
        
        // 添加详细的调试信息，打印前10个SKU
        StringBuilder skuListDebug = new StringBuilder();
        // Logs at most the first ten IDs. With three IDs the loop runs three times; with
        // twenty-five it stops after ten.
        for (int i = 0; i < Math.min(skuList.size(), 10); i++) {
            skuListDebug.append(skuList.get(i)).append(", ");
        }
        android.util.Log.d(TAG, "  First 10 product IDs: " + skuListDebug.toString());
        
        android.util.Log.d(TAG, "querySkuDetailsAsync: skuType: " + skuType);
        // Returns without any callback when this type is in flight or done, so repeated calls
        // issue no second request.
        if (querySkuState.get(skuType) > 0) {
            return;
        }
        querySkuState.put(skuType, 1);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(int i = 0; i < skuList.size(); i++){
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(skuList.get(i))
                            .setProductType(skuType)
                            .build());
        }
        
        // An empty catalogue for a type counts as done without a service call, so the purchase
        // stage can still begin once the other type reaches 2.
        if(productList.isEmpty()){
            android.util.Log.d(TAG, "querySkuDetailsAsync: productList is empty, skip");
            querySkuState.put(skuType, 2);
            checkAndQueryPurchases();
            return;
        }
        
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                android.util.Log.d(TAG, "onProductDetailsResponse: " + skuType + ", code=" + billingResult.getResponseCode() + ", debug=" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // Set to 2 even when the list is empty: state 2 means the service answered OK,
                    // not that products were found.
                    querySkuState.put(skuType, 2);
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    
                    // 添加详细的调试信息
                    android.util.Log.d(TAG, "productDetailsList is " + (productDetailsList == null ? "null" : "not null"));
                    if (productDetailsList != null) {
                        android.util.Log.d(TAG, "productDetailsList size: " + productDetailsList.size());
                        if (productDetailsList.isEmpty()) {
                            android.util.Log.e(TAG, "⚠️ productDetailsList is EMPTY! No products found for " + skuType);
                            android.util.Log.e(TAG, "This means your product IDs don't match Google Play Console.");
                        }
                        // 打印每个产品的ID
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            android.util.Log.d(TAG, "  [" + i + "] productId=" + productDetailsList.get(i).getProductId());
                        }
                    } else {
                        android.util.Log.e(TAG, "productDetailsList is NULL!");
                    }
                    
                    // A null or empty reply leaves the previously stored details for this type in
                    // place.
                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        if (skuType.equals(PRODUCT_TYPE_INAPP)) {
                            skuDetails = productDetailsList;
                        } else {
                            subsSkuDetails = productDetailsList;
                        }
                    }
                    // Rebuilds both JSON arrays and posts them if a native index is set. It runs
                    // once per successful type response, so one request index can receive several
                    // detail callbacks.
                    getSkuDetailsCB();
                } else {
                    // Back to 0, so querySkuDetails or queryAllData can ask again.
                    // checkAndQueryPurchases below will not advance, because this type is no
                    // longer at 2.
                    querySkuState.put(skuType, 0);
                    android.util.Log.e(TAG, "queryProductDetailsAsync failed: " + billingResult.getDebugMessage());
                }
                
                checkAndQueryPurchases();
            }
        });
    }
    

    /**
     * Moves to the purchase stage only when both types are at 2. For example, with inapp at 2 and
     * subs at 1 it waits; the subs response then calls this again and proceeds.
     */
    private void checkAndQueryPurchases() {
        Log.d(TAG, "checkAndQueryPurchases");
        if (querySkuState.get(PRODUCT_TYPE_INAPP) == 2 && querySkuState.get(PRODUCT_TYPE_SUBS) == 2) {
            queryPurchasesInternal();
        }
    }

    /**
     * Starts a purchase query for each type still at 0, with isSkuType false, so completion
     * reports through getPurchaseListCB.
     */
    private void queryPurchasesInternal() {
        Log.d(TAG, "queryPurchasesInternal");
        if (!checkBillingConnected()) {
            isInitializing = false;
            return;
        }

        if (queryPurchaseState.get(PRODUCT_TYPE_INAPP) == 0) {
            queryPurchasesAsync(PRODUCT_TYPE_INAPP, false);
        }
        if (queryPurchaseState.get(PRODUCT_TYPE_SUBS) == 0) {
            queryPurchasesAsync(PRODUCT_TYPE_SUBS, false);
        }

        // queryPurchasesAsync sets state 1 before returning. This check therefore also passes
        // straight after the two calls above start their requests, and it reports whatever the
        // lists hold at that moment.
        if (queryPurchaseState.get(PRODUCT_TYPE_INAPP) > 0 && queryPurchaseState.get(PRODUCT_TYPE_SUBS) > 0) {
            isInitializing = false;
            getPurchaseListCB();
        }
    }

    /**
     * isSkuType picks the reporting path: false sends the purchase-list callback, true sends the
     * restore callback. When not connected, it reports the cached lists at once instead of
     * querying.
     */
    public void queryPurchasesAsync(String skuType, boolean isSkuType) {
        android.util.Log.d(TAG, "queryPurchasesAsync skuType: " + skuType);
        if (!checkBillingConnected()) {
            if (!isSkuType) {
                getPurchaseListCB();
            } else {
                getRestorePurchaseCB();
            }
            return;
        }
        
        // A type that is in flight or done returns without a callback. The report then comes from
        // whichever response completes the pair, or from the caller's own check.
        if (queryPurchaseState.get(skuType) > 0) {
            return;
        }
        queryPurchaseState.put(skuType, 1);

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(skuType)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                android.util.Log.d(TAG, "onQueryPurchasesResponse: " + "skuType: " + skuType);
                // Marked 2 even for a non-OK response. A failed query leaves that type's list
                // empty and is not retried.
                queryPurchaseState.put(skuType, 2);
                
                // Cleared before filling, so the list reflects only this response. After an error
                // it stays empty.
                if (skuType.equals(PRODUCT_TYPE_INAPP)) {
                    purchaseList.clear();
                } else {
                    subsPurchaseList.clear();
                }
                
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    // Only PURCHASED entries are kept; PENDING ones are left out.
                    for (Purchase purchase : list) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (skuType.equals(PRODUCT_TYPE_INAPP)) {
                                purchaseList.add(purchase);
                            } else {
                                subsPurchaseList.add(purchase);
                            }
                        }
                    }
                }

                // Only the response that completes the pair reports. For example, an inapp reply
                // with subs still at 1 sends nothing; the later subs reply sees both at 2 and
                // reports through the path chosen by its own isSkuType.
                if (queryPurchaseState.get(PRODUCT_TYPE_INAPP) == 2 && queryPurchaseState.get(PRODUCT_TYPE_SUBS) == 2) {
                    isInitializing = false;
                    if (!isSkuType) {
                        getPurchaseListCB();
                    } else {
                        getRestorePurchaseCB();
                    }
                }
            }
        });
    }

    // ==================== External Queries ====================
    
    public void querySkuDetails() {
        // With no connection it returns with no callback and a reconnect starts. With both types
        // loaded it resends the cached details; otherwise it runs the load chain.
        android.util.Log.d(TAG, "querySkuDetails (external call)");
        if (!checkBillingConnected()) {
            return;
        }
        
        if (querySkuState.get(PRODUCT_TYPE_INAPP) == 2 && querySkuState.get(PRODUCT_TYPE_SUBS) == 2) {
            getSkuDetailsCB();
            return;
        }
        
        queryAllData();
    }
    
    public void queryPurchases() {
        android.util.Log.d(TAG, "queryPurchases (external call)");
        // Serves the cached lists when both types are done. Otherwise queryPurchasesInternal
        // handles both the connection check and the queries.
        if (queryPurchaseState.get(PRODUCT_TYPE_INAPP) == 2 && queryPurchaseState.get(PRODUCT_TYPE_SUBS) == 2) {
            getPurchaseListCB();
            return;
        }
        queryPurchasesInternal();
    }

    public boolean checkBillingConnected() {
        // When not connected, this starts a connection attempt but still returns the current
        // status. The first call while disconnected therefore returns false, and the caller must
        // try again later.
        android.util.Log.d(TAG, "checkBillingConnected: " + billingConnectStatus);
        if(billingConnectStatus != 2){
            startConnectBillingClient();
        }
        return billingConnectStatus == 2;
    }
    // ==================== SKU Details Management ====================
    /**
     * Convert ProductDetails to JSON string
     * Compatible with both One-time purchases and Subscriptions
     */
    public void initSkuDetailsJsonStr() {
        // Handle one-time purchase products
        android.util.Log.d(TAG, "initSkuDetailsJsonStr");
        
        // Build one-time purchase JSON
        if(skuDetails != null && !skuDetails.isEmpty()){
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < skuDetails.size(); i++){
                ProductDetails productDetails = skuDetails.get(i);
                JSONObject jsonObject = new JSONObject();
                
                try {
                    jsonObject.put("productId", productDetails.getProductId());
                    jsonObject.put("title", productDetails.getTitle());
                    jsonObject.put("description", productDetails.getDescription());
                    
                    // Use new API: getOneTimePurchaseOfferDetails()
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = 
                            productDetails.getOneTimePurchaseOfferDetails();
                        jsonObject.put("price", offerDetails.getFormattedPrice());
                        jsonObject.put("priceAmountMicros", offerDetails.getPriceAmountMicros());
                        jsonObject.put("priceCurrencyCode", offerDetails.getPriceCurrencyCode());
                    }
                } catch (JSONException e) {
                    // If a put fails, the partly filled object is still added to the array.
                    e.printStackTrace();
                }
                
                jsonArray.put(jsonObject);
            }
            skuDetailsJsonStr = jsonArray.toString();
            android.util.Log.d(TAG, "skuDetailsJsonStr: " + skuDetailsJsonStr);
        } else {
            android.util.Log.w(TAG, "skuDetails is null or empty");
            skuDetailsJsonStr = "[]";
        }
        
        // Handle subscription products
        // Build subscription JSON
        if(subsSkuDetails != null && !subsSkuDetails.isEmpty()){
            JSONArray jsonArray = new JSONArray();
            for(int i = 0; i < subsSkuDetails.size(); i++){
                ProductDetails productDetails = subsSkuDetails.get(i);
                JSONObject jsonObject = new JSONObject();
                
                try {
                    jsonObject.put("productId", productDetails.getProductId());
                    jsonObject.put("title", productDetails.getTitle());
                    jsonObject.put("description", productDetails.getDescription());
                    
                    // For subscriptions, get price from subscription offer details
                    if (productDetails.getSubscriptionOfferDetails() != null && 
                        !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                        // Uses only the first offer and its first pricing phase. If that phase is
                        // an introductory one, its price is the one reported.
                        ProductDetails.SubscriptionOfferDetails offerDetails = 
                            productDetails.getSubscriptionOfferDetails().get(0);
                        // Get the first pricing phase
                        if (offerDetails.getPricingPhases() != null && 
                            offerDetails.getPricingPhases().getPricingPhaseList() != null &&
                            !offerDetails.getPricingPhases().getPricingPhaseList().isEmpty()) {
                            ProductDetails.PricingPhase pricingPhase = 
                                offerDetails.getPricingPhases().getPricingPhaseList().get(0);
                            jsonObject.put("price", pricingPhase.getFormattedPrice());
                            jsonObject.put("priceAmountMicros", pricingPhase.getPriceAmountMicros());
                            jsonObject.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                jsonArray.put(jsonObject);
            }
            subsSkuDetailsJsonStr = jsonArray.toString();
            android.util.Log.d(TAG, "subsSkuDetailsJsonStr: " + subsSkuDetailsJsonStr);
        } else {
            android.util.Log.w(TAG, "subsSkuDetails is null or empty");
            subsSkuDetailsJsonStr = "[]";
        }
    }
    /**
     * Get ProductDetails by product ID
     * Compatible with both One-time purchases and Subscriptions
     */
    public ProductDetails getSkuDetailsByID(String productID){
        // Searches one-time products first, then subscriptions. It returns null when the ID is not
        // among the loaded details, which payProduct reports as "ProductDetails Error".
        for(int i = 0; i < skuDetails.size(); i++){
            if(skuDetails.get(i).getProductId().equals(productID)){
                return skuDetails.get(i);
            }
        }
        for(int i = 0; i < subsSkuDetails.size(); i++){
            if(subsSkuDetails.get(i).getProductId().equals(productID)){
                return subsSkuDetails.get(i);
            }
        }
        return null;
    }
    /**
     * Sends two callbacks to the same index: first the one-time array, then the subscription
     * array. initSkuDetailsJsonStr leaves both strings non-null, so each call with a set index
     * posts both; with index 0 nothing is sent.
     */
    public void getSkuDetailsCB(){
        android.util.Log.d(TAG, "getSkuDetailsCB");
        initSkuDetailsJsonStr();
        if(skuDetailsIndex > 0 && skuDetailsJsonStr != null){
            // queueEvent runs the Runnable on the GL render thread, where the native callback is
            // delivered.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    // skuDetailsIndex is read when the Runnable runs, not when it is queued, so a
                    // newer getSkuDetails call in between redirects the result.
                    callbackResult(skuDetailsIndex, 100, skuDetailsJsonStr);
                }
            });
        }
        if(skuDetailsIndex > 0 && subsSkuDetailsJsonStr != null){
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    callbackResult(skuDetailsIndex, 100, subsSkuDetailsJsonStr);
                }
            });
        }
    }
    /**
     * 0 means native code has not asked yet. It is static and shared by every instance.
     */
    private static long skuDetailsIndex = 0;
    public void getSkuDetails(long mIndex){
        skuDetailsIndex = mIndex;
        // Any non-zero state, including in flight, answers at once from the cache. Only a type
        // still at 0 starts a load.
        if(querySkuState.get(PRODUCT_TYPE_INAPP) != 0 && querySkuState.get(PRODUCT_TYPE_SUBS) != 0){
            getSkuDetailsCB();
        }
        else{
            querySkuDetails();
        }
    }

    // ==================== Purchase Management ====================
    /**
     * Convert Purchase to JSON string
     * Compatible with both One-time purchases and Subscriptions
     */
    public String purchaseToString(Purchase purchase){
        // Format purchase information as JSON
        return String.format("{\"orderId\":\"%s\",\"signature\":\"%s\",\"signatureData\":%s}",
            purchase.getOrderId(), purchase.getSignature(), purchase.getOriginalJson());
    }
    
    /**
     * Initialize purchase history list as JSON array
     * Compatible with both One-time purchases and Subscriptions
     */
    public void initPurchaseJsonStr(){
        // List.toString wraps the elements in brackets and separates them with ", ". Because each
        // element is a JSON object, the result is a JSON array, with one-time purchases before
        // subscriptions; with no purchases it is "[]".
        android.util.Log.d(TAG, "initPurchaseJsonStr");
        
        List<String> purchaseStrList = new ArrayList<>();
        for(int i = 0; i < purchaseList.size(); i++){
            purchaseStrList.add(purchaseToString(purchaseList.get(i)));
        }

        for(int i = 0; i < subsPurchaseList.size(); i++){
            purchaseStrList.add(purchaseToString(subsPurchaseList.get(i)));
        }

        purchaseJsonStr = purchaseStrList.toString();
    }

    public void removePurchaseByID(String orderID){
        // Removes only the first one-time purchase whose orderId matches; the subscription list is
        // untouched.
        for(int i = 0; i < purchaseList.size(); i++){
            if(purchaseList.get(i).getOrderId().equals(orderID)){
                purchaseList.remove(i);
                break;
            }
        }
    }
    public void clearPurchaseList(){
        // Clears only the one-time list.
        purchaseList.clear();
    }

    /**
     * Send the cached unconsumed purchase list to the native callback
     */
    public void getPurchaseListCB(){
        android.util.Log.d(TAG, "getPurchaseListCB");
        // Sends nothing until getUnconsumePurchase has stored a non-zero index.
        if(purchaseListIndex > 0){
            initPurchaseJsonStr();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    callbackResult(purchaseListIndex, 100, purchaseJsonStr);
                }
            });
        }
    }
    private static long purchaseListIndex = 0;
    public void getUnconsumePurchase(long mIndex){
        // The index is set before the query, so both the cached reply and the async reply reach
        // this request.
        purchaseListIndex = mIndex;
        queryPurchases();
    }

    private static long restorePurchaseIndex = 0;
    public void getRestorePurchase(long mIndex){
        // If subscriptions have not been queried, it queries them with restore reporting, which
        // replies once both types are at 2. Otherwise it replies at once from the cache.
        restorePurchaseIndex = mIndex;
        if(queryPurchaseState.get(PRODUCT_TYPE_SUBS) == 0){
            // Empties the cached one-time purchases, so the restore reply includes them only if a
            // one-time query refills the list first.
            clearPurchaseList();
            queryPurchasesAsync(PRODUCT_TYPE_SUBS, true);
        } else {
            getRestorePurchaseCB();
        }
    }
    public void getRestorePurchaseCB(){
        if(restorePurchaseIndex > 0){
            // Serialises both lists into the same purchaseJsonStr used by the purchase-list
            // callback.
            initPurchaseJsonStr();
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    callbackResult(restorePurchaseIndex, 100, purchaseJsonStr);
                }
            });
        }
    }

    // ==================== Payment Processing ====================
    /**
     * Initiate payment for a product
     * @param productID Product ID to purchase
     * @param queryExtend Extended query data (used as obfuscatedAccountId)
     * @param outTradeNo Transaction number (used as obfuscatedProfileId)
     * @param mIndex Callback index for C++ callback
     */
    public void payProduct(String productID, String queryExtend, String outTradeNo, long mIndex){
        // Local failures before the purchase screen opens report -1. The screen's outcome reports
        // later through the purchases listener.
        android.util.Log.d(TAG, "payProduct");
        
        // Set before any check, so even early failures reach this request's index. A second
        // payProduct before the first finishes moves all later results to the new index.
        payProductIndex = mIndex;
        if(!checkBillingConnected()){
            payProductCB(-1, "Billing Connect Unavailable");
            return;
        }
        
        // Product details must already be loaded, so the load chain has to finish before any
        // purchase.
        ProductDetails productDetails = getSkuDetailsByID(productID);
        if(productDetails == null){
            payProductCB(-1, "ProductDetails Error");
            return;
        }
        
        launchBillingFlow(productDetails, queryExtend, outTradeNo);
    }
    private static long payProductIndex = 0;
    /**
     * Launch billing flow for purchase
     * @param productDetails Product details object
     * @param queryExtend Extended query data
     * @param purchaseId Purchase ID for obfuscatedProfileId
     */
    public void launchBillingFlow(final ProductDetails productDetails, String queryExtend, String purchaseId){
        // Runs on the UI thread. For subscriptions it takes the offer token of the first offer
        // through reflection; one-time products get no token. A non-OK launch reports -1 with the
        // response code.
        android.util.Log.d(TAG, "launchBillingFlow purchaseId: " + purchaseId);
        
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Build ProductDetailsParams
                    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = 
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails);
                    
                    // Get offerToken using reflection for subscription compatibility across SDK versions
                    String offerToken = null;
                    
                    // Only try to get offerToken for subscription products
                    if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                        try {
                            // Try to get subscription offer details using reflection
                            Method getOfferDetailsMethod = productDetails.getClass().getMethod("getSubscriptionOfferDetails");
                            Object offerDetailsObj = getOfferDetailsMethod.invoke(productDetails);
                            
                            if (offerDetailsObj != null && offerDetailsObj instanceof List) {
                                List<?> offerDetailsList = (List<?>) offerDetailsObj;
                                if (offerDetailsList != null && !offerDetailsList.isEmpty()) {
                                    Object firstOfferDetail = offerDetailsList.get(0);
                                    // Try to get offerToken from the first offer detail using reflection
                                    try {
                                        Method getOfferTokenMethod = firstOfferDetail.getClass().getMethod("getOfferToken");
                                        offerToken = (String) getOfferTokenMethod.invoke(firstOfferDetail);
                                        android.util.Log.d(TAG, "launchBillingFlow: offerToken (reflection) = " + offerToken);
                                    } catch (Exception e2) {
                                        android.util.Log.w(TAG, "Failed to get offerToken via reflection: " + e2.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Subscription offer details not available, continue without offerToken
                            android.util.Log.w(TAG, "Failed to get subscription offer details: " + e.getMessage());
                        }
                    }
                    
                    // Set offer token if available
                    // Use reflection to call setOfferToken in case SDK version compatibility issues
                    if (offerToken != null && !offerToken.isEmpty()) {
                        try {
                            Method setOfferTokenMethod = productDetailsParamsBuilder.getClass().getMethod("setOfferToken", String.class);
                            setOfferTokenMethod.invoke(productDetailsParamsBuilder, offerToken);
                            android.util.Log.d(TAG, "launchBillingFlow: offerToken set successfully");
                        } catch (Exception e) {
                            // If setOfferToken method is not available, log warning but continue
                            android.util.Log.w(TAG, "Failed to set offerToken: " + e.getMessage());
                        }
                    }
                    
                    // Each purchase flow carries exactly one product.
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(productDetailsParamsBuilder.build());
                    
                    BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(queryExtend)
                            .setObfuscatedProfileId(purchaseId)
                            .build();
                    
                    BillingResult result = billingClient.launchBillingFlow(gameActivity, mBillingFlowParams);
                    int responseCode = result.getResponseCode();
                    android.util.Log.d(TAG, "launchBillingFlow responseCode: " + responseCode);
                    
                    // OK only means the purchase screen was shown; the outcome arrives through the
                    // purchases listener.
                    if (responseCode != BillingResponseCode.OK) {
                        payProductCB(-1, "" + responseCode);
                    }
                } catch (Exception e) {
                    // Any exception thrown while building the parameters or launching is reported
                    // as -1 with its message.
                    android.util.Log.e(TAG, "launchBillingFlow error: ", e);
                    payProductCB(-1, "Error: " + e.getMessage());
                }
            }
        });
    }
    public void payProductCB(final int payState, final String jsonStr){
        // Status values used: 1 is a completed purchase with its JSON, 0 is a cancel or service
        // error code, and -1 is a local failure. payProductIndex is read when the event runs.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                callbackResult(payProductIndex, payState, jsonStr);
            }
        });
    }

    // ==================== Purchase Acknowledgement & Consume ====================
    /**
     * Acknowledge a purchase without consuming it
     * Used for non-consumable products or subscriptions
     * @param signatureData Purchase signature data JSON string
     * @param mIndex Callback index for C++ callback
     */
    public void acknowledgePurchase(String signatureData, long mIndex){
        // Expects the JSON produced by purchaseToString. A parse error or missing signatureData
        // reports 1; an already acknowledged purchase or missing token reports 0; otherwise it
        // reports the service response code, where OK is 0.
        android.util.Log.d(TAG, "acknowledgePurchase");
        // Set first, so every outcome below reaches this request's index.
        setConsumeIndex(mIndex);
        try {
            JSONObject signatureModel = new JSONObject(signatureData);
            JSONObject jsonObject = signatureModel.optJSONObject("signatureData");
            if (jsonObject == null) {
                consumeCB(1, "signatureData is null");
                return;
            }
            // With optBoolean and optString, missing fields fall back to false and an empty token
            // instead of throwing.
            boolean acknowledged = jsonObject.optBoolean("acknowledged", false);
            String purchaseToken = jsonObject.optString("purchaseToken", "");
            
            // A missing token is treated the same as an acknowledged purchase: state 0 and no
            // service call.
            if (acknowledged || purchaseToken.isEmpty()) {
                consumeCB(0, "Already acknowledged");
                return;
            }
            
            AcknowledgePurchaseParams acknowledgePurchaseParams = 
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, 
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        consumeCB(billingResult.getResponseCode(), 
                            "Acknowledge code:" + billingResult.getResponseCode());
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
            consumeCB(1, "JSON parse error");
        }
    }
    /**
     * Consume a purchase for consumable products
     * @param signatureData Purchase signature data JSON string
     * @param mIndex Callback index for C++ callback
     */
    public void consumePurchase(String signatureData, long mIndex){
        // Checks the connection, then parses the purchase JSON. Auto-renewing purchases are
        // acknowledged; all others are consumed, and the service response code (0 for OK) is
        // reported to consumeIndex.
        android.util.Log.d(TAG, "consumePurchase: " + signatureData);
        setConsumeIndex(mIndex);
        
        if(!checkBillingConnected()){
            consumeCB(1, "BillingConnected Error");
            return;
        }
        
        try {
            JSONObject signatureModel = new JSONObject(signatureData);
            JSONObject jsonObject = signatureModel.optJSONObject("signatureData");
            if (jsonObject == null) {
                consumeCB(1, "signatureData is null");
                return;
            }
            
            // Check if subscription (auto-renewing)
            // For subscriptions, use acknowledgePurchase instead
            boolean autoRenewing = jsonObject.optBoolean("autoRenewing");
            if (autoRenewing) {
                // Passes the same index on, so acknowledgePurchase resets consumeIndex to the
                // value already stored.
                acknowledgePurchase(signatureData, mIndex);
                return;
            }
            
            // For one-time purchases, use consumeAsync
            String purchaseToken = jsonObject.optString("purchaseToken");
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    // Code 0 means the purchase was consumed, so the product can be bought again.
                    consumeCB(billingResult.getResponseCode(), 
                        "Consume code:" + billingResult.getResponseCode());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            consumeCB(1, "JSON parse error");
        }
    }
    public void setConsumeIndex(long mIndex){
        // Shared by consume and acknowledge requests, so a second call before the first answers
        // moves the pending result to the new index.
        consumeIndex = mIndex;
    }
    public void consumeCB(int consumeState, String suffix){
        // Shared by consume and acknowledge. consumeIndex is read when the event runs on the GL
        // thread, not when the event is queued.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                callbackResult(consumeIndex, consumeState, suffix);
            }
        });
    }
    /**
     * 0 until the first consume or acknowledge request. It is static and shared by every instance.
     */
    private static long consumeIndex = 0;

    // ==================== JNI Callback ====================
    
    /**
     * Native callback method to application layer
     * Used to notify C++ code about operation results
     */
    public static native void callbackResult(final long index, final int result, 
                                            final String requestSuffix);
}
