package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private Context context;
    /**
     * The list is held by reference, not copied, so changes made by the caller must be followed by
     * a notify call.
     */
    private List<DeviceInfo> devices;

    public DeviceListAdapter(Context context, List<DeviceInfo> devices) {
        super();
        this.context = context;
        this.devices = devices;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_area_device, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        holder.nameText.setText(device.getDisplayName());

        // The null last argument is passed straight through to bindDeviceAvatar.
        DeviceViewUtils.bindDeviceAvatar(context, device, holder.avatarImage, null);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImage;
        public TextView nameText;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            avatarImage = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            nameText = (TextView) itemView.findViewById(R.id.cell_area_device_text_view);
        }
    }
}
