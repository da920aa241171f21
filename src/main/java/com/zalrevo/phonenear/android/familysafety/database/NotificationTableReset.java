/*
 * Deletes every row of the PersistentNotification table, logging a warning first, in the same way
 * AppTableReset clears the App table.
 */
package com.zalrevo.phonenear.android.familysafety.database;

import com.zalrevo.phonenear.android.familysafety.datamodel.PersistentNotification;
import timber.log.Timber;

public class NotificationTableReset
{
    public static void resetNotificationTable()
    {
        Timber.w("reset");
        com.raizlabs.android.dbflow.sql.language.Delete.tables(new Class[]{PersistentNotification.class});
    }
}
