/*
 * Runs Play's in-app review in two asynchronous steps: it requests a ReviewInfo, then launches the
 * flow with it. Each path ends in exactly one call to the IPlayReviews listener.
 */
package app.sdk.presenter;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.zaldenia.sdk.model.listener.IPlayReviews;

/**
 * Google Play's in-app review: asks for a review flow and shows it; the game hears how it ended.
 */
public class PlayReviewsTools {

    public void launchReview(final Activity activity, final IPlayReviews iPlayReviews) {
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        manager.requestReviewFlow().addOnCompleteListener((Task<ReviewInfo> request) -> {
            // A failed request reports reviewFail and launches no flow.
            if (!request.isSuccessful()) {
                iPlayReviews.reviewFail();
                return;
            }
            manager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener((Task<Void> flow) -> {
                // Success means only that the flow completed. The review API does not say whether
                // a review was actually written.
                if (flow.isSuccessful()) {
                    iPlayReviews.reviewSuccess();
                } else {
                    iPlayReviews.reviewFail();
                }
            });
        });
    }
}
