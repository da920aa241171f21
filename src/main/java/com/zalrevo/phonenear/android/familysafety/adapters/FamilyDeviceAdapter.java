/*
 * Fills a list row for each family device with its name, avatar, battery, Wi-Fi and cellular
 * icons, a state line and a relative date. getView inflates a row only when no recycled view is
 * offered, and keeps a DeviceViewHolder in the view's tag so that child views are looked up once
 * per row view. Each bind runs the five bind steps against the item at that position. The state
 * step may start a background reverse geocode whose result arrives later on the main thread. The
 * holder keeps that subscription so a recycled row can cancel it before it is rebound.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceState;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceStateType;
import com.zalrevo.phonenear.android.familysafety.location.AddressFormatter;
import com.zalrevo.phonenear.android.familysafety.ui2.DateDiff;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

public class FamilyDeviceAdapter extends ArrayAdapter<DeviceInfo> {

    /**
     * Created once from the constructor's context and reused for every row that is inflated.
     */
    private LayoutInflater inflater;

    public FamilyDeviceAdapter(Context context, List<DeviceInfo> objects) {
        // The resource id 0 is never used, because the overridden getView inflates its own layout.
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        // A null convertView means there is no row to reuse, so a new one is inflated with
        // attachToRoot false, because the list adds it itself, and its holder is stored in the
        // tag. Otherwise the tag already holds the holder made when that view was inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_family_device, parent, false);
            viewHolder = new DeviceViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }
        viewHolder.bind(getItem(position));
        return convertView;
    }

    /**
     * Holds the child views of one row view. It lives as long as that view and is rebound to
     * whichever device the view shows next, so each bind step must overwrite whatever the previous
     * device left.
     */
    private class DeviceViewHolder {

        private ImageView avatarImageView;

        private ImageView avatarAlertImageView;

        private TextView aliasTextView;

        private ImageView batteryLevelImageView;

        private ImageView wifiLevelImageView;

        private ImageView cellLevelImageView;

        private TextView stateTextView;

        private TextView dateTextView;

        /**
         * The pending reverse geocode for the device this holder last bound, or null when none has
         * been started since the last bind.
         */
        private Subscription stateSubscription;

        public DeviceViewHolder(View itemView) {
            avatarImageView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            avatarAlertImageView = (ImageView) itemView.findViewById(R.id.avatar_alert_image_view);
            aliasTextView = (TextView) itemView.findViewById(R.id.cell_family_device_alias_text_view);
            batteryLevelImageView = (ImageView) itemView.findViewById(R.id.cell_family_device_battery_level_image_view);
            wifiLevelImageView = (ImageView) itemView.findViewById(R.id.cell_family_device_wifi_level_image_view);
            cellLevelImageView = (ImageView) itemView.findViewById(R.id.cell_family_device_cell_level_image_view);
            stateTextView = (TextView) itemView.findViewById(R.id.cell_family_device_state_text_view);
            dateTextView = (TextView) itemView.findViewById(R.id.cell_family_device_date_text_view);
        }

        public void bind(DeviceInfo item) {
            bindAlias(item);
            bindAvatar(item);
            bindSignal(item);
            bindState(item);
            bindDate(item);
        }

        private void bindAlias(DeviceInfo item) {
            aliasTextView.setText(item.getDisplayName());
        }

        private void bindDate(DeviceInfo item) {
            String date = DateDiff.format(getContext(), item.getStatusDate(), null);

            // A null or empty formatted date hides the view with GONE, so it takes no space. Any
            // other value sets the text and makes the view VISIBLE again, undoing a GONE left by a
            // previous device.
            if (TextUtils.isEmpty(date)) {
                dateTextView.setVisibility(View.GONE);
            } else {
                dateTextView.setText(date);
                dateTextView.setVisibility(View.VISIBLE);
            }

        }

        private void bindSignal(DeviceInfo item) {
            // Each getter's value is mapped to a drawable resource by DeviceViewUtils. Only after
            // all three icons are set are the item and the three views passed to
            // setPlatformIconVisibility.
            batteryLevelImageView.setImageResource(DeviceViewUtils.getBatteryIcon(item.getBatteryLevel()));
            wifiLevelImageView.setImageResource(DeviceViewUtils.getWifiIcon(item.getWifiLevel()));
            cellLevelImageView.setImageResource(DeviceViewUtils.getSignalIcon(item.getCellularStrength()));

            DeviceViewUtils.setPlatformIconVisibility(item, wifiLevelImageView, cellLevelImageView, batteryLevelImageView);
        }

        private void bindAvatar(DeviceInfo item) {
            DeviceViewUtils.bindDeviceAvatar(FamilyDeviceAdapter.this.getContext(), item, avatarImageView, avatarAlertImageView);
        }

        private void bindState(DeviceInfo item) {
            final DeviceState state = DeviceViewUtils.createDeviceState(FamilyDeviceAdapter.this.getContext(), item);

            // Cancels any lookup started for the device this row showed before. Without this, a
            // slow lookup for the old device could finish after rebinding and write its address
            // into this device's row.
            if (stateSubscription != null) {
                stateSubscription.unsubscribe();
                stateSubscription = null;
            }

            // Only the reverse-geolocation state waits for an address; the address text is set
            // later, from onNext, and only when a lookup returns at least one result. Until then,
            // and when the lookup fails or finds nothing, the row shows this device's state
            // message.
            setStateText(state.message, state.messageColor);
            // equals is called on the constant, so a null state.state skips the lookup instead of
            // throwing.
            if (DeviceStateType.REVERSE_GEOLOCATION.equals(state.state)) {
                // Reverse geocode the last location in the background and show the address on the main thread
                stateSubscription = new pl.charmas.android.reactivelocation.ReactiveLocationProvider(getContext()).getReverseGeocodeObservable(item.getLocation().getLatitude(), item.getLocation().getLongitude(), 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber() {
                            // Nothing to do on completion, because the address, if any, was
                            // already shown from onNext.
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Object result) {
                                // The subscriber is declared without a type argument, so the
                                // result arrives as Object and is cast to the List of Address that
                                // the reverse-geocode observable emits.
                                showAddress((List<Address>) result);
                            }

                            public void showAddress(List<Address> addressList) {
                                // At most one result was requested (the final argument 1), so only
                                // the first address is formatted, and it keeps the state's text
                                // color.
                                if (addressList != null && addressList.size() > 0) {
                                    String formattedAddress = AddressFormatter.formatAddress(addressList.get(0));

                                    setStateText(formattedAddress, state.messageColor);
                                }
                            }
                        });
            }

        }

        /**
         * A null message shows the empty string resource instead of leaving old text. A color of 0
         * skips setTextColor, so the view keeps the color it last had, which on a recycled row may
         * be a previous device's.
         */
        private void setStateText(String message, int messageColor){
            if(message != null) {
                stateTextView.setText(message);
            } else {
                stateTextView.setText(R.string.empty);
            }

            if(messageColor != 0) {
                stateTextView.setTextColor(messageColor);
            }
        }
    }


}
