package com.fenvabex.utils;

import com.fenvabex.modules.ModuleProvider;

/**
 * Unit conversions with the application's display density.
 */
public class ConvertUtils {

    public static int dip2px(float dpValue) {
        float density = ModuleProvider.get().application.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to nearest: 15 dp at density 1.5 is 22.5, stored as 23
        // px.
        return (int) (dpValue * density + 0.5f);
    }
}
