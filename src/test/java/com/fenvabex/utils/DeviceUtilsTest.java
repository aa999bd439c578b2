/*
 * Robolectric tests for DeviceUtils. They check device type and full-screen detection under
 * different screen qualifiers, and the order in which an identifier is chosen: the OAID once it
 * has arrived, else ANDROID_ID, else a generated id that stays stable. The app set id callback is
 * polled until it fires and must arrive on the main thread.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.provider.Settings;

import com.fenvabex.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

public class DeviceUtilsTest extends AppTestCase {

    @Before
    public void setUp() throws Exception {
        pointDeviceUtilsAtThisApp();
    }

    @Test
    public void aNormalScreenIsAPhoneAndNotFullScreen() {
        assertEquals(DeviceUtils.TYPE_PHONE, DeviceUtils.getDeviceType());
        assertFalse(DeviceUtils.isAllScreenDevice());
    }

    @Test
    @Config(qualifiers = "large")
    public void aLargeScreenIsAPad() {
        assertEquals(DeviceUtils.TYPE_PAD, DeviceUtils.getDeviceType());
    }

    @Test
    @Config(qualifiers = "w400dp-h880dp")
    public void aLongScreenIsFullScreen() {
        assertTrue(DeviceUtils.isAllScreenDevice());
    }

    @Test
    public void theIdentifierIsTheOaidOnceItHasArrived() {
        // The OAID arrives through the main looper, so it is only available after idling.
        idle();
        assertNotNull(MiitHelper.getOAID());
        assertEquals(MiitHelper.getOAID(), DeviceUtils.getDeviceIdentifiers());
    }

    /**
     * Runs without idling, so no OAID is present yet and the fallbacks decide the result.
     */
    @Test
    public void beforeTheOaidTheIdentifierIsAndroidIdThenAGeneratedOne() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id");
        assertEquals("android-id", DeviceUtils.getDeviceIdentifiers());

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "");
        // With ANDROID_ID empty, a non-empty id is generated, and a repeat call returns the same
        // id.
        String generated = DeviceUtils.getDeviceIdentifiers();
        assertNotEquals("", generated);
        assertEquals("the generated id is stable", generated, DeviceUtils.getDeviceIdentifiers());
    }

    @Test
    public void theAppSetIdIsDeliveredOnTheMainThread() throws Exception {
        AtomicReference<String> id = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        DeviceUtils.getDeviceIdByGooglePlay(RuntimeEnvironment.getApplication(),
                new DeviceUtils.Callback() {
                    @Override public void onSuccess(String appSetId) {
                        id.set(appSetId);
                        thread.set(Thread.currentThread());
                    }

                    @Override public void onFailed(String msg) {
                        id.set("failed: " + msg);
                    }
                });
        // Polls at most 100 times at 50 ms, about 5 s, idling the looper so a callback posted to
        // it can run.
        for (int i = 0; i < 100 && id.get() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(id.get());
        assertFalse(id.get(), id.get().startsWith("failed"));
        assertSame(Looper.getMainLooper().getThread(), thread.get());
    }
}
