/*
 * Gives every IModule callback an empty body, so a module, including the anonymous ones in the
 * tests, overrides only the calls it handles.
 */
package com.fenvabex.iap;

import android.content.Intent;

import com.fenvabex.modules.IModule;

/**
 * A module that does nothing by default; subclasses override the calls they need.
 */
public abstract class AbstractGameIapModule implements IModule {

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onReceiveCppMessage(int action, String param) {
    }

    /**
     * Null means no answer, so ModuleProvider goes on to ask the next module; an inherited default
     * never hides a later module's reply.
     */
    @Override
    public String onReceiveCppMessageAndReturn(int action, String param) {
        return null;
    }
}
