/*
 * Holds the App table name and its column names, which the adapter uses as ContentValues keys and
 * cursor lookups.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public final class App$Table {

	public static final String PACKAGENAME = "packageName";

	public static final String NAME = "name";

	public static final String VERSIONCODE = "versionCode";

	public static final String VERSIONNAME = "versionName";

	public static final String TABLE_NAME = "App";
}
