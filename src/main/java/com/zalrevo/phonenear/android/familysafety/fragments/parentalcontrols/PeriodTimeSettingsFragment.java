/*
 * Edits the start time, end time and weekdays of one whitelist period on a device. The device id,
 * period id and period name come from the fragment arguments. onResume copies the stored period
 * from WhiteListManager into two time labels and seven day checkboxes, and from then on those
 * views hold the edited state. Nothing is saved while the user edits: on back press the views are
 * compared with the stored period and, if they differ, a password check either saves and leaves or
 * discards by reloading. While started, the fragment also receives back presses and listens on the
 * EventBus for the apps refresh that reloads the period or reports an error.
 */
package com.zalrevo.phonenear.android.familysafety.fragments.parentalcontrols;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.datamodel.WeekDay;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextMessage;
import com.zalrevo.phonenear.android.familysafety.ui.base.BaseFragment;
import com.zalrevo.phonenear.android.familysafety.managers.WhiteListManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import de.greenrobot.event.EventBus;

public class PeriodTimeSettingsFragment extends BaseFragment implements BaseActivity.BackPressHandler {

    // fields

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the start time as "HH:mm" text; this text is both the edited value and what gets
     * saved.
     */
    private TextView startsValueView;

    private TextView endsValueView;

    /**
     * Checkbox state is the only record of the selected days; collectSelectedDays reads it back in
     * Monday-to-Sunday order.
     */
    private CheckBox mondayCheckBox, tuesdayCheckBox, wednesdayCheckBox,
            thursdayCheckBox, fridayCheckBox, saturdayCheckBox, sundayCheckBox;

    private String deviceUdid;

    /**
     * Identifies the period within the device's whitelist data and is always used together with
     * deviceUdid for lookups.
     */
    private long periodId;

    /**
     * Used only as the toolbar title.
     */
    private String periodName;

    // methods

    public static PeriodTimeSettingsFragment newInstance(String deviceUdid, long periodId, String periodName) {
        // Keys must match those read in onCreate.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DEVICE_UDID", deviceUdid);
        bundle.putLong("EXTRA_PERIOD_ID", periodId);
        bundle.putString("EXTRA_PERIOD_NAME", periodName);
        PeriodTimeSettingsFragment fragment = new PeriodTimeSettingsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceUdid = getArguments().getString("EXTRA_DEVICE_UDID");
        // Bundle.getLong gives 0 when the key is missing.
        periodId = getArguments().getLong("EXTRA_PERIOD_ID");
        periodName = getArguments().getString("EXTRA_PERIOD_NAME");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_white_list_period_time_settings, container, false);

        startsValueView = (TextView) view.findViewById(R.id.period_time_starts_value_text_view);
        endsValueView = (TextView) view.findViewById(R.id.period_time_ends_value_text_view);

        View startsContainer = view.findViewById(R.id.period_time_starts_container);
        View endsContainer = view.findViewById(R.id.period_time_ends_container);

        RelativeLayout mondayItem = (RelativeLayout) view.findViewById(R.id.period_time_monday_item);
        RelativeLayout tuesdayItem = (RelativeLayout) view.findViewById(R.id.period_time_tuesday_item);
        RelativeLayout wednesdayItem = (RelativeLayout) view.findViewById(R.id.period_time_wednesday_item);
        RelativeLayout thursdayItem = (RelativeLayout) view.findViewById(R.id.period_time_thursday_item);
        RelativeLayout fridayItem = (RelativeLayout) view.findViewById(R.id.period_time_friday_item);
        RelativeLayout saturdayItem = (RelativeLayout) view.findViewById(R.id.period_time_saturday_item);
        RelativeLayout sundayItem = (RelativeLayout) view.findViewById(R.id.period_time_sunday_item);

        mondayCheckBox = (CheckBox) view.findViewById(R.id.period_time_monday_checkbox);
        tuesdayCheckBox = (CheckBox) view.findViewById(R.id.period_time_tuesday_checkbox);
        wednesdayCheckBox = (CheckBox) view.findViewById(R.id.period_time_wednesday_checkbox);
        thursdayCheckBox = (CheckBox) view.findViewById(R.id.period_time_thursday_checkbox);
        fridayCheckBox = (CheckBox) view.findViewById(R.id.period_time_friday_checkbox);
        saturdayCheckBox = (CheckBox) view.findViewById(R.id.period_time_saturday_checkbox);
        sundayCheckBox = (CheckBox) view.findViewById(R.id.period_time_sunday_checkbox);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.period_time_swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorSecondary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh re-fetches the apps whitelist; the REFRESH_APPS success or error
                // handler below clears the spinner.
                WhiteListManager.getInstance().fetchApps(deviceUdid);
            }
        });

        // Tapping a time row opens a 24-hour picker seeded from the label's current text.
        startsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickStartTime();
            }
        });

        endsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickEndTime();
            }
        });

        // Each day row toggles its checkbox with the guard on, so the last checked day cannot be
        // cleared from here.
        mondayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(mondayCheckBox, !isDayChecked(mondayCheckBox), true);
            }
        });

        tuesdayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(tuesdayCheckBox, !isDayChecked(tuesdayCheckBox), true);
            }
        });

        wednesdayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(wednesdayCheckBox, !isDayChecked(wednesdayCheckBox), true);
            }
        });

        thursdayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(thursdayCheckBox, !isDayChecked(thursdayCheckBox), true);
            }
        });

        fridayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(fridayCheckBox, !isDayChecked(fridayCheckBox), true);
            }
        });

        saturdayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(saturdayCheckBox, !isDayChecked(saturdayCheckBox), true);
            }
        });

        sundayItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setDayChecked(sundayCheckBox, !isDayChecked(sundayCheckBox), true);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so refresh messages reach this fragment only between
        // start and stop.
        EventBus.getDefault().register(this);
        // receive back presses while visible
        navigate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume overwrites whatever the views hold with the stored period.
        loadPeriod();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Clears the handler set in onStart, so back presses stop reaching this fragment once it
        // is stopped.
        navigate(null);
    }

    @Override
    public void setupToolbar() {

        // The title is the period name passed in at creation, not a string resource.
        new ToolbarBuilder(getActivity())
                .setTitle(periodName)
                .enableBackNavigation()
                .build();
    }

    @Override
    public boolean handleBackPressed() {

        // true is returned whenever the password dialog is shown; false only when nothing differs
        // from the stored period, including when no stored period is found.
        if (hasUnsavedChanges()) {
            PasswordDialog.checkPassword(getContext(), false, new PasswordDialog.PasswordCallback() {

                @Override
                public void onSuccess() {
                    // Saves the edited values, then repeats the back press through the activity.
                    savePeriod();
                    getActivity().onBackPressed();
                }

                @Override
                public void onCancel() {
                    // Cancelling discards the edits by reloading the stored period and stays on
                    // this screen.
                    loadPeriod();
                }
            });
        } else {
            return false;
        }

        return true;
    }

    // -------------------------------------------------------------------------------------------------------------
    // interaction
    // -------------------------------------------------------------------------------------------------------------

    private void loadPeriod() {

        // If the period is not found, the views are left as they are.
        WhiteListPeriod whiteListPeriod = WhiteListManager.getInstance().getPeriod(deviceUdid, periodId);

        if (whiteListPeriod != null) {
            // All days are cleared first, with the guard off, so days not in the stored period
            // don't stay checked from an earlier load or edit.
            resetDays();
            startsValueView.setText(whiteListPeriod.getStartTime());
            endsValueView.setText(whiteListPeriod.getEndTime());

            for (String day : whiteListPeriod.getDays()) {
                // Day strings that WeekDay.fromString cannot map are skipped, so they are not
                // shown, and a later save drops them.
                WeekDay weekDay = WeekDay.fromString(day);
                if (weekDay != null) {
                    switch (weekDay) {
                        case monday:
                            setDayChecked(mondayCheckBox, true, false);
                            break;
                        case tuesday:
                            setDayChecked(tuesdayCheckBox, true, false);
                            break;
                        case wednesday:
                            setDayChecked(wednesdayCheckBox, true, false);
                            break;
                        case thursday:
                            setDayChecked(thursdayCheckBox, true, false);
                            break;
                        case friday:
                            setDayChecked(fridayCheckBox, true, false);
                            break;
                        case saturday:
                            setDayChecked(saturdayCheckBox, true, false);
                            break;
                        case sunday:
                            setDayChecked(sundayCheckBox, true, false);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private boolean isDayChecked(CheckBox checkBox) {

        return checkBox.isChecked();
    }

    /**
     * Sets one day checkbox; with checkEmpty true an uncheck is refused when it would leave no day
     * selected. Example: only Friday is checked, tapping Friday passes checked false, the count is
     * 1, so a dialog is shown and Friday stays checked. Loading and resetting pass false to skip
     * this guard.
     */
    private void setDayChecked(CheckBox checkBox, boolean checked, boolean checkEmpty) {

        // the last selected day cannot be unchecked
        if (checkEmpty && !checked) {
            // The count is taken before the change, so 1 means the box being cleared is the only
            // checked one.
            int recentlyCheckedDays = collectSelectedDays().size();
            if (recentlyCheckedDays == 1) {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.parental_controls_period_dialog_empty_day_selection)
                        .positiveText(R.string.ok)
                        .show();
                return;
            }
        }

        checkBox.setChecked(checked);
    }

    /**
     * Builds selected day names in fixed Monday-to-Sunday order from the enum constant names, e.g.
     * Friday and Monday checked give [monday, friday].
     */
    private List<String> collectSelectedDays() {

        List<String> selectedDays = new ArrayList<>();
        List<WeekDay> days = new ArrayList<>();

        if (mondayCheckBox.isChecked()) {
            days.add(WeekDay.monday);
        }

        if (tuesdayCheckBox.isChecked()) {
            days.add(WeekDay.tuesday);
        }

        if (wednesdayCheckBox.isChecked()) {
            days.add(WeekDay.wednesday);
        }

        if (thursdayCheckBox.isChecked()) {
            days.add(WeekDay.thursday);
        }

        if (fridayCheckBox.isChecked()) {
            days.add(WeekDay.friday);
        }

        if (saturdayCheckBox.isChecked()) {
            days.add(WeekDay.saturday);
        }

        if (sundayCheckBox.isChecked()) {
            days.add(WeekDay.sunday);
        }

        for (WeekDay day : days) {
            selectedDays.add(day.name());
        }

        return selectedDays;
    }

    /**
     * Times are compared as strings and days with List.equals, which checks both content and
     * order; with no stored period it reports no changes.
     */
    private boolean hasUnsavedChanges() {

        boolean unsavedChange = false;

        WhiteListPeriod whiteListPeriod = WhiteListManager.getInstance().getPeriod(deviceUdid, periodId);

        if (whiteListPeriod != null) {
            if (!startsValueView.getText().toString().equals(whiteListPeriod.getStartTime())) {
                unsavedChange = true;
            }
            if (!endsValueView.getText().toString().equals(whiteListPeriod.getEndTime())) {
                unsavedChange = true;
            }
            if (!collectSelectedDays().equals(whiteListPeriod.getDays())) {
                unsavedChange = true;
            }
        }

        return unsavedChange;
    }

    private void savePeriod() {

        // Builds a new WhiteListPeriod from the stored one, then replaces only the times and days
        // before handing it to updatePeriod.
        WhiteListPeriod whiteListPeriod = new WhiteListPeriod(WhiteListManager.getInstance().getPeriod(deviceUdid, periodId));
        whiteListPeriod.setStartTime(startsValueView.getText().toString());
        whiteListPeriod.setEndTime(endsValueView.getText().toString());
        whiteListPeriod.setDays(collectSelectedDays());

        WhiteListManager.getInstance().updatePeriod(deviceUdid, whiteListPeriod);
    }

    private void pickStartTime() {

        // The label must split into exactly two colon-separated parts, e.g. "07:30" gives h 7 and
        // m 30; otherwise the tap does nothing. The last argument puts the picker in 24-hour mode.
        StringTokenizer tokenizer = new StringTokenizer(startsValueView.getText().toString(), ":");
        if (tokenizer.countTokens() == 2) {
            int h = Integer.parseInt(tokenizer.nextToken());
            int m = Integer.parseInt(tokenizer.nextToken());

            TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hours, int minutes) {
                    // Zero padding keeps the "HH:mm" shape, e.g. 7 and 5 give "07:05", which the
                    // colon split above and the string comparison with the stored time both use.
                    String time = String.format("%02d:%02d", hours, minutes);
                    startsValueView.setText(time);
                }
            }, h, m, true);
            dialog.show();
        }
    }

    private void pickEndTime() {

        // Same parsing and 24-hour picker as pickStartTime, but for the end label.
        StringTokenizer tokenizer = new StringTokenizer(endsValueView.getText().toString(), ":");
        if (tokenizer.countTokens() == 2) {
            int h = Integer.parseInt(tokenizer.nextToken());
            int m = Integer.parseInt(tokenizer.nextToken());

            TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hours, int minutes) {
                    String time = String.format("%02d:%02d", hours, minutes);
                    endsValueView.setText(time);
                }
            }, h, m, true);
            dialog.show();
        }
    }

    /**
     * EventBus runs this on the main thread; an apps refresh reloads the period into the views,
     * replacing any unsaved edits, and stops both loading indicators.
     */
    public void onEventMainThread(TextMessage textMessage) {

        if ("REFRESH_APPS".equals(textMessage.text)) {
            loadPeriod();
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
        }
    }

    /**
     * Only errors tagged with the apps refresh are handled here: both indicators stop and the
     * error is shown in a dialog.
     */
    public void onEventMainThread(ErrorResult errorResult) {

        if ("REFRESH_APPS".equals(errorResult.message)) {
            swipeRefreshLayout.setRefreshing(false);
            setLoading(false);
            createDialog(errorResult.error);
        }
    }

    /**
     * Passes false for checkEmpty so all seven days can be cleared without the last-day dialog;
     * the caller must check the right days again afterwards, as loadPeriod does.
     */
    private void resetDays() {
        setDayChecked(mondayCheckBox, false, false);
        setDayChecked(tuesdayCheckBox, false, false);
        setDayChecked(wednesdayCheckBox, false, false);
        setDayChecked(thursdayCheckBox, false, false);
        setDayChecked(fridayCheckBox, false, false);
        setDayChecked(saturdayCheckBox, false, false);
        setDayChecked(sundayCheckBox, false, false);
    }
}
