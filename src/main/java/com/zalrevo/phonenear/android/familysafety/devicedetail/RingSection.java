/*
 * Shows the ring panel in the device detail item: a subtitle and a progress bar driven by
 * RingController callbacks. DeviceDetailViewHolder resets it with showConnecting and shows or
 * hides its container. Progress updates animate over 250 ms from the bar's current value, and
 * success and failure both end with the bar full at 100, differing only in the subtitle text.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.RingController;
import timber.log.Timber;

public class RingSection implements RingController.Callback {

    private final Context context;
    private final View container;
    private final TextView titleText;
    private final TextView subtitleText;
    private final ProgressBar progressBar;

    /**
     * Views are found in the whole item view, so these ids must be present in that layout.
     */
    public RingSection(final Context context, View parent) {
        this.context = context;

        container = parent.findViewById(R.id.device_detail_ring_container);
        titleText = (TextView) parent.findViewById(R.id.device_detail_ring_title_text_view);
        subtitleText = (TextView) parent.findViewById(R.id.device_detail_ring_subtitle_text_view);
        progressBar = (ProgressBar) parent.findViewById(R.id.device_detail_ring_progress_bar);
    }

    /**
     * The bar is reset to 0 without animation, so a repeated ring starts empty.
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
    public void onRingSuccess() {
        subtitleText.setText(R.string.device_detail_ring_success);
        subtitleText.setVisibility(View.VISIBLE);
        animateProgress(progressBar, progressBar.getProgress(), 100);
    }

    @Override
    public void onRingFailed() {
        subtitleText.setText(R.string.device_detail_ring_failed);
        subtitleText.setVisibility(View.VISIBLE);
        animateProgress(progressBar, progressBar.getProgress(), 100);
    }

    @Override
    public void onRingProgress(int progress) {
        Timber.d("onRingProgress: %d", progress);
        // The progress is the bar target, expected between 0 and 100.
        animateProgress(progressBar, progressBar.getProgress(), progress);
    }

    /**
     * Example: from 30 to 100, the "progress" property is animated over 250 ms, with no start
     * delay.
     */
    private void animateProgress(ProgressBar progressBar, int from, int to) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar, "progress", from, to);
        animatorSet.play(progressAnim);
        animatorSet.setStartDelay(0L);
        animatorSet.setDuration(250L).start();
    }

}
