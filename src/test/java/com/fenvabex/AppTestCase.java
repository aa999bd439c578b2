package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.fenvabex.google.rate.RateReview;
import com.fenvabex.googleiap.billing.BillingManager;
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
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base of the tests: the app is started by Robolectric from the manifest for each test. The glue
 * keeps process-wide static state, and Robolectric reuses one class loader for all tests, so that
 * state is put back after each test as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ActivityController<MainActivity> launch() {
        // Runs create, start and resume, so modules have had onActivityCreate and onActivityResume
        // before the test body.
        return Robolectric.buildActivity(MainActivity.class).create().start().resume();
    }

    protected static void idle() {
        // Runs only the tasks due now; postDelayed tasks wait until the looper clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Bundle metaData() {
        // Tests write into this bundle to change what MetaDataUtils reads within the same test.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.fenvabex").applicationInfo.metaData;
    }

    protected static boolean logged(String tag, String text) {
        return logCount(tag, text) > 0;
    }

    /** How many of the tag's log messages contain the text. */
    protected static long logCount(String tag, String text) {
        // Counts matching messages, not how often the text occurs inside one message.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works only for static fields; a static final field cannot be set this
        // way.
        field.set(null, value);
    }

    @After
    public void resetProcessState() throws Exception {
        // modules is private and final, so it is emptied in place rather than replaced.
        Field modules = ModuleProvider.class.getDeclaredField("modules");
        modules.setAccessible(true);
        ((List<?>) modules.get(ModuleProvider.get())).clear();
        // activity is cleared; application is not, since MyApplication.onCreate sets it again for
        // each test.
        ModuleProvider.get().activity = null;
        resetStatics(RateReview.class, MiitHelper.class, BillingManager.class,
                BillingClient.class, ShadowWJUtils.class);
    }

    /** Empties the static collections of each class and clears its other static fields. */
    private static void resetStatics(Class<?>... types) throws Exception {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                // Final collections and maps keep their object and are emptied in place, so
                // references held elsewhere see them empty.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (!Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // Non-final references go back to null.
                    field.set(null, null);
                } else if (!Modifier.isFinal(modifiers)) {
                    // 0 is an Integer, which Field.set widens to long, float or double; fields
                    // here are expected to be boolean or at least int. Final primitives are left
                    // alone.
                    field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
                }
            }
        }
    }

    /** DeviceUtils reads the application once, when it is loaded; each test has a new one. */
    protected static void pointDeviceUtilsAtThisApp() throws Exception {
        // Call after the application exists; otherwise DeviceUtils keeps an earlier test's
        // application.
        setStatic(DeviceUtils.class, "application", ModuleProvider.get().application);
    }
}
