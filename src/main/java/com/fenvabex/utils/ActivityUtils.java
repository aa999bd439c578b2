package com.fenvabex.utils;

import android.app.Activity;

/**
 * Facts about an activity.
 */
public class ActivityUtils {

    /**
     * The activity's orientation: 1 portrait, 2 landscape (Configuration.ORIENTATION_*).
     */
    public static int getScreenOrientation(Activity activity) {
        // Can also be 0, ORIENTATION_UNDEFINED; it is the current configuration, not a requested
        // orientation.
        return activity.getResources().getConfiguration().orientation;
    }
}
