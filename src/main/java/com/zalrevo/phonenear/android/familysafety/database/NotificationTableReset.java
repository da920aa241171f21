package com.zalrevo.phonenear.android.familysafety.database;

import com.zalrevo.phonenear.android.familysafety.datamodel.PersistentNotification;

public class NotificationTableReset
{
    public static void resetNotificationTable()
    {
        f.a.a_2.d("reset");
        // Drops the stored PersistentNotification records; counts taken before this call no longer
        // match the table.
        com.c.a.a.e.b.c_2.a(new Class[]{PersistentNotification.class});
    }
}
