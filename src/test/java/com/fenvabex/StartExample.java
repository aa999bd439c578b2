package com.fenvabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.DeviceUtils;

import engine.ShadowWJUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start example (README): launches the app under Robolectric, then does the engine's part.
 * Run it with: mvn -q test -Dtest=StartExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("--- the engine's part ---");
        ModuleProvider.get().onReceiveCppMessage(22, "");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("device type: " + DeviceUtils.getDeviceType());
        System.out.println("device id: " + DeviceUtils.getDeviceIdentifiers());

        controller.pause().destroy();
        System.out.println("engine received: " + ShadowWJUtils.messages);
    }
}
