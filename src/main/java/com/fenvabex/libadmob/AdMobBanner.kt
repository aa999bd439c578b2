/*
 * Manages one AdMob banner inside a host RelativeLayout. onCreate builds the AdView, sized by
 * isTabletDevice, and wraps it in a FrameLayout container that is added, hidden, to the parent.
 * loadBanner requests an ad, and showBanner and hideBanner position the container and switch its
 * visibility. The mBannerVisible and mBannerIsLoaded flags are shared between those calls and the
 * ad listener, so a banner asked for before its ad arrives is revealed when onAdLoaded fires.
 * Failed loads are retried through a Handler with growing delays, and loadBanner and showBanner
 * only reach the views after onCreate has built them.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.fenvabex.utils.ActivityUtils
import com.fenvabex.utils.ConvertUtils
import com.fenvabex.utils.LogUtils
import wj.utils.WJUtils

class AdMobBanner constructor(activity: Activity, relativeLayout: RelativeLayout) {
    private var mActivity: Activity
    private var mBannerIsLoaded = false
    private var mBannerView: AdView? = null
    private var mBannerViewContainer: FrameLayout? = null
    /**
     * Records that the caller wants the banner on screen, so onAdLoaded can reveal a container
     * that showBanner left INVISIBLE; hideBanner clears it.
     */
    private var mBannerVisible = false
    private var parentContainer: RelativeLayout
    /**
     * Built with the no-argument Handler constructor in init, so it posts to the looper of the
     * thread that creates this object, and that thread must have a looper.
     */
    private var retryHandler: Handler? = null
    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("AdMob Banner ID Is Error,Not Load.")
        }
        mBannerView = AdView(mActivity)
        mBannerView?.setAdUnitId(adUnitId)
        // Tablets get the 728x90 leaderboard and phones the 320x50 banner; showBanner sizes the
        // container from the same 90 and 50 dp heights.
        if (isTabletDevice) {
            mBannerView?.setAdSize(AdSize.LEADERBOARD)
        } else {
            mBannerView?.setAdSize(AdSize.BANNER)
        }
        mBannerView?.setAdListener(mBannerAdListener)
        initContainer()
    }

    /**
     * Pending retries are cancelled before the AdView is destroyed, so a queued loadBanner cannot
     * run against a destroyed view.
     */
    fun onDestory() {
        retryHandler?.removeCallbacksAndMessages(null)
        mBannerView?.destroy()
    }

    /**
     * Builds the container only once, and later calls return early; it starts GONE, so nothing is
     * shown until showBanner runs.
     */
    fun initContainer() {
        if (mBannerViewContainer != null) {
            return
        }
        mBannerViewContainer = FrameLayout(mActivity)
        // Portrait gets a white background, every other orientation uses the resource colour.
        if (ActivityUtils.getScreenOrientation(mActivity) == Configuration.ORIENTATION_PORTRAIT) {
            mBannerViewContainer?.setBackgroundColor(Color.WHITE)
        } else {
            mBannerViewContainer?.setBackgroundColor(
                mActivity.resources.getColor(R.color.banner_background_color)
            )
        }
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        mBannerViewContainer?.addView(mBannerView, layoutParams)
        mBannerViewContainer?.visibility = View.GONE
        if (mBannerViewContainer?.parent == null) {
            parentContainer.addView(mBannerViewContainer)
        }
    }

    /**
     * Each call sends a fresh request, and the result arrives only through mBannerAdListener;
     * before onCreate, mBannerView is null and nothing happens.
     */
    fun loadBanner() {
        mBannerView?.loadAd(AdRequest.Builder().build())
    }

    fun showBanner(params: String) {
        LogUtils.D("AdMob Show Banner")
        // The params string must hold at least three comma-separated fields with an integer third
        // field, or this throws; only -1 places the banner at the top, any other value at the
        // bottom.
        val position = params.split(",").toTypedArray()[2].toInt()
        mBannerVisible = true
        // The container is 6 pixels taller than the converted ad height, leaving room around the
        // centred AdView.
        val bannerHeight =
            if (isTabletDevice) ConvertUtils.dip2px(90f) else ConvertUtils.dip2px(
                50f
            )
        val rule = if (position == -1) {
            RelativeLayout.ALIGN_PARENT_TOP
        } else {
            RelativeLayout.ALIGN_PARENT_BOTTOM
        }
        val layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight + 6)
        layoutParams.addRule(rule)
        // With ALIGN_PARENT_TOP = 10 and ALIGN_PARENT_BOTTOM = 12, 22 - rule gives the other rule,
        // which is cleared so a reused LayoutParams never carries both.
        layoutParams.addRule(22 - rule, 0)
        mBannerViewContainer?.layoutParams = layoutParams
        // INVISIBLE, unlike GONE, keeps the banner's space in the layout while the ad is still
        // loading; onAdLoaded later switches it to VISIBLE.
        if (mBannerIsLoaded) {
            mBannerViewContainer?.visibility = View.VISIBLE
        } else {
            mBannerViewContainer?.visibility = View.INVISIBLE
        }
    }

    fun hideBanner() {
        LogUtils.D("AdMob Hide Banner")
        // Clearing the flag stops a later onAdLoaded from making the banner visible again.
        mBannerVisible = false
        mBannerViewContainer?.visibility = View.GONE
    }

    /**
     * The container is detached and destroyed, with pending retries cancelled, before the
     * references are nulled; onCreate must run again before the banner can be used.
     */
    fun removeBanner() {
        hideBanner()
        parentContainer.removeView(mBannerViewContainer)
        onDestory()
        mBannerIsLoaded = false
        mBannerView = null
        mBannerViewContainer = null
    }

    fun bannerIsReady(): Boolean {
        // True only once an ad has loaded and the container is actually shown.
        return (mBannerIsLoaded && mBannerViewContainer?.visibility == View.VISIBLE)
    }

    // Treats screens with a diagonal of at least 7 inches as tablets.
    val isTabletDevice: Boolean
        get() {
            val displayMetrics = DisplayMetrics()
            // On API levels above JELLY_BEAN, getRealMetrics measures the whole display, including
            // system bars; older versions fall back to getMetrics.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                mActivity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            } else {
                mActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            }
            // Example: 1080x1920 px at 480 dpi gives 2.25 by 4 inches, a diagonal of about 4.6, so
            // a phone; 1600x2560 at 320 dpi gives 5 by 8, about 9.4, so a tablet.
            val widthInches =
                displayMetrics.widthPixels.toDouble() / displayMetrics.densityDpi.toDouble()
            val heightInches =
                displayMetrics.heightPixels.toDouble() / displayMetrics.densityDpi.toDouble()
            return Math.sqrt(widthInches * widthInches + heightInches * heightInches) >= 7.0
        }

    private var retryLoad = 1
    /**
     * A counter value of n schedules loadBanner after n times 5 s. Failures one to five wait 5,
     * 10, 15, 20 and 25 s. The sixth failure finds the counter at 6, resets it to 1 and schedules
     * nothing, so a later failure starts the sequence over. A successful load also resets the
     * counter.
     */
    fun retryLoad() {
        if (retryLoad > 5) {
            retryLoad = 1
            return
        }
        retryHandler?.postDelayed({ loadBanner() }, retryLoad * 5000L)
        retryLoad++
    }

    private val mBannerAdListener: AdListener = object : AdListener() {
        override fun onAdLoaded() {
            LogUtils.D("AdMob Banner Loaded.")
            mBannerIsLoaded = true
            retryLoad = 1
            // The container is revealed only if showBanner was called and hideBanner was not
            // called since; requestLayout makes the parent measure the container now that it holds
            // an ad.
            if (mBannerVisible) {
                mBannerViewContainer?.visibility = View.VISIBLE
                mBannerViewContainer?.requestLayout()
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            LogUtils.E("AdMob Banner Failed to Load. Error Code : $loadAdError")
            mBannerIsLoaded = false
            retryLoad()
        }

        override fun onAdClicked() {
            LogUtils.D("AdMob Banner Clicked.")
            WJUtils.sendMessageToCppOnlyUnity(122, "1")
        }

        override fun onAdClosed() {
            LogUtils.D("AdMob Banner onAdClosed.")
        }
    }

    init {
        mActivity = activity
        parentContainer = relativeLayout
        retryHandler = Handler()
    }
}
