/*
 * Shows the account's devices in a list whose footer offers an invitation to add a family member.
 * showTab and each REFRESH_DEVICES message on EventBus call refreshDevices. It reads
 * AccountDataManager's device list on the main thread and swaps it into the adapter with one
 * notification. A swipe only asks AccountDataManager to refresh; the list changes when the next
 * REFRESH_DEVICES message arrives or the tab is shown. Tapping a device still waiting for
 * confirmation opens the pending-invitation dialog, while a long press on a confirmed device opens
 * its options dialog.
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
import com.zalrevo.phonenear.android.familysafety.activities.FamilyHistoryActivity;
import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.activities.invite.InviteContactActivity;
import com.zalrevo.phonenear.android.familysafety.adapters.FamilyDeviceAdapter;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.dialogs.InvitationPendingDialog;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseTabFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceOptionsDialog;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import java.util.ArrayList;
import java.util.List;
import de.greenrobot.event.EventBus;

public class FamilyFragment extends BaseTabFragment {
    private ListView listView;
    private FamilyDeviceAdapter adapter;
    private View footerView;
    private SwipeRefreshLayout refreshLayout;

    public static FamilyFragment newInstance() {
        return new FamilyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(layout.fragment_family, container, false);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showTab() {
        super.showTab();
        refreshDevices();
    }

    @Override
    public void loadContent() {
        new ToolbarBuilder(getActivity())
            .setTitleResource(string.family_devices_toolbar_title)
            .setMenuResource(menu.menu_fragment_family)
            .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Starts as handled and becomes false only for items other than the panic and
                    // history entries.
                    boolean handled = true;
                    if (item.getItemId() == id.menu_panic_alert) {
                        // Panic button
                        Intent intent = new Intent(getActivity(), PanicAlertActivity.class);
                        startActivity(intent);
                    } else if (item.getItemId() == id.menu_family_activity) {
                        // History activity
                        Intent intent = new Intent(getActivity(), FamilyHistoryActivity.class);
                        startActivity(intent);
                    } else {
                        handled = false;
                    }

                    return handled;
                }
            })
            .build();
    }

    public void onEventMainThread(TextMessage message) {
        // Only device refreshes matter here; REFRESH_SAFEZONES and any other text are ignored.
        // Because the constant comes first in equals, a null text falls through without an
        // exception.
        if ("REFRESH_DEVICES".equals(message.text)) {
            refreshDevices();
        }
    }

    private void refreshDevices() {
        // Read synchronously on the main thread when the tab is shown or a message arrives.
        final List<DeviceInfo> devices = AccountDataManager.getInstance().getDevices();

        // The add-member footer stays visible while at most one device is listed
        if (devices.size() > 1) {
            footerView.findViewById(id.cell_family_device_degraded_container).setVisibility(View.GONE);
        } else {
            footerView.findViewById(id.cell_family_device_degraded_container).setVisibility(View.VISIBLE);
        }

        // Notification is suspended during the clear and refill so the list is redrawn once, then
        // re-enabled for later changes.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(devices);
        adapter.notifyDataSetChanged();
        adapter.setNotifyOnChange(true);
        // Stops a swipe spinner once the new devices are on screen.
        refreshLayout.setRefreshing(false);
    }

    private void requestRefresh() {
        // Only requests new data; the list changes only when refreshDevices runs, on a
        // REFRESH_DEVICES message or when the tab is shown again.
        AccountDataManager.getInstance().requestRefresh();
    }

    private void openInviteContact() {
        startActivity(new Intent(getActivity(), InviteContactActivity.class));
    }

    public void initViews(LayoutInflater inflater, View rootView) {
        // No parent is given because addFooterView attaches the footer to the list.
        footerView = inflater.inflate(layout.cell_family_device_degraded_footer, null);
        final Button addItemButton = (Button) footerView.findViewById(id.cell_family_device_add_button);
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInviteContact();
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

        adapter = new FamilyDeviceAdapter(getActivity(), new ArrayList<DeviceInfo>());
        listView = (ListView) rootView.findViewById(id.list);
        // Added before setAdapter, so the list wraps the adapter and the footer takes the position
        // after the last device.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Goes through parent.getAdapter(), the list's wrapping adapter, so a tap on the
                // footer yields null rather than a device, and the null check then ignores it.
                final DeviceInfo device = (DeviceInfo) parent.getAdapter().getItem(position);
                if (device != null && device.isWaitingConfirmation()) {
                    InvitationPendingDialog.showInvitationPending(getActivity(), device);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final DeviceInfo device = (DeviceInfo) parent.getAdapter().getItem(position);
                // Pending devices get no options dialog; a tap on them shows the invitation dialog
                // instead.
                if (device != null && !device.isWaitingConfirmation()) {
                    DeviceOptionsDialog.show(getActivity(), device);
                }

                // Returns false, so the long press is reported as not consumed even when the
                // dialog was shown.
                return false;
            }
        });
    }
}
