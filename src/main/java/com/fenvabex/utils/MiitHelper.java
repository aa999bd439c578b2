/*
 * Initializes the MdidSdkHelper identifier SDK and caches the OAID, VAID and AAID it reports in
 * static fields. getOAID returns the cached OAID, which stays null until the callback has run on a
 * device reporting support.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;

public class MiitHelper
{
    private static final String TAG = "MiitHelper";
    private static String VAID = null;
    private static String AAID = null;
    private static String OAID = null;

    public static void init(Context context)
    {
        int errCode = MdidSdkHelper.InitSdk(context, true, (isSupported, idSupplier) -> {
            // Only a supplier that reports support overwrites the fields; otherwise they keep
            // their previous values and the failure is only logged.
            if (idSupplier.isSupported())
            {
                OAID = idSupplier.getOAID();
                VAID = idSupplier.getVAID();
                AAID = idSupplier.getAAID();

                Log.d(TAG, "support: "+OAID);
            } else
                Log.e(TAG, "This device is not support MiitId.");
        });

        Log.d(TAG, "init error code: " + errCode);
        // The returned code is only logged: each listed value maps to its own error message, and
        // any other value is logged as success.
        if(errCode == 1008612)
            Log.e(TAG, "This device is not support MiitId.");
        else if(errCode == 1008613)
            Log.e(TAG, "Load configuration file fail.");
        else if(errCode == 1008611)
            Log.e(TAG, "This device's vendor is not suooprt MiitId.");
        else if(errCode == 1008614)
            Log.e(TAG, "Error result delay return..");
        else if(errCode == 1008615)
            Log.e(TAG, "Reflection error.");
        else
            Log.d(TAG, "MiitId Init Success.");


    }

    public static String getOAID() {
        return OAID;
    }
}
