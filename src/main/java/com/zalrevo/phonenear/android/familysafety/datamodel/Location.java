/*
 * Lightweight copy of a position fix (provider, longitude, latitude, accuracy and timestamp) that
 * converts to and from android.location.Location, parcels itself and clones itself. The
 * platform-Location constructor and toAndroidLocation map the same five values in both directions.
 * writeToParcel and the Parcel constructor share one field order: provider, latitude, longitude,
 * accuracy, timestamp.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.text.DecimalFormat;

public final class Location implements Parcelable, Cloneable
{
    /* CREATOR class member helper */
    public static final Creator<Location> CREATOR = new Creator<Location>()
    {
        public Location createFromParcel(Parcel in)
        {
            return new Location(in);
        }

        public Location[] newArray(int size)
        {
            return new Location[size];
        }
    };
    private String provider;
    private double longitude;
    private double latitude;
    private float accuracy;
    private long timestamp;

    /**
     * Gives a null provider and zero for every number.
     */
    public Location()
    {
        this(null, 0, 0, 0, 0L);
    }

    /**
     * Longitude comes before latitude here. For example, new Location("gps", 10.0, 20.0, 5f, t)
     * sets longitude 10.0 and latitude 20.0.
     */
    public Location(String provider, double longitude, double latitude, float accuracy, long timestamp)
    {
        this.provider = provider;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    /**
     * Copies only the five values this class holds. Other platform data, such as altitude, speed
     * and bearing, is dropped. A null argument throws a NullPointerException at the first getter.
     */
    public Location(android.location.Location location)
    {
        this.provider = location.getProvider();
        this.longitude = location.getLongitude();
        this.latitude = location.getLatitude();
        this.accuracy = location.getAccuracy();
        this.timestamp = location.getTime();
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(float accuracy)
    {
        this.accuracy = accuracy;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getProvider()
    {
        return provider;
    }

    public void setProvider(String provider)
    {
        this.provider = provider;
    }

    @Override
    public String toString()
    {
        // Accuracy is formatted with "#.##", so at most two decimals appear: 12.3456 becomes
        // "12.35" and 5.0 becomes "5". The timestamp is rendered through DateUtils2.formatDate.
        return "provider=" + provider + "latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + new DecimalFormat("#.##").format(accuracy) + " meters, timestamp=" + DateUtils2.formatDate(timestamp);
    }

    /**
     * Builds a new platform Location from the same five values. Any other platform attributes stay
     * at their defaults.
     */
    public android.location.Location toAndroidLocation()
    {
        android.location.Location location = new android.location.Location(this.provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(timestamp);
        return location;
    }

    /**
     * Reads latitude before longitude to match writeToParcel, even though the five-argument
     * constructor takes longitude first.
     */
    public Location(Parcel in)
    {
        provider = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readFloat();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(provider);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
        dest.writeLong(timestamp);
    }

    /**
     * Builds a fresh instance through setters rather than Object.clone, so no
     * CloneNotSupportedException can arise. All five fields are copied, and the provider string is
     * shared.
     */
    @Override
    public Location clone()
    {
        Location location = new Location();
        location.setAccuracy(this.accuracy);
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);
        location.setTimestamp(this.timestamp);
        location.setProvider(this.provider);

        return location;
    }
}
