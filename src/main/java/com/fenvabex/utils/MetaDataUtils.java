package com.fenvabex.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvabex.MyApplication;
import com.fenvabex.modules.ModuleProvider;

/**
 * Reads the application's manifest meta-data.
 */
public class MetaDataUtils {

    /** The value as text, or "" when the key is missing. */
    public static String getStringValue(String key) {
        Object value = getMetaData().get(key);
        // toString also turns numeric or boolean meta-data into text: an integer 5 comes back as
        // "5".
        return value == null ? "" : value.toString();
    }

    /** The value, or false when the key is missing. */
    public static boolean getBooleanValue(String key) {
        // A value written as the string "true" is not a boolean, so Bundle.getBoolean returns the
        // false default.
        return getMetaData().getBoolean(key, false);
    }

    private static Bundle getMetaData() {
        MyApplication application = ModuleProvider.get().application;
        try {
            Bundle metaData = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.E("Meta-data not found: " + e.getMessage());
        }
        // A missing package and missing meta-data both end here; Bundle.EMPTY is shared and must
        // only be read.
        return Bundle.EMPTY;
    }
}
