/*
 * Fills a list row for each device on the parental-controls screen with its name, avatar and one
 * of three option areas. getView reuses recycled row views through a holder kept in the view tag,
 * then binds alias, avatar and options in turn. Devices that are awaiting confirmation or lack
 * parental controls get a dimmed name and the not-supported area. Devices with either whitelist
 * enabled get the enabled area with call and app icons, and all others get the disabled area.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

import java.util.List;

public class ParentalControlsDeviceAdapter extends ArrayAdapter<DeviceInfo> {

    private LayoutInflater inflater;

    public ParentalControlsDeviceAdapter(Context context, List<DeviceInfo> objects) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        // Inflates only when no row view is offered for reuse and stores the new holder in its
        // tag. A reused view's tag holds the holder made when that view was inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_parental_controls_device, parent, false);
            viewHolder = new DeviceViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    private class DeviceViewHolder {

        private TextView aliasTextView;

        private ImageView avatarImageView;

        private ImageView avatarAlertImageView;

        /**
         * The three option containers share the row space; bindOptions leaves exactly one VISIBLE
         * and the other two INVISIBLE.
         */
        private View disabledOptionsContainer;

        private View enabledOptionsContainer;

        private View notSupportedOptionsContainer;

        private ImageView enabledCallsImageView;

        private ImageView enabledAppsImageView;

        public DeviceViewHolder(View itemView) {
            avatarImageView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            avatarAlertImageView = (ImageView) itemView.findViewById(R.id.avatar_alert_image_view);
            aliasTextView = (TextView) itemView.findViewById(R.id.cell_parental_controls_device_alias_text_view);
            enabledCallsImageView = (ImageView) itemView.findViewById(R.id.cell_parental_controls_device_enabled_calls_image_view);
            enabledAppsImageView = (ImageView) itemView.findViewById(R.id.cell_parental_controls_device_enabled_apps_image_view);
            disabledOptionsContainer = itemView.findViewById(R.id.cell_parental_controls_device_disabled_options_container);
            enabledOptionsContainer = itemView.findViewById(R.id.cell_parental_controls_device_enabled_options_container);
            notSupportedOptionsContainer = itemView.findViewById(R.id.cell_parental_controls_device_not_supported_options_container);
        }

        public void bind(DeviceInfo item) {
            bindAlias(item);
            bindAvatar(item);
            bindOptions(item);
        }

        private void bindAlias(DeviceInfo item) {
            aliasTextView.setText(item.getDisplayName());

            // Both alpha values are set explicitly so a reused row does not keep a dimmed name
            // from another device.
            if (item.isWaitingConfirmation() || !item.hasParentalControls()) {
                aliasTextView.setAlpha(0.5f);
            } else {
                aliasTextView.setAlpha(1.0f);
            }
        }

        private void bindOptions(DeviceInfo item) {
            // The null check comes after hasParentalControls so the later branches can call
            // getParentalControls knowing it is non-null. INVISIBLE rather than GONE keeps each
            // container's space, so switching between them does not shift the row.
            if (item.isWaitingConfirmation() || !item.hasParentalControls() || item.getParentalControls() == null) {
                disabledOptionsContainer.setVisibility(View.INVISIBLE);
                enabledOptionsContainer.setVisibility(View.INVISIBLE);
                notSupportedOptionsContainer.setVisibility(View.VISIBLE);
                notSupportedOptionsContainer.setAlpha(0.5f);
            } else if (item.getParentalControls().isWhiteListContactsEnabled() || item.getParentalControls().isWhiteListAppsEnabled()) {
                disabledOptionsContainer.setVisibility(View.INVISIBLE);
                enabledOptionsContainer.setVisibility(View.VISIBLE);
                notSupportedOptionsContainer.setVisibility(View.INVISIBLE);

                DeviceViewUtils.bindParentalCallsIcon(getContext(), enabledCallsImageView, item);
                DeviceViewUtils.bindParentalAppsIcon(getContext(), enabledAppsImageView, item);
            } else {
                // Reached when parental controls are present but neither whitelist is on.
                disabledOptionsContainer.setVisibility(View.VISIBLE);
                enabledOptionsContainer.setVisibility(View.INVISIBLE);
                notSupportedOptionsContainer.setVisibility(View.INVISIBLE);
            }
        }

        private void bindAvatar(DeviceInfo item) {
            DeviceViewUtils.bindDeviceAvatar(ParentalControlsDeviceAdapter.this.getContext(), item, avatarImageView, avatarAlertImageView);
            // Unlike the alias, the avatar is dimmed only when parental controls are missing, not
            // while the device awaits confirmation. The alpha is applied after bindDeviceAvatar
            // has set the avatar.
            if (!item.hasParentalControls()) {
                avatarImageView.setAlpha(0.5f);
            } else {
                avatarImageView.setAlpha(1.0f);
            }
        }
    }


}
