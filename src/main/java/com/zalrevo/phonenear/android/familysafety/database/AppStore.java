/*
 * Reads and writes App rows through DBFlow. loadApps queries synchronously. Save, update and
 * remove are queued on DBFlow's TransactionManager and return before the write runs, so a loadApps
 * call right after them may not see the change.
 */
package com.zalrevo.phonenear.android.familysafety.database;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.process.DeleteModelListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.runtime.transaction.process.SaveModelTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.process.UpdateModelListTransaction;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.zalrevo.phonenear.android.familysafety.datamodel.App;

import java.util.List;

public class AppStore
{
    /**
     *  Loads all stored apps.
     */
    public static List<App> loadApps()
    {
        // Returns every stored row, in no particular order.
        return new Select()
                .from(App.class)
                .queryList();
    }

    /**
     * Saves loaded apps.
     */
    public static void saveApps(List<App> apps)
    {
        // Queues the batch and returns at once; the caller is not told when it completes.
        TransactionManager.getInstance().addTransaction(new SaveModelTransaction(ProcessModelInfo.withModels(apps)));
    }

    /**
     * Updates loaded apps.
     */
    public static void updateApps(List<App> apps)
    {
        // Queued like saveApps, as an update of the given rows.
        TransactionManager.getInstance().addTransaction(new UpdateModelListTransaction(ProcessModelInfo.withModels(apps)));
    }

    /**
     * Removes loaded apps.
     */
    public static void removeApps(List<App> apps)
    {
        // Queued like saveApps, as a delete of the given rows.
        TransactionManager.getInstance().addTransaction(new DeleteModelListTransaction(ProcessModelInfo.withModels(apps)));
    }
}
