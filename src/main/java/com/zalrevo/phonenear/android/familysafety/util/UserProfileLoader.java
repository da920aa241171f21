/*
 * Reads the device owner's contacts profile (emails, display name, phone numbers and photo URI)
 * into a UserProfile. readProfile runs the blocking ContentResolver query and can be called
 * directly. loadProfile wraps it in an RxJava Observable so the query runs off the main thread.
 * The query returns one row per data item, and each row is routed by its MIME type into the
 * profile. The profile keeps the primary email and phone apart from the full lists.
 */
package com.zalrevo.phonenear.android.familysafety.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class UserProfileLoader {

    /**
     * The profile read runs on the scheduler from Schedulers.io() and results are delivered on AndroidSchedulers.mainThread();
     * the subscriber gets exactly one profile, then completion.
     */
    public static Observable<UserProfile> loadProfile(Context context) {
        return Observable.create(emitProfile(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits one profile, then completes; readProfile catches its own failures, so a query error
     * never reaches onError here.
     */
    private static Observable.OnSubscribe<UserProfile> emitProfile(final Context context) {
        return new Observable.OnSubscribe<UserProfile>() {
            @Override
            public void call(Subscriber<? super UserProfile> subscriber) {
                subscriber.onNext(readProfile(context));
                subscriber.onCompleted();
            }
        };
    }

    /**
     * Always returns a profile object; if the query or a row read fails, the error is logged and
     * whatever was gathered so far is returned, possibly empty.
     */
    public static UserProfile readProfile(final Context context) {
        final UserProfile profile = new UserProfile();
        Cursor cursor = null;
        try {
            final ContentResolver resolver = context.getContentResolver();
            // Rows are filtered to four MIME types and sorted by the shared is_primary data column
            // in descending order, so the primary rows of each kind come first.
            cursor = resolver.query(
                    Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                    ProfileColumns.PROJECTION,
                    ContactsContract.Data.MIMETYPE + "=? OR " +
                            ContactsContract.Data.MIMETYPE + "=? OR " +
                            ContactsContract.Data.MIMETYPE + "=? OR " +
                            ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                    },
                    ContactsContract.CommonDataKinds.Email.IS_PRIMARY + " DESC");
            while (cursor.moveToNext()) {
                // Column indices follow ProfileColumns.PROJECTION order; index 6 is the MIME type,
                // which says which of the other columns hold this row's data.
                final String mimeType = cursor.getString(6);
                if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                    // Any is_primary value above 0 counts as primary.
                    profile.addEmail(cursor.getString(0), cursor.getInt(1) > 0);
                }
                if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    profile.setName(cursor.getString(2));
                }
                if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                    profile.addPhone(cursor.getString(3), cursor.getInt(4) > 0);
                }
                if (mimeType.equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                    final String uriString = cursor.getString(5);
                    if (uriString != null) {
                        profile.setPhotoUri(Uri.parse(uriString));
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e, "failed to get user profile");
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            if (cursor != null) cursor.close();
        }
        return profile;
    }

    /**
     * The order of this array fixes the indices that readProfile reads, so reordering it means
     * updating those getters.
     */
    private interface ProfileColumns {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Photo.PHOTO_URI,
                ContactsContract.Contacts.Data.MIMETYPE,
        };
    }

    /**
     * Mutable holder filled row by row by readProfile; name and photo keep the last value set.
     */
    public static class UserProfile {

        private String name;
        private Uri photoUri;
        private List<String> emails = new ArrayList<>();
        private List<String> phones = new ArrayList<>();
        private String primaryEmail;
        private String primaryPhone;

        /**
         * Null addresses are skipped and every other one is appended, duplicates included. A
         * primary address also replaces primaryEmail, so the last primary added wins.
         */
        public void addEmail(String email, boolean isPrimary) {
            if (email != null) {
                if (isPrimary) {
                    this.primaryEmail = email;
                    emails.add(email);
                } else {
                    emails.add(email);
                }
            }
        }

        public void addPhone(String phone, boolean isPrimary) {
            if (phone != null) {
                if (isPrimary) {
                    this.primaryPhone = phone;
                    phones.add(phone);
                } else {
                    phones.add(phone);
                }
            }
        }

        public void setPhotoUri(Uri uri) {
            this.photoUri = uri;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Uri getPhotoUri() {
            return photoUri;
        }

        /**
         * Prefers the primary email, then the first one added, and returns null when there are
         * none; e.g. emails a then b, with neither primary, gives a.
         */
        public String getEmail() {
            if (primaryEmail != null) return primaryEmail;
            if (emails.size() > 0) return emails.get(0);
            return null;
        }
    }
}
