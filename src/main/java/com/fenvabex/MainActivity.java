/*
 * Hosts the game's single screen and relays Android's lifecycle to ModuleProvider, so modules
 * never subclass the activity. onCreate sets a bare RelativeLayout as the content view and stores
 * the activity in the provider before any module hears onActivityCreate. Each override calls super
 * before forwarding, except onDestroy, which lets modules release their parts first.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.fenvabex.modules.ModuleProvider;

/**
 * The launcher activity: its root RelativeLayout is where banners go; every lifecycle call is
 * forwarded to the modules.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new RelativeLayout(this));
        // This must come before onActivityCreate, because modules reach the activity only through
        // this field.
        ModuleProvider.get().activity = this;
        ModuleProvider.get().onActivityCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModuleProvider.get().onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ModuleProvider.get().onActivityResume();
    }

    @Override
    protected void onDestroy() {
        ModuleProvider.get().onActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModuleProvider.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModuleProvider.get().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
