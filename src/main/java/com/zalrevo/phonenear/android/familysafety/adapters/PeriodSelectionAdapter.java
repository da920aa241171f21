/*
 * Lists the whitelist periods twice in one RecyclerView: first as check rows that enable or
 * disable each period, then as rows that open a period for editing. The adapter owns copies of
 * both lists; setPeriods replaces them, and toggles change enabledPeriods in place. Positions map
 * to sections by arithmetic over the number of periods, so getItemViewType, getItemCount and
 * toPeriodIndex must agree. A toggle first passes a password check, refuses to clear the last
 * enabled period, and then updates the checkbox and informs the listener. Edit clicks go straight
 * to the listener.
 */
package com.zalrevo.phonenear.android.familysafety.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.EnabledPeriod;
import com.zalrevo.phonenear.android.familysafety.datamodel.WeekDay;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.dialogs.PasswordDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PeriodSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The periods shown in both sections, in this order.
     */
    private List<WhiteListPeriod> whiteListPeriods;
    /**
     * Ids of the periods that are currently checked. bind derives each checkbox from this list,
     * and each toggle updates it.
     */
    private List<EnabledPeriod> enabledPeriods;

    private PeriodSelectionListener listener;

    private Context context;

    public PeriodSelectionAdapter(Context context) {
        this.context = context;
        this.whiteListPeriods = new ArrayList<>();
        this.enabledPeriods = new ArrayList<>();
    }

    /**
     * Copies the elements into the adapter's own lists, so later changes to the caller's lists are
     * not seen. Neither argument may be null, since addAll is called on both.
     */
    public void setPeriods(List<WhiteListPeriod> whiteListPeriods, List<EnabledPeriod> enabledPeriods) {
        this.whiteListPeriods.clear();
        this.enabledPeriods.clear();

        this.whiteListPeriods.addAll(whiteListPeriods);
        this.enabledPeriods.addAll(enabledPeriods);

        notifyDataSetChanged();
    }

    public void setListener(PeriodSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type outside 0 to 3, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_parental_controls_period_select_section_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_parental_controls_period_select_entry, parent, false);
            viewHolder = new SelectPeriodViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_parental_controls_period_edit_section_header, parent, false);
            viewHolder = new HeaderViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_parental_controls_period_edit_entry, parent, false);
            viewHolder = new EditPeriodViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header rows, types 0 and 2, have no data to bind.
        switch (getItemViewType(position)) {
            case 1:
                SelectPeriodViewHolder selectPeriodViewHolder = (SelectPeriodViewHolder) holder;
                selectPeriodViewHolder.bind(getPeriod(position));
                break;
            case 3:
                EditPeriodViewHolder editPeriodViewHolder = (EditPeriodViewHolder) holder;
                editPeriodViewHolder.bind(getPeriod(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For n periods the layout is: position 0 is the select header, 1 to n are select rows,
        // n+1 is the edit header, and n+2 to 2n+1 are edit rows. With n = 3, positions 1 to 3 are
        // type 1, position 4 is type 2 and positions 5 to 7 are type 3.
        if (position == 0) {
            return 0;
        }

        if (position < whiteListPeriods.size() + 1) {
            return 1;
        }

        if (position < whiteListPeriods.size() + 2) {
            return 2;
        }

        return 3;
    }

    @Override
    public int getItemCount() {
        // Two headers plus each period once per section. With no periods this is 2, just the two
        // headers.
        return 2 * whiteListPeriods.size() + 2;
    }

    private int toPeriodIndex(int position) {
        // Valid only for entry positions. With n = 3, position 2 gives index 1 and position 6
        // gives 6 - 5 = 1, the same period in both sections. A header position would give an index
        // outside the list.
        return position <= whiteListPeriods.size() ? position - 1 : position - (whiteListPeriods.size() + 2);
    }

    public WhiteListPeriod getPeriod(int position) {
        return whiteListPeriods.get(toPeriodIndex(position));
    }

    /**
     * Matches by id, so a period counts as enabled when any entry in enabledPeriods carries its
     * id.
     */
    private boolean isEnabled(WhiteListPeriod period) {
        for (EnabledPeriod enabledPeriod : enabledPeriods) {
            if (enabledPeriod.getId() == period.getId()) {
                return true;
            }
        }

        return false;
    }

    private void enablePeriod(WhiteListPeriod period) {
        // Adds without looking for an existing entry; the click handler calls this only when the
        // checkbox was unchecked.
        enabledPeriods.add(new EnabledPeriod(period.getId()));
    }

    private void disablePeriod(WhiteListPeriod period) {
        // Removes only the first entry with a matching id, using the iterator's remove so the list
        // can change while the loop runs.
        for (Iterator<EnabledPeriod> it = enabledPeriods.iterator(); it.hasNext(); ) {
            EnabledPeriod enabledPeriod = it.next();
            if (enabledPeriod.getId() == period.getId()) {
                it.remove();
                break;
            }
        }
    }

    public class EditPeriodViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public EditPeriodViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.cell_parental_controls_period_edit_entry_text_view);

            // getAdapterPosition is NO_POSITION while the row is being removed or is not yet laid
            // out; such clicks are ignored instead of resolving a period.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPeriodClicked(getPeriod(getAdapterPosition()));
                    }
                }
            });
        }

        public void bind(WhiteListPeriod period) {
            // The period name is filled into a format string resource.
            textView.setText(context.getString(R.string.parental_controls_period_edit_entry, period.getName()));
        }
    }

    /**
     * Header section for time period {@link RecyclerView}
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class SelectPeriodViewHolder extends RecyclerView.ViewHolder {

        private TextView nameTextView;
        private TextView daysTextView;
        private CheckBox checkBox;

        public SelectPeriodViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.cell_parental_controls_period_select_entry_text_view);
            daysTextView = (TextView) itemView.findViewById(R.id.cell_parental_controls_period_select_entry_description_text_view);
            checkBox = (CheckBox) itemView.findViewById(R.id.cell_parental_controls_period_select_entry_checkbox);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The period is resolved at click time, before the password dialog, so the
                    // later callback acts on the row that was clicked.
                    final WhiteListPeriod period = getPeriod(getAdapterPosition());

                    PasswordDialog.checkPassword(context, false, new PasswordDialog.PasswordCallback() {
                        @Override
                        public void onSuccess() {
                            // The checkbox is read as the current state, and on success the period
                            // is flipped to the opposite state.
                            boolean isChecked = isChecked();

                            if (isChecked) {
                                // At least one period has to stay selected
                                if (enabledPeriods.size() == 1) {
                                    // The count covers every id in enabledPeriods. When only one
                                    // remains, a notice is shown and the method returns before the
                                    // checkbox or listener is touched.
                                    new MaterialDialog.Builder(context)
                                            .content(R.string.parental_controls_period_dialog_empty_period_selection)
                                            .positiveText(R.string.ok)
                                            .show();
                                    return;
                                }

                                disablePeriod(period);
                            } else {
                                enablePeriod(period);
                            }

                            // The checkbox is updated directly rather than through a rebind,
                            // matching the change just made to enabledPeriods.
                            setChecked(!isChecked);

                            if (listener != null) {
                                // The listener receives the new state, which is true when the
                                // period was just enabled.
                                listener.onPeriodToggled(period, !isChecked);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        public void setChecked(boolean isChecked) {
            checkBox.setChecked(isChecked);
        }

        public void bind(WhiteListPeriod whiteListPeriod) {
            // A null name shows the empty string resource, so a reused row does not keep another
            // period's name.
            if (whiteListPeriod.getName() != null) {
                nameTextView.setText(whiteListPeriod.getName());
            } else {
                nameTextView.setText(R.string.empty);
            }

            setChecked(isEnabled(whiteListPeriod));

            // When the day list is null the description is not set, so the view keeps whatever
            // text it last showed.
            if( whiteListPeriod.getDays() != null ) {
                String daysText = "";
                // Seven entries count as the whole week without checking which days they are.
                // Exact weekend and weekday sets are tested next, and anything else lists the
                // first three characters of each day, comma-separated, in list order. For example,
                // Monday and Wednesday give Mon, Wed.
                if(whiteListPeriod.getDays().size() == 7) {
                    daysText = context.getString(R.string.weekday_all_week);
                } else if(isWeekends(whiteListPeriod.getDays())) {
                    daysText = context.getString(R.string.weekday_weekends);
                } else if (isWeekdays(whiteListPeriod.getDays())) {
                    daysText = context.getString(R.string.weekday_weekdays);
                } else {
                    for(String day : whiteListPeriod.getDays()) {
                        // Each day string needs at least three characters, or substring throws.
                        daysText = daysText.isEmpty() ? daysText + day.substring(0,3) : daysText + ", " + day.substring(0, 3);
                    }
                }
                // The day text, start time and end time are filled into one format string
                // resource.
                daysTextView.setText(context.getString(R.string.parental_controls_period_days_hours, daysText, whiteListPeriod.getStartTime(), whiteListPeriod.getEndTime()));
            }

        }

        private boolean isWeekends(List<String> days) {
            // Requires exactly two entries, which must include Saturday and Sunday as tested by
            // WeekDay.contains.
            return days != null && days.size() == 2 && WeekDay.contains(WeekDay.saturday, days) && WeekDay.contains(WeekDay.sunday, days);
        }

        private boolean isWeekdays(List<String> days) {
            // There is no null check here, because bind calls this only after confirming the day
            // list is non-null. It requires exactly five entries that include Monday through
            // Friday.
            return days.size() == 5
                    && WeekDay.contains(WeekDay.monday, days)
                    && WeekDay.contains(WeekDay.tuesday, days)
                    && WeekDay.contains(WeekDay.wednesday, days)
                    && WeekDay.contains(WeekDay.thursday, days)
                    && WeekDay.contains(WeekDay.friday, days);
        }

    }

    /**
     * Callbacks to the screen: onPeriodToggled after a permitted toggle, with the new state, and
     * onPeriodClicked when an edit row is tapped.
     */
    public interface PeriodSelectionListener {

        void onPeriodToggled(WhiteListPeriod period, boolean enabled);

        void onPeriodClicked(WhiteListPeriod period);

    }

}
