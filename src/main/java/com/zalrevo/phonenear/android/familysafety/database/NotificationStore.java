package com.zalrevo.phonenear.android.familysafety.database;

import com.c.a.a.e.b.g;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.PersistentNotification;

import java.util.List;

public class NotificationStore
{
    // Loads notifications with given number of records
    public static List<PersistentNotification> loadNotifications(int pageSize)
    {
        // Returns at most pageSize records ordered by "_id"; which direction the true flag selects
        // is set by g, not here.
        return new g()
                .a(PersistentNotification.class)
                .d()
                .a(Integer.valueOf(pageSize))
                .a(true, "_id")
                .b();
    }

    /**
     * Counts every stored PersistentNotification, not just one page.
     */
    public static long countNotifications()
    {
        return new g()
                .b()
                .a(PersistentNotification.class)
                .e();
    }

    public static void saveNotification(Notification<?> notification)
    {
        // Wraps the notification in its stored form before saving it.
        PersistentNotification dbNotification = new PersistentNotification(notification);
        save(dbNotification);
    }

    public static void save(PersistentNotification dbNotification)
    {
        dbNotification.save();
    }

    public static void saveNotifications(List<PersistentNotification> dbNotifications)
    {
        // Same call shape as AppStore.removeApps, with a_2 wrapping the list.
        com.c.a.a.d.d_2.c().a(new com.c.a.a.d.a.a.a_2(com.c.a.a.d.a.a.d_2.a(dbNotifications)));
    }
}
