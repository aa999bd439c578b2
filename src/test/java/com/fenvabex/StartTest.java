/*
 * Checks start-up wiring and engine messaging through the real MyApplication. One test records
 * which activity callbacks reach a module, and in what order. Others send messages 22, 124 and 23
 * and count log lines to see when a review launches. Further tests check that the returning
 * message takes the first reply that is not null, and which AppsFlyer dev key is used. AppTestCase
 * clears the provider's state after each test.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.libraryappsflyer.AppsFlyerModule;
import com.fenvabex.modules.ModuleProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestCase {

    /**
     * Log fragments counted under the "Fenvabex" tag; the tests use them to tell rate requests
     * from launched reviews.
     */
    private static final String RATE = "Show Google Rate Dialog..";
    private static final String REVIEW_DONE = "Play Game On..";

    @Test
    public void startRegistersModulesOnceAndForwardsTheLifecycle() {
        // MyApplication's onCreate has already run before the test body, so the provider holds the
        // Robolectric application.
        assertSame(RuntimeEnvironment.getApplication(), ModuleProvider.get().application);
        List<String> calls = new ArrayList<>();
        // Added after the application started, so this module misses onApplicationCreate but gets
        // every activity call from launch() on.
        ModuleProvider.get().addModule(new AbstractGameIapModule() {
            @Override public void onActivityCreate() { calls.add("create"); }
            @Override public void onActivityResume() { calls.add("resume"); }
            @Override public void onActivityPause() { calls.add("pause"); }
            @Override public void onActivityDestroy() { calls.add("destroy"); }
            @Override public void onActivityResult(int request, int result, Intent data) {
                calls.add("result " + request);
            }
            @Override public void onRequestPermissionsResult(int request, String[] permissions,
                    int[] results) {
                calls.add("permissions " + request);
            }
        });
        // launch() drives create, start and resume. Start and stop have no IModule hook, so
        // neither appears in the recorded calls.
        ActivityController<MainActivity> controller = launch();
        assertSame(controller.get(), ModuleProvider.get().getActivity());
        assertTrue(logged("AppsFlyer", "start with dev key YOUR_APPSFLYER_DEV_KEY"));
        controller.get().onActivityResult(7, 0, null);
        controller.get().onRequestPermissionsResult(8, new String[0], new int[0]);
        controller.pause().stop().destroy();
        assertEquals(List.of("create", "resume", "result 7", "permissions 8", "pause", "destroy"),
                calls);

        idle();
        // A count of exactly 1 for one message 22 shows the rate module was not registered twice.
        ModuleProvider.get().onReceiveCppMessage(22, "");
        assertEquals("each module is registered once", 1, logCount("Fenvabex", RATE));
    }

    @Test
    public void messages22And124LaunchTheReviewOnceItsRequestHasCompleted() {
        launch();
        // The first 22 only starts the review request, so no review launches until that request
        // has completed.
        ModuleProvider.get().onReceiveCppMessage(22, "");
        idle();
        assertFalse("no review before the request completed", logged("Fenvabex", REVIEW_DONE));

        // Once the request has completed, each further 22 or 124 launches a review, but 23 does
        // not.
        ModuleProvider.get().onReceiveCppMessage(22, "");
        idle();
        assertEquals(1, logCount("Fenvabex", REVIEW_DONE));
        ModuleProvider.get().onReceiveCppMessage(124, "");
        idle();
        assertEquals(2, logCount("Fenvabex", REVIEW_DONE));
        ModuleProvider.get().onReceiveCppMessage(23, "");
        idle();
        assertEquals(2, logCount("Fenvabex", REVIEW_DONE));
        // Three of the four messages log a rate request.
        assertEquals(3, logCount("Fenvabex", RATE));
        // None of the registered modules replies to 22 on the returning path.
        assertNull(ModuleProvider.get().onReceiveCppMessageAndReturn(22, ""));
    }

    @Test
    public void engineReturnAnswersTheFirstModuleReplyThatIsNotNull() {
        ModuleProvider.get().addModule(new AbstractGameIapModule() {
            @Override public String onReceiveCppMessageAndReturn(int action, String param) {
                // Returns null only for action 1, so for that action the provider falls through to
                // the second module.
                return action == 1 ? null : "first " + param;
            }
        });
        ModuleProvider.get().addModule(new AbstractGameIapModule() {
            @Override public String onReceiveCppMessageAndReturn(int action, String param) {
                return "second " + param;
            }
        });
        assertEquals("first x", ModuleProvider.get().onReceiveCppMessageAndReturn(2, "x"));
        assertEquals("second x", ModuleProvider.get().onReceiveCppMessageAndReturn(1, "x"));
    }

    @Test
    public void appsFlyerUsesTheBuiltInKeyWhenTheManifestHasNone() {
        // This is checked before launch(), because the key was chosen in onApplicationCreate when
        // the application started.
        assertTrue(logged("Fenvabex", "appsflyerDevKey is empty,use default"));
        assertTrue(logged("AppsFlyer", "init with dev key YOUR_APPSFLYER_DEV_KEY"));
        launch();
        // Under Robolectric there is no attribution data, so the conversion callback reports
        // failure once the activity starts.
        assertTrue(logged("Fenvabex", "AppsFlyer onConversionDataFail:no attribution data here"));
    }

    @Test
    public void appsFlyerUsesTheManifestKeyAndStartsWithIt() {
        // The module is built after the meta-data change, because the one registered at
        // application start already read the empty key.
        metaData().putString("appsflyerDevKey", "manifestKey");
        AppsFlyerModule module = new AppsFlyerModule();
        module.onApplicationCreate();
        assertTrue(logged("AppsFlyer", "init with dev key manifestKey"));
        launch();
        assertTrue(logged("AppsFlyer", "start with dev key manifestKey"));
    }
}
