/*
 * Loads and shows one AdMob interstitial at a time. onCreate stores the ad unit ID that
 * loadInterstitial needs. The load callback keeps the returned ad, sets the ready flag and
 * attaches the full-screen callback, and failed loads or shows are retried with growing delays.
 * After dismissal the ad is cleared and a new load is posted one second later, so the next
 * interstitial is prepared without the caller asking.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.os.Handler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.fenvabex.utils.AdsEventRecord
import com.fenvabex.utils.LogUtils
import wj.utils.WJUtils

class AdMobInterstitial constructor(activity: Activity) {
    /**
     * Because this is lateinit, calling loadInterstitial before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adUnitId: String
    private var mActivity: Activity
    private var mInterstitial: InterstitialAd? = null
    private var mInterstitialLoaded = false
    private var retryHandler: Handler? = null
    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("Check Manifest Interstitial Id.")
        }
        this.adUnitId = adUnitId
    }

    fun loadInterstitial() {
        InterstitialAd.load(
            mActivity,
            adUnitId,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    LogUtils.D("AdMob Interstitial Loaded.")
                    mInterstitialLoaded = true
                    retryLoad = 1
                    mInterstitial = interstitialAd
                    if (mInterstitial != null) {
                        // Attaching the callback at load time means the show, dismiss and failure
                        // events of this ad all reach fullScreenContentCallback.
                        mInterstitial!!.setFullScreenContentCallback(fullScreenContentCallback)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    LogUtils.E("AdMob Interstitial Failed to Load. Error Code : $loadAdError")
                    mInterstitialLoaded = false
                    mInterstitial = null
                    retryLoad()
                }
            })
    }

    /**
     * Mirrors the flag set by the load callback; it turns false again once the ad is dismissed or
     * fails to show.
     */
    fun isInterReady(): Boolean {
        return mInterstitialLoaded
    }

    /**
     * True only means an ad object existed and show was requested; whether it actually displayed
     * is reported through fullScreenContentCallback.
     */
    fun show(): Boolean {
        if (mInterstitial != null) {
            mInterstitial!!.show(mActivity)
            return true
        }
        return false
    }

    private var retryLoad = 1
    /**
     * Same schedule as the banner: up to five reloads, 5 to 25 s apart, after which the counter
     * resets and retries stop until the next failure.
     */
    private fun retryLoad() {
        if (retryLoad > 5) {
            retryLoad = 1
            return
        }
        retryHandler?.postDelayed({ loadInterstitial() }, retryLoad * 5000L)
        retryLoad++
    }

    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.E("AdMob Interstitial Failed to Show. Error Code : $adError")
                // Not ready until the retry loads a new ad.
                mInterstitialLoaded = false
                mInterstitial = null
                retryLoad()
            }

            override fun onAdShowedFullScreenContent() {
                LogUtils.D("AdMob Interstitial Success to Show.")
                WJUtils.sendMessageToCpp(119, "2")
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtils.D("AdMob Interstitial Success to Dismiss.")
                // Clearing both fields makes isInterReady false and show return false until the
                // reload finishes.
                mInterstitialLoaded = false
                mInterstitial = null
                WJUtils.sendMessageToCpp(120, "2")
                AdsEventRecord.get().recordAdLastExposureTime("interstitial")
                // This one-second reload does not touch the retry counter; if it fails, the normal
                // retry sequence takes over.
                retryHandler?.postDelayed({ loadInterstitial() }, 1000L)
            }
        }

    init {
        mActivity = activity
        retryHandler = Handler()
    }
}
