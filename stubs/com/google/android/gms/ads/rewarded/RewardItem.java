// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
