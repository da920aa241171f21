package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.AreaManagementActivity;
import com.zalrevo.phonenear.android.familysafety.components.LinearLayoutClickInterceptor;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.glide.SafeZoneScreenshotTransformation;
import com.zalrevo.phonenear.android.familysafety.ui.fragments.AreaFragment;

import java.util.List;

public class AreaListAdapter extends ArrayAdapter<AreaFragment.ZoneWithDevices> {

    private LayoutInflater inflater;

    public AreaListAdapter(Context context, List<AreaFragment.ZoneWithDevices> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AreaViewHolder holder;

        // A recycled view is reused only if it carries a holder tag; any other view is inflated
        // again.
        if (convertView != null && convertView.getTag() != null) {
            holder = (AreaViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cell_area, parent, false);
            holder = new AreaViewHolder();

            holder.itemContainer = (LinearLayoutClickInterceptor) convertView.findViewById(R.id.cell_area_item_container);

            holder.nameText = (TextView) convertView.findViewById(R.id.cell_area_name_text_view);
            holder.devicesDegraded = (TextView) convertView.findViewById(R.id.cell_area_devices_degraded);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.cell_area_image_view);

            holder.devicesRecycler = (RecyclerView) convertView.findViewById(R.id.cell_area_devices_recycler_view);

            convertView.setTag(holder);
        }

        SafeZone zone = getItem(position).getZone();
        holder.nameText.setText(zone.getName());

        Glide.with(getContext()).load(zone).asBitmap()
                .transform(new SafeZoneScreenshotTransformation(getContext()))
                .into(holder.avatarImage);

        List<DeviceInfo> devices = getItem(position).getDevices();

        // If there are devices the horizontal list is shown; with none, the degraded text is shown
        // in its place.
        if (devices.size() > 0) {
            holder.devicesRecycler.setVisibility(View.VISIBLE);
            holder.devicesDegraded.setVisibility(View.GONE);

            // A new layout manager and adapter are attached on every bind, including when a row is
            // recycled.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            holder.devicesRecycler.setLayoutManager(layoutManager);
            holder.devicesRecycler.setItemAnimator(new DefaultItemAnimator());
            holder.devicesRecycler.setAdapter(new DeviceListAdapter(getContext(), devices));
        } else {
            holder.devicesRecycler.setVisibility(View.GONE);
            holder.devicesDegraded.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind so the tap opens the zone at the current
        // position rather than at the row's first position.
        holder.itemContainer.setOnInterceptListener(new LinearLayoutClickInterceptor.OnTapListener() {
            @Override
            public void onTap() {
                Intent intent = new Intent(getContext(), AreaManagementActivity.class);
                intent.putExtra("EXTRA_EDIT_SAFE_ZONE_ID", getItem(position).getZone().getId());
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    private static class AreaViewHolder {

        public LinearLayoutClickInterceptor itemContainer;

        public TextView nameText;
        public TextView devicesDegraded;
        public ImageView avatarImage;

        public RecyclerView devicesRecycler;
    }


}
