package com.zalrevo.phonenear.android.familysafety.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrevo.phonenear.android.familysafety.datamodel.Lock;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationParserTest {

    @Test
    public void lockPushDataBecomesLockPayload() {
        Notification<?> notification = NotificationParser.parseNotification(
                "{\"notificationId\":\"n1\",\"udid\":\"parent\",\"type\":\"Lock\",\"date\":\"2020-01-01T10:00:00Z\","
                        + "\"data\":{\"pin\":\"1234\",\"message\":\"Call home\",\"phoneNumber\":\"+34600000000\"}}");

        assertTrue(notification.getData() instanceof Lock);
        Lock lock = (Lock) notification.getData();
        assertEquals("1234", lock.getPin());
        assertEquals("Call home", lock.getMessage());
        assertEquals("+34600000000", lock.getPhoneNumber());
    }
}
