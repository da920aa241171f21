/*
 * Runs the history section of a device detail screen. loadHistory puts the HistoryStateView into
 * its loading state and sends a DeviceHistoryRequest. The result then switches the view to error,
 * empty or content. Built items reach the listener only when there is at least one item, so the
 * listener is the part that renders them.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrevo.phonenear.android.familysafety.requests.history.DeviceHistoryRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceHistory;
import com.zalrevo.phonenear.android.familysafety.datamodel.FamilyHistoryItem;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.ui2.FamilyHistoryBuilder;
import com.zalrevo.phonenear.android.familysafety.ui2.HistoryStateView;

import java.util.List;

public class FamilyHistorySectionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Receives the built history list. It is not called on a request error or when building yields
     * no items.
     */
    public interface FamilyHistoryListener {
        void onHistoryLoaded(List<FamilyHistoryItem> history);
    }

    private final Context context;
    private final HistoryStateView stateView;
    private final FamilyHistoryListener listener;

    public FamilyHistorySectionViewHolder(Context context, final View itemView, final FamilyHistoryListener listener) {
        super(itemView);

        this.context = context;
        stateView = new HistoryStateView(itemView);
        this.listener = listener;
    }

    /**
     * Each call sends a new request. The state view stays in loading until one of the callbacks
     * below switches it.
     */
    public void loadHistory(final String deviceId) {
        stateView.showLoading();

        new DeviceHistoryRequest(context, deviceId, new DeviceHistoryRequest.DeviceHistoryListener() {
            @Override
            public void onHistoryLoaded(final DeviceHistory result) {
                showEvents(result.getEvents());
            }

            @Override
            public void onError(final ErrorType error) {
                stateView.showError();
            }
        }).sendRequest(context);
    }

    private void showEvents(final List<Notification<?>> events) {
        // Emptiness is checked after FamilyHistoryBuilder runs, so a response whose events build
        // into no items still shows the empty state.
        List<FamilyHistoryItem> history = FamilyHistoryBuilder.buildFamilyHistory(context, events);

        if (history.size() > 0) {
            stateView.showContent();

            // The listener may be null. In that case the content state is still shown, but nothing
            // receives the items.
            if (listener != null) {
                listener.onHistoryLoaded(history);
            }
        } else {
            stateView.showEmpty();
        }
    }
}
