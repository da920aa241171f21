/*
 * Lists the block periods set for one device and lets the parent turn each one on or off or open
 * its time settings. On each resume, and whenever a REFRESH_APPS TextMessage arrives, the list is
 * refilled from the WhiteListApps that WhiteListManager caches for the udid. The adapter reports
 * taps back through the PeriodSelectionListener methods at the end. Those methods forward toggles
 * to the manager and clicks to PeriodTimeSettingsFragment. Pulling to refresh asks the manager to
 * fetch the apps again.
 */
package com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.adapters.PeriodSelectionAdapter;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import de.greenrobot.event.EventBus;

public class BlockPeriodicallyFragment extends BaseFragment implements PeriodSelectionAdapter.PeriodSelectionListener {

	private String udid;
	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	/**
	 * Created anew in each onCreateView and empty until updateList gives it data.
	 */
	private PeriodSelectionAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;

	/**
	 * The fragment must be created here, since onCreate reads the udid from these arguments.
	 */
	public static BlockPeriodicallyFragment newInstance(String udid) {
		Bundle args = new Bundle();
		args.putString("EXTRA_DEVICE_UDID", udid);
		BlockPeriodicallyFragment fragment = new BlockPeriodicallyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		udid = getArguments().getString("EXTRA_DEVICE_UDID");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parental_controls_block_periodically, container, false);
		AnalyticsManager.getInstance().trackEvent("ParentalControlsAppsControlCustomScheduleView");
		adapter = new PeriodSelectionAdapter(getActivity());
		// The fragment itself receives the adapter's toggle and click callbacks.
		adapter.setListener(this);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView = (RecyclerView) view.findViewById(R.id.parental_controls_block_periodically_recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.colorSecondary);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				WhiteListManager.getInstance().fetchApps(udid);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Events arrive only between onStart and onStop. onCreateView has run by then, so
		// refreshLayout and adapter are set.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateList();
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setupToolbar() {
		new ToolbarBuilder(getActivity())
				.setTitleResource(R.string.parental_controls_block_mode_toolbar_title)
				.enableBackNavigation()
				.build();
	}

	/**
	 * With no apps cached for the udid, the adapter keeps what it showed before. Otherwise it gets
	 * all periods plus the enabled ones.
	 */
	private void updateList() {
		WhiteListApps whiteListApps = WhiteListManager.getInstance().getApps(udid);
		if (whiteListApps != null) {
			adapter.setPeriods(whiteListApps.getPeriods(), whiteListApps.getEnabledPeriods());
		}
	}

	private void openPeriodTimeSettings(WhiteListPeriod period) {
		// Replaces the current screen with the period's time settings.
		PeriodTimeSettingsFragment fragment = PeriodTimeSettingsFragment.newInstance(udid, period.getId(), period.getName());
		new FragmentNavigator(getActivity())
				.replaceFragment(fragment, FragmentNavigator.Transition.SLIDE_HORIZONTAL);
	}

	/**
	 * Sends only the period id and the new state. The list is redrawn on the next REFRESH_APPS
	 * message or resume, not here.
	 */
	private void setPeriodEnabled(WhiteListPeriod period, boolean enabled) {
		WhiteListManager.getInstance().setEnabledPeriod(udid, period.getId(), enabled);
	}

	/**
	 * Runs on the main thread through EventBus. Only the REFRESH_APPS text refills the list and
	 * stops both spinners.
	 */
	public void onEventMainThread(TextMessage textMessage) {
		if ("REFRESH_APPS".equals(textMessage.text)) {
			updateList();
			refreshLayout.setRefreshing(false);
			setLoading(false);
		}
	}

	/**
	 * A failed refresh keeps the current list, stops the spinners and shows the error through the
	 * host activity.
	 */
	public void onEventMainThread(ErrorResult errorResult) {
		if ("REFRESH_APPS".equals(errorResult.message)) {
			refreshLayout.setRefreshing(false);
			setLoading(false);
			createDialog(errorResult.error);
		}
	}

	@Override
	public void onPeriodToggled(WhiteListPeriod period, boolean enabled) {
		setPeriodEnabled(period, enabled);
	}

	/**
	 * Opens the tapped period's settings, passing its id and name.
	 */
	@Override
	public void onPeriodClicked(WhiteListPeriod period) {
		openPeriodTimeSettings(period);
	}
}
