/*
 * Shows a device history in a RecyclerView where day section headers and event entries share one
 * list. getItemViewType maps ENTRY items to type 1 and every other item type to 0.
 * onCreateViewHolder inflates the entry or section layout from that type, and onBindViewHolder
 * then branches on the holder's class, so the two mappings must stay in step.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.FamilyHistoryItem;
import com.zalrevo.phonenear.android.familysafety.devicedetail.FamilyHistoryEntryViewHolder;
import com.zalrevo.phonenear.android.familysafety.devicedetail.FamilyHistoryViewHolder;

import java.util.List;

public class FamilyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself, not a copy. Changes to it appear only after the caller
     * notifies the adapter.
     */
    private List<FamilyHistoryItem> items;

    private Context context;


    public FamilyHistoryAdapter(Context context, List<FamilyHistoryItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if( viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_family_history_section, parent, false);
            viewHolder = new FamilyHistoryViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_family_history_entry, parent, false);
            // Entry holders receive the constructor's context, while the layout is inflated with
            // the parent's context.
            viewHolder = new FamilyHistoryEntryViewHolder(context, v);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FamilyHistoryItem item = items.get(position);

        if( holder instanceof FamilyHistoryEntryViewHolder) {
            FamilyHistoryEntryViewHolder entryViewHolder = (FamilyHistoryEntryViewHolder) holder;
            entryViewHolder.bindEvent(item.getDeviceInfo(), item.getEvent());
            entryViewHolder.bindAvatar(item.getDeviceInfo());
        } else {
            FamilyHistoryViewHolder sectionViewHolder = (FamilyHistoryViewHolder) holder;
            // Section rows use only the item's day; the device and event are read only for
            // entries.
            sectionViewHolder.setSectionTitle(item.getDay());
        }

    }

    @Override
    public int getItemViewType(int position) {
        FamilyHistoryItem item = items.get(position);

        return item.getType() == FamilyHistoryItem.ItemType.ENTRY ? 1 : 0;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

}
