/*
 * Shows one child device's parental-control summary: its avatar and name, plus an enabled or
 * not-enabled status, a hint and a badge for call control and for app control. The device id
 * arrives through the fragment arguments and is read in onCreate before any view work. onResume
 * draws from cached data through updateStatus(true), which also asks WhiteListManager to fetch
 * fresh apps and contacts. While started, the fragment listens on the default EventBus and redraws
 * with updateStatus(false) whenever a devices, apps or contacts refresh message arrives. Tapping
 * either row opens the matching management screen for the same device.
 */
package com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContact;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListContacts;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import java.util.List;

import de.greenrobot.event.EventBus;

public class ParentalControlsDeviceFragment extends BaseFragment {

    // fields

    private TextView deviceNameView;

    private ImageView avatarImageView;

    private TextView callsControlStatus;

    private TextView appsControlStatus;

    private TextView callsControlHint;

    private TextView appsControlHint;

    /**
     * Badges are bound from the whitelist objects when they exist, otherwise from the device's own
     * parental-controls record.
     */
    private ImageView callsBadgeImage;

    private ImageView appsBadgeImage;

    /**
     * Pull-to-refresh container; its spinner is cleared at the end of every updateStatus call,
     * including when the device is not found.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Id of the shown device, set once in onCreate from EXTRA_DEVICE_UDID and passed to every
     * manager lookup and to both screens opened from the rows.
     */
    private String deviceUdid;

    // methods

    public static ParentalControlsDeviceFragment newInstance(String deviceUdid) {
        // The key must match the one read in onCreate; the arguments Bundle is kept by the
        // framework, so the id survives re-creation of the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DEVICE_UDID", deviceUdid);
        ParentalControlsDeviceFragment fragment = new ParentalControlsDeviceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so the fragment has to be created through
        // newInstance.
        deviceUdid = getArguments().getString("EXTRA_DEVICE_UDID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_parental_controls_manage_device, container, false);
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsDeviceStatusView", true, false);

        avatarImageView = (ImageView) view.findViewById(R.id.avatar_image_view);
        deviceNameView = (TextView) view.findViewById(R.id.name);
        callsBadgeImage = (ImageView) view.findViewById(R.id.calls_badge_image);
        appsBadgeImage = (ImageView) view.findViewById(R.id.apps_badge_image);
        callsControlStatus = (TextView) view.findViewById(R.id.calls_control_status);
        appsControlStatus = (TextView) view.findViewById(R.id.apps_control_status);
        callsControlHint = (TextView) view.findViewById(R.id.calls_control_hint);
        appsControlHint = (TextView) view.findViewById(R.id.apps_control_hint);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull only asks AccountDataManager for a refresh; the spinner stays on until a
                // refresh message triggers updateStatus, which turns it off.
                AccountDataManager.getInstance().requestRefresh();
            }
        });

        RelativeLayout callsControlLayout = (RelativeLayout) view.findViewById(R.id.calls_control_item);
        callsControlLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tap builds a new management screen for the same device id and swaps it in
                // with a horizontal slide.
                ManageCallsFragment fragment = ManageCallsFragment.newInstance(deviceUdid);
                new FragmentNavigator(getActivity()).replaceFragment(fragment, FragmentNavigator.Transition.SLIDE_HORIZONTAL);
            }
        });

        RelativeLayout appsContainer = (RelativeLayout) view.findViewById(R.id.apps_control_item);
        appsContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ManageAppsFragment fragment = ManageAppsFragment.newInstance(deviceUdid);
                new FragmentNavigator(getActivity()).replaceFragment(fragment, FragmentNavigator.Transition.SLIDE_HORIZONTAL);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so refresh messages are handled only between start and
        // stop; EventBus finds onEventMainThread by its name and runs it on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume picks up changes made on the management screens; passing true
        // also starts fresh whitelist fetches.
        updateStatus(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setupToolbar() {

        new ToolbarBuilder(getActivity())
                .setTitleResource(R.string.parental_controls_device_toolbar_title)
                .enableBackNavigation()
                .build();
    }

    // -------------------------------------------------------------------------------------------------------------
    // interaction
    // -------------------------------------------------------------------------------------------------------------

    private void updateStatus(boolean refreshData) {

        // All three lookups read what the managers hold right now; any may be null, and only a
        // missing device skips the whole redraw.
        DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(deviceUdid);
        WhiteListApps whiteListApps = WhiteListManager.getInstance().getApps(deviceUdid);
        WhiteListContacts whiteListContacts = WhiteListManager.getInstance().getContacts(deviceUdid);

        if (deviceInfo != null) {
            DeviceViewUtils.bindDeviceAvatar(getContext(), deviceInfo, avatarImageView, null);
            deviceNameView.setText(deviceInfo.getDisplayName());
            // This default hint is overwritten just below when call control is on.
            callsControlHint.setText(getString(R.string.parental_controls_device_calls_control_description, deviceInfo.getDisplayName()));
            appsControlHint.setText(getString(R.string.parental_controls_device_apps_control_description, deviceInfo.getDisplayName()));

            // Whitelist contacts, when present, take precedence over the device's
            // parental-controls flags; if both are missing the status falls back to not enabled
            // and the badge is left as it was.
            boolean isCallsControlOn = false;
            if (whiteListContacts != null) {
                isCallsControlOn = whiteListContacts.isEnabled();
                if (isCallsControlOn) {
                    // With control on, an empty allowed list means every call is blocked;
                    // otherwise the hint names the allowed contacts, e.g. contacts X, Y and Z give
                    // "X, Y, Z".
                    if (whiteListContacts.getContacts().isEmpty()) {
                        callsControlHint.setText(getString(R.string.parental_controls_contacts_all_calls_blocked));
                    } else {
                        callsControlHint.setText(getString(R.string.parental_controls_contacts_allowed, joinContactNames(whiteListContacts)));
                    }
                }

                DeviceViewUtils.bindWhiteListContactsIcon(getContext(), callsBadgeImage, whiteListContacts);
            } else if (deviceInfo.getParentalControls() != null) {
                isCallsControlOn = deviceInfo.getParentalControls().isWhiteListContactsEnabled();
                DeviceViewUtils.bindParentalCallsIcon(getContext(), callsBadgeImage, deviceInfo);
            }

            if (isCallsControlOn) {
                callsControlStatus.setText(getText(R.string.parental_controls_enabled));
            } else {
                callsControlStatus.setText(getText(R.string.parental_controls_not_enabled));
            }

            // Same precedence as for calls: whitelist apps first, then the device flags, otherwise
            // not enabled; the apps hint keeps its default text in every case.
            boolean isAppsControlOn = false;
            if (whiteListApps != null) {
                isAppsControlOn = whiteListApps.isEnabled();

                DeviceViewUtils.bindWhiteListAppsIcon(getContext(), appsBadgeImage, whiteListApps);
            } else if (deviceInfo.getParentalControls() != null) {
                isAppsControlOn = deviceInfo.getParentalControls().isWhiteListAppsEnabled();
                DeviceViewUtils.bindParentalAppsIcon(getContext(), appsBadgeImage, deviceInfo);
            }

            if (isAppsControlOn) {
                appsControlStatus.setText(getText(R.string.parental_controls_enabled));
            } else {
                appsControlStatus.setText(getText(R.string.parental_controls_not_enabled));
            }

            // Only the resume path fetches; redraws driven by events pass false, so handling a
            // refresh message never starts new fetches from here.
            if (refreshData) {
                WhiteListManager.getInstance().fetchApps(deviceUdid);
                WhiteListManager.getInstance().fetchContacts(deviceUdid);
            }
        }

        // Runs even when the device is missing, so a pull-to-refresh spinner does not stay on.
        swipeRefreshLayout.setRefreshing(false);
    }

    public void onEventMainThread(TextMessage textMessage) {

        // Any of the three refresh texts redraws the whole screen, since each can change what is
        // shown.
        if ("REFRESH_DEVICES".equals(textMessage.text) ||
                "REFRESH_APPS".equals(textMessage.text) ||
                "REFRESH_CONTACTS".equals(textMessage.text)) {
            updateStatus(false);
        }
    }

    /**
     * Joins contact names with ", " and no trailing separator: one contact gives just its name,
     * and an empty list gives an empty string.
     */
    private String joinContactNames(WhiteListContacts contacts) {

        StringBuilder builder = new StringBuilder();
        List<WhiteListContact> whiteListContacts = contacts.getContacts();

        for (int i = 0; i < contacts.getContacts().size(); i++) {
            builder.append(whiteListContacts.get(i).getName());
            if (i != contacts.getContacts().size() - 1) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }
}
