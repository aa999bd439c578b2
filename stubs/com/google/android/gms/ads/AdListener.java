// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
// Told what happens to a banner.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
