/*
 * Names the PersistentNotification table and its two columns as constants, using the same strings
 * the adapter puts in its SQL.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public final class PersistentNotification$Table {
    public static final String TABLE_NAME = "PersistentNotification";

    public static final String _ID = "_id";

    public static final String NOTIFICATIONJSON = "notificationJson";

}
