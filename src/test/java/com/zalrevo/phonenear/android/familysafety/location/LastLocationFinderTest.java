package com.zalrevo.phonenear.android.familysafety.location;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LastLocationFinderTest {

    /**
     * Backdates the fix by ageMinutes; for example, 3 gives a time 180000 ms before now.
     */
    private static Location fix(String provider, float accuracy, long ageMinutes) {
        Location location = new Location(provider);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMinutes * 60000L);
        return location;
    }

    @Test
    public void prefersMostAccurateRecentFixOverOlderBetterOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The preferences get the context before the recent-fix window is read from them.
        DevicePreferences.setContext(context);
        int recentMinutes = DevicePreferences.getLastLocationRefreshTime();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 20, 0);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 50, 0));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // The passive fix is the most accurate, but it lies 5 minutes outside the recent window,
        // so it must be passed over.
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER,
                fix(LocationManager.PASSIVE_PROVIDER, 5, recentMinutes + 5));

        // Of the two recent fixes the network one (20) beats GPS (50); assertSame requires that
        // very instance.
        assertSame(network, new LastLocationFinder(context).getLastLocation());
    }
}
