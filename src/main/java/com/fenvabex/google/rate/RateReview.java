/*
 * Wraps the Play in-app review API in two steps. startReview creates a ReviewManager and
 * asynchronously requests a ReviewInfo, storing it when the task succeeds. showRateReview then
 * launches the flow with both. The two calls share the manager and reviewInfo fields, so showing
 * works only after some request has succeeded.
 */
package com.fenvabex.google.rate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenvabex.utils.LogUtils;

/**
 * 跳转 Google Play 去评论的工具类
 */
public class RateReview {

    private static RateReview singleton;

    private final Context context;
    // Android 应用内评论管理
    private ReviewManager manager;
    private ReviewInfo reviewInfo;

    public RateReview(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates one shared instance; only the first caller's context is used and later
     * arguments are ignored.
     */
    public static RateReview getInstance(Context context) {
        if (singleton == null) {
            synchronized (RateReview.class) {
                if (singleton == null) {
                    singleton = new RateReview(context);
                }
            }
        }
        return singleton;
    }

    /**
     * 请求评论流程
     */
    public void startReview() {
        // 创建 ReviewManager 实例
        manager = ReviewManagerFactory.create(context);
        // 在创建管理器 ReviewManager实例后，请求评论流程
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // 获得了ReviewInfo object
                reviewInfo = task.getResult();
            } else {
                // 未获得ReviewInfo object
                LogUtils.E("get Google review Fail..");
            }
        });
    }

    /**
     * 弹出评论对话框
     */
    public void showRateReview(Activity activity) {
        // Does nothing if startReview was never called or no request has succeeded yet, since
        // reviewInfo is still null then.
        if (manager != null && reviewInfo != null) {
            // 运行评论流程
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> {
                // 评论流程结束，继续游戏
                LogUtils.D("Play Game On..");
            });
        }
    }
}
