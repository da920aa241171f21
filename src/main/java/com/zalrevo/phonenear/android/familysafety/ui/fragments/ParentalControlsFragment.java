/*
 * Shows the account's devices for parental controls in a tab, or a locked premium prompt when the
 * price plan does not allow the feature. Each time the tab is shown, showTab checks the plan,
 * switches between the premium stub and the list container, and reloads the devices. Loading reads
 * devices from AccountDataManager on an io thread, puts devices with parental controls first,
 * sorts each group by display name, and swaps the adapter contents on the main thread.
 * Pull-to-refresh only calls AccountDataManager.requestRefresh. The list itself reloads on
 * showTab, or when a TextMessage "REFRESH_DEVICES" arrives while the fragment is registered
 * between onStart and onStop. initViews runs in onCreateView and sets the views that showTab uses.
 */
package com.zalrevo.phonenear.android.familysafety.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ViewStubCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.adapters.ParentalControlsDeviceAdapter;
import com.zalrevo.phonenear.android.familysafety.activities.PanicAlertActivity;
import com.zalrevo.phonenear.android.familysafety.activities.parentalcontrols.ParentalControlsManagementActivity;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseTabFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.PricePlanUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import de.greenrobot.event.EventBus;

public class ParentalControlsFragment extends BaseTabFragment implements ViewStubCompat.OnInflateListener {
    private ListView deviceList;
    private ParentalControlsDeviceAdapter deviceAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Lazy premium layout: the first time it is made VISIBLE it inflates and calls onInflate,
     * which wires the upgrade button.
     */
    private ViewStubCompat premiumStub;
    /**
     * Holds the device list; its visibility is always set opposite to premiumStub in showTab.
     */
    private View deviceListContainer;

    public ParentalControlsFragment() {
    }

    public static ParentalControlsFragment newInstance() {
        return new ParentalControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parental_controls, container, false);
        initViews(inflater, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers to onEventMainThread only while registered, so refresh messages sent
        // while the fragment is stopped are not seen here.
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

        // premiumStub and deviceListContainer must already be set by onCreateView, or this throws
        // a NullPointerException.
        if (PricePlanUtils.isParentalControlAllowed()) {
            premiumStub.setVisibility(View.GONE);
            deviceListContainer.setVisibility(View.VISIBLE);
            // Devices are reloaded on every showing of the tab, not only the first.
            loadDevices();
        } else {
            // On the first call this inflates the stub and triggers onInflate; later calls only
            // show the view again.
            premiumStub.setVisibility(View.VISIBLE);
            deviceListContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadContent() {
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(getActivity())
                .setTitleResource(R.string.parental_controls_toolbar_title)
                .setMenuResource(R.menu.menu_fragment_parental_controls)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean handled = false;
                        // Only the panic alert item is handled here; any other item returns false
                        // so other handlers can still take it.
                        if (item.getItemId() == R.id.menu_panic_alert) {
                            handled = true;
                            Intent intent = new Intent(getActivity(), PanicAlertActivity.class);
                            startActivity(intent);
                        }
                        return handled;
                    }
                });

        toolbarBuilder.build();
    }

    public void onEventMainThread(TextMessage event) {
        // Only an exact, case-sensitive match reloads; any other TextMessage text is ignored.
        if ("REFRESH_DEVICES".equals(event.text)) {
            loadDevices();
        }
    }

    private void loadDevices() {
        // subscribeOn(io) runs getSortedDevices off the main thread; observeOn(mainThread) makes
        // sure the adapter and the spinner are only touched on the UI thread.
        createDevicesObservable()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 gets Object, but the observable only ever emits
                        // List<DeviceInfo>, so this cast holds.
                        List<DeviceInfo> boundDeviceList = (List<DeviceInfo>) o;
                        updateDeviceList(boundDeviceList);
                    }

                    public void updateDeviceList(List<DeviceInfo> sortedList) {
                        // With notify-on-change off, clear and addAll do not each trigger a
                        // redraw; one notifyDataSetChanged follows, and the flag is turned back on
                        // for later edits.
                        deviceAdapter.setNotifyOnChange(false);
                        deviceAdapter.clear();
                        deviceAdapter.addAll(sortedList);
                        deviceAdapter.notifyDataSetChanged();
                        deviceAdapter.setNotifyOnChange(true);
                        // Stops the pull-to-refresh spinner after any load, whether or not a swipe
                        // started it.
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    // Devices with parental controls first, each group sorted by display name
    private List<DeviceInfo> getSortedDevices() {

        // Example: bob (protected), Alice (not protected) and anna (protected) come out as anna,
        // bob, Alice.
        List<DeviceInfo> unsortedDeviceList = AccountDataManager.getInstance().getDevices();
        List<DeviceInfo> deviceListElements = new ArrayList<>();
        List<DeviceInfo> protectedDeviceListElements = new ArrayList<>();
        List<DeviceInfo> sortedDeviceListElements = new ArrayList<>();

        for (DeviceInfo info : unsortedDeviceList) {
            if (info.hasParentalControls()) {
                protectedDeviceListElements.add(info);
            } else {
                deviceListElements.add(info);
            }
        }

        // The Collator gives locale-aware order. With String.compareTo, "Bob" would sort before
        // "alice", because uppercase letters come first; the Collator puts "alice" first.
        final Collator collator = Collator.getInstance(Locale.getDefault());

        Collections.sort(protectedDeviceListElements, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                return collator.compare(lhs.getDisplayName(), rhs.getDisplayName());
            }
        });

        Collections.sort(deviceListElements, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                return collator.compare(lhs.getDisplayName(), rhs.getDisplayName());
            }
        });

        // Protected devices go in first, so they head the list and unprotected devices follow.
        sortedDeviceListElements.addAll(protectedDeviceListElements);
        sortedDeviceListElements.addAll(deviceListElements);

        return sortedDeviceListElements;
    }

    private Observable<List<DeviceInfo>> createDevicesObservable() {
        // Emits exactly one list and then completes. The work runs on whichever thread subscribes,
        // which is io as set in loadDevices.
        return Observable.create(new Observable.OnSubscribe<List<DeviceInfo>>() {
            @Override
            public void call(Subscriber<? super List<DeviceInfo>> subscriber) {

                subscriber.onNext(getSortedDevices());
                subscriber.onCompleted();
            }
        });
    }

    private void refreshDevices() {
        // Only asks for a refresh and does not reload the list or stop the spinner; those happen
        // in a later loadDevices.
        AccountDataManager.getInstance().requestRefresh();
    }

    /*
     * UI Setup
     */
    @Override
    public void onInflate(ViewStubCompat stub, View inflated) {
        // Runs once per inflation of the stub, which is the first time showTab makes it visible.
        setupPremiumButton(inflated);
    }

    private void initViews(LayoutInflater inflater, View view) {
        setupDeviceList(inflater, view);

        premiumStub = (ViewStubCompat) view.findViewById(R.id.stub_premium);

        // The listener is set here, before showTab can make the stub visible, so the button is
        // wired on its first inflation.
        premiumStub.setOnInflateListener(this);
    }

    private void setupPremiumButton(View container) {
        // Fired from setupPremiumButton, so it is sent when the locked view is first inflated, not
        // on every showing.
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsFeatureLockedView", true, false);

        Button button = (Button) container.findViewById(R.id.premium_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The feature flag picks between the in-app purchase screen and the plan upgrade
                // popup.
                if (FeatureFlags.isInAppPurchasesEnabled(getContext())) {
                    AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumGoInApps", false, true);
                    Intent intent = InAppPurchasesActivity.createIntent(getContext());
                    startActivity(intent);
                } else {
                    PricePlanUpgradePopup.show(getActivity(), R.string.upgrade_price_plan_popup_parental_controls, PricePlanUpgradeFeature.PARENTAL_CONTROLS);
                }
            }
        });
    }

    private void setupDeviceList(LayoutInflater inflater, View view) {
        // Sent once per view creation, even if the plan later shows the premium stub instead of
        // the list.
        AnalyticsManager.getInstance().dispatchEvent("ParentalControlsDeviceListView", true, false);

        deviceListContainer = view.findViewById(R.id.parental_controls_list_container);
        // Inflated without a parent because ListView supplies the header's layout params.
        View headerView = inflater.inflate(R.layout.cell_parental_controls_header, null);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDevices();
            }
        });

        deviceAdapter = new ParentalControlsDeviceAdapter(getActivity(), new ArrayList<DeviceInfo>());
        deviceList = (ListView) view.findViewById(R.id.list);

        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView after an adapter is set.
        deviceList.addHeaderView(headerView);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row. getItemAtPosition returns null for the
                // header, hence the null check.
                DeviceInfo info = (DeviceInfo) parent.getItemAtPosition(position);
                // Taps on devices without parental controls do nothing.
                if ((info != null) && info.hasParentalControls()) {
                    String udid = info.getUdid();
                    Intent intent = new Intent(getActivity(), ParentalControlsManagementActivity.class);
                    // The management screen identifies the device only by this UDID extra.
                    intent.putExtra("EXTRA_DEVICE_UDID", udid);
                    startActivity(intent);
                }
            }
        });
    }
}
