package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.zalrevo.phonenear.android.familysafety.datamodel.UIContact;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Address book queries. The contact loaders give rows of contact id, display name and photo URI,
 * in that column order, sorted by name.
 */
public final class ContactsLoaders {

    /**
     * Callers read columns by index: 0 is the id, 1 the display name, 2 the photo URI. Keep this
     * order.
     */
    private static final String[] CONTACT_COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI};
    /**
     * This selection limits any of the loaders to starred contacts.
     */
    private static final String FAVORITES = Contacts.STARRED + " = 1";

    public static Loader<Cursor> createAddressBookLoader(Context context) {
        return createContactsLoader(context, Contacts.CONTENT_URI, null);
    }

    public static Loader<Cursor> createAddressBookSearchLoader(Context context, String query) {
        return createContactsLoader(context, searchUri(query), null);
    }

    public static Loader<Cursor> createFavoritesLoader(Context context) {
        return createContactsLoader(context, Contacts.CONTENT_URI, FAVORITES);
    }

    public static Loader<Cursor> createFavoritesSearchLoader(Context context, String query) {
        return createContactsLoader(context, searchUri(query), FAVORITES);
    }

    private static Uri searchUri(String query) {
        // The query is encoded so spaces and slashes stay in one path segment, e.g. "ann lee"
        // becomes "ann%20lee".
        return Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(query));
    }

    private static Loader<Cursor> createContactsLoader(Context context, Uri uri, String selection) {
        return new CursorLoader(context, uri, CONTACT_COLUMNS, selection, null, Contacts.DISPLAY_NAME + " ASC");
    }

    /**
     * Replaces the contact's e-mails with those in the address book.
     */
    public static void loadEmails(Context context, UIContact contact) {
        contact.setEmails(loadValues(context, Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID, contact.getContactId()));
    }

    /**
     * Replaces the contact's phone numbers with those in the address book.
     */
    public static void loadPhoneNumbers(Context context, UIContact contact) {
        contact.setNumbers(loadValues(context, Phone.CONTENT_URI, Phone.NUMBER, Phone.CONTACT_ID, contact.getContactId()));
    }

    private static List<String> loadValues(Context context, Uri uri, String column, String contactIdColumn, String contactId) {
        List<String> values = new ArrayList<>();
        // The contact id goes in as a selection argument, so its content cannot change the query.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, contactIdColumn + " = ?",
                new String[]{contactId}, null);
        // A null cursor gives an empty list, so the contact's values are then cleared.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is the only column requested, the one passed in.
                values.add(cursor.getString(0));
            }
            cursor.close();
        }
        return values;
    }

    /**
     * The image at photo as PNG bytes, ready for upload; null when it cannot be read or decoded.
     */
    public static byte[] loadPhoto(Context context, Uri photo) {
        Bitmap bitmap;
        try {
            InputStream input = context.getContentResolver().openInputStream(photo);
            if (input == null) {
                return null;
            }
            // decodeStream gives null for data it cannot decode; that case is handled below.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }
}
