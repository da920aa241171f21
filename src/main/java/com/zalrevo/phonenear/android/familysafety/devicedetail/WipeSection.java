/*
 * Shows the wipe panel in the device detail item: a subtitle and a progress bar that follow
 * WipeController callbacks. DeviceDetailViewHolder calls showConnecting once the wipe has been
 * confirmed, and toggles the container. Progress animates over 250 ms from the bar's current
 * value, and success and failure both end at 100, so only the subtitle text shows the outcome.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.WipeController;
import timber.log.Timber;

public class WipeSection implements WipeController.Callback {

    private final Context context;
    private final View container;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ProgressBar progressBar;

    /**
     * The ids are looked up in the whole item view, so they must exist in that layout.
     */
    public WipeSection(final Context context, View parent) {
        this.context = context;

        container = parent.findViewById(R.id.device_detail_wipe_container);
        titleText = (TextView) parent.findViewById(R.id.device_detail_wipe_title_text_view);
        subtitleText = (TextView) parent.findViewById(R.id.device_detail_wipe_subtitle_text_view);
        progressBar = (ProgressBar) parent.findViewById(R.id.device_detail_wipe_progress_bar);

    }

    /**
     * The bar drops to 0 without animation, so each wipe attempt starts empty.
     */
    public void showConnecting() {
        subtitleText.setText(R.string.device_detail_connecting);
        subtitleText.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    /**
     * Animating from the current value to 100 fills the bar whatever progress was last reported.
     */
    @Override
    public void onWipeSuccess() {
        subtitleText.setText(R.string.device_detail_wipe_success);
        subtitleText.setVisibility(View.VISIBLE);
        animateProgress(progressBar, progressBar.getProgress(), 100);
    }

    @Override
    public void onWipeFailed() {
        subtitleText.setText(R.string.device_detail_wipe_failed);
        subtitleText.setVisibility(View.VISIBLE);
        animateProgress(progressBar, progressBar.getProgress(), 100);
    }

    @Override
    public void onWipeProgress(int progress) {
        Timber.d("onWipeProgress: %d", progress);
        // The progress is the bar target, expected between 0 and 100.
        animateProgress(progressBar, progressBar.getProgress(), progress);
    }

    /**
     * Example: from 60 to 100, ObjectAnimator sets "progress" over 250 ms, starting at once.
     */
    private void animateProgress(ProgressBar progressBar, int from, int to) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar, "progress", from, to);
        animatorSet.play(progressAnim);
        animatorSet.setStartDelay(0L);
        animatorSet.setDuration(250L).start();
    }

}
