/*
 * Lists each safe zone of the account together with the devices whose location falls inside its
 * radius, with the zones holding the most devices first. showTab and the REFRESH_DEVICES and
 * REFRESH_SAFEZONES messages from EventBus all lead to refreshAreas. It builds the zone list
 * through createAreasObservable and buildZoneItems on an io thread, then refills the adapter on
 * the main thread. A swipe only asks AccountDataManager for new data; the list changes when
 * showTab or a later message triggers refreshAreas. Messages are received only between onStart and
 * onStop, while the fragment is registered with EventBus.
 */
package com.zalrevo.phonenear.android.familysafety.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrevo.phonenear.android.familysafety.R.color;
import com.zalrevo.phonenear.android.familysafety.R.id;
import com.zalrevo.phonenear.android.familysafety.R.layout;
import com.zalrevo.phonenear.android.familysafety.R.menu;
import com.zalrevo.phonenear.android.familysafety.R.string;
import com.zalrevo.phonenear.android.familysafety.activities.AreaManagementActivity;
import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.adapters.AreaListAdapter;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.geofence.GeofenceUtils;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseTabFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import de.greenrobot.event.EventBus;

public class AreaFragment extends BaseTabFragment {
    private ListView listView;
    private AreaListAdapter adapter;
    /**
     * Inflated in initViews; it carries the add button and a container that is shown only while
     * there are no zones.
     */
    private View footerView;
    private SwipeRefreshLayout refreshLayout;

    public static AreaFragment newInstance() {
        return new AreaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(layout.fragment_areas, container, false);
        initViews(inflater, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undone in onStop, so onEventMainThread is called only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showTab() {
        super.showTab();
        // Rebuilds the list from the current account data every time the tab is shown, whether or
        // not a message arrived.
        refreshAreas();
    }

    @Override
    public void loadContent() {
        new ToolbarBuilder(getActivity())
            .setTitleResource(string.areas_toolbar_title)
            .setMenuResource(menu.menu_fragment_areas)
            .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = false;
                    // Only the panic item is handled; any other item returns false, reporting it
                    // as not handled.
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

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(TextMessage message) {
        // Both texts lead to the same rebuild, because a zone's device list depends on device
        // locations as well as on the zones; any other text is ignored.
        switch(message.text) {
            case "REFRESH_DEVICES":
                refreshAreas();
                break;
            case "REFRESH_SAFEZONES":
                refreshAreas();
                break;
        }
    }

    private void openAreaEditor(String zoneId) {
        Intent intent = new Intent(getActivity(), AreaManagementActivity.class);
        // A null id comes from the footer's add button, a real id from a click on a zone row.
        intent.putExtra("EXTRA_EDIT_SAFE_ZONE_ID", zoneId);
        startActivity(intent);
    }

    private void refreshAreas() {
        // bindToLifecycle from the base class ties the subscription to the fragment's lifecycle;
        // the list is built on an io thread and the adapter is touched only on the main thread.
        createAreasObservable()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ZoneWithDevices>>() {
                    @Override
                    public void call(List<ZoneWithDevices> zones) {
                        // The footer container shows only for an empty list: 0 zones shows it, 1
                        // or more hides it.
                        if (zones.size() > 0) {
                            footerView.findViewById(id.cell_area_degraded_container).setVisibility(View.GONE);
                        } else {
                            footerView.findViewById(id.cell_area_degraded_container).setVisibility(View.VISIBLE);
                        }

                        // Notification is off while clearing and refilling, so the whole swap is
                        // announced by a single notifyDataSetChanged, and it is turned back on for
                        // later changes.
                        adapter.setNotifyOnChange(false);
                        adapter.clear();
                        adapter.addAll(zones);
                        adapter.notifyDataSetChanged();
                        adapter.setNotifyOnChange(true);
                        // Ends a swipe spinner, if one is showing, once the fresh zones are on
                        // screen.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private Observable<List<ZoneWithDevices>> createAreasObservable() {
        return Observable.create(new Observable.OnSubscribe<List<ZoneWithDevices>>() {
            @Override
            public void call(Subscriber<? super List<ZoneWithDevices>> subscriber) {
                // Emits exactly one list and completes; the list is built at subscription time, so
                // on the io scheduler.
                subscriber.onNext(buildZoneItems());
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Checks every device against every zone, so the work grows with devices times zones, and a
     * device can appear under several overlapping zones.
     */
    private List<ZoneWithDevices> buildZoneItems() {
        final List<ZoneWithDevices> zoneWithDevices = new ArrayList<>();
        final List<DeviceInfo> devices = AccountDataManager.getInstance().getDevices();
        final List<SafeZone> zones = AccountDataManager.getInstance().getSafeZones();

        for (SafeZone zone : zones) {
            final List<DeviceInfo> devicesInZone = new ArrayList<>();
            for (DeviceInfo device : devices) {
                // A device without a location, or a zone without one, is skipped; a zone with no
                // location therefore always ends up with an empty device list.
                if (device.getLocation() == null || zone.getLocation() == null) {
                    continue;
                }

                final boolean isDeviceInZone = GeofenceUtils.isWithinRadius(
                        device.getLocation().getLatitude(),
                        device.getLocation().getLongitude(),
                        zone.getLocation().getLatitude(),
                        zone.getLocation().getLongitude(),
                        zone.getRadius()
                );

                if (isDeviceInZone) {
                    devicesInZone.add(device);
                }
            }

            // Every zone is added, even with no devices inside, so the list has one row per zone.
            zoneWithDevices.add(new ZoneWithDevices(zone, devicesInZone));

        }

        // Zones holding the most devices come first
        Collections.sort(zoneWithDevices, Collections.reverseOrder());
        // Example: zones A with 2 devices, B with 0 and C with 3 come back as C, A, B;
        // Collections.sort is stable and reverseOrder keeps equal counts equal, so zones with the
        // same count keep the order AccountDataManager returned.
        return zoneWithDevices;
    }

    public void initViews(LayoutInflater inflater, View rootView) {
        // Inflated with no parent because addFooterView attaches it to the list afterwards.
        footerView = inflater.inflate(layout.cell_area_degraded_footer, null);
        final Button addItemButton = (Button) footerView.findViewById(id.cell_area_add_button);
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAreaEditor(null);
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(id.list_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(color.colorSecondary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });

        // Starts empty and is filled by refreshAreas.
        adapter = new AreaListAdapter(getActivity(), new ArrayList<ZoneWithDevices>());
        listView = (ListView) rootView.findViewById(id.list);
        // Added before setAdapter, so the footer sits after the last zone row.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after the last zone and has no zone to open.
                if (position >= adapter.getCount()) {
                    return;
                }
                // Read from the fragment's own adapter; with no header rows, position maps
                // straight to a zone.
                final ZoneWithDevices zone = adapter.getItem(position);
                openAreaEditor(zone.getZone().getId());
            }
        });
    }

    private void requestRefresh() {
        // Only requests new data; the list and the spinner change when refreshAreas next runs.
        AccountDataManager.getInstance().requestRefresh();
    }

    /**
     * Pairs a zone with the devices found inside it; ordering and equality look only at the number
     * of devices, not at the zone.
     */
    public static class ZoneWithDevices implements Comparable {
        private SafeZone zone;
        private List<DeviceInfo> devices;

        public ZoneWithDevices(SafeZone zone, List<DeviceInfo> devices) {
            this.zone = zone;
            this.devices = devices;
        }

        public SafeZone getZone() {
            return zone;
        }

        public List<DeviceInfo> getDevices() {
            return devices;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            boolean equals = false;
            if (object != null) {
                if (object == this) {
                    equals = true;
                } else if (object instanceof ZoneWithDevices) {
                    final ZoneWithDevices other = (ZoneWithDevices) object;
                    // Two distinct instances are equal when their device counts match, whatever
                    // zones they hold.
                    equals = devices.size() == other.devices.size();
                }
            }

            return equals;
        }

        @Override
        public int compareTo(Object another) {
            // Any argument other than a ZoneWithDevices throws ClassCastException here.
            final ZoneWithDevices other = (ZoneWithDevices) another;

            // Ascending by device count: 3 devices against 1 gives 1, 1 against 3 gives -1 and
            // equal counts give 0; buildZoneItems reverses this to get a descending list.
            return devices.size() > other.devices.size() ? 1 : (devices.size() < other.devices.size() ? -1 : 0);
        }
    }
}
