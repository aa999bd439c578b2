/*
 * Loads and shows AdMob rewarded ads. onCreate stores the ad unit ID, and createVideo loads an ad,
 * keeping it and attaching the full-screen callback on success or scheduling retries on failure.
 * show presents the kept ad with a reward listener that notifies WJUtils when the user earns the
 * reward, separately from the shown and dismissed notifications. Dismissal clears the ad and
 * immediately starts the next load.
 */
package com.fenvabex.libadmob

import android.app.Activity
import android.os.Handler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.fenvabex.utils.LogUtils
import wj.utils.WJUtils

class AdMobVideo constructor(activity: Activity) {
    /**
     * Because this is lateinit, calling createVideo before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adUnitId: String
    private var mActivity: Activity
    private var mRewardedAd: RewardedAd? = null
    private var mRewardedAdLoaded = false
    private var retryHandler: Handler? = null
    fun onCreate(adUnitId: String) {
        if (!AdMobValidAdId.isValidAdUnitId(adUnitId)) {
            LogUtils.W("Check Manifest Reward Video Id.")
        }
        this.adUnitId = adUnitId
    }

    fun createVideo() {
        RewardedAd.load(
            mActivity,
            adUnitId,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    LogUtils.D("AdMob Rewarded Loaded")
                    mRewardedAdLoaded = true
                    retryLoad = 1
                    mRewardedAd = rewardedAd
                    if (mRewardedAd != null) {
                        mRewardedAd!!.fullScreenContentCallback = fullScreenContentCallback
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    LogUtils.E("AdMob Rewarded Load Failed Error Code: $loadAdError")
                    mRewardedAdLoaded = false
                    mRewardedAd = null
                    retryLoad()
                }
            })
    }

    /**
     * The trailing lambda is the earned-reward listener. True only means a loaded ad existed and
     * show was requested.
     */
    fun show(): Boolean {
        if (mRewardedAd != null) {
            mRewardedAd!!.show(
                mActivity
            ) {
                LogUtils.D("AdMob Rewarded On User EarnedReward")
                WJUtils.sendMessageToCpp(53, "3")
            }
            return true
        }
        return false
    }

    /**
     * Reads only the flag, which the load callback sets and which dismissal or a failed show
     * clears.
     */
    val isVideoReady: Boolean
        get() = mRewardedAdLoaded

    private var retryLoad = 1
    /**
     * Reloads after 5, 10, 15, 20 and 25 s on successive failures, then resets the counter and
     * stops; only a successful load resets it earlier.
     */
    private fun retryLoad() {
        if (retryLoad > 5) {
            retryLoad = 1
            return
        }
        retryHandler?.postDelayed({ createVideo() }, retryLoad * 5000L)
        retryLoad++
    }

    private val fullScreenContentCallback: FullScreenContentCallback =
        object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                LogUtils.D("AdMob Rewarded Show Success")
                WJUtils.sendMessageToCpp(54, "3")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                LogUtils.E("AdMob Rewarded Show Failed Error Code:$adError")
                // Not ready until the retry reloads.
                mRewardedAdLoaded = false
                mRewardedAd = null
                retryLoad()
            }

            override fun onAdDismissedFullScreenContent() {
                LogUtils.D("AdMob Rewarded Dismissed")
                WJUtils.sendMessageToCpp(55, "3")
                mRewardedAdLoaded = false
                mRewardedAd = null
                // Unlike the interstitial, the reload starts at once instead of after a delay, and
                // it leaves the retry counter as it is.
                createVideo()
            }
        }

    init {
        mActivity = activity
        retryHandler = Handler()
    }
}
