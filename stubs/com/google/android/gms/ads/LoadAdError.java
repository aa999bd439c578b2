// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
