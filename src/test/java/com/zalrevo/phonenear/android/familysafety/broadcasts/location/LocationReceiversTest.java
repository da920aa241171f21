package com.zalrevo.phonenear.android.familysafety.broadcasts.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalrevo.phonenear.android.familysafety.broadcasts.phonesecurity.LocateNowReceiver;
import com.zalrevo.phonenear.android.familysafety.intentservices.LocateNowIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.PostStatusIntentService;
import com.zalrevo.phonenear.android.familysafety.intentservices.location.LocationRequestIntentService;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.time.LocationPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The location receivers as their starters use them: the fix that the phone's LocationManager
 * reports reaches the receiver through its PendingIntent, which hands it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DevicePreferences.setContext(app);
    }

    @Test
    public void backgroundFixesArePostedAsStatusUntilStopped() {
        BackgroundLocationReceiver.start(app);
        Location fix = simulateFix();
        assertStarted(PostStatusIntentService.class, "EXTRA_LOCATION", fix);

        BackgroundLocationReceiver.stop(app);
        simulateFix();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void freshFixForStatusAndLocateNowIsTakenOnce() {
        StatusFreshLocationReceiver.requestFreshLocation(app);
        assertStarted(PostStatusIntentService.class, "EXTRA_LOCATION", simulateFix());

        LocateNowReceiver.locateNow(app);
        assertStarted(LocateNowIntentService.class, "EXTRA_LOCATION", simulateFix());

        // one fix each: the updates ended with it
        simulateFix();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void requestedFixGoesToTheResponseService() {
        LocationRequestReceiver.requestLocation(app, "asker-1");
        assertNull(shadowOf(app).getNextStartedService());
        assertStarted(LocationRequestIntentService.class, "LOCATION", simulateFix());
        assertTrue(LocationPreferences.getLocationRequestUdids().contains("asker-1"));
    }

    private void assertStarted(Class<?> service, String extra, Location fix) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(fix.getTime(), ((Location) intent.getParcelableExtra(extra)).getTime());
    }

    private Location simulateFix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.4);
        location.setLongitude(-3.7);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis() + (long) (Math.random() * 1000));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }
}
