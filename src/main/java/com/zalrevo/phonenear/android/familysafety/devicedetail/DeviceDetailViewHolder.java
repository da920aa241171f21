/*
 * Shows one device's status card and drives the locate, ring, lock and wipe actions for it. bind
 * fills the header once, then either draws the current state or, when the last status is more than
 * ten minutes old, requests a fresh location and waits up to 30 seconds for it. From construction
 * until a "DEVICE_DETAIL_DISMISSED" text message arrives, the holder listens on the default
 * EventBus, and updated DeviceInfo for the same udid replaces the bound device. Locate, ring and
 * wipe each swap the state view for their own section, and their controllers' success or failure
 * callbacks bring the state view back after eight seconds. The device, handler and timeoutRunnable
 * fields are shared across these paths, and a non-null timeoutRunnable marks a pending location
 * wait.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.LockFlowActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceState;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceStateType;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.events.DeviceInfoHolder;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.location.AddressFormatter;
import com.zalrevo.phonenear.android.familysafety.intentservices.location.LocationRequestIntentService;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui2.DateDiff;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.PricePlanUtils;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.LocateController;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.RingController;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.WipeController;
import com.zalrevo.phonenear.android.familysafety.util.DrawableUtils;
import timber.log.Timber;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import de.greenrobot.event.EventBus;

public class DeviceDetailViewHolder extends RecyclerView.ViewHolder {

    /**
     * Used for resources, dialogs, the location intent service, the controllers and starting the
     * lock activity.
     */
    private Context context;

    private ImageView avatarImage;
    private TextView aliasText;

    private ImageView batteryImage;
    private ImageView wifiImage;
    private ImageView cellImage;

    private View stateContainer;
    private TextView stateText;
    private TextView lastReportText;
    private TextView accuracyText;
    private View accuracyContainer;

    private View progressBar;

    /**
     * Each section looks up its own container inside the same item view and is shown or hidden
     * only through setSectionVisibility.
     */
    private LocateSection locateSection;
    private RingSection ringSection;
    private WipeSection wipeSection;

    private ViewGroup securityContainer;
    private TextView locateButton;
    private TextView ringButton;
    private TextView lockButton;
    private TextView wipeButton;

    /**
     * Null until the first bind; afterwards replaced by matching DeviceInfoHolder events and by
     * the locate controller's callbacks.
     */
    private DeviceInfo device;

    /**
     * Each controller is created on the first use of its action and reused for later taps.
     */
    private LocateController locateController;
    private RingController ringController;
    private WipeController wipeController;

    /**
     * Both are non-null only while a location wait is pending; cancelLocateWait removes the
     * callback and nulls them, and onError in updateState reads timeoutRunnable to tell whether a
     * wait was running.
     */
    private Handler handler;
    private Runnable timeoutRunnable;

    /**
     * Registration on the EventBus happens here rather than in bind, so event delivery starts as
     * soon as the holder exists and stops only through unregister.
     */
    public DeviceDetailViewHolder(final Context context, final View itemView) {
        super(itemView);
        this.context = context;

        avatarImage = (ImageView) itemView.findViewById(R.id.device_detail_avatar_image_view);
        aliasText = (TextView) itemView.findViewById(R.id.device_detail_alias_text_view);

        batteryImage = (ImageView) itemView.findViewById(R.id.device_detail_battery_image_view);
        wifiImage = (ImageView) itemView.findViewById(R.id.device_detail_wifi_image_view);
        cellImage = (ImageView) itemView.findViewById(R.id.device_detail_cell_image_view);

        stateContainer = itemView.findViewById(R.id.device_detail_state_container);
        stateText = (TextView) itemView.findViewById(R.id.device_detail_state_text_view);
        lastReportText = (TextView) itemView.findViewById(R.id.device_detail_state_location_last_report_text_view);
        accuracyText = (TextView) itemView.findViewById(R.id.device_detail_state_location_accuracy_text_view);
        accuracyContainer = itemView.findViewById(R.id.device_detail_state_location_accuracy_container);

        progressBar = itemView.findViewById(R.id.device_detail_state_progress_bar);

        locateSection = new LocateSection(context, itemView);
        ringSection = new RingSection(context, itemView);
        wipeSection = new WipeSection(context, itemView);

        securityContainer = (ViewGroup) itemView.findViewById(R.id.phone_security_container);
        locateButton = (TextView) itemView.findViewById(R.id.phone_security_locate_text_view);
        ringButton = (TextView) itemView.findViewById(R.id.phone_security_ring_text_view);
        lockButton = (TextView) itemView.findViewById(R.id.phone_security_lock_text_view);
        wipeButton = (TextView) itemView.findViewById(R.id.phone_security_wipe_text_view);

        locateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLocateClicked();
            }

        });

        ringButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRingClicked();
            }

        });

        lockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLockClicked();
            }

        });

        wipeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onWipeClicked();
            }

        });

        // Each action icon goes in the top drawable slot, above the button text; the other three
        // slots are cleared with null.
        locateButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                                             DrawableUtils.getTintedDrawableWithStateList(context,
                                                                                                          R.drawable.locate),
                                                             null,
                                                             null);
        ringButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                                           DrawableUtils.getTintedDrawableWithStateList(context,
                                                                                                        R.drawable.ring),
                                                           null,
                                                           null);
        lockButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                                           DrawableUtils.getTintedDrawableWithStateList(context,
                                                                                                        R.drawable.lock),
                                                           null,
                                                           null);
        wipeButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                                           DrawableUtils.getTintedDrawableWithStateList(context,
                                                                                                        R.drawable.wipe),
                                                           null,
                                                           null);

        register();
    }

    public void register() {
        Timber.d("register");

        EventBus.getDefault().register(this);
    }

    /**
     * Besides leaving the EventBus, this stops a running locate and removes a pending 30 second
     * timeout, so the failure dialog cannot appear after the detail view is dismissed.
     */
    public void unregister() {
        Timber.d("unregister");

        EventBus.getDefault().unregister(this);

        if(locateController != null) {
            locateController.stopLocate();
        }

        cancelLocateWait();
    }

    /**
     * Text messages with any other text are ignored.
     */
    public void onEventMainThread(TextMessage message) {
        if("DEVICE_DETAIL_DISMISSED".equals(message.text)) {
            unregister();
        }
    }

    /**
     * Events are matched by udid, so updates for other devices leave the bound device untouched.
     */
    public void onEventMainThread(DeviceInfoHolder deviceInfoHolder) {
        if(device.getUdid().equals(deviceInfoHolder.deviceInfo.getUdid())) {
            device = deviceInfoHolder.deviceInfo;

            // Fresh device data ends any wait for a location, including its 30 second timeout.
            // While a locate, ring or wipe section is shown, its progress is left in place.
            if(stateContainer.getVisibility() == View.VISIBLE) {
                cancelLocateWait();
                refreshState();
            }
        }
    }

    /**
     * Only the first call has an effect; once this.device is set, later binds are ignored even if
     * they pass a different device.
     */
    public void bind(DeviceInfo device) {
        if(this.device == null) {
            Timber.d("bind: %s - %s", device.getDisplayName(), device.getDevicePlatform());
            this.device = device;

            aliasText.setText(this.device.getDisplayName());

            batteryImage.setImageResource(DeviceViewUtils.getBatteryIcon(this.device.getBatteryLevel()));
            wifiImage.setImageResource(DeviceViewUtils.getWifiIcon(this.device.getWifiLevel()));
            cellImage.setImageResource(DeviceViewUtils.getSignalIcon(this.device.getCellularStrength()));
            DeviceViewUtils.setPlatformIconVisibility(this.device, wifiImage, cellImage, batteryImage);

            DeviceViewUtils.bindDeviceAvatar(this.context, device, avatarImage, null);

            // Security actions are hidden when the bound device has the same udid as the account's
            // current device, and shown otherwise.
            if(this.device.getUdid().equals(AccountDataManager.getInstance().getCurrentDevice().getUdid())) {
                securityContainer.setVisibility(View.GONE);
            } else {
                securityContainer.setVisibility(View.VISIBLE);
            }

            // A stale status first shows the progress bar and asks for a new location, while a
            // fresh one is drawn straight away.
            if(isStatusStale()) {
                startLocateWait();
            } else {
                refreshState();
            }

        }
    }

    /**
     * A null status date counts as stale. Example: a status 11 minutes old gives 660000 ms, which
     * is more than 600000, so it is stale; at exactly 10 minutes the strict comparison gives
     * false.
     */
    private boolean isStatusStale() {
        final Date statusDate = this.device.getStatusDate();

        // if status is older than 10 minutes, wait for refresh
        return statusDate == null ||
               Calendar.getInstance().getTimeInMillis() - statusDate.getTime() > TimeUnit.MINUTES.toMillis(10L);
    }

    /**
     * The order is: show the state with its progress bar, disable every action, draw the old
     * state, send the location request, then arm the timeout. While the wait runs, a matching
     * DeviceInfoHolder event ends it early.
     */
    private void startLocateWait() {
        setSectionVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
        setButtonsEnabled(false, false, false, false);

        updateState(DeviceViewUtils.createDeviceState(context, this.device));

        LocationRequestIntentService.startLocationRequestForDevice(context, this.device.getUdid());

        // new Handler() binds to the looper of the calling thread, so the timeout runs on the same
        // (UI) thread as the view updates.
        if(handler == null) {
            handler = new Handler();
        }

        // The runnable is built once and reused. When it fires, it reports the failed request to
        // the service, shows a dialog naming the device, then redraws the state.
        if(timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    // stop waiting for location
                    LocationRequestIntentService.startLocationRequestFailed(context, device.getUdid());

                    // show failed popup
                    new MaterialDialog.Builder(context).content(context.getString(R.string.device_state_location_request_failed,
                                                                            device.getDisplayName()))
                                                     .positiveText(R.string.ok)
                                                     .show();

                    refreshState();
                }

            };
        }

        // 30 seconds is 30000 ms.
        handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(30L));
    }

    /**
     * Besides ending the wait, this always shows the state view and hides the progress bar and all
     * three sections. When no wait is pending, only that visibility change takes effect.
     */
    private void cancelLocateWait() {
        setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);

        if(handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        handler = null;
        timeoutRunnable = null;
    }

    /**
     * Posting on stateContainer runs refreshState on the UI thread after 8000 ms, so a section's
     * final success or failure text stays on screen that long before the state view replaces it.
     */
    private void setStateDelayed() {
        Timber.d("setStateDelayed");

        stateContainer.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshState();
            }

        }, 8000L);
    }

    /**
     * Buttons are reset before the state is drawn, so an action button left enabled by a section
     * is turned off again.
     */
    private void refreshState() {
        setSectionVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        updateButtons();
        updateState(DeviceViewUtils.createDeviceState(context, this.device));
    }

    /**
     * Fills the state text, its colour, the time since the last report and the accuracy row from a
     * DeviceState. For reverse geolocation, the synchronous part below first shows state.message,
     * and the resolved address replaces it later on the UI thread.
     */
    private void updateState(DeviceState state) {

        // At most one address is requested, and the lookup runs on the io scheduler so geocoding
        // never blocks the UI thread.
        if(DeviceStateType.REVERSE_GEOLOCATION.equals(state.state) && device.getLocation() != null) {
            // resolve the address of the last known location in the background
            new pl.charmas.android.reactivelocation.ReactiveLocationProvider(context).getReverseGeocodeObservable(device.getLocation().getLatitude(), device.getLocation().getLongitude(), 1)
                                   .subscribeOn(Schedulers.io())
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(new Subscriber() {

                                       @Override
                                       public void onCompleted() {

                                       }

                                       @Override
                                       public void onError(Throwable throwable) {
                                           // On a failed lookup the state text turns orange and
                                           // shows the no-connection message.
                                           stateText.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
                                           stateText.setText(R.string.error_no_connection);

                                           // Read before cancelLocateWait nulls the field. Only
                                           // when a wait was pending are the buttons, which
                                           // startLocateWait disabled, turned back on for the
                                           // platform.
                                           boolean waiting = timeoutRunnable != null;
                                           cancelLocateWait();
                                           if(waiting) {
                                               updateButtons();
                                           }
                                       }

                                       @Override
                                       public void onNext(Object o) {
                                           showAddress((List<Address>) o);
                                       }

                                       public void showAddress(List<Address> addresses) {
                                           // Only the first address is shown; a null or empty
                                           // result leaves the message already set.
                                           if(addresses != null && addresses.size() > 0) {
                                               String address = AddressFormatter.formatAddress(addresses.get(0));
                                               stateText.setText(address);
                                           }
                                       }

                                   });
        }

        // A null message clears the text through the empty string resource, so text from an
        // earlier state is not left behind.
        if(state.message != null) {
            stateText.setText(state.message);
        } else {
            stateText.setText(R.string.empty);
        }

        // A zero colour leaves the previous colour in place, for example the orange set by a
        // failed lookup.
        if(state.messageColor != 0) {
            stateText.setTextColor(state.messageColor);
        }

        // The status date may be null here (isStatusStale treats null as stale); the
        // device_detail_unknown string is passed in as formatAgo's fallback text.
        lastReportText.setText(DateDiff.formatAgo(context,
                                                  device.getStatusDate(),
                                                  context.getString(R.string.device_detail_unknown)));

        // The accuracy row is shown only for states that carry a location; otherwise it is hidden.
        if(state.hasLocation) {
            accuracyContainer.setVisibility(View.VISIBLE);
            accuracyText.setText(DeviceViewUtils.getLocationText(context, device));
        } else {
            accuracyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled and selected are set to the same value. Example: locate passes (true, false, false,
     * false), so only the locate button stays tappable and marked as selected while its section
     * runs.
     */
    private void setButtonsEnabled(boolean locate, boolean ring, boolean lock, boolean wipe) {
        locateButton.setEnabled(locate);
        ringButton.setEnabled(ring);
        lockButton.setEnabled(lock);
        wipeButton.setEnabled(wipe);

        locateButton.setSelected(locate);
        ringButton.setSelected(ring);
        lockButton.setSelected(lock);
        wipeButton.setSelected(wipe);
    }

    /**
     * All buttons are switched off first, and DeviceViewUtils then turns on those the platform
     * supports; in the reverse order, the reset would undo the platform states.
     */
    private void updateButtons() {
        setButtonsEnabled(false, false, false, false);
        DeviceViewUtils.setPlatformEnabledStates(device, locateButton, ringButton, lockButton, wipeButton);
    }

    /**
     * Gated by the price plan. If the plan allows it, the locate section replaces the state view
     * and only the locate button stays enabled. A later tap stops the running locate and starts a
     * new one on the same controller.
     */
    private void onLocateClicked() {
        Timber.d("locate");

        if(!PricePlanUtils.isLocateNowAllowed()) {
            PricePlanUpgradePopup.show(context,
                                       R.string.upgrade_price_plan_popup_locate_now,
                                       PricePlanUpgradeFeature.LOCATE_NOW);
        } else {
            setSectionVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
            setButtonsEnabled(true, false, false, false);
            locateSection.showConnecting();

            if(locateController != null) {
                // cancel currently running locate
                locateController.stopLocate();
            } else {
                // prepare for locating
                locateController = new LocateController(context, device);
                // Both callbacks are added only once, when the controller is created, so repeat
                // taps do not add more listeners.
                locateController.addCallback(locateSection);
                locateController.addCallback(new LocateController.Callback() {

                    @Override
                    public void onLocateSuccess(DeviceInfo device, Location location) {
                        // Adopting the controller's DeviceInfo means the state refreshed eight
                        // seconds later shows the newly reported location.
                        DeviceDetailViewHolder.this.device = device;
                        setStateDelayed();
                    }

                    @Override
                    public void onLocateFailed(DeviceInfo device) {
                        DeviceDetailViewHolder.this.device = device;
                        setStateDelayed();
                    }

                    @Override
                    public void onLocationUpdated(DeviceInfo device, Location location) {
                        DeviceDetailViewHolder.this.device = device;
                    }

                    @Override
                    public void onLocateProgress(DeviceInfo device, int progress) {
                        DeviceDetailViewHolder.this.device = device;
                    }

                });
            }

            locateController.startLocate();
        }
    }

    /**
     * Gated by the phone security plan. The ring section replaces the state view, only the ring
     * button stays enabled, and success or failure schedules the return to the state view.
     */
    private void onRingClicked() {
        Timber.d("ring");

        if(!PricePlanUtils.isPhoneSecurityAllowed()) {
            PricePlanUpgradePopup.show(context,
                                       R.string.upgrade_price_plan_popup_phone_security,
                                       PricePlanUpgradeFeature.RING);
        } else {
            setSectionVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
            setButtonsEnabled(false, true, false, false);
            ringSection.showConnecting();

            if(ringController == null) {
                // prepare for ring
                ringController = new RingController(context, device);
            }

            ringController.addCallback(ringSection);
            ringController.addCallback(new RingController.Callback() {

                @Override
                public void onRingSuccess() {
                    setStateDelayed();
                }

                @Override
                public void onRingFailed() {
                    setStateDelayed();
                }

                @Override
                public void onRingProgress(int progress) {

                }

            });

            ringController.startRing();
        }
    }

    /**
     * Lock shows no section here; it opens LockFlowActivity with the device udid under the "udid"
     * extra.
     */
    private void onLockClicked() {
        Timber.d("lock");

        if(!PricePlanUtils.isPhoneSecurityAllowed()) {
            PricePlanUpgradePopup.show(context,
                                       R.string.upgrade_price_plan_popup_phone_security,
                                       PricePlanUpgradeFeature.LOCK);
        } else {
            Intent lockIntent = new Intent(context, LockFlowActivity.class);
            lockIntent.putExtra("udid", device.getUdid());
            context.startActivity(lockIntent);
        }
    }

    /**
     * A wipe needs two confirmations: the yes/no dialog, then the password check. Only onSuccess
     * reaches doWipe; answering no or cancelling the password does nothing.
     */
    private void onWipeClicked() {
        Timber.d("wipe");
        if(!PricePlanUtils.isPhoneSecurityAllowed()) {
            PricePlanUpgradePopup.show(context,
                                       R.string.upgrade_price_plan_popup_phone_security,
                                       PricePlanUpgradeFeature.WIPE);
        } else {
            new MaterialDialog.Builder(context).title(R.string.device_detail_wipe_popup_title)
                                              .content(R.string.device_detail_wipe_popup_content)
                                              .positiveText(R.string.yes)
                                              .negativeText(R.string.no)
                                              .callback(new MaterialDialog.ButtonCallback() {
                                                  @Override
                                                  public void onPositive(MaterialDialog dialog) {
                                                      super.onPositive(dialog);

                                                      PasswordDialog.checkPassword(context,
                                                                                   true,
                                                                                   new PasswordDialog.PasswordCallback() {

                                                                                       @Override
                                                                                       public void onSuccess() {
                                                                                           doWipe();
                                                                                       }

                                                                                       @Override
                                                                                       public void onCancel() {
                                                                                       }

                                                                                   });
                                                  }
                                              })
                                              .show();
        }
    }

    /**
     * Shows the wipe section with only the wipe button enabled, then starts the wipe; success or
     * failure returns to the state view after eight seconds.
     */
    private void doWipe() {
        Timber.d("doWipe");
        setSectionVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        setButtonsEnabled(false, false, false, true);
        wipeSection.showConnecting();

        if(wipeController == null) {
            // prepare for wipe
            wipeController = new WipeController(context, device);
        }

        wipeController.addCallback(wipeSection);
        wipeController.addCallback(new WipeController.Callback() {

            @Override
            public void onWipeSuccess() {
                setStateDelayed();
            }

            @Override
            public void onWipeFailed() {
                setStateDelayed();
            }

            @Override
            public void onWipeProgress(int progress) {

            }

        });

        wipeController.startWipe();
    }

    /**
     * The arguments are, in order: state view, progress bar, locate, ring, wipe. Every call sets
     * all five, so no section from an earlier action stays visible; refreshState, for example,
     * passes VISIBLE followed by four GONE.
     */
    private void setSectionVisibility(int state, int progress, int locate, int ring, int wipe) {
        stateContainer.setVisibility(state);
        progressBar.setVisibility(progress);
        locateSection.setContainerVisibility(locate);
        ringSection.setContainerVisibility(ring);
        wipeSection.setContainerVisibility(wipe);
    }

}
