/*
 * Maps PersistentNotification objects to rows of the PersistentNotification table for DBFlow's
 * ModelAdapter. Each row has an auto-increment _id key and a nullable notificationJson text
 * column. Inserts bind only the JSON column, so SQLite assigns _id, and that id goes back into the
 * object through updateAutoIncrement. Lookups and updates key on _id through the two primary where
 * builders. loadFromCursor fills an object from a query row.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class PersistentNotification$Adapter extends ModelAdapter<PersistentNotification> {
    /**
     * Insert values leave out _id so the database assigns it; a null JSON is stored as an explicit
     * SQL NULL.
     */
    public final void bindToInsertValues(ContentValues contentValues, PersistentNotification notification) {
        if (notification.notificationJson != null) {
            contentValues.put("notificationJson", notification.notificationJson);
        } else {
            contentValues.putNull("notificationJson");
        }

    }

    public final Class<PersistentNotification> getModelClass() {
        return PersistentNotification.class;
    }

    /**
     * An object counts as stored once its _id is positive; a new instance keeps the default 0
     * until an insert assigns one.
     */
    public final boolean exists(PersistentNotification notification) {
        return notification._id > 0L;
    }
    public final ConditionQueryBuilder<PersistentNotification> createPrimaryModelWhere() {
        // Template where clause with a ? placeholder for _id that is bound later, unlike
        // getPrimaryModelWhere, which embeds a given object's id.
        return new ConditionQueryBuilder(PersistentNotification.class, new Condition[]{Condition.column("_id").is((Object) "?")});
    }

    public final long getAutoIncrementingId(PersistentNotification notification) {
        return notification._id;
    }

    public final String getAutoIncrementingColumnName() {
        return "_id";
    }

    public final void updateAutoIncrement(PersistentNotification notification, long id) {
        notification._id = id;
    }

    /**
     * A column missing from the cursor's projection is skipped, so a partial query leaves that
     * field unchanged.
     */
    public final void loadFromCursor(Cursor cursor, PersistentNotification notification) {
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            notification._id = cursor.getLong(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("notificationJson");
        if (columnIndex != -1) {
            // isNull is checked first so that a NULL column becomes a null field.
            if (cursor.isNull(columnIndex)) {
                notification.notificationJson = null;
            } else {
                notification.notificationJson = cursor.getString(columnIndex);
            }
        }

    }

    public final ConditionQueryBuilder<PersistentNotification> getPrimaryModelWhere(PersistentNotification notification) {
        return new ConditionQueryBuilder(PersistentNotification.class, new Condition[]{Condition.column("_id").is(Long.valueOf(notification._id))});
    }

    /**
     * Index 1 is the only ? in getInsertStatementQuery, so this binding must follow that
     * statement's column list.
     */
    public final void bindToStatement(SQLiteStatement statement, PersistentNotification notification) {
        if (notification.notificationJson != null) {
            statement.bindString(1, notification.notificationJson);
        } else {
            statement.bindNull(1);
        }

    }

    protected final String getInsertStatementQuery() {
        return "INSERT INTO `PersistentNotification` (`NOTIFICATIONJSON`) VALUES (?)";
    }

    public final String getCreationQuery() {
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so new _id values keep
        // growing.
        return "CREATE TABLE IF NOT EXISTS `PersistentNotification`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `notificationJson` TEXT);";
    }

    public final PersistentNotification newInstance() {
        return new PersistentNotification();
    }

    public final String getTableName() {
        return "PersistentNotification";
    }

    public final void bindToContentValues(ContentValues contentValues, PersistentNotification notification) {
        // Unlike bindToInsertValues, this includes _id, so these values carry the key as well as
        // the JSON.
        contentValues.put("_id", Long.valueOf(notification._id));
        if (notification.notificationJson != null) {
            contentValues.put("notificationJson", notification.notificationJson);
        } else {
            contentValues.putNull("notificationJson");
        }

    }
}
