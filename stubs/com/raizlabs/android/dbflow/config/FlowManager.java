// Stand-in for DBFlow 2's FlowManager (com.raizlabs.android.dbflow): holds the app's SQLite database
// and, in place of the generated database holder, finds each model's hand-written <Model>$Adapter
// by name and creates its table the first time the model is used.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class FlowManager {

    private static final String DATABASE_NAME = "AppDatabase.db";

    private static SQLiteOpenHelper helper;

    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    public static synchronized void init(Context context) {
        adapters.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created by getModelAdapter from each adapter's creation query
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter == null) {
            try {
                adapter = (ModelAdapter<T>) Class.forName(modelClass.getName() + "$Adapter").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No ModelAdapter for " + modelClass.getName(), e);
            }
            // Runs on each model's first lookup after init, not once with the database as in
            // DBFlow, so the query must allow an existing table.
            getDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }
}
