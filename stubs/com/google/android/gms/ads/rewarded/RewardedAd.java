// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
// A rewarded ad: a show calls the callbacks as a viewer who watched it through would: shown, the
// reward, then dismissed, on the main looper; it fails when the activity is finishing.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        loadCallback.answerLoad(adUnitId, new RewardedAd());
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (FullScreenContentCallback.failsToShow(activity, callback)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        if (callback != null) {
            handler.post(callback::onAdShowedFullScreenContent);
        }
        // The reward is always type "reward", amount 1, where AdMob gives the reward set for the
        // ad unit.
        handler.post(() -> rewardListener.onUserEarnedReward(new RewardItem() {
            public String getType() { return "reward"; }
            public int getAmount() { return 1; }
        }));
        if (callback != null) {
            handler.post(callback::onAdDismissedFullScreenContent);
        }
    }
}
