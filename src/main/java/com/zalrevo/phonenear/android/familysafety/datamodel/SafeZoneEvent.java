/*
 * Records an IN or OUT event for a safe zone, with the zone's id and name and a Location, and can
 * travel through Android Parcels. Two events are equal when they share a non-null zone id and a
 * non-null event type, whatever their name or location, and hashCode stays consistent with that.
 * Parcel reads and writes use one field order: id, name, event, location.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class SafeZoneEvent implements Parcelable {

    private String safeZoneId;
    private String safeZoneName;
    private SafeZoneEventType event;
    private Location location;

    public SafeZoneEvent() {
    }

    public String getSafeZoneId() {
        return this.safeZoneId;
    }

    public void setSafeZoneId(String safeZoneId) {
        this.safeZoneId = safeZoneId;
    }

    public String getSafeZoneName() {
        return this.safeZoneName;
    }

    public void setSafeZoneName(String safeZoneName) {
        this.safeZoneName = safeZoneName;
    }

    public SafeZoneEventType getEvent() {
        return this.event;
    }

    public void setEvent(SafeZoneEventType safeZoneEventType) {
        this.event = safeZoneEventType;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String toString() {
        // Built from the name and the event only, for example "Home IN"; a null name prints as
        // "null".
        return this.safeZoneName + " " + this.event;
    }

    /**
     * Hashes the zone id only, which equals below always compares, so equal events share a bucket.
     */
    public int hashCode() {
        return this.safeZoneId != null ? this.safeZoneId.hashCode() : 0;
    }

    public boolean equals(Object o) {
        boolean returnResponse = false;
        if (o != null) {
            if (o == this) {
                returnResponse = true;
            } else if (o instanceof SafeZoneEvent) {
                SafeZoneEvent entity = (SafeZoneEvent) o;
                // If this side has a null id or a null event, the result is false even against an
                // identical copy, so only the same instance matches.
                if (this.safeZoneId != null && this.safeZoneId.equals(entity.getSafeZoneId())
                        && this.event != null && this.event.equals(entity.getEvent())) {
                    returnResponse = true;
                }
            }
        }
        return returnResponse;
    }

    /**
     * Rebuilds events from a Parcel through the Parcel constructor below.
     */
    public static final Creator<SafeZoneEvent> CREATOR = new Creator<SafeZoneEvent>() {
        @Override
        public SafeZoneEvent createFromParcel(Parcel source) {
            return new SafeZoneEvent(source);
        }

        @Override
        public SafeZoneEvent[] newArray(int size) {
            return new SafeZoneEvent[size];
        }
    };

    public SafeZoneEvent(Parcel in) {
        this.safeZoneId = in.readString();
        this.safeZoneName = in.readString();
        // The event enum is itself Parcelable, so it is read with its own class loader, like the
        // location.
        this.event = in.readParcelable(SafeZoneEventType.class.getClassLoader());
        this.location = in.readParcelable(Location.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.safeZoneId);
        dest.writeString(this.safeZoneName);
        // writeParcelable stores the enum through SafeZoneEventType.writeToParcel, which writes
        // its ordinal.
        dest.writeParcelable(this.event, flags);
        dest.writeParcelable(this.location, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
