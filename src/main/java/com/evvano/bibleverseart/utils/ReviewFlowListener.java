/*
 * Handles the result of a Play review-flow request. On success it launches the in-app review on
 * the stored activity and ignores how that flow ends. The dialog builder, review manager and
 * activity are supplied by the creator, as showRateDialog does, and kept for the listener's
 * lifetime.
 */
package com.evvano.bibleverseart.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.rey.material.app.SimpleDialog;

final public class ReviewFlowListener implements OnCompleteListener {
    private final SimpleDialog.Builder owner;
    private final ReviewManager reviewManager;
    private final AppCompatActivity activity;

    public ReviewFlowListener(SimpleDialog.Builder owner, ReviewManager reviewManager, AppCompatActivity activity) {
        this.owner = owner;
        this.reviewManager = reviewManager;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        this.owner.getClass();
        // Only a successful task carries a ReviewInfo. launchReviewFlow needs it together with an
        // activity to show the review sheet, and EmptyCompleteListener then discards that flow's
        // outcome.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            reviewManager.launchReviewFlow(this.activity, reviewInfo).addOnCompleteListener(new EmptyCompleteListener());
        } else {
            ((ReviewException) task.getException())
                    .getErrorCode();
        }
    }
}
