/*
 * Starts AppsFlyer attribution tracking as a game module. At application creation it initializes
 * the SDK with a dev key read from manifest meta-data, and at activity creation it starts tracking
 * on the current activity. The lifecycle order runs init in onApplicationCreate before start in
 * onActivityCreate. Results from the SDK arrive in one listener, which only logs conversion and
 * attribution data or error messages.
 */
package com.fenvabex.libraryappsflyer;

import android.app.Activity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.MyApplication;
import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.util.Map;

public class AppsFlyerModule extends AbstractGameIapModule {
  private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

  @Override
  public void onApplicationCreate() {
    // The parent module's application setup runs first, before the SDK is initialized.
    super.onApplicationCreate();
    MyApplication application = ModuleProvider.get().application;
    LogUtils.D("AppsFlyer init");

    String appsflyerDevKey = MetaDataUtils.getStringValue("appsflyerDevKey");
    // An empty meta-data value falls back to the AF_DEV_KEY constant, so init always receives some
    // key.
    if (appsflyerDevKey.isEmpty()) {
      LogUtils.D("appsflyerDevKey is empty,use default");
      AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, application);
    } else {
      AppsFlyerLib.getInstance().init(appsflyerDevKey, conversionListener, application);
    }
  }

  @Override
  public void onActivityCreate() {
    super.onActivityCreate();
    Activity activity = ModuleProvider.get().activity;
    AppsFlyerLib.getInstance().start(activity);
    LogUtils.D("AppsFlyer start");
  }

  /**
   * This field initializer runs when the module is constructed, before onApplicationCreate, so the
   * listener already exists when it is passed to init.
   */
  private AppsFlyerConversionListener conversionListener =
      new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
          // Logs each attribute as name = value, looking each value up by key; an empty map logs
          // nothing.
          for (String attrName : conversionData.keySet())
            LogUtils.D(
                "AppsFlyer onConversionDataSuccess attribute:"
                    + attrName
                    + " = "
                    + conversionData.get(attrName));
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
          LogUtils.D("AppsFlyer onConversionDataFail:" + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> attributionData) {
          LogUtils.D("AppsFlyer onAppOpenAttribution");
          for (String attrName : attributionData.keySet())
            LogUtils.D(
                "AppsFlyer onAppOpenAttribution attribute :"
                    + attrName
                    + " = "
                    + attributionData.get(attrName));
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
          LogUtils.D("AppsFlyer onAttributionFailure:" + errorMessage);
        }
      };
}
