// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
