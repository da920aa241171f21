/*
 * Deletes every row of the App table through DBFlow, logging a warning first.
 */
package com.zalrevo.phonenear.android.familysafety.database;

import com.zalrevo.phonenear.android.familysafety.datamodel.App;
import timber.log.Timber;

public class AppTableReset
{
    public static void resetAppTable()
    {
        Timber.w("reset");
        com.raizlabs.android.dbflow.sql.language.Delete.tables(new Class[]{App.class});
    }
}
