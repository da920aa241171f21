/*
 * Names the two safe zone event kinds and makes them Parcelable by writing and reading the
 * constant's ordinal.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public enum SafeZoneEventType implements Parcelable {
    IN,
    OUT;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so reordering or inserting constants changes what existing
        // parcels decode to.
        dest.writeInt(ordinal());
    }

    public static final Creator<SafeZoneEventType> CREATOR = new Creator<SafeZoneEventType>() {
        @Override
        public SafeZoneEventType createFromParcel(Parcel source) {
            // Indexes values() with the int read from the parcel: 1 becomes OUT, and an
            // out-of-range int throws ArrayIndexOutOfBoundsException.
            return SafeZoneEventType.values()[source.readInt()];
        }

        @Override
        public SafeZoneEventType[] newArray(int size) {
            return new SafeZoneEventType[size];
        }
    };
}
