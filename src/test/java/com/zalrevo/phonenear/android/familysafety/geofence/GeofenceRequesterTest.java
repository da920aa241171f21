package com.zalrevo.phonenear.android.familysafety.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.intentservices.GeofencingTransitionsIntentService;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeofenceRequesterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void zoneReportsEnterAndExitToTheTransitionService() {
        DevicePreferences.setContext(app);
        SafeZone zone = new SafeZone();
        zone.setId("home");
        zone.setRadius(100);
        zone.setLocation(new com.zalrevo.phonenear.android.familysafety.datamodel.Location("gps", -3.70, 40.40, 10, 0L));
        new GeofenceRequester(app).addGeofences(Collections.singletonList(zone));

        // About 55 m from the centre: inside, so the initial trigger reports ENTER.
        assertTransition(fix(40.4005, -3.70), Geofence.GEOFENCE_TRANSITION_ENTER);
        // Still inside: nothing new.
        simulate(fix(40.4003, -3.70));
        assertNull(shadowOf(app).getNextStartedService());
        // About 1.1 km away: EXIT.
        assertTransition(fix(40.41, -3.70), Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private void assertTransition(Location location, int transition) {
        simulate(location);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GeofencingTransitionsIntentService.class.getName(), intent.getComponent().getClassName());
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        assertEquals(transition, event.getGeofenceTransition());
        assertEquals("home", event.getTriggeringGeofences().get(0).getRequestId());
        assertEquals(location.getLatitude(), event.getTriggeringLocation().getLatitude(), 1e-9);
    }

    private void simulate(Location location) {
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        manager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
