/*
 * Exercises BillingManager against the stub BillingClient; each test sets the stub's stocked
 * products, owned purchases and next purchase-flow answer. setUp stocks four products and launches
 * MainActivity. startBilling picks the Unity or C++ series through manifest meta-data, builds a
 * manager, records its Unity callbacks and idles. Tests then check the cached product plist, the
 * "userdatas" preferences, the latest alert dialog, ShadowWJUtils.messages and log counts.
 */
package com.fenvabex.googleiap.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvabex.AppTestCase;
import com.fenvabex.MainActivity;
import com.fenvabex.R;

import engine.ShadowWJUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingManagerTest extends AppTestCase {
    /**
     * Field separator inside the Unity callback strings, as in "12100##@##NoEntitlement".
     */
    private static final String SEP = "##@##";

    private Activity activity;
    /**
     * Collects, in order, each string the manager passes to its IAB JNI callback.
     */
    private final List<String> unityCalls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        stock("com.fenvabex.coins", "inapp", 990000);
        stock("com.fenvabex.noads", "inapp", 2990000);
        stock("com.fenvabex.starterpack", "inapp", 4990000);
        stock("com.fenvabex.vip", "subs", 9990000);
        activity = launch().get();
    }

    private BillingManager startBilling(boolean unitySeries) {
        // Picks the series: with true, outcomes reach unityCalls; with false, they reach
        // ShadowWJUtils.messages.
        metaData().putBoolean("FENVABEX_PROJECT_NEW_SERIES", unitySeries);
        BillingManager manager = new BillingManager(activity);
        manager.setIabJniCallback(unityCalls::add);
        // Runs the work the manager posted to the main looper, so the start-up results the tests
        // assert already exist.
        idle();
        return manager;
    }

    private static void stock(String sku, String type, long micros) throws Exception {
        // The price is derived from micros: 990000 / 1000000.0 gives "$0.99" and 9990000 gives
        // "$9.99". Unlike StartExample, every product here gets "P1M".
        BillingClient.stockProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\""
                + type + "\",\"price\":\"$" + micros / 1000000.0 + "\",\"price_amount_micros\":"
                + micros + ",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}"));
    }

    private static Purchase purchase(String sku) throws Exception {
        // The purchase token is "token-" plus the SKU. The fixed signature string has no matching
        // manifest key, so the signature check fails, which the signature test relies on.
        return new Purchase("{\"productId\":\"" + sku + "\",\"packageName\":\"com.fenvabex\","
                + "\"purchaseToken\":\"token-" + sku + "\",\"purchaseTime\":1700000000000}", "c2ln");
    }

    private String alertMessage() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getMessage().toString();
    }

    private String prefs(String key) {
        return activity.getSharedPreferences("userdatas", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void startUpSyncCachesTheStockedProductsAndReportsNoEntitlement() throws Exception {
        startBilling(true);
        // The start-up sync writes this plist under the app's external files dir, and each stocked
        // SKU must appear in it.
        File cache = new File(activity.getExternalFilesDir(null), "store/productInfo.plist");
        String plist = new String(Files.readAllBytes(cache.toPath()));
        for (String sku : new String[] {"coins", "noads", "starterpack", "vip"}) {
            assertTrue(sku, plist.contains("<string>com.fenvabex." + sku + "</string>"));
        }
        assertTrue(plist.contains("<string>0.99</string>"));
        assertTrue(plist.contains("<string>$9.99</string>"));
        // With nothing owned, the stored expiry is "-1" and the only Unity call is the
        // NoEntitlement report.
        assertEquals("-1", prefs("SubscriptionExpiryTime"));
        assertEquals(List.of("12100" + SEP + "NoEntitlement"), unityCalls);
    }

    @Test
    public void purchaseOutcomesReachTheEngineInTheCppSeries() throws Exception {
        BillingManager manager = startBilling(false);
        manager.purchaseItem("com.fenvabex.unknown");
        idle();
        assertNull("an unknown SKU launches no flow", ShadowAlertDialog.getLatestAlertDialog());

        manager.purchaseItem("com.fenvabex.coins");
        idle();
        // With no answer queued, this first attempt ends in the purchase-failed dialog and message
        // "129,0,1"; the ERROR attempt below adds "129,0,2".
        assertEquals(activity.getString(R.string.purchase_fail_msg), alertMessage());
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.ERROR, null);
        manager.purchaseItem("com.fenvabex.coins");
        idle();
        assertEquals(List.of("129,0,1", "129,0,2"), ShadowWJUtils.messages);

        ShadowWJUtils.messages.clear();
        // An item that is already owned shows the owned dialog and sends message 11 with its SKU.
        // It also queries purchases again, so the inventory log appears twice, counting the one
        // from start-up.
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);
        manager.purchaseItem("com.fenvabex.noads");
        idle();
        assertEquals(activity.getString(R.string.purchase_owned_msg), alertMessage());
        assertEquals(List.of("11,0,com.fenvabex.noads"), ShadowWJUtils.messages);
        assertEquals("the purchases are queried again", 2,
                logCount("BillingManager", "Query inventory was successful."));
    }

    @Test
    public void purchaseOutcomesReachTheUnityCallbackInTheNewSeries() throws Exception {
        BillingManager manager = startBilling(true);
        unityCalls.clear();
        manager.purchaseItem("com.fenvabex.coins");
        idle();
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.ERROR, null);
        manager.purchaseItem("com.fenvabex.coins");
        idle();
        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);
        manager.purchaseItem("com.fenvabex.vip");
        idle();
        // In the Unity series the three attempts yield codes 100, 400 and 1, for the default
        // answer, ERROR and ITEM_ALREADY_OWNED; nothing reaches the engine.
        assertEquals(List.of("12110" + SEP + "100" + SEP + "com.fenvabex.coins",
                "12110" + SEP + "400" + SEP + "com.fenvabex.coins",
                "12110" + SEP + "1" + SEP + "com.fenvabex.vip"), unityCalls);
        assertTrue(ShadowWJUtils.messages.isEmpty());
    }

    @Test
    public void purchasesFailTheSignatureCheckWithoutTheManifestKey() throws Exception {
        // This purchase is owned before start-up, yet not reported: its signature fails the check,
        // so the entitlements stay empty.
        BillingClient.setOwnedPurchase(BillingClient.SkuType.INAPP, purchase("com.fenvabex.noads"));
        BillingManager manager = startBilling(false);
        assertEquals("", manager.getOwnedEntitlements());

        BillingClient.setNextFlowAnswer(BillingClient.BillingResponseCode.OK,
                List.of(purchase("com.fenvabex.coins")));
        manager.purchaseItem("com.fenvabex.coins");
        idle();
        assertTrue(ShadowWJUtils.messages.isEmpty());
        // Two skips: the purchase owned at start-up and the one returned by the OK flow.
        assertEquals(2, logCount("BillingManager", "but signature is bad. Skipping..."));
    }

    @Test
    public void theSignatureCheckRefusesMissingPartsAndInvalidKeys() {
        // Each case fails: an empty key, empty data, a null signature, key bytes that are not
        // X.509, and key text that is not base64.
        assertFalse(Security.verifyPurchase("", "{}", "c2ln"));
        assertFalse(Security.verifyPurchase("a2V5", "", "c2ln"));
        assertFalse(Security.verifyPurchase("a2V5", "{}", null));
        assertFalse("not an X.509 key", Security.verifyPurchase("a2V5", "{}", "c2ln"));
        assertFalse("not base64", Security.verifyPurchase("%%%", "{}", "c2ln"));
    }

    @Test
    public void subscriptionStatusSendsTheExpiryTime() {
        BillingManager manager = startBilling(false);
        manager.checkSubscriptionStatus();
        // The C++ series sends message 127 with the expiry; the Unity series sends code 12200 with
        // it.
        assertEquals(List.of("127,0,-1"), ShadowWJUtils.messages);

        startBilling(true).checkSubscriptionStatus();
        assertEquals("12200" + SEP + "-1", unityCalls.get(unityCalls.size() - 1));

        manager.destroy();
        manager.purchaseItem("com.fenvabex.coins");
        idle();
        assertNull("no flow after destroy", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMissingProductListLeavesEverySkuUnknown() throws Exception {
        // Without the product list in the assets, reading it fails with an IOException. Every SKU
        // is then unknown, yet the expiry is still stored as "-1".
        Activity noAssets = Robolectric.buildActivity(NoAssetsActivity.class).create().get();
        BillingManager manager = new BillingManager(noAssets);
        idle();
        assertTrue(logged("BillingManager", "Read Local Iab Info Error - IOException."));
        manager.purchaseItem("com.fenvabex.coins");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("-1", prefs("SubscriptionExpiryTime"));
    }

    /** An activity whose assets hold no product list. */
    public static class NoAssetsActivity extends MainActivity {
        /**
         * Built once and reused, so every getAssets call returns the same empty manager.
         */
        private AssetManager empty;

        @Override
        public AssetManager getAssets() {
            try {
                if (empty == null) {
                    // The no-argument constructor is reached by reflection, because it is not part
                    // of the public SDK.
                    empty = AssetManager.class.getConstructor().newInstance();
                }
                return empty;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
