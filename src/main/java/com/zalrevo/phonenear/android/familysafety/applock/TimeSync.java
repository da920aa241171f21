/*
 * Keeps the correction values in WhitelistPreferences that PeriodChecker subtracts from device
 * time. The trusted boot date is the wall-clock time at boot, taken from server time or device
 * time. The boot delta is how far the device's implied boot date has drifted from the trusted one.
 * The timezone delta is the current offset minus the stored trusted offset. Each sync method
 * recomputes one of these, and resetTimeOffsets makes the current zone the new trusted baseline.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.os.SystemClock;

import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import timber.log.Timber;

public class TimeSync {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static void syncServerTime(){
        Timber.i("onServerTimeChanged");
        // Server time minus the time elapsed since boot gives the boot instant as the server sees
        // it.
        WhitelistPreferences.setTrustedBootDate(getServerTime() - SystemClock.elapsedRealtime());
    }

    public static void syncDateTime() {
        Timber.i("onDateTimeChanged");
        WhitelistPreferences.setBootDateDelta(calculateBootDelta());
    }

    public static void syncTimeZone(){
        Timber.i("onTimeZoneChanged");
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        // Example: a trusted offset of 3,600,000 plus 0 savings, against a current offset of
        // 7,200,000, stores a delta of 3,600,000 ms.
        long newTrustedSavings = tz.inDaylightTime(new Date()) ? tz.getDSTSavings() : 0;
        long newTrustedTimezone = tz.getRawOffset();
        WhitelistPreferences.setTimezoneDelta(newTrustedTimezone + newTrustedSavings
                - (WhitelistPreferences.getTrustedTimezone() + WhitelistPreferences.getTimezoneSavings()));
    }

    public static void syncAfterBoot(){
        Timber.i("onBootReceived");
        // elapsedRealtime restarts at boot. The stored boot delta is subtracted so the new trusted
        // boot date reflects corrected time, and the delta itself is kept. With no delta, device
        // time is used as it is.
        if(WhitelistPreferences.getBootDateDelta()!=0){
            WhitelistPreferences.setTrustedBootDate(subtractOffsets(getCurrentTimeMillis(), SystemClock.elapsedRealtime(),
                    WhitelistPreferences.getBootDateDelta()));
        }else{
            WhitelistPreferences.setTrustedBootDate(getCurrentTimeMillis() - SystemClock.elapsedRealtime());
        }
    }

    private static long subtractOffsets(long currentTime, long millisFromBoot, long delta){
        return currentTime - millisFromBoot - delta;
    }

    private static long calculateBootDelta() {
        long millisFromBoot = SystemClock.elapsedRealtime();
        long trustedBootDate = WhitelistPreferences.getTrustedBootDate();
        long currentTime = getCurrentTimeMillis();
        // Example: the trusted boot date is 1,000,000 and now is 5,000,000 with 3,000,000 elapsed.
        // The implied boot date is then 2,000,000, giving a delta of 1,000,000 ms.
        long unreliableBootDate = currentTime - millisFromBoot;
        Timber.d("calculateBootDelta: trustedBootDate: %s | currentTime:%s | unreliableBootDate: %s", DateUtils2.formatDate(trustedBootDate), DateUtils2.formatDate(currentTime), DateUtils2.formatDate(unreliableBootDate));
        return unreliableBootDate - trustedBootDate;
    }

    public static long getCurrentTimeMillis() {
        // Epoch milliseconds do not depend on the calendar's zone, so this equals
        // System.currentTimeMillis.
        return Calendar.getInstance(UTC).getTimeInMillis();
    }

    public static long getServerTime() {
        return WhitelistPreferences.getServerTime();
    }

    public static void resetTimeOffsets(){
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        long newTrustedSavings = tz.inDaylightTime(new Date()) ? tz.getDSTSavings() : 0;
        long newTrustedTimezone = tz.getRawOffset();
        // Stores the current raw offset and daylight savings as the trusted baseline, then zeroes
        // the delta so the next zone change is measured from here.
        WhitelistPreferences.setTrustedTimezoneAndSavings(newTrustedTimezone,newTrustedSavings);
        WhitelistPreferences.setTimezoneDelta(0);
    }
}
