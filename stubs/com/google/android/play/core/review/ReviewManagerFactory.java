// Stand-in for Google Play's in-app review API (no Play Store here): the review request completes
// with a ReviewInfo, and launching the flow completes as a review the user closed would.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                Log.d("ReviewManager", "Review flow launched over " + activity.getLocalClassName());
                return Tasks.forResult(null);
            }
        };
    }
}
