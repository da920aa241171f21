/*
 * Shows a device's app block mode as radio options and lets the parent switch between them. The
 * mode is read on each call from the WhiteListApps that WhiteListManager caches for the udid. The
 * radios are refreshed from that mode in onResume and whenever a REFRESH_APPS TextMessage arrives.
 * Choosing a different mode asks for the password first and only then sends the new mode to the
 * manager; the periodic option also opens BlockPeriodicallyFragment. Pulling to refresh asks the
 * manager to fetch the apps again, and the two event handlers stop the spinners when that refresh
 * succeeds or fails.
 */
package com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceBlockMode;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListApps;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.ui2.FragmentNavigator;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import de.greenrobot.event.EventBus;

public class BlockModeFragment extends BaseFragment {

	/**
	 * Device identifier used for every WhiteListManager call and passed on to the schedule screen;
	 * set once in onCreate from the arguments.
	 */
	private String udid;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Only updateSelection checks these radios; the click handlers never do. A saved mode
	 * therefore appears only after the next resume or REFRESH_APPS message.
	 */
	private RadioButton allowAllRadio;
	private RadioButton blockAllRadio;
	private RadioButton blockPeriodicallyRadio;
	private RadioButton blockIndividuallyRadio;

	/**
	 * Stores the udid under the key that onCreate reads, so the fragment must be created here.
	 * Without these arguments, getArguments() is null and onCreate throws.
	 */
	public static BlockModeFragment newInstance(String udid) {
		Bundle args = new Bundle();
		args.putString("EXTRA_DEVICE_UDID", udid);
		BlockModeFragment fragment = new BlockModeFragment();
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
		View view = inflater.inflate(R.layout.fragment_parental_controls_block_mode, container, false);
		AnalyticsManager.getInstance().dispatchEvent("ParentalControlsAppsControlSetUsageView", true, false);
		View allowAllContainer = view.findViewById(R.id.parental_controls_block_mode_allow_all_container);
		View blockAllContainer = view.findViewById(R.id.parental_controls_block_mode_block_all_container);
		View blockPeriodicallyContainer = view.findViewById(R.id.parental_controls_block_mode_block_periodically_container);
		View blockIndividuallyContainer = view.findViewById(R.id.parental_controls_block_mode_block_individually_container);
		blockIndividuallyContainer.setVisibility(View.GONE);
		allowAllRadio = (RadioButton) view.findViewById(R.id.parental_controls_block_mode_allow_all_checkbox);
		blockAllRadio = (RadioButton) view.findViewById(R.id.parental_controls_block_mode_block_all_checkbox);
		blockPeriodicallyRadio = (RadioButton) view.findViewById(R.id.parental_controls_block_mode_block_periodically_checkbox);
		blockIndividuallyRadio = (RadioButton) view.findViewById(R.id.parental_controls_block_mode_block_individually_checkbox);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.colorSecondary);
		// A pull reloads the device's apps. Only the REFRESH_APPS handlers below stop the spinner,
		// so it keeps spinning until one of them runs.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				WhiteListManager.getInstance().fetchApps(udid);
			}
		});

		allowAllContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Re-selecting the current mode does nothing and skips the password. With no
				// cached apps, getBlockMode returns null, so this test passes for every row, Allow
				// all included, and the password is asked.
				if (!DeviceBlockMode.ALLOW_ALL.equals(getBlockMode())) {
					PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {
						@Override
						public void onSuccess() {
							saveBlockMode(DeviceBlockMode.ALLOW_ALL);
						}

						// Cancelling leaves the stored mode and the radios as they were.
						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
		blockAllContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!DeviceBlockMode.BLOCK_ALL.equals(getBlockMode())) {
					PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {
						@Override
						public void onSuccess() {
							saveBlockMode(DeviceBlockMode.BLOCK_ALL);
						}

						@Override
						public void onCancel() {
						}
					});
				}
			}
		});
		blockPeriodicallyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the other rows, tapping this row when periodic blocking is already the
				// mode skips the password and goes straight to the schedule.
				if (!DeviceBlockMode.BLOCK_ALL_PERIODICALLY.equals(getBlockMode())) {
					PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {
						@Override
						public void onSuccess() {
							// The schedule opens right after the save is requested, without
							// waiting for a REFRESH_APPS event.
							saveBlockMode(DeviceBlockMode.BLOCK_ALL_PERIODICALLY);
							openPeriodicSchedule();
						}

						@Override
						public void onCancel() {
						}
					});
				} else {
					openPeriodicSchedule();
				}
			}
		});
		blockIndividuallyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new MaterialDialog.Builder(getContext())
						.title(R.string.parental_controls_block_individually_popup_title)
						.content(R.string.parental_controls_block_individually_popup_content)
						.positiveText(R.string.parental_controls_block_individually_popup_ok)
						.show();
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Events reach the onEventMainThread handlers only between onStart and onStop.
		// onCreateView has run by then, so refreshLayout is set.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the mode on every resume, so returning from the schedule screen shows the
		// current cached mode.
		updateSelection();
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
	 * Checks exactly one radio for the cached mode. A null mode, meaning no apps are cached for
	 * this udid, is shown as Allow all. A mode outside these four cases leaves the radios
	 * unchanged.
	 */
	private void updateSelection() {
		DeviceBlockMode mode = getBlockMode();
		mode = mode == null ? DeviceBlockMode.ALLOW_ALL : mode;
		switch (mode) {
			case ALLOW_ALL:
				allowAllRadio.setChecked(true);
				blockAllRadio.setChecked(false);
				blockPeriodicallyRadio.setChecked(false);
				blockIndividuallyRadio.setChecked(false);
				break;
			case BLOCK_ALL:
				allowAllRadio.setChecked(false);
				blockAllRadio.setChecked(true);
				blockPeriodicallyRadio.setChecked(false);
				blockIndividuallyRadio.setChecked(false);
				break;
			case BLOCK_ALL_PERIODICALLY:
				allowAllRadio.setChecked(false);
				blockAllRadio.setChecked(false);
				blockPeriodicallyRadio.setChecked(true);
				blockIndividuallyRadio.setChecked(false);
				break;
			case CUSTOM:
				allowAllRadio.setChecked(false);
				blockAllRadio.setChecked(false);
				blockPeriodicallyRadio.setChecked(false);
				blockIndividuallyRadio.setChecked(true);
				break;
		}
	}

	/**
	 * Only sends the request; the radios are not touched here.
	 */
	private void saveBlockMode(DeviceBlockMode deviceBlockMode) {
		WhiteListManager.getInstance().setAppsBlockMode(udid, deviceBlockMode);
	}

	/**
	 * EventBus delivers this on the main thread. Any other text is ignored, so only a finished
	 * apps refresh redraws the selection and clears both the pull spinner and the activity's
	 * loading state.
	 */
	public void onEventMainThread(TextMessage textMessage) {
		if ("REFRESH_APPS".equals(textMessage.text)) {
			updateSelection();
			refreshLayout.setRefreshing(false);
			setLoading(false);
		}
	}

	/**
	 * A failed refresh keeps the current selection, stops the spinners and hands the error type to
	 * the host activity through createDialog.
	 */
	public void onEventMainThread(ErrorResult errorResult) {
		if ("REFRESH_APPS".equals(errorResult.message)) {
			refreshLayout.setRefreshing(false);
			setLoading(false);
			createDialog(errorResult.error);
		}
	}

	/**
	 * Returns null when the manager has no apps cached for this device.
	 */
	private DeviceBlockMode getBlockMode() {
		WhiteListApps apps = WhiteListManager.getInstance().getApps(udid);
		return apps != null ? apps.getBlockMode() : null;
	}

	/**
	 * Replaces this screen with the schedule, using a horizontal slide.
	 */
	private void openPeriodicSchedule() {
		BlockPeriodicallyFragment fragment = BlockPeriodicallyFragment.newInstance(udid);
		new FragmentNavigator(getActivity())
				.replaceFragment(fragment, FragmentNavigator.Transition.SLIDE_HORIZONTAL);
	}

}
