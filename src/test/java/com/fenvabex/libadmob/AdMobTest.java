/*
 * Robolectric tests for the AdMob banner, interstitial and rewarded video wrappers, each built on
 * the activity that AppTestCase launches. They check the results the wrappers leave behind: the
 * banner container's visibility and layout rules, failure lines counted with logCount, messages
 * captured in ShadowWJUtils.messages, and an exposure time in shared preferences. Ad callbacks are
 * posted to the main looper, so a test only sees a load or show finish after idle() runs it.
 * idleFor moves the looper clock forward exactly, so a test can tell when each timed retry or
 * reload comes due. In these tests an empty ad unit id makes every load fail.
 */
package com.fenvabex.libadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.AppTestCase;
import com.fenvabex.MainActivity;
import com.fenvabex.utils.ConvertUtils;

import engine.ShadowWJUtils;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class AdMobTest extends AppTestCase {
    /**
     * Used for every load these tests expect to succeed.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-1234567890123456/1234567890";

    private MainActivity activity;
    private RelativeLayout root;

    @Before
    public void setUp() {
        // The first child of the content frame is the RelativeLayout the banner attaches to; the
        // cast fails if the activity's layout root changes type.
        activity = launch().get();
        root = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
    }

    /**
     * Runs only the main-looper tasks that come due within millis, which lets a test stand one
     * millisecond before a scheduled retry.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theBannerShowsOnceLoadedAtTheChosenEdge() {
        AdMobBanner banner = new AdMobBanner(activity, root);
        banner.onCreate(AD_UNIT_ID);
        // onCreate inserts the banner container as root's first child and leaves it GONE.
        View container = root.getChildAt(0);
        assertEquals(View.GONE, container.getVisibility());

        banner.loadBanner();
        // Judging by the asserts, the third comma field picks the edge: -1 aligns the container to
        // the parent top and 1 to the bottom.
        banner.showBanner("0,0,-1");
        assertEquals("hidden until loaded", View.INVISIBLE, container.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // Container height is the 50dp banner converted to pixels plus 6 extra pixels.
        assertEquals(ConvertUtils.dip2px(50f) + 6, params.height);
        // Running the posted load callback is what turns the container VISIBLE and the banner
        // ready.
        idle();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(banner.bannerIsReady());

        banner.showBanner("0,0,1");
        params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        banner.hideBanner();
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(banner.bannerIsReady());
        // Removing detaches the container, so root is left with no children.
        banner.removeBanner();
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void aFailedBannerLoadRetriesFiveTimesFurtherApartThenStops() {
        AdMobBanner banner = new AdMobBanner(activity, root);
        banner.onCreate("");
        banner.loadBanner();
        idle();
        String failed = "AdMob Banner Failed to Load.";
        assertEquals(1, logCount("Fenvabex", failed));
        // Retry n comes n*5000 ms after the previous failure: retry 1 after 5000, retry 2 after
        // 10000, and so on up to 25000. In total 75 s, giving six failure logs. The check one
        // millisecond early proves no retry fires before it is due.
        for (int retry = 1; retry <= 5; retry++) {
            idleFor(retry * 5000L - 1);
            assertEquals(retry, logCount("Fenvabex", failed));
            idleFor(1);
            assertEquals(retry + 1, logCount("Fenvabex", failed));
        }
        // After the fifth retry nothing more is scheduled, so a further minute adds no log.
        idleFor(60000);
        assertEquals(6, logCount("Fenvabex", failed));
    }

    @Test
    public void aBannerClickIsSentOnlyInTheUnitySeries() {
        AdMobBanner banner = new AdMobBanner(activity, root);
        banner.onCreate(AD_UNIT_ID);
        // The ad view is the container's own first child.
        View adView = ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        adView.performClick();
        assertTrue(ShadowWJUtils.messages.isEmpty());
        // The flag is set after onCreate yet changes the next click, so the metadata is read at
        // click time.
        metaData().putBoolean("FENVABEX_PROJECT_NEW_SERIES", true);
        adView.performClick();
        assertEquals(List.of("122,0,1"), ShadowWJUtils.messages);
    }

    @Test
    public void theInterstitialShowsRecordsItsExposureAndLoadsAgain() {
        AdMobInterstitial interstitial = new AdMobInterstitial(activity);
        interstitial.onCreate(AD_UNIT_ID);
        // show returns false while nothing has loaded.
        assertFalse(interstitial.show());
        interstitial.loadInterstitial();
        idle();
        assertTrue(interstitial.isInterReady());

        assertTrue(interstitial.show());
        idle();
        // Showing records two messages in this order, then stamps a nonzero exposure time under
        // the shown key.
        assertEquals(List.of("119,0,2", "120,0,2"), ShadowWJUtils.messages);
        assertTrue(activity.getSharedPreferences("ads_event_record", Context.MODE_PRIVATE)
                .getLong("interstitial_last_exposure_time", 0) > 0);
        assertFalse(interstitial.isInterReady());
        // The next load starts after the ad closes and completes within one second of looper time.
        idleFor(1000);
        assertTrue("loaded again a second later", interstitial.isInterReady());
    }

    @Test
    public void theRewardedVideoRewardsAndLoadsAgain() {
        AdMobVideo video = new AdMobVideo(activity);
        video.onCreate(AD_UNIT_ID);
        assertFalse(video.show());
        video.createVideo();
        idle();
        assertTrue(video.isVideoReady());

        assertTrue(video.show());
        idle();
        // The rewarded flow sends three messages, in the order 54, 53, 55.
        assertEquals(List.of("54,0,3", "53,0,3", "55,0,3"), ShadowWJUtils.messages);
        assertTrue("loaded again", video.isVideoReady());
    }

    @Test
    public void fullScreenAdsThatFailToShowAreNotReadyAndLoadAgain() {
        AdMobInterstitial interstitial = new AdMobInterstitial(activity);
        interstitial.onCreate(AD_UNIT_ID);
        interstitial.loadInterstitial();
        AdMobVideo video = new AdMobVideo(activity);
        video.onCreate(AD_UNIT_ID);
        video.createVideo();
        idle();
        // With the activity finished, show cannot display anything: no message is sent, both ads
        // drop to not ready, and each reloads within five seconds.
        activity.finish();
        interstitial.show();
        video.show();
        idle();
        assertTrue(ShadowWJUtils.messages.isEmpty());
        assertFalse(interstitial.isInterReady());
        assertFalse(video.isVideoReady());
        idleFor(5000);
        assertTrue("loaded again", interstitial.isInterReady() && video.isVideoReady());
    }

    @Test
    public void failedFullScreenLoadsRetryAfterFiveSeconds() {
        AdMobInterstitial interstitial = new AdMobInterstitial(activity);
        interstitial.onCreate("");
        interstitial.loadInterstitial();
        AdMobVideo video = new AdMobVideo(activity);
        video.onCreate("");
        video.createVideo();
        idle();
        assertFalse(interstitial.isInterReady() || video.isVideoReady());
        // One retry each after five seconds, so each failure line appears twice.
        idleFor(5000);
        assertEquals(2, logCount("Fenvabex", "AdMob Interstitial Failed to Load"));
        assertEquals(2, logCount("Fenvabex", "AdMob Rewarded Load Failed"));
    }
}
