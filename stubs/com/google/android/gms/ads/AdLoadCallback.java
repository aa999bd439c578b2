// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
// Told how a full-screen ad's load ended. Loads answer on the main looper: loaded, unless the ad
// unit id is empty, which is an invalid request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class AdLoadCallback<AdT> {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /** Answers a load of the ad for the ad unit id on the main looper. */
    public void answerLoad(String adUnitId, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: empty ad unit id"));
            } else {
                onAdLoaded(ad);
            }
        });
    }
}
