/*
 * Builds the flat list behind a family history screen. Panic, safe zone and check-in notifications
 * are kept, each paired with its device, and a date header item is inserted before the first event
 * of each calendar day. Headers read "today", "yesterday" or a formatted date, measured against
 * the current time when the list is built. Devices are looked up through the shared
 * AccountDataManager instance, so the output depends on which devices it currently holds.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.text.format.DateUtils;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.FamilyHistoryItem;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.NotificationType;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FamilyHistoryBuilder {

    /**
     * Expects notifications already sorted by date. A header is emitted whenever the calendar day
     * differs from the previous kept event.
     */
    public static List<FamilyHistoryItem> buildFamilyHistory(Context context, List<Notification<?>> notifications)
    {
        List<FamilyHistoryItem> familyHistoryItems = new ArrayList<>();

        // -1 can never equal a day key built from the year and day of year, so the first kept event
        // always gets a header.
        int lastEventDay = -1;
        for (Notification<?> notification : notifications)
        {
            NotificationType notificationType = notification.getType();
            // Every other notification type is dropped. An event whose device cannot be found is
            // also dropped, before any header is emitted, so no empty day header appears for it.
            if ((notificationType == NotificationType.PanicAlertEvent) || (notificationType == NotificationType.SafeZoneEvent) || (notificationType == NotificationType.CheckInEvent))
            {
                DeviceInfo deviceInfo = AccountDataManager.getInstance().getDeviceByUdid(notification.getUdid());
                if (deviceInfo != null)
                {
                    Date eventDate = DateUtils2.parseDate(notification.getDate());

                    Calendar eventDateCalendar = Calendar.getInstance();
                    eventDateCalendar.setTime(eventDate);

                    // Day of year is at most 366, so multiplying the year by 1000 gives each day
                    // its own key and keeps the same day number in different years apart; for year
                    // Y, day 5 becomes Y * 1000 + 5. The calendar uses the default time zone, so
                    // day boundaries follow local time.
                    int currentEventDay = eventDateCalendar.get(Calendar.YEAR) * 1000 + eventDateCalendar.get(Calendar.DAY_OF_YEAR);
                    if (lastEventDay != currentEventDay)
                    {
                        lastEventDay = currentEventDay;

                        familyHistoryItems.add(new FamilyHistoryItem(formatHistoryDate(context, eventDate)));
                    }

                    familyHistoryItems.add(new FamilyHistoryItem(notification, deviceInfo));
                }
            }
        }

        return familyHistoryItems;
    }

    private static String formatHistoryDate(Context context, Date eventDate)
    {
        // A difference of 0 or 1 picks the today or yesterday string, and larger values use
        // DateDiff.formatDate. Negative values are formatted as an abbreviated month and day
        // without the year.
        int dateDiffDays = DateDiff.daysBetween(eventDate, Calendar.getInstance().getTime());
        String result;
        if (dateDiffDays < 0)
        {
            result = DateUtils.formatDateTime(context, eventDate.getTime(), DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_MONTH
                    | DateUtils.FORMAT_NO_YEAR);
        }
        else
        {
            switch (dateDiffDays)
            {
                case 0: // today
                {
                    result  = context.getString(R.string.family_event_date_today);
                    break;
                }
                case 1: // yesterday
                {
                    result = context.getString(R.string.family_event_date_yesterday);
                    break;
                }
                default:
                {
                    result = DateDiff.formatDate(context, eventDate);
                    break;
                }
            }
        }

        return result;
    }
}
