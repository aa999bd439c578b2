/*
 * Bridges native-side messages to the in-app review flow. When the activity is created, it fetches
 * the shared RateReview and starts preloading review info. Later native messages with action 22 or
 * 124 ask it to show the review dialog.
 */
package com.fenvabex.google.rate;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;

public class GoogleRateModule implements IModule {

  private static final int _ACTION_VOID_FIRST_TIME_RATE = 124;

  private RateReview rateReview;

  private Activity mActivity;

  @Override
  public void onApplicationCreate() {
  }

  @Override
  public void onActivityCreate() {
    mActivity = ModuleProvider.get().getActivity();
    // Because getInstance keeps the first context it was given, repeated activity creation reuses
    // the same instance, while each startReview call replaces its manager.
    rateReview = RateReview.getInstance(mActivity.getApplicationContext());
    rateReview.startReview();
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
    // Function 22 is google rate dialog.
    if ((action == 22) || (action == _ACTION_VOID_FIRST_TIME_RATE)) {
      LogUtils.D("Show Google Rate Dialog..");
      // 弹出Google Rate对话框
      if (rateReview != null) {
        rateReview.showRateReview(mActivity);
      }
    }
  }

  @Override
  public String onReceiveCppMessageAndReturn(int action, String param) {
    return null;
  }
}
