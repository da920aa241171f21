/*
 * Drives the map tab: a child SupportMapFragment whose map is handed to MapManager, an avatar list
 * of devices, a device detail panel that slides up over the map, a price-plan warning and a
 * check-in button. Devices from AccountDataManager reach both the avatar list and the map through
 * refreshDevices, and zones reach the map through refreshSafeZones. The first full refresh waits
 * for onMapReady. After that, REFRESH_DEVICES and REFRESH_SAFEZONES messages on EventBus keep the
 * map current while the fragment is started. Choosing a device from a marker or from the avatar
 * list opens the detail panel; back, or a selection reported by the panel, closes it.
 */
package com.zalrevo.phonenear.android.familysafety.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zalrevo.phonenear.android.familysafety.R.dimen;
import com.zalrevo.phonenear.android.familysafety.R.drawable;
import com.zalrevo.phonenear.android.familysafety.R.id;
import com.zalrevo.phonenear.android.familysafety.R.layout;
import com.zalrevo.phonenear.android.familysafety.R.menu;
import com.zalrevo.phonenear.android.familysafety.activities.CheckInActivity;
import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.dialogs.InvitationPendingDialog;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.map.MapManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseTabFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceAvatarsController;
import com.zalrevo.phonenear.android.familysafety.ui2.PricePlanWarning;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.devicecontrol.DeviceInfoPanel;

import java.util.List;
import timber.log.Timber;
import de.greenrobot.event.EventBus;

public class MapFragment extends BaseTabFragment implements OnMapReadyCallback, BaseActivity.BackPressHandler,
        DeviceInfoPanel.Listener, DeviceAvatarsController.DeviceAvatarsListener, MapManager.DeviceListener {
    /**
     * Found in the inflated layout; its map arrives later through onMapReady.
     */
    private SupportMapFragment mapFragment;

    /**
     * Created in onCreateView and given the map only later, in onMapReady.
     */
    private MapManager mapManager;
    private FloatingActionButton fab;
    private ListView avatarList;
    private RecyclerView detailRecycler;
    /**
     * Holds the device whose detail is shown; its isVisible decides how device refreshes move the
     * camera and whether back is consumed.
     */
    private DeviceInfoPanel detailController;
    private DeviceAvatarsController avatarsController;

    private PricePlanWarning bottomPanel;
    private View bottomContainer;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(layout.fragment_map, container, false);

        bottomContainer = view.findViewById(id.map_price_plan_bottom_container);
        bottomPanel = new PricePlanWarning(getActivity());
        // Attached once per view here, refreshed in onResume and detached in onPause.
        bottomPanel.attachView(bottomContainer);

        avatarList = (ListView) view.findViewById(id.map_device_avatars_list_view);
        avatarsController = new DeviceAvatarsController(getActivity(), avatarList);
        // Clicks in the avatar list come back through onDeviceListClick.
        avatarsController.setListener(this);

        detailRecycler = (RecyclerView) view.findViewById(id.map_device_detail_recycler_view);
        detailController = new DeviceInfoPanel(getActivity(), detailRecycler);
        // The panel reports a device selection back through onDeviceSelected, which closes the
        // panel.
        detailController.setListener(this);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(id.map);
        // The map is delivered asynchronously to onMapReady. Until then mapManager has no map, which
        // is why the first refreshAll runs there.
        mapFragment.getMapAsync(this);
        mapManager = new MapManager(getActivity(), mapFragment);
        // Marker clicks come back through onDeviceClicked.
        mapManager.setDeviceListener(this);

        fab = (FloatingActionButton) view.findViewById(id.map_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), CheckInActivity.class);
                // Opens check-in; this button slides off screen while a device detail is shown.
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undone in onStop, so messages are handled only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the price-plan warning each time the fragment resumes.
        bottomPanel.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        bottomPanel.detach();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showTab() {
        super.showTab();
        navigate(this);
    }

    @Override
    public void hideTab() {
        super.hideTab();
        navigate(null);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Timber.d("onMapReady");
        mapManager.setMap(map);
        refreshAll();
    }

    @Override
    public void loadContent() {
        new ToolbarBuilder(getActivity())
            .setLogoResource(drawable.logotipo_toolbar)
            .setMenuResource(menu.menu_fragment_map)
            .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = false;
                    if (item.getItemId() == id.menu_panic_alert) {
                        // Panic button
                        Intent intent = new Intent(getActivity(), PanicAlertActivity.class);
                        startActivity(intent);
                        handled = true;
                    }
                    return handled;
                }
            })
            .build();
    }

    public void onEventMainThread(TextMessage message) {
        switch(message.text) {
            case "REFRESH_DEVICES":
                refreshDevices();
                // With the detail open, the camera stays on that device above the sheet instead of
                // being refit to all devices, which would pull the view away from the shown
                // device.
                if (detailController.isVisible()) {
                    mapManager.focusDeviceAboveSheet(detailController.getDevice().getUdid());
                } else {
                    updateMapState();
                }
                break;

            case "REFRESH_SAFEZONES":
                // Only redraws the zones; the camera is not moved.
                refreshSafeZones();
                break;
        }
    }

    private void refreshAll() {
        // Devices and zones are drawn before updateMapState, because its choice depends on what
        // MapManager then holds.
        refreshDevices();
        refreshSafeZones();
        updateMapState();
    }

    private void updateMapState() {
        // Camera priority is all devices if any, otherwise all zones, otherwise the default
        // center; for example, an account with zones but no devices gets its zones fitted.
        if (mapManager.hasDevices()) {
            mapManager.fitDevices();
        } else if (mapManager.hasSafeZones()) {
            mapManager.fitSafeZones();
        } else {
            mapManager.moveToDefaultCenter();
        }
    }

    private void refreshDevices() {
        Timber.d("refreshDevices");
        List<DeviceInfo> devices = AccountDataManager.getInstance().getDevices();
        // The same list feeds the avatars and the markers, so both show the same devices.
        avatarsController.setDevices(devices);
        mapManager.updateDevices(devices);
    }

    private void refreshSafeZones() {
        Timber.d("refreshSafeZones");
        List<SafeZone> zones = AccountDataManager.getInstance().getSafeZones();
        mapManager.updateSafeZones(zones);
    }

    @Override
    public void onDeviceClicked(DeviceInfo device) {
        showDeviceDetail(device);

        // Analytics
        AnalyticsManager.getInstance().trackEvent("MapDeviceMarkerClick");
    }

    @Override
    public void onDeviceListClick(DeviceInfo device) {
        // A device still waiting for confirmation shows the invitation dialog instead of the
        // detail panel.
        if (device.isWaitingConfirmation()) {
            InvitationPendingDialog.showInvitationPending(getActivity(), device);
        } else {
            showDeviceDetail(device);
        }

        // Analytics
        AnalyticsManager.getInstance().trackEvent("MapDeviceListClick");
    }

    @Override
    public boolean handleBackPressed() {
        // If any device detail is open, close it and return true to consume the back event
        boolean handled = false;
        if (detailController.isVisible()) {
            hideDeviceDetail(detailController.getDevice());
            handled = true;
        }

        return handled;
    }

    public void showDeviceDetail(final DeviceInfo device) {
        AnalyticsManager.getInstance().dispatchEvent("DeviceDetailView", true, false);

        // Replaces the map toolbar with one titled by the device's name; hideDeviceDetail restores
        // it through loadContent.
        new ToolbarBuilder(getActivity())
                .setTitle(device.getDisplayName())
                .build();

        // The camera moves before the animation starts, placing the device above the sheet that is
        // about to rise.
        mapManager.focusDeviceAboveSheet(device.getUdid());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // The button and the avatar list slide right by the full view width, off screen, while the
        // detail list rises from half the view height to its resting place; for a 1080 by 1920
        // view that is 0 to 1080 across and 960 to 0 up. This relies on getView(), so it must run
        // while the view exists.
        final Animator fabAnimator = ObjectAnimator.ofFloat(fab, View.TRANSLATION_X, 0, getView().getWidth());
        final Animator avatarAnimator = ObjectAnimator.ofFloat(avatarList, View.TRANSLATION_X, 0, getView().getWidth());
        final Animator detailAnimator = ObjectAnimator.ofFloat(detailRecycler, View.TRANSLATION_Y, getView().getHeight() / 2, 0);
        animatorSet.playTogether(fabAnimator, avatarAnimator, detailAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is filled as the slide begins, so it already shows the device's
                // content while moving into view.
                detailController.show(device);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // All three animations share the 650 ms duration, matching the hide animation.
        animatorSet.setDuration(650);
        animatorSet.start();
        // Tells other EventBus subscribers the panel opened; DEVICE_DETAIL_DISMISSED is posted
        // when it closes.
        EventBus.getDefault().post(new TextMessage("DEVICE_DETAIL_SHOWN"));
    }

    public void hideDeviceDetail(final DeviceInfo device) {
        // Rebuilds the default map toolbar, undoing the device title set in showDeviceDetail.
        loadContent();

        mapManager.resetCameraPadding();
        mapManager.focusDevice(device.getUdid());

        // The sheet slides further down than the half-height point it started from when shown: in
        // a 1920-pixel-high view it ends at 960 plus this dimension.
        final int finalY = getView().getHeight() / 2 + getResources().getDimensionPixelOffset(dimen.device_detail_avatar_transparent_height);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        final Animator avatarAnimator = ObjectAnimator.ofFloat(avatarList, View.TRANSLATION_X, getView().getWidth(), 0);
        final Animator fabAnimator = ObjectAnimator.ofFloat(fab, View.TRANSLATION_X, getView().getWidth(), 0);
        final Animator detailAnimator = ObjectAnimator.ofFloat(detailRecycler, View.TRANSLATION_Y, 0, finalY);
        animatorSet.playTogether(avatarAnimator, fabAnimator, detailAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel is hidden only at the end, so its content stays visible while it
                // slides out.
                detailController.hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(650);
        animatorSet.start();
        EventBus.getDefault().post(new TextMessage("DEVICE_DETAIL_DISMISSED"));
    }

    @Override
    public void onDeviceSelected(DeviceInfo device) {
        // A selection reported by the panel closes the detail for that device.
        hideDeviceDetail(device);
    }
}
