/*
 * Shows DeviceInfo items as avatar rows in a list, reusing row views through a holder stored in
 * each view's tag. A device whose avatar maps to a built-in icon shows that icon along with its
 * name. Any other device has its picture loaded by Glide and its name set to the empty string
 * resource. Devices awaiting confirmation are dimmed and marked with a pending badge.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.glide.AvatarListTransformation;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<DeviceInfo> {

    private static class DeviceViewHolder {

        TextView nameView;
        ImageView avatarView;
        ImageView pendingView;
    }

    private LayoutInflater inflater;

    public DeviceAdapter(Context context, List<DeviceInfo> childList) {
        // Resource id 0 is passed because getView inflates cell_avatar itself.
        super(context, 0, childList);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder viewHolder;

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.cell_avatar, parent, false);

            viewHolder = new DeviceViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.avatarView = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.pendingView = (ImageView) view.findViewById(R.id.avatarAlertPending);

            view.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) view.getTag();
        }

        DeviceInfo item = this.getItem(position);

        // A nonzero result is a drawable resource id; 0 means no built-in icon matches the avatar.
        int icon = DeviceViewUtils.getSmallAvatarIcon(item.getAvatar());

        if (icon != 0) {
            // Clears any Glide load still pending on this recycled view, so that it cannot later
            // overwrite the built-in icon.
            Glide.clear(viewHolder.avatarView);

            viewHolder.nameView.setText(item.getDisplayName());
            viewHolder.avatarView.setImageResource(icon);
        } else {
            viewHolder.nameView.setText(R.string.empty);

            // Loads the DeviceInfo object itself as the Glide model, cached on disk in both source
            // and transformed form. The placeholder is shown while loading and again on failure.
            Glide.with(this.getContext())
                    .load(item)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.smallavatar_placeholder)
                    .error(R.drawable.smallavatar_placeholder)
                    .transform(new AvatarListTransformation(this.getContext()))
                    .into(viewHolder.avatarView);
        }

        // Both branches set alpha and badge visibility, so a recycled row never keeps the state of
        // the device it showed before.
        if (item.isWaitingConfirmation()) {
            viewHolder.avatarView.setAlpha(0.5f);
            viewHolder.pendingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.avatarView.setAlpha(1.0f);
            viewHolder.pendingView.setVisibility(View.GONE);
        }

        return view;
    }
}
