package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.fenvabex.google.rate.RateReview;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.MiitHelper;

import engine.ShadowWJUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base of the tests: the app is started by Robolectric from the manifest for each test. The glue
 * keeps process-wide static state, and Robolectric reuses one class loader for all tests, so that
 * state is put back after each test as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Bundle metaData() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.fenvabex").applicationInfo.metaData;
    }

    protected static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    protected static long logCount(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void resetProcessState() throws Exception {
        Field modules = ModuleProvider.class.getDeclaredField("modules");
        modules.setAccessible(true);
        ((List<?>) modules.get(ModuleProvider.get())).clear();
        ModuleProvider.get().activity = null;
        setStatic(RateReview.class, "singleton", null);
        setStatic(MiitHelper.class, "OAID", null);
        ShadowWJUtils.messages.clear();
    }

    /** DeviceUtils reads the application once, when it is loaded; each test has a new one. */
    protected static void pointDeviceUtilsAtThisApp() throws Exception {
        setStatic(DeviceUtils.class, "application", ModuleProvider.get().application);
    }
}
