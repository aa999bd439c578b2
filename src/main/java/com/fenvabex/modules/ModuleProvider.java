/*
 * Acts as the process-wide hub between Android, the engine and the modules. MyApplication and
 * MainActivity write the application and activity fields and then fan out each lifecycle call,
 * while the engine calls the two message methods. Modules are called in the order they were added.
 * Every broadcast reaches each module, but the returning message stops at the first reply that is
 * not null.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application, the current activity and the registered modules, and hands every
 * lifecycle call and engine message on to each module.
 */
public class ModuleProvider {

    /**
     * It is created eagerly at class load, so get() hands out this one instance for the whole
     * process.
     */
    private static final ModuleProvider INSTANCE = new ModuleProvider();

    public MyApplication application;
    public Activity activity;

    /**
     * There is no duplicate check: a module added twice hears every call twice.
     */
    private final List<IModule> modules = new ArrayList<>();

    public static ModuleProvider get() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addModule(IModule module) {
        modules.add(module);
    }

    public void onApplicationCreate() {
        for (IModule module : modules) {
            module.onApplicationCreate();
        }
    }

    public void onActivityCreate() {
        for (IModule module : modules) {
            module.onActivityCreate();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        for (IModule module : modules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityPause() {
        for (IModule module : modules) {
            module.onActivityPause();
        }
    }

    public void onActivityResume() {
        for (IModule module : modules) {
            module.onActivityResume();
        }
    }

    public void onActivityDestroy() {
        for (IModule module : modules) {
            module.onActivityDestroy();
        }
    }

    /** Called by the engine. */
    public void onReceiveCppMessage(int action, String param) {
        for (IModule module : modules) {
            module.onReceiveCppMessage(action, param);
        }
    }

    /** Called by the engine; answers the first module's reply that is not null. */
    public String onReceiveCppMessageAndReturn(int action, String param) {
        for (IModule module : modules) {
            String result = module.onReceiveCppMessageAndReturn(action, param);
            // Example: if module A returns null for action 1 and B returns "second x", the call
            // answers "second x". For action 2, A answers first and B is never asked.
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
