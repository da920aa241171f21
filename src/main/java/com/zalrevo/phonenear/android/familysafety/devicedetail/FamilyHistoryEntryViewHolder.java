/*
 * Renders one row of the family history feed. bindEvent picks a sentence template from the runtime
 * type of the notification's data (safe zone arrival or exit, panic alert, or check-in), styles
 * parts of the sentence with TextStyler, and sets a relative time. bindAvatar and setLineVisible
 * are separate calls, so the adapter decides per row whether to load the avatar and show the
 * connecting line. Views are looked up once in the constructor and reused on every rebind.
 */
package com.zalrevo.phonenear.android.familysafety.devicedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.CheckInEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.PanicAlertEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEventType;
import com.zalrevo.phonenear.android.familysafety.ui2.DateDiff;
import com.zalrevo.phonenear.android.familysafety.ui2.DeviceViewUtils;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;
import com.zalrevo.phonenear.android.familysafety.util.TextStyler;

import java.util.Date;

public class FamilyHistoryEntryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Captured at construction and used on every bind to resolve template strings and colors and
     * to format the relative time.
     */
    private Context context;
    private ImageView avatarView;
    private TextView descriptionView;
    private TextView timeView;
    private View lineView;

    public FamilyHistoryEntryViewHolder(final Context context, final View itemView) {
        super(itemView);

        this.context = context;
        avatarView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
        descriptionView = (TextView) itemView.findViewById(R.id.family_history_event_description_text_view);
        timeView = (TextView) itemView.findViewById(R.id.family_history_event_time_text_view);
        lineView = itemView.findViewById(R.id.family_history_line);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden line takes no layout space. A recycled holder keeps
     * its last visibility, so this needs calling on each bind.
     */
    public void setLineVisible(final boolean visible) {
        lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds an event (entry in the family history feed) to the view holder
     * @param deviceInfo device that logged the event
     * @param event event to bind
     */
    public void bindEvent(final DeviceInfo deviceInfo, final Notification<?> event) {
        // Stays null when the data is none of the three types checked below, which leads to the
        // empty-string fallback at the end.
        SpannableString description = null;

        if (event.getData() instanceof SafeZoneEvent) {
            SafeZoneEvent safeZoneEvent = (SafeZoneEvent) event.getData();
            // Only IN selects the "arrived" template. Any other value, including null, selects the
            // "left" template.
            String descriptionText = safeZoneEvent.getEvent() == SafeZoneEventType.IN
                    ? context.getString(R.string.family_event_arrived_zone, deviceInfo.getDisplayName(), safeZoneEvent.getSafeZoneName())
                    : context.getString(R.string.family_event_left_zone, deviceInfo.getDisplayName(), safeZoneEvent.getSafeZoneName());

            description = new SpannableString(descriptionText);
            // The device's display name is styled darker gray in every branch, so it stands out
            // from the rest of the sentence.
            TextStyler.applyColor(description, deviceInfo.getDisplayName(), context.getResources().getColor(R.color.text_darker_gray));
        }

        if (event.getData() instanceof PanicAlertEvent) {
            // The panic phrase is fetched on its own and inserted into the template, so the same
            // text can then be styled orange separately from the name.
            String panicAlertText = context.getString(R.string.family_event_sent_panic_alert_part2);
            String descriptionText = context.getString(R.string.family_event_sent_panic_alert_part1, deviceInfo.getDisplayName(), panicAlertText);
            description = new SpannableString(descriptionText);
            TextStyler.applyColor(description, deviceInfo.getDisplayName(), context.getResources().getColor(R.color.text_darker_gray));
            TextStyler.applyColor(description, panicAlertText, context.getResources().getColor(R.color.text_orange));
        }

        // These checks are plain ifs, not else-ifs, so if more than one matched, the last one to
        // run would set the description.
        if (event.getData() instanceof CheckInEvent) {
            CheckInEvent checkInEvent = (CheckInEvent) event.getData();
            String descriptionText = context.getString(R.string.family_event_checked_in, deviceInfo.getDisplayName(), checkInEvent.getAddress());

            description = new SpannableString(descriptionText);
            TextStyler.applyColor(description, deviceInfo.getDisplayName(), context.getResources().getColor(R.color.text_darker_gray));
        }

        // The text is always reset, so a recycled row never keeps a previous event's description.
        if (description != null) {
            descriptionView.setText(description);
        } else {
            descriptionView.setText(R.string.empty);
        }

        // Update the time
        Date eventDate = DateUtils2.parseDate(event.getDate());
        // The stored date is parsed by DateUtils2 and shown relative to the current time, so the
        // text only changes when the row is bound again.
        timeView.setText(DateDiff.formatRelative(context, eventDate));
    }

    /**
     * Loads in the corresponding avatar for a device
     * @param deviceInfo device that logged the event
     */
    public void bindAvatar(final DeviceInfo deviceInfo) {
        DeviceViewUtils.bindDeviceAvatar(context, deviceInfo, avatarView, null);
    }
}
