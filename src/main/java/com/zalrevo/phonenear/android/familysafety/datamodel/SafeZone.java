/*
 * Describes an area by id, name, a Location and a circle radius, and can be passed through Android
 * Parcels and copied. The Parcel constructor and writeToParcel must use the same field order (id,
 * name, location, radius), or values land in the wrong fields. clone copies the Location as well,
 * so changing a copy's location does not touch the original.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeZone implements Parcelable, Cloneable {

    /**
     * Lets Android rebuild SafeZone objects from a Parcel through the Parcel constructor.
     */
    public static final Creator<SafeZone> CREATOR = new Creator<SafeZone>() {
        @Override
        public SafeZone createFromParcel(Parcel source) {
            return new SafeZone(source);
        }

        @Override
        public SafeZone[] newArray(int size) {
            return new SafeZone[size];
        }
    };
    private String id;
    private String name;
    private Location location;
    /**
     * Read and written through getRadius and setRadius; no unit or range is enforced.
     */
    private float circleRadius;

    public SafeZone() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public float getRadius() {
        return this.circleRadius;
    }

    public void setRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    public SafeZone(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Location's class loader is passed so its Parcelable creator can be found; a null
        // location written by writeParcelable reads back as null.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.circleRadius = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.location, flags);
        dest.writeFloat(this.circleRadius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SafeZone clone() {
        SafeZone safeZone = new SafeZone();
        safeZone.setId(this.id);
        safeZone.setName(this.name);
        safeZone.setRadius(this.circleRadius);
        if (this.location != null) {
            // The location is cloned, not shared; a null location stays null in the copy, while
            // the immutable id and name strings are shared.
            safeZone.setLocation(this.location.clone());
        }
        return safeZone;
    }
}
