// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
// Told what happens while a full-screen ad is shown.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
