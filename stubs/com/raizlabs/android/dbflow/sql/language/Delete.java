// Stand-in for DBFlow 2's Delete: empties whole tables.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

public class Delete {

    public static void tables(Class<?>... tables) {
        for (Class<?> table : tables) {
            FlowManager.getDatabase().delete(FlowManager.getModelAdapter(table).getTableName(), null, null);
        }
    }
}
