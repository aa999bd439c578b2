/*
 * Static device helpers built on the application object taken from ModuleProvider when the class
 * loads. They classify the screen as pad or phone, test for a tall aspect ratio, derive a device
 * identifier through a chain of fallbacks, and fetch the Google app set ID. Identifier lookup
 * reads the OAID cached by MiitHelper, so that branch yields a value only after MiitHelper's
 * callback has stored one.
 */
package com.fenvabex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.fenvabex.MyApplication;
import com.fenvabex.modules.ModuleProvider;

import java.util.UUID;

public class DeviceUtils {
    public static final int TYPE_PAD = 2;
    public static final int TYPE_PHONE = 1;

    private static String deviceId = "";

    public interface Callback {
        void onSuccess(String id);
        void onFailed(String msg);
    }

    /**
     * Resolved once during static initialization, so ModuleProvider must already hold the
     * application the first time this class is used.
     */
    private static MyApplication application = ModuleProvider.get().application;

    public static int getDeviceType() {
        // Masks the size class out of screenLayout; large and extra-large screens count as pads,
        // smaller or undefined sizes as phones.
        if ((application.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return TYPE_PAD;
        }
        return TYPE_PHONE;
    }

    /**
     * 判断当前屏幕是否为全面屏
     *
     * @return true if all screen, false otherwise
     */
    public static boolean isAllScreenDevice() {
        LogUtils.D("get screen ratio start...");
        // This default applies only when no WindowManager is available; it is below the 1.8
        // threshold, so that case goes on to the resource metrics check.
        float ratio = 1.7f;
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            ratio = calculateRatio(outMetrics.widthPixels, outMetrics.heightPixels);
        }
        // A ratio of 1.8 or more counts as full screen; for example, 2340x1080 gives about 2.17.
        // Otherwise the resource display metrics are tested against the same threshold.
        if (ratio >= 1.8f) {
            return true;
        }

        DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();
        return calculateRatio(displayMetrics.widthPixels, displayMetrics.heightPixels) >= 1.8f;
    }

    /**
     * 计算长宽比
     *
     * @param w 宽
     * @param h 高
     * @return 较长边与较短边之比
     */
    private static float calculateRatio(int w, int h) {
        LogUtils.D("wh = " + w + " * " + h);
        float ratio;
        // Divides the longer side by the shorter, so orientation does not matter: 1080x2400 and
        // 2400x1080 both give about 2.22.
        if (w > h) {
            ratio = (float) w / (float) h;
        } else {
            ratio = (float) h / (float) w;
        }
        LogUtils.D("wh ratio = " + ratio);
        return ratio;
    }

    /**
     * 获取唯一设备标识
     * <p>
     * Android 10 及以上使用 OAID，否则在有READ_PHONE_STATE权限时使用IMEI或序列号，
     * 再依次退回到 ANDROID_ID 和生成的标识
     *
     * @return 设备ID
     */
    public static String getDeviceIdentifiers() {
        String result = null;
        try {
            // On Android 10 and later only the OAID is tried. Below that, phone identifiers are
            // read, and before 6.0 no runtime permission check is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = MiitHelper.getOAID();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || application.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        result = tm.getImei();
                        if (result == null) {
                            result = Build.getSerial();
                        }
                    } else {
                        result = tm.getDeviceId();
                        if (result == null) {
                            result = Build.SERIAL;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; result keeps whatever it held, so the fallbacks below
            // still run.
            Log.w("WJUtilsAndroid", "Get Device Identifiers exception. ");
        }

        // Each fallback applies only when the previous step gave null or empty. The generated UUID
        // string is never empty, so the method always returns text.
        if (TextUtils.isEmpty(result)) {
            result = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(result)) {
            result = generateDeviceIdentifiers();
        }
        return result;
    }

    /**
     * 生成唯一设备标识
     *
     * @return 生成返回设备ID
     */
    private static String generateDeviceIdentifiers() {
        int abiLength = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abiLength += Build.SUPPORTED_ABIS.length;
        } else {
            abiLength += Build.CPU_ABI.length();
        }
        // Builds "35" followed by the last decimal digit of thirteen length values; for example, a
        // BRAND of length 12 contributes 2. abiLength counts ABI entries from API 21 on, but
        // characters of CPU_ABI before that.
        String serial = "35" +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (abiLength % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);
        // The digit string's hash becomes the UUID's high bits and the fingerprint's hash its low
        // bits, so identical build values always yield the same UUID.
        return new UUID(serial.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    public static void getDeviceIdByGooglePlay(Context context,Callback callback){
        // Every outcome, including an exception while creating the client or task, is posted to
        // the main handler so the callback runs on the main thread.
        new Thread(() -> {
            try {
                AppSetIdClient client = AppSet.getClient(context);
                Task<AppSetIdInfo> task = client.getAppSetIdInfo();
                task.addOnCompleteListener(task1 -> {
                    if(task1.isSuccessful()){
                        AppSetIdInfo idInfo = task1.getResult();
                        application.getMainHandler().post(() -> callback.onSuccess(idInfo.getId()));
                    }else {
                        application.getMainHandler().post(() -> callback.onFailed("Google app set id get failed."));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                application.getMainHandler().post(() ->callback.onFailed(e.getMessage()));
            }
        }).start();
    }
}
