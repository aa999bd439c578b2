package com.fenvabex;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fenvabex.google.rate.GoogleRateModule;
import com.fenvabex.libraryappsflyer.AppsFlyerModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.MiitHelper;

/**
 * The game's application: hands itself to ModuleProvider, starts the MIIT SDK and registers the
 * modules of this version.
 */
public class MyApplication extends Application {

    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        ModuleProvider provider = ModuleProvider.get();
        // The application is set first: MiitHelper.init and each module's onApplicationCreate may
        // read it through ModuleProvider, as MetaDataUtils does.
        provider.application = this;
        MiitHelper.init(this);
        provider.addModule(new GoogleRateModule());
        // Registration order is the order every later call is forwarded in; a module added after
        // the next line misses onApplicationCreate.
        provider.addModule(new AppsFlyerModule());
        provider.onApplicationCreate();
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
