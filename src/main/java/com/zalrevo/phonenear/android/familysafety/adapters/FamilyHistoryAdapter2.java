/*
 * Feeds a RecyclerView that shows one device's detail card at position 0, followed by that
 * device's family history. Until a non-null history list is set, the list has two rows: the card
 * and a loading row. After that, position p maps to history item p - 1, which is either an entry
 * or a day section. The loading row's holder is built with this adapter as its HistoryListener,
 * and setDevice and setHistoryItems both reload the whole list. getItemViewType and
 * onBindViewHolder test the same cases in the same order, so each bind casts to the holder type
 * created for that position.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.FamilyHistoryItem;
import com.zalrevo.phonenear.android.familysafety.devicedetail.DeviceDetailViewHolder;
import com.zalrevo.phonenear.android.familysafety.devicedetail.FamilyEventsLoadingViewHolder;
import com.zalrevo.phonenear.android.familysafety.devicedetail.FamilyHistoryEntryViewHolder;
import com.zalrevo.phonenear.android.familysafety.devicedetail.FamilyHistoryViewHolder;
import com.zalrevo.phonenear.android.familysafety.ui2.device.DeviceController;

import java.util.List;

import logging.core.Logger;

public class FamilyHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FamilyEventsLoadingViewHolder.HistoryListener {

    private Context context;
    private List<FamilyHistoryItem> historyItems;
    private DeviceInfo device;
    private DeviceController.Listener listener;

    public FamilyHistoryAdapter2(Context context, DeviceController.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_DEVICE_DETAIL) { // Device avatar
            Logger.debug("onCreateViewHolder: DeviceDetailViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_detail_device, parent, false);
            // Put a transparent view to make room to screen separation
            View transparentView = view.findViewById(R.id.device_detail_transparent_view);
            // The spacer is half the list's height minus a fixed dimension; a 1600 px list with a
            // 200 px dimension gives 600 px. The parent height is read once, when the holder is
            // created.
            transparentView.getLayoutParams().height = parent.getHeight() / 2 - context.getResources().getDimensionPixelOffset(R.dimen.device_detail_avatar_transparent_height);
            // Touching the spacer reports the device on every touch event rather than once per
            // tap. It returns false so that the event is not consumed here.
            transparentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener != null) {
                        listener.onDeviceSelected(device);
                    }
                    return false;
                }
            });

            viewHolder = new DeviceDetailViewHolder(context, view);

        } else if (viewType == TYPE_FAMILY_EVENTS_LOADING) { // "Loading family history"
            Logger.debug("onCreateViewHolder: FamilyEventsLoadingViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_detail_events_loading, parent, false);

            viewHolder = new FamilyEventsLoadingViewHolder(context, view, this);

        } else if (viewType == TYPE_FAMILY_EVENT) { // Family event
            Logger.debug("onCreateViewHolder: FamilyEventViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_family_history_entry, parent, false);
            view.findViewById(R.id.avatar_image_container).setVisibility(View.GONE);

            viewHolder = new FamilyHistoryEntryViewHolder(context, view);

        } else if (viewType == TYPE_FAMILY_EVENT_SECTION) { // Family event section
            Logger.debug("onCreateViewHolder: FamilyEventSectionViewHolder");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_family_history_section, parent, false);

            viewHolder = new FamilyHistoryViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branches follow getItemViewType, so each cast matches the holder created for that
        // position. The loading row binds with the device's udid, so device must be non-null by
        // then.
        if (position == DEVICE_AVATAR_POSITION) {
            ((DeviceDetailViewHolder)holder).bind(device);
        } else if (this.historyItems == null) {
            ((FamilyEventsLoadingViewHolder)holder).bind(device.getUdid());
        } else if (this.historyItems.get(toHistoryPosition(position)).getType() == FamilyHistoryItem.ItemType.ENTRY) {
            FamilyHistoryEntryViewHolder eventViewHolder = (FamilyHistoryEntryViewHolder)holder;
            eventViewHolder.bindEvent(device, this.historyItems.get(toHistoryPosition(position)).getEvent());
            // The connecting line is hidden only for history index 1, which is adapter position 2.
            // Position 5, for example, reads item 4 and shows its line.
            eventViewHolder.setLineVisible(toHistoryPosition(position) != 1);
        } else if (this.historyItems.get(toHistoryPosition(position)).getType() == FamilyHistoryItem.ItemType.SECTION) {
            FamilyHistoryViewHolder sectionViewHolder = (FamilyHistoryViewHolder)holder;
            sectionViewHolder.setSectionTitle(this.historyItems.get(toHistoryPosition(position)).getDay());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == DEVICE_AVATAR_POSITION) {
            return TYPE_DEVICE_DETAIL;
        } else if (this.historyItems == null) {
            return TYPE_FAMILY_EVENTS_LOADING;
        } else if (this.historyItems.get(toHistoryPosition(position)).getType() == FamilyHistoryItem.ItemType.ENTRY) {
            return TYPE_FAMILY_EVENT;
        } else if (this.historyItems.get(toHistoryPosition(position)).getType() == FamilyHistoryItem.ItemType.SECTION) {
            return TYPE_FAMILY_EVENT_SECTION;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // A null history gives two rows, the card plus the loading row. An empty list gives just
        // the card (count 1), and n items give n + 1.
        return (this.historyItems != null) ? this.historyItems.size() + 1 : 2;
    }

    /**
     * Shifts past the detail card at position 0, so position 3 reads historyItems index 2.
     */
    private int toHistoryPosition(int position) {
        return position - 1;
    }

    @Override
    public void setHistoryItems(List<FamilyHistoryItem> historyItems) {
        this.historyItems = historyItems;
        notifyDataSetChanged();
    }

    public DeviceInfo getDevice() {
        return device;
    }

    /**
     * Redraws everything, because the card and every entry bind against this device.
     */
    public void setDevice(DeviceInfo device) {
        this.device = device;
        notifyDataSetChanged();
    }

    //region Static Data

    public static final int DEVICE_AVATAR_POSITION = 0;

    /**
     * View type ids run from 0 to 3. DEVICE_AVATAR_POSITION is a position, not a type, and only
     * shares the value 0 with TYPE_DEVICE_DETAIL.
     */
    public final static int TYPE_DEVICE_DETAIL = 0;
    public final static int TYPE_FAMILY_EVENTS_LOADING = TYPE_DEVICE_DETAIL + 1;
    public final static int TYPE_FAMILY_EVENT_SECTION = TYPE_DEVICE_DETAIL + 2;
    public final static int TYPE_FAMILY_EVENT = TYPE_DEVICE_DETAIL + 3;

    //endregion
}
