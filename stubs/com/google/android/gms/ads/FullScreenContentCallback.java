// Stand-in for the AdMob SDK: no served version has this API, and ads are a service not rebuilt here.
// Told what happens while a full-screen ad is shown.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenContentCallback {
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    /** A show fails, on the main looper, when its activity is finishing or gone. */
    public static boolean failsToShow(Activity activity, FullScreenContentCallback callback) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            return false;
        }
        if (callback != null) {
            AdError error = new AdError(ERROR_CODE_APP_NOT_FOREGROUND, "App not in foreground");
            new Handler(Looper.getMainLooper())
                    .post(() -> callback.onAdFailedToShowFullScreenContent(error));
        }
        return true;
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
