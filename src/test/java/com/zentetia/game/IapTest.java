/*
 * Tests IapManage, which GameActivity sets up at start, against the billing client. Start-up
 * queries in-app and then subscription product details before it queries purchases. Every outcome
 * reaches the engine as callbackResult(index, code, message), where code 100 carries a JSON list.
 * Purchases are listed in a wrapper of orderId, signature and signatureData, and consumePurchase
 * and acknowledgePurchase take that same string back. The type of the purchase data decides
 * whether to consume or to acknowledge.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IapTest {
    /**
     * Purchase data granted to the billing client before start-up, so the purchase query at start
     * finds it.
     */
    private static final String PURCHASE_JSON =
            "{\"orderId\":\"GPA.1\",\"productId\":\"com.zentetia.ohana.gold1\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";

    @Test
    public void productsAreReportedAndAPurchaseEndsUnpaid() {
        GameActivity game = Game.start();
        IapManage.getInstance().getSkuDetails(51);
        List<String> results = Game.engine();
        // The in-app list is reported second to last and the subscription list last; title and
        // description come through empty.
        assertEquals("IapManage.callbackResult(51, 100, [{\"productId\":\"com.zentetia.ohana.gold1\",\"title\":\"\",\"description\":\"\"},"
                + "{\"productId\":\"com.zentetia.ohana.gold2\",\"title\":\"\",\"description\":\"\"},"
                + "{\"productId\":\"com.zentetia.ohana.gold3\",\"title\":\"\",\"description\":\"\"}])", results.get(results.size() - 2));
        assertEquals("IapManage.callbackResult(51, 100, [{\"productId\":\"com.zentetia.ohana.subs_vip\",\"title\":\"\",\"description\":\"\"}])",
                results.get(results.size() - 1));

        game.payProduct("com.zentetia.ohana.gold1", "account", "order-1", 52);
        assertEquals("IapManage.callbackResult(52, 0, USER_CANCELED)", Game.lastEngine());
        IapManage.getInstance().payProduct("com.zentetia.ohana.subs_vip", "account", "order-2", 53);
        assertEquals("IapManage.callbackResult(53, 0, USER_CANCELED)", Game.lastEngine());
        // An ID that was not among the queried products fails with -1 before any purchase flow
        // begins.
        IapManage.getInstance().payProduct("com.zentetia.ohana.gold9", "account", "order-3", 54);
        assertEquals("IapManage.callbackResult(54, -1, ProductDetails Error)", Game.lastEngine());
    }

    @Test
    public void productDetailsOfBothTypesComeBeforePurchases() {
        Game.start();
        List<String> steps = Game.log("FlowersTag IapManage");
        // indexOf gives -1 for a missing line, so inapp >= 0 together with the two ordering checks
        // proves all three lines appear, in this order.
        int inapp = steps.indexOf("onProductDetailsResponse: inapp, code=0, debug=");
        int subs = steps.indexOf("onProductDetailsResponse: subs, code=0, debug=");
        int purchases = steps.indexOf("queryPurchasesInternal");
        assertTrue(inapp >= 0 && subs > inapp && purchases > subs);
    }

    @Test
    public void payingBeforeTheStoreIsConnectedFails() {
        GameActivity game = Game.start();
        // A fresh instance that has the activity but never started a billing connection; paying
        // must fail with -1 instead of launching a purchase.
        Game.setStatic(IapManage.class, "iapManage", null);
        IapManage.getInstance().setGameActivity(game);

        IapManage.getInstance().payProduct("com.zentetia.ohana.gold1", "account", "order-1", 55);
        assertEquals("IapManage.callbackResult(55, -1, Billing Connect Unavailable)", Game.lastEngine());
    }

    @Test
    public void ownedPurchaseIsListedConsumedAndRemoved() throws Exception {
        BillingClient.grantPurchase("inapp", new Purchase(PURCHASE_JSON, "signature-1"));
        Game.start();
        IapManage iap = IapManage.getInstance();
        // The wrapper in which purchases are listed: orderId and signature at the top level, and
        // the billing purchase JSON unchanged under signatureData.
        String listed = "{\"orderId\":\"GPA.1\",\"signature\":\"signature-1\",\"signatureData\":" + PURCHASE_JSON + "}";

        iap.getUnconsumePurchase(61);
        assertEquals("IapManage.callbackResult(61, 100, [" + listed + "])", Game.lastEngine());
        iap.getRestorePurchase(62);
        assertEquals("IapManage.callbackResult(62, 100, [" + listed + "])", Game.lastEngine());

        iap.consumePurchase(listed, 63);
        assertEquals("IapManage.callbackResult(63, 0, Consume code:0)", Game.lastEngine());
        iap.consumePurchase(listed, 64);
        // Consuming the same token a second time reports the billing code, 8 here, both as the
        // code and in the message.
        assertEquals("IapManage.callbackResult(64, 8, Consume code:8)", Game.lastEngine());

        // Removes the purchase only from IapManage's own list, so the next listing is empty even
        // though no query was run.
        iap.removePurchaseByID("GPA.1");
        iap.getUnconsumePurchase(65);
        assertEquals("IapManage.callbackResult(65, 100, [])", Game.lastEngine());
    }

    @Test
    public void acknowledgeAndConsumeFollowThePurchaseData() {
        Game.start();
        IapManage iap = IapManage.getInstance();

        // autoRenewing true sends the data to acknowledgement instead of consumption, which here
        // fails with code 8 for a token that is not owned.
        iap.consumePurchase("{\"signatureData\":{\"autoRenewing\":true,\"purchaseToken\":\"sub-1\"}}", 71);
        assertEquals("IapManage.callbackResult(71, 8, Acknowledge code:8)", Game.lastEngine());
        iap.acknowledgePurchase("{\"signatureData\":{\"acknowledged\":true,\"purchaseToken\":\"sub-1\"}}", 72);
        assertEquals("IapManage.callbackResult(72, 0, Already acknowledged)", Game.lastEngine());
        iap.acknowledgePurchase("{\"signatureData\":{\"acknowledged\":false}}", 73);
        assertEquals("IapManage.callbackResult(73, 0, Already acknowledged)", Game.lastEngine());
        iap.acknowledgePurchase("{\"orderId\":\"GPA.2\"}", 74);
        // Code 1 covers data without signatureData and text that is not JSON, for both acknowledge
        // and consume.
        assertEquals("IapManage.callbackResult(74, 1, signatureData is null)", Game.lastEngine());
        iap.acknowledgePurchase("not json", 75);
        assertEquals("IapManage.callbackResult(75, 1, JSON parse error)", Game.lastEngine());
        iap.consumePurchase("not json", 76);
        assertEquals("IapManage.callbackResult(76, 1, JSON parse error)", Game.lastEngine());
    }
}
