/*
 * Walks the glue end to end under Robolectric as a printed demo rather than a set of assertions.
 * It launches MainActivity and sends engine message 22. It then stocks four products in the stub
 * store, drives BillingManager purchases, and builds AdMob banner, interstitial and video objects
 * on the running activity, printing what each step yields. An idle() follows each step, so work
 * posted to the main looper runs before the next print reads state.
 */
package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.fenvabex.googleiap.billing.BillingManager;
import com.fenvabex.libadmob.AdMobBanner;
import com.fenvabex.libadmob.AdMobInterstitial;
import com.fenvabex.libadmob.AdMobVideo;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.DeviceUtils;

import engine.ShadowWJUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The start example (README): launches the app under Robolectric, then does the engine's part.
 * Run it with: mvn -q test -Dtest=StartExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // MyApplication is created from the manifest before this method runs.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        idle();

        System.out.println("--- the engine's part ---");
        ModuleProvider.get().onReceiveCppMessage(22, "");
        idle();
        System.out.println("device type: " + DeviceUtils.getDeviceType());
        System.out.println("device id: " + DeviceUtils.getDeviceIdentifiers());

        System.out.println("--- billing ---");
        // The store holds the products of store/productInfo.plist.
        stock("com.fenvabex.coins", "inapp", "$0.99", 990000);
        stock("com.fenvabex.noads", "inapp", "$2.99", 2990000);
        stock("com.fenvabex.starterpack", "inapp", "$4.99", 4990000);
        stock("com.fenvabex.vip", "subs", "$9.99", 9990000);
        // The idle() below lets any start-up work the manager posted to the main looper run before
        // the first purchase.
        BillingManager billing = new BillingManager(activity);
        idle();
        billing.purchaseItem("com.fenvabex.coins");
        idle();
        // Reads the newest alert dialog, which the purchase attempt above is expected to have
        // opened.
        System.out.println("alert: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // This SKU is not among the stocked products; BillingManagerTest expects such a SKU to
        // launch no purchase flow.
        billing.purchaseItem("com.fenvabex.unknown");
        idle();
        billing.checkSubscriptionStatus();
        System.out.println("owned entitlements: \"" + billing.getOwnedEntitlements() + "\"");
        billing.destroy();

        System.out.println("--- AdMob ---");
        // MainActivity's RelativeLayout is the first child of the android.R.id.content frame, so
        // the banner goes into the activity's own root.
        RelativeLayout root = (RelativeLayout)
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AdMobBanner banner = new AdMobBanner(activity, root);
        // The ad unit ids here match the form AdMobValidAdId accepts: 16 digits, a slash, then 10
        // digits.
        banner.onCreate("ca-app-pub-1234567890123456/1111111111");
        banner.loadBanner();
        banner.showBanner("0,0,1");
        idle();
        System.out.println("banner ready: " + banner.bannerIsReady());
        AdMobInterstitial interstitial = new AdMobInterstitial(activity);
        interstitial.onCreate("ca-app-pub-1234567890123456/2222222222");
        interstitial.loadInterstitial();
        AdMobVideo video = new AdMobVideo(activity);
        video.onCreate("ca-app-pub-1234567890123456/3333333333");
        video.createVideo();
        idle();
        System.out.println("interstitial shown: " + interstitial.show());
        idle();
        System.out.println("video shown: " + video.show());
        idle();
        // Advances the main looper's clock by one second, so delayed posts also run before
        // teardown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        controller.pause().destroy();
        System.out.println("engine received: " + ShadowWJUtils.messages);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stock(String sku, String type, String price, long micros) throws Exception {
        // Builds the SkuDetails JSON by hand. Only subscriptions get the period "P1M"; in-app
        // items get an empty one. Example: stock("com.fenvabex.vip", "subs", "$9.99", 9990000)
        // gives price_amount_micros 9990000, which is $9.99 in millionths.
        BillingClient.stockProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\""
                + type + "\",\"price\":\"" + price + "\",\"price_amount_micros\":" + micros
                + ",\"price_currency_code\":\"USD\",\"subscriptionPeriod\":"
                + ("subs".equals(type) ? "\"P1M\"" : "\"\"") + "}"));
    }
}
