/*
 * Shows the locate panel inside the device detail item: a subtitle, an accuracy row and a progress
 * bar. DeviceDetailViewHolder resets it with showConnecting and toggles its container, and after
 * that it is updated only through the LocateController callbacks. Each progress change animates
 * over 250 ms from the bar's current value, and success and failure both end with the bar at 100.
 * A location update switches the subtitle for the accuracy reading without moving the bar.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.LocateController;
import timber.log.Timber;

public class LocateSection implements LocateController.Callback {

    private final Context context;
    private final View container;
    private final TextView titleText;
    private final TextView subtitleText;
    private final View accuracyContainer;
    private final TextView accuracyValueText;
    private final ProgressBar progressBar;

    /**
     * Views are looked up in the whole item view passed as parent, so these ids must exist in that
     * layout.
     */
    public LocateSection(final Context context, View parent) {
        this.context = context;

        container = parent.findViewById(R.id.device_detail_locate_container);
        titleText = (TextView) parent.findViewById(R.id.device_detail_locate_title_text_view);
        subtitleText = (TextView) parent.findViewById(R.id.device_detail_locate_subtitle_text_view);
        accuracyContainer = parent.findViewById(R.id.device_detail_locate_accuracy_container);
        accuracyValueText = (TextView) parent.findViewById(R.id.device_detail_locate_accuracy_value_text_view);
        progressBar = (ProgressBar) parent.findViewById(R.id.device_detail_locate_progress_bar);

    }

    /**
     * The bar is set to 0 directly, without animation, so a new locate starts from empty even
     * after an earlier run filled it.
     */
    public void showConnecting() {
        subtitleText.setText(R.string.device_detail_connecting);
        subtitleText.setVisibility(View.VISIBLE);
        accuracyContainer.setVisibility(View.GONE);
        progressBar.setProgress(0);
    }

    public void setContainerVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    @Override
    public void onLocateSuccess(DeviceInfo device, Location location) {
        subtitleText.setText(R.string.device_detail_locate_success);
        subtitleText.setVisibility(View.VISIBLE);
        accuracyContainer.setVisibility(View.GONE);
        // Animates from the current value to 100 so the bar always ends full, whatever progress it
        // stopped at.
        animateProgress(progressBar, progressBar.getProgress(), 100);
    }

    /**
     * Failure fills the bar to 100 just as success does; only the subtitle text tells the two
     * apart.
     */
    @Override
    public void onLocateFailed(DeviceInfo device) {
        subtitleText.setText(R.string.device_detail_locate_failed);
        subtitleText.setVisibility(View.VISIBLE);
        accuracyContainer.setVisibility(View.GONE);
        animateProgress(progressBar, progressBar.getProgress(), 100);
    }

    /**
     * The subtitle is hidden so the accuracy row takes its place; the progress bar is left
     * unchanged.
     */
    @Override
    public void onLocationUpdated(DeviceInfo device, Location location) {
        subtitleText.setVisibility(View.GONE);
        accuracyContainer.setVisibility(View.VISIBLE);
        accuracyValueText.setText(DeviceViewUtils.getAccuracyText(context, location));
    }

    @Override
    public void onLocateProgress(DeviceInfo device, int progress) {
        Timber.d("onLocateProgress: %d", progress);
        // The progress is the bar target, so it is only meaningful in the range 0 to 100.
        animateProgress(progressBar, progressBar.getProgress(), progress);
    }

    /**
     * ObjectAnimator drives the bar's "progress" property, calling setProgress on each frame.
     * Example: from 40 to 100, the bar climbs over 250 ms, starting at once.
     */
    private void animateProgress(ProgressBar progressBar, int from, int to) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator progressAnim = ObjectAnimator.ofInt(progressBar, "progress", from, to);
        animatorSet.play(progressAnim);
        animatorSet.setStartDelay(0L);
        animatorSet.setDuration(250L).start();
    }

}
