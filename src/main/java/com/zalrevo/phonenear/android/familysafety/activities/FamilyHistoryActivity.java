/*
 * Loads the account's event history and lists it, with pull-to-refresh reloading it. loadHistory
 * sends an AccountHistoryRequest and turns on the loading state; the listener converts the
 * history's events into list items with FamilyHistoryBuilder. A non-empty result gets a new
 * adapter and the content state, while an empty one gets the empty state. A failure shows an error
 * dialog that closes the screen, and both paths stop the refresh spinner and clear loading.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.adapters.FamilyHistoryAdapter;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.AccountHistory;
import com.zalrevo.phonenear.android.familysafety.datamodel.FamilyHistoryItem;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.history.AccountHistoryRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.FamilyHistoryBuilder;
import com.zalrevo.phonenear.android.familysafety.ui2.HistoryStateView;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import java.util.List;

public class FamilyHistoryActivity extends BaseActivity {

	private SwipeRefreshLayout swipeRefreshLayout;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * A new adapter is made on each non-empty load rather than the old one being updated.
	 */
	private RecyclerView.Adapter adapter;

	private HistoryStateView historyStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_history);

		AnalyticsManager.getInstance().dispatchEvent("HistoryAccountView", true, false);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.list_swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh goes through the same path as the first load.
				loadHistory();
			}
		});

		layoutManager = new LinearLayoutManager(this);
		recyclerView = (RecyclerView) findViewById(R.id.family_history_recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// The state view is created after the layout is set, so it can switch between content and
		// empty states.
		historyStateView = new HistoryStateView(this);

		loadHistory();
	}

	@Override
	public void setupToolbar() {

		new ToolbarBuilder(this).enableBackNavigation()
		                        .setTitleResource(R.string.family_history_toolbar_title).build();
	}

	private void loadHistory() {

		new AccountHistoryRequest(this, new AccountHistoryRequest.AccountHistoryListener() {

			@Override
			public void onHistoryLoaded(AccountHistory history) {

				setLoading(false);
				List<FamilyHistoryItem> entries =
						FamilyHistoryBuilder.buildFamilyHistory(FamilyHistoryActivity.this, history.getEvents());
				// An empty result only switches the state view and leaves any earlier adapter in
				// place.
				if (entries.size() > 0) {
					adapter = new FamilyHistoryAdapter(FamilyHistoryActivity.this, entries);
					recyclerView.setAdapter(adapter);
					historyStateView.showContent();
				} else {
					historyStateView.showEmpty();
				}
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(ErrorType errorType) {
				swipeRefreshLayout.setRefreshing(false);
				setLoading(false);
				showErrorDialog(errorType, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {

						// A failed load leaves nothing to show, so dismissing the error closes the
						// screen.
						finish();
					}
				});
			}
		}).sendRequest(this);
		// Loading stays on until one of the two callbacks above clears it.
		setLoading(true);
	}
}
