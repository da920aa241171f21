/*
 * Decides whether the corrected current time falls inside a period's weekly window on any of its
 * days. Current time comes from TimeSync minus the stored boot and timezone deltas, so changing
 * the device clock or zone does not move the windows. For each day, a start and an end are built
 * in the current week. The end moves forward a day when it is not after the start, and the whole
 * window moves back a week when its start is still ahead. The first matching day returns true.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.WeekDay;
import com.zalrevo.phonenear.android.familysafety.datamodel.WhiteListPeriod;
import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

import java.util.Calendar;
import timber.log.Timber;

public class PeriodChecker {

    private Context context;

    public PeriodChecker(Context context) {
        this.context = context;
    }


    /**
     * Example: if the clock was set one hour ahead, the boot delta is 3,600,000 ms and is
     * subtracted back out here.
     */
    public long getAdjustedTime(){
        return TimeSync.getCurrentTimeMillis() -WhitelistPreferences.getBootDateDelta()
                - WhitelistPreferences.getTimezoneDelta();
    }

    public boolean isInPeriod(WhiteListPeriod periodToCheck){
        if(periodToCheck!=null) {

            // The calendar uses the default time zone, so period times are read as local
            // wall-clock times.
            Calendar correctCalendar = Calendar.getInstance();
            long currentTime = getAdjustedTime();
            correctCalendar.setTimeInMillis(currentTime);

            // Times are expected as "HH:mm". For example, "21:30" gives 21 and 30. A malformed
            // value makes Integer.valueOf throw NumberFormatException.
            String[] startTimeSplitted = splitTime(periodToCheck.getStartTime());
            int startH = Integer.valueOf(startTimeSplitted[0]);
            int startM = Integer.valueOf(startTimeSplitted[1]);
            String[] endTimeSplitted = splitTime(periodToCheck.getEndTime());
            int endH = Integer.valueOf(endTimeSplitted[0]);
            int endM = Integer.valueOf(endTimeSplitted[1]);


            for (String day : periodToCheck.getDays()) {
                int calendarDay = toCalendarDay(day);

                Calendar startPeriod = (Calendar) correctCalendar.clone();
                startPeriod.set(Calendar.HOUR_OF_DAY, startH);
                startPeriod.set(Calendar.MINUTE, startM);
                startPeriod.set(Calendar.SECOND, 0);
                // Setting DAY_OF_WEEK moves the date to that weekday within the calendar's current
                // week.
                startPeriod.set(Calendar.DAY_OF_WEEK, calendarDay);

                Calendar endPeriod = (Calendar) correctCalendar.clone();
                endPeriod.set(Calendar.HOUR_OF_DAY, endH);
                endPeriod.set(Calendar.MINUTE, endM);
                endPeriod.set(Calendar.SECOND, 0);
                endPeriod.set(Calendar.DAY_OF_WEEK, calendarDay);

                // An end at or before the start means the window crosses midnight or lasts a full
                // day. For example, 22:00–06:00 becomes 22:00 to 06:00 on the next day.
                if (endPeriod.before(startPeriod)||endPeriod.equals(startPeriod))
                    endPeriod.add(Calendar.HOUR, 24);

                // A window starting later than now cannot contain now, so use the previous week's
                // window instead. This covers an overnight window begun in the previous week.
                if (startPeriod.after(correctCalendar)) {
                    // Example: now is Sunday 01:00, the week starts on Sunday, and the period is
                    // Saturday 22:00–06:00. The start falls later this week, so it becomes last
                    // Saturday 22:00 to Sunday 06:00, which contains now.
                    startPeriod.add(Calendar.DAY_OF_YEAR, -7);
                    endPeriod.add(Calendar.DAY_OF_YEAR, -7);
                }

                // Both comparisons are strict, so the exact start and end instants count as
                // outside.
                if (correctCalendar.after(startPeriod) && correctCalendar.before(endPeriod)) {
                    Timber.i("period: %s | %s | start: %02d:%02d | end: %02d:%02d /| correctTime: %02d:%02d:%02d - %02d/%02d/%02d | isInBlockPeriod: %s ",
                            periodToCheck.getName(), calendarDay, startH, startM, endH, endM,
                             correctCalendar.get(Calendar.HOUR_OF_DAY),
                             correctCalendar.get(Calendar.MINUTE),
                             correctCalendar.get(Calendar.SECOND),
                             correctCalendar.get(Calendar.DAY_OF_MONTH),
                             correctCalendar.get(Calendar.MONTH) ,
                             correctCalendar.get(Calendar.YEAR),
                           true);

                    return true;
                }

            }
        }
        return false;
    }
    /**
     * Maps a stored day name to the Calendar weekday constant. A name the switch does not cover
     * yields -1.
     */
    private  int toCalendarDay(String day){

        WeekDay weekDay = WeekDay.fromString(day);
            switch (weekDay) {
                case monday:
                    return Calendar.MONDAY;
                case tuesday:
                    return Calendar.TUESDAY;
                case wednesday:
                    return Calendar.WEDNESDAY;
                case thursday:
                    return Calendar.THURSDAY;
                case friday:
                    return Calendar.FRIDAY;
                case saturday:
                    return Calendar.SATURDAY;
                case sunday:
                    return Calendar.SUNDAY;
            }

        return -1;
    }

    private String[] splitTime(String time){
        return time.split(":");
    }

}
