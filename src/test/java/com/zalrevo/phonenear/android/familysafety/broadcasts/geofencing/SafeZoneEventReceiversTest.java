package com.zalrevo.phonenear.android.familysafety.broadcasts.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.Location;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEvent;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZoneEventType;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventFreshLocationManager;
import com.zalrevo.phonenear.android.familysafety.geofence.SafeZoneEventSendManager;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;

import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

import de.greenrobot.event.EventBus;

/**
 * A safe zone event waiting for a fresh fix is sent when the fix confirms it. Runs with the app's
 * own Application, whose context the receiver uses.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeZoneEventReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The app's subscribers register on the default EventBus, which outlives each test's
     * Application; a new one is used before and after.
     */
    @BeforeClass
    public static void newEventBus() {
        // With the static field set to null, EventBus.getDefault() builds a fresh bus on its next
        // use, without the subscribers of earlier tests.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @After
    public void tearDown() {
        // Clears the preferences written during this test.
        DevicePreferences.clearPreferences();
        newEventBus();
    }

    @Test
    public void doubtfulExitIsSentWithItsFreshFix() {
        SafeZone home = new SafeZone();
        home.setId("home");
        home.setName("Home");
        home.setRadius(100);
        // The arguments run provider, longitude, latitude, accuracy, time, as the event helper
        // shows. The zone is centred at latitude 40.40, longitude -3.70, with a 100 m radius.
        home.setLocation(new Location("gps", -3.70, 40.40, 10, 0L));
        AccountInfo account = new AccountInfo();
        account.setDevices(new ArrayList<DeviceInfo>());
        account.setSafeZones(Collections.singletonList(home));
        AccountDataManager.getInstance().saveAccountInfo(account);
        // An IN event is sent first, so the OUT below leaves a zone the device was in.
        SafeZoneEventSendManager.send(event(SafeZoneEventType.IN, 40.40, 10), home);

        // an exit whose own fix was too coarse waits for a fresh one, which is 1 km away
        SafeZoneEventFreshLocationManager.submitEvent(event(SafeZoneEventType.OUT, 40.401, 900), home);
        // 0.01 degrees of latitude is about 1.1 km north of the 40.40 centre, far outside the 100
        // m radius, with 20 m accuracy.
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.41);
        fix.setLongitude(-3.70);
        fix.setAccuracy(20);
        // Stamped now, like the event, so the fix is not older than the event it confirms.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The simulated fix is delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The waiting slot is empty, so the event was used and not left pending.
        assertNull(SafeZoneEventFreshLocationManager.getWaitingEvent());
        SafeZoneEvent sent = SafeZoneEventSendManager.getLastEvent();
        assertEquals(SafeZoneEventType.OUT, sent.getEvent());
        // The sent event carries the fresh fix's latitude, not its own 40.401.
        assertEquals(40.41, sent.getLocation().getLatitude(), 1e-9);
    }

    /**
     * Every event targets the zone home at longitude -3.70. Only the type, latitude and accuracy
     * vary.
     */
    private static SafeZoneEvent event(SafeZoneEventType type, double latitude, float accuracy) {
        SafeZoneEvent event = new SafeZoneEvent();
        event.setSafeZoneId("home");
        event.setSafeZoneName("Home");
        event.setEvent(type);
        event.setLocation(new Location("gps", -3.70, latitude, accuracy, System.currentTimeMillis()));
        return event;
    }
}
