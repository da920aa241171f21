/*
 * Shows and edits app restrictions for one child device, identified by a UDID passed in the
 * arguments. On each resume and each matching refresh event, refreshUi reads the cached device and
 * whitelist data from AccountDataManager and WhiteListManager and binds them to two switches, a
 * badge, a block-mode summary and an advanced section. When no whitelist is cached, it asks
 * WhiteListManager to fetch one and shows the loading state. A switch change is sent to
 * WhiteListManager only after a password check passes, and a cancelled check flips the switch
 * back.
 */
package com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceBlockMode;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import de.greenrobot.event.EventBus;

public class ManageAppsFragment extends BaseFragment {

    /**
     * Bundle key for the device UDID; newInstance writes it and onCreate reads it back.
     */
    private static final String EXTRA_DEVICE_UDID = "EXTRA_DEVICE_UDID";

    /**
     * UDID of the child device that keys every manager call in this fragment; it is set once in
     * onCreate.
     */
    private String deviceUdid;

    private SwipeRefreshLayout swipeRefresh;

    private SwitchCompat restrictionSwitch;
    private ImageView badgeImage;
    private TextView descriptionText;

    /**
     * Holds the settings that only matter while app restriction is on; refreshUi fades it in or
     * out to match the stored enabled flag.
     */
    private LinearLayout advancedContainer;

    /**
     * Tappable row that opens BlockModeFragment; blockStatusText inside it summarises the current
     * block mode.
     */
    private View blockAppsContainer;
    private TextView blockStatusText;

    private SwitchCompat blockInstallSwitch;

    /**
     * Stores the UDID in the arguments Bundle so that the value survives the system recreating the
     * fragment. A fragment built with the plain constructor has null arguments, and onCreate would
     * then throw when it reads the key.
     */
    public static ManageAppsFragment newInstance(String deviceUdid) {
        Bundle args = new Bundle();
        args.putString(EXTRA_DEVICE_UDID, deviceUdid);
        ManageAppsFragment fragment = new ManageAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceUdid = getArguments().getString(EXTRA_DEVICE_UDID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_parental_controls_manage_apps, container, false);
        // The analytics view event is sent on every view inflation, which includes rebuilding the
        // view when returning to this fragment from the back stack.
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsAppsControlView", true, false);

        badgeImage = (ImageView) root.findViewById(R.id.parental_controls_manage_apps_restriction_badge_image_view);
        restrictionSwitch = (SwitchCompat) root.findViewById(R.id.parental_controls_manage_apps_restriction_switch);
        descriptionText = (TextView) root.findViewById(R.id.parental_controls_manage_apps_restriction_description);

        advancedContainer = (LinearLayout) root.findViewById(R.id.parental_controls_manage_apps_advanced_container);

        blockAppsContainer = root.findViewById(R.id.parental_controls_manage_apps_block_apps_container);
        blockStatusText = (TextView) root.findViewById(R.id.parental_controls_manage_apps_block_apps_status_text_view);

        blockInstallSwitch = (SwitchCompat) root.findViewById(R.id.parental_controls_manage_apps_block_installation_switch);

        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.list_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
        // Pull-to-refresh only starts a fetch; the spinner is stopped by one of the event handlers
        // below, not here.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WhiteListManager.getInstance().fetchApps(deviceUdid);
            }
        });

        // Replaces this screen with the block-mode screen; on return, onResume reruns refreshUi so
        // the summary text reflects any change made there.
        blockAppsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockModeFragment fragment = BlockModeFragment.newInstance(deviceUdid);
                new FragmentNavigator(getActivity()).replaceFragment(fragment,
                        FragmentNavigator.Transition.SLIDE_HORIZONTAL);
            }
        });

        return root;
    }

    /**
     * The fragment is registered on start and unregistered on stop, so refresh events that arrive
     * while it is stopped are missed; onResume makes up for this by rebinding from the cache.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds from cached data every time the fragment becomes visible, including after
        // returning from BlockModeFragment.
        refreshUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(getActivity())
                .setTitleResource(R.string.parental_controls_manage_apps_toolbar_title)
                .enableBackNavigation()
                .build();
    }

    /**
     * The description is filled only when AccountDataManager knows the device. Whitelist fields
     * are bound only when WhiteListManager has a cached entry; otherwise a fetch starts and the
     * views keep whatever they showed before.
     */
    private void refreshUi() {
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(deviceUdid);
        WhiteListApps whiteListApps = WhiteListManager.getInstance().getApps(deviceUdid);

        if (deviceInfo != null) {
            descriptionText.setText(getString(R.string.parental_controls_device_apps_control_description,
                    deviceInfo.getDisplayName()));
        }

        if (whiteListApps != null) {

            // Listeners are detached so that setting the stored state does not trigger them
            setListenersEnabled(false);

            restrictionSwitch.setChecked(whiteListApps.isEnabled());
            blockInstallSwitch.setChecked(whiteListApps.isBlockInstallNewApps());

            DeviceViewUtils.bindWhiteListAppsIcon(getContext(), badgeImage, whiteListApps);

            // A missing block mode is shown as allow-all, the same text the default branch gives
            // any value not listed.
            DeviceBlockMode blockMode = whiteListApps.getBlockMode();
            if (blockMode == null) {
                blockMode = DeviceBlockMode.ALLOW_ALL;
            }

            // Example: BLOCK_ALL_PERIODICALLY shows the periodic text. The default label shares
            // the ALLOW_ALL branch and its break, so it does not fall into the periodic case
            // despite its position.
            switch (blockMode) {
                case ALLOW_ALL:
                default:
                    blockStatusText.setText(getString(R.string.parental_controls_manage_apps_block_mode_allow_all));
                    break;
                case BLOCK_ALL_PERIODICALLY:
                    blockStatusText.setText(getString(R.string.parental_controls_manage_apps_block_mode_block_periodically));
                    break;
                case BLOCK_ALL:
                    blockStatusText.setText(getString(R.string.parental_controls_manage_apps_block_mode_block_all));
                    break;
                case CUSTOM:
                    blockStatusText.setText(getString(R.string.parental_controls_manage_apps_block_mode_block_individually));
                    break;
            }

            // The advanced section is shown only while app restriction is enabled.
            setAdvancedVisible(whiteListApps.isEnabled());

            // Listeners are reattached only after every setChecked call above, so the next change
            // they see comes from the user.
            setListenersEnabled(true);

        } else {
            requestRefresh();
        }
    }

    /**
     * Enabling creates fresh listener objects on each call, and disabling clears both. Every
     * programmatic setChecked in this class sits between a false and a true call, so only user
     * taps reach the password check.
     */
    private void setListenersEnabled(boolean enabled) {
        if (enabled) {
            restrictionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // The switch already shows the new value while the dialog is open; nothing is
                    // sent to WhiteListManager until the password is accepted.
                    PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onSuccess() {
                            // isChecked is the value the user flipped to, captured when the
                            // listener fired.
                            applyAppControlEnabled(isChecked);
                        }

                        @Override
                        public void onCancel() {
                            // Revert the switch without triggering the listener again
                            setListenersEnabled(false);
                            // Example: the user turns restriction on (isChecked true) and then
                            // cancels; the switch is set back to false with listeners detached, so
                            // no second password prompt appears.
                            restrictionSwitch.setChecked(!isChecked);
                            setListenersEnabled(true);
                        }
                    });
                }
            });

            blockInstallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onSuccess() {
                            // Sends the switch's state as it is when the password is accepted.
                            applyInstallBlock(blockInstallSwitch.isChecked());
                        }

                        @Override
                        public void onCancel() {
                            setListenersEnabled(false);
                            blockInstallSwitch.setChecked(!isChecked);
                            setListenersEnabled(true);
                        }
                    });
                }
            });
        } else {
            restrictionSwitch.setOnCheckedChangeListener(null);
            blockInstallSwitch.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Fades the section over 300 ms and changes its visibility only in onAnimationEnd. Hiding uses
     * INVISIBLE rather than GONE, so the section keeps its layout space.
     */
    private void setAdvancedVisible(boolean visible) {
        if (visible) {
            advancedContainer.animate().alpha(1).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    advancedContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            advancedContainer.animate().alpha(0).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    advancedContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Used only when no whitelist is cached: it starts a fetch and shows the base fragment's
     * loading state until an event handler clears it.
     */
    private void requestRefresh() {
        WhiteListManager.getInstance().fetchApps(deviceUdid);
        setLoading(true);
    }

    /**
     * Sends only the enabled flag for this device; the views are not changed here.
     */
    private void applyAppControlEnabled(boolean enabled) {
        WhiteListManager.getInstance().setAppsEnabled(deviceUdid, enabled);
    }

    private void applyInstallBlock(boolean block) {
        WhiteListManager.getInstance().setBlockInstallNewApps(deviceUdid, block);
    }

    /**
     * EventBus delivers this method on the main thread because of its name. Device refreshes are
     * accepted as well because the description uses the device's display name; all other texts are
     * ignored.
     */
    public void onEventMainThread(TextMessage textMessage) {
        if ("REFRESH_DEVICES".equals(textMessage.text) ||
                "REFRESH_APPS".equals(textMessage.text)) {
            refreshUi();
            swipeRefresh.setRefreshing(false);
            setLoading(false);
        }
    }

    /**
     * Handles only app-fetch failures: it stops both loading indicators and passes the error to
     * the base class's createDialog.
     */
    public void onEventMainThread(ErrorResult error) {
        if ("REFRESH_APPS".equals(error.message)) {
            swipeRefresh.setRefreshing(false);
            setLoading(false);

            createDialog(error.error);
        }
    }

}
