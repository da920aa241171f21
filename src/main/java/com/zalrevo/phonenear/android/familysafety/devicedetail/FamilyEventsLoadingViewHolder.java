package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.content.Context;
import android.view.View;

import com.zalrevo.phonenear.android.familysafety.datamodel.FamilyHistoryItem;

import java.util.List;

/**
 * "Loading family history" row: loads the device's history and hands a non-empty one to the
 * adapter, which then shows it in place of this row. An empty history or an error stays shown
 * here.
 */
public class FamilyEventsLoadingViewHolder extends FamilyHistorySectionViewHolder {

    public interface HistoryListener {
        void setHistoryItems(List<FamilyHistoryItem> historyItems);
    }

    public FamilyEventsLoadingViewHolder(Context context, View itemView, final HistoryListener listener) {
        super(context, itemView, new FamilyHistoryListener() {
            @Override
            public void onHistoryLoaded(List<FamilyHistoryItem> history) {
                // The list is passed straight through; the adapter shows it in place of this row.
                listener.setHistoryItems(history);
            }
        });
    }

    /**
     * Every bind starts a new load, so rebinding the row loads the history again.
     */
    public void bind(String udid) {
        loadHistory(udid);
    }
}
