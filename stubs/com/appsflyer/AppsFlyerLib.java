// Stand-in for the AppsFlyer SDK (it does not load here, and attribution needs its servers):
// init keeps the key and listener; start tells the listener that no attribution data is to be had.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener,
            Context context) {
        devKey = key;
        listener = conversionListener;
        Log.d(TAG, "init with dev key " + key);
        return this;
    }

    public void start(Context context) {
        if (devKey == null) {
            Log.e(TAG, "start before init");
            return;
        }
        Log.d(TAG, "start with dev key " + devKey);
        if (listener != null) {
            listener.onConversionDataFail("no attribution data here");
        }
    }
}
