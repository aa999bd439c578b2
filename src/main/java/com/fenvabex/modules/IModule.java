package com.fenvabex.modules;

import android.content.Intent;

/**
 * A part of the glue that gets the application and activity lifecycle and the engine's messages
 * from ModuleProvider.
 */
public interface IModule {

    void onApplicationCreate();

    void onActivityCreate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityPause();

    void onActivityResume();

    void onActivityDestroy();

    /**
     * Every registered module gets every message and ignores the actions it does not own.
     */
    void onReceiveCppMessage(int action, String param);

    /**
     * Return null for actions this module does not answer; the first reply that is not null wins.
     */
    String onReceiveCppMessageAndReturn(int action, String param);
}
