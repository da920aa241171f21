/*
 * Stores notifications as PersistentNotification rows through DBFlow. Single notifications are
 * wrapped and saved on the calling thread. Rows are read in pages ordered by _id and can be
 * counted. Lists of rows are deleted by a queued batch transaction, so a count or load taken right
 * after deleteNotifications may still include them.
 */
package com.zalrevo.phonenear.android.familysafety.database;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.DeleteModelListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.zalrevo.phonenear.android.familysafety.datamodel.Notification;
import com.zalrevo.phonenear.android.familysafety.datamodel.PersistentNotification;

import java.util.List;

public class NotificationStore
{
    // Loads notifications with given number of records
    public static List<PersistentNotification> loadNotifications(int pageSize)
    {
        // Returns at most pageSize records in ascending "_id" order, oldest first.
        return new Select()
                .from(PersistentNotification.class)
                .where()
                .limit(Integer.valueOf(pageSize))
                .orderBy(true, "_id")
                .queryList();
    }

    /**
     * Runs a COUNT query over the whole table instead of loading rows.
     */
    public static long countNotifications()
    {
        return new Select()
                .count()
                .from(PersistentNotification.class)
                .count();
    }

    public static void saveNotification(Notification<?> notification)
    {
        // The PersistentNotification constructor converts the generic notification into a row.
        PersistentNotification dbNotification = new PersistentNotification(notification);
        save(dbNotification);
    }

    public static void save(PersistentNotification dbNotification)
    {
        // Writes the row at once on the calling thread, unlike the queued deletion below.
        dbNotification.save();
    }

    public static void deleteNotifications(List<PersistentNotification> dbNotifications)
    {
        // Same call shape as AppStore.removeApps: deletes the given rows.
        TransactionManager.getInstance().addTransaction(new DeleteModelListTransaction(ProcessModelInfo.withModels(dbNotifications)));
    }
}
