/*
 * Maps App objects to and from a SQLite table keyed by package name for the DBFlow ORM. Insert
 * statements bind columns by position, in the order fixed by getInsertStatementQuery. The
 * ContentValues binders use the column names from App$Table. loadFromCursor copies back only the
 * columns the cursor actually contains. Existence checks and caching both use packageName, which
 * is the primary key.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.builder.ConditionQueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class App$Adapter extends ModelAdapter<App> {

	@Override
	public Class<App> getModelClass() {
		return App.class;
	}

	@Override
	public String getTableName() {
		return App$Table.TABLE_NAME;
	}

	@Override
	protected final String getInsertStatementQuery() {
		// The placeholder order must match the indices 1 to 4 used in bindToStatement.
		return "INSERT INTO `App` (`PACKAGENAME`, `NAME`, `VERSIONCODE`, `VERSIONNAME`) VALUES (?, ?, ?, ?)";
	}

	@Override
	public void bindToStatement(SQLiteStatement sqLiteStatement, App model) {
		// Null text fields are bound as SQL NULL rather than skipped, so every placeholder gets a
		// value.
		if (model.packageName != null) {
			sqLiteStatement.bindString(1, model.packageName);
		} else {
			sqLiteStatement.bindNull(1);
		}
		if (model.name != null) {
			sqLiteStatement.bindString(2, model.name);
		} else {
			sqLiteStatement.bindNull(2);
		}
		// versionCode is a primitive int, so it is bound directly with no null branch.
		sqLiteStatement.bindLong(3, model.versionCode);
		if (model.versionName != null) {
			sqLiteStatement.bindString(4, model.versionName);
		} else {
			sqLiteStatement.bindNull(4);
		}
	}

	@Override
	public void bindToContentValues(ContentValues contentValues, App model) {
		if (model.packageName != null) {
			contentValues.put(App$Table.PACKAGENAME, model.packageName);
		} else {
			contentValues.putNull(App$Table.PACKAGENAME);
		}
		if (model.name != null) {
			contentValues.put(App$Table.NAME, model.name);
		} else {
			contentValues.putNull(App$Table.NAME);
		}
		contentValues.put(App$Table.VERSIONCODE, model.versionCode);
		if (model.versionName != null) {
			contentValues.put(App$Table.VERSIONNAME, model.versionName);
		} else {
			contentValues.putNull(App$Table.VERSIONNAME);
		}
	}

	@Override
	public void bindToInsertValues(ContentValues contentValues, App model) {
		// Same mapping as bindToContentValues; all four columns are written, including explicit
		// nulls.
		if (model.packageName != null) {
			contentValues.put(App$Table.PACKAGENAME, model.packageName);
		} else {
			contentValues.putNull(App$Table.PACKAGENAME);
		}
		if (model.name != null) {
			contentValues.put(App$Table.NAME, model.name);
		} else {
			contentValues.putNull(App$Table.NAME);
		}
		contentValues.put(App$Table.VERSIONCODE, model.versionCode);
		if (model.versionName != null) {
			contentValues.put(App$Table.VERSIONNAME, model.versionName);
		} else {
			contentValues.putNull(App$Table.VERSIONNAME);
		}
	}

	@Override
	public boolean exists(App model) {
		// Runs a SELECT filtered by the primary-key condition and reports whether any row matches.
		return new Select().from(App.class).where(getPrimaryModelWhere(model)).hasData();
	}

	@Override
	public void loadFromCursor(Cursor cursor, App model) {
		// An index of -1 means the cursor lacks that column, and the field then keeps its current
		// value instead of being overwritten.
		int index_PACKAGENAME = cursor.getColumnIndex(App$Table.PACKAGENAME);
		if (index_PACKAGENAME != -1) {
			if (cursor.isNull(index_PACKAGENAME)) {
				model.packageName = null;
			} else {
				model.packageName = cursor.getString(index_PACKAGENAME);
			}
		}
		int index_NAME = cursor.getColumnIndex(App$Table.NAME);
		if (index_NAME != -1) {
			if (cursor.isNull(index_NAME)) {
				model.name = null;
			} else {
				model.name = cursor.getString(index_NAME);
			}
		}
		int index_VERSIONCODE = cursor.getColumnIndex(App$Table.VERSIONCODE);
		if (index_VERSIONCODE != -1) {
			model.versionCode = cursor.getInt(index_VERSIONCODE);
		}
		int index_VERSIONNAME = cursor.getColumnIndex(App$Table.VERSIONNAME);
		if (index_VERSIONNAME != -1) {
			if (cursor.isNull(index_VERSIONNAME)) {
				model.versionName = null;
			} else {
				model.versionName = cursor.getString(index_VERSIONNAME);
			}
		}
	}

	@Override
	public boolean hasCachingId() {
		// Caching is keyed by packageName, the same column that serves as primary key.
		return true;
	}

	@Override
	public Object getCachingId(App model) {
		return model.packageName;
	}

	@Override
	public String getCachingColumnName() {
		return App$Table.PACKAGENAME;
	}

	@Override
	public Object getCachingIdFromCursorIndex(Cursor cursor, int index) {
		// The caching id is read as a string, matching the TEXT type of packageName.
		return cursor.getString(index);
	}

	@Override
	public ConditionQueryBuilder<App> getPrimaryModelWhere(App model) {
		return new ConditionQueryBuilder<>(App.class, Condition.column("packageName").is((Object) model.packageName));
	}

	@Override
	public ConditionQueryBuilder<App> createPrimaryModelWhere() {
		// Builds the key condition with the string "?" in place of a concrete package name, unlike
		// getPrimaryModelWhere.
		return new ConditionQueryBuilder<>(App.class, Condition.column("packageName").is((Object) "?"));
	}

	@Override
	public String getCreationQuery() {
		// packageName is the only primary key, so two App rows with the same package name cannot
		// coexist; IF NOT EXISTS makes repeated creation harmless.
		return "CREATE TABLE IF NOT EXISTS `App`(`packageName` TEXT, `name` TEXT, `versionCode` INTEGER, `versionName` TEXT, PRIMARY KEY(`packageName`));";
	}

	@Override
	public final App newInstance() {
		return new App();
	}
}
