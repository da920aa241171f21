// Stand-in for DBFlow 2's ModelAdapter: the members the app's hand-written $Adapter classes
// override, and the save/insert/update/delete of one row on SQLite that uses them.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;

public abstract class ModelAdapter<T> {

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    protected abstract String getInsertStatementQuery();

    public abstract void bindToStatement(SQLiteStatement statement, T model);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertValues(ContentValues contentValues, T model);

    public abstract boolean exists(T model);

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract ConditionQueryBuilder<T> getPrimaryModelWhere(T model);

    public abstract ConditionQueryBuilder<T> createPrimaryModelWhere();

    public abstract String getCreationQuery();

    public abstract T newInstance();

    public boolean hasCachingId() {
        return false;
    }

    public Object getCachingId(T model) {
        return null;
    }

    public String getCachingColumnName() {
        return null;
    }

    public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
        return null;
    }

    /**
     * Called with the new row id after an insert; tables without an auto-increment key ignore it.
     */
    public void updateAutoIncrement(T model, long id) {
    }

    /**
     * Updates the row when it exists, otherwise (or when the update touched no row) inserts it.
     */
    public void save(T model) {
        if (!exists(model) || !update(model)) {
            insert(model);
        }
    }

    public void insert(T model) {
        ContentValues values = new ContentValues();
        bindToInsertValues(values, model);
        // Unlike DBFlow's compiled insert statement, this inserts ContentValues, so
        // getInsertStatementQuery and bindToStatement go unused here.
        long id = FlowManager.getDatabase().insertOrThrow(getTableName(), null, values);
        updateAutoIncrement(model, id);
    }

    public boolean update(T model) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        ConditionQueryBuilder<T> where = getPrimaryModelWhere(model);
        return FlowManager.getDatabase().update(getTableName(), values, where.getQuery(), where.getArgs()) > 0;
    }

    public void delete(T model) {
        ConditionQueryBuilder<T> where = getPrimaryModelWhere(model);
        FlowManager.getDatabase().delete(getTableName(), where.getQuery(), where.getArgs());
    }
}
