package com.fenvabex.utils;

import android.content.Context;

import com.fenvabex.modules.ModuleProvider;

/**
 * Keeps, per ad type, the time of the ad's last exposure in SharedPreferences.
 */
public class AdsEventRecord {
    private static final String PREFS_NAME = "ads_event_record";
    private static final AdsEventRecord INSTANCE = new AdsEventRecord();

    public static AdsEventRecord get() {
        return INSTANCE;
    }

    /** Records now, in milliseconds, as the last exposure of the ad type. */
    public void recordAdLastExposureTime(String adType) {
        // Needs ModuleProvider.application, so it works only after MyApplication.onCreate. The key
        // is the ad type plus "_last_exposure_time", e.g. "banner_last_exposure_time"; apply
        // writes asynchronously.
        ModuleProvider.get().application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(adType + "_last_exposure_time", System.currentTimeMillis())
                .apply();
    }
}
