/*
 * Holds the settings one device reports about itself (alias, avatar, phone number and region,
 * alert and tracking flags, telephony, locale, language and time zone) and carries them between
 * Android components as a Parcelable. The Context constructor fills the device-derived values from
 * utility helpers and leaves alias, avatar, phone number and the alert and tracking flags at their
 * defaults for the caller to set through setters. The Parcel constructor and writeToParcel must
 * handle the same eleven fields in the same order. The five version and hardware strings are not
 * parcelled, so they come back null after a round trip.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;
import com.zalrevo.phonenear.android.familysafety.util.LocaleUtils;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

public class DeviceSettings implements Parcelable
{
    /* CREATOR class member helper */
    public static final Creator<DeviceSettings> CREATOR = new Creator<DeviceSettings>()
    {
        public DeviceSettings createFromParcel(Parcel in)
        {
            return new DeviceSettings(in);
        }

        public DeviceSettings[] newArray(int size)
        {
            return new DeviceSettings[size];
        }
    };

    private String alias;
    private String avatar;
    private String phoneNumber;
    private String phoneNumberRegionCode;
    /**
     * Each boolean is parcelled as one byte: 1 for true and 0 for false.
     */
    private boolean receivePushAlerts;
    private boolean receiveOwnPushAlerts;
    private boolean trackPosition;
    private boolean hasTelephony;
    private String locale;
    private String language;
    private String timeZone;

    /**
     * These five strings are filled only by the Context constructor and are left out of
     * writeToParcel, so a parcelled copy holds them as null.
     */
    private String projectVersion;
    private String productVersion;
    private String phoneModel;
    private String phoneManufacturerName;
    private String phoneOSVersion;

    /**
     * Reads in exactly the order writeToParcel writes: four strings, four flag bytes, then three
     * strings. Swapping any two reads silently shifts every later value. Fields not in the parcel
     * keep Java defaults.
     */
    public DeviceSettings(Parcel in)
    {
        alias = in.readString();
        avatar = in.readString();
        phoneNumber = in.readString();
        phoneNumberRegionCode = in.readString();
        // Any nonzero byte reads as true, not just 1.
        receivePushAlerts = in.readByte() != 0;
        receiveOwnPushAlerts = in.readByte() != 0;
        trackPosition = in.readByte() != 0;
        hasTelephony = in.readByte() != 0;
        locale = in.readString();
        language = in.readString();
        timeZone = in.readString();

    }

    /**
     * Only telephony, locale, language, time zone and the version and hardware strings are set
     * here. The alias, avatar, phone number and region stay null, and the three alert and track
     * flags stay false until their setters run.
     */
    public DeviceSettings(Context context)
    {
        hasTelephony = PhoneUtils.hasLine1Number(context);

        locale = LocaleUtils.getLocaleString();
        language = LocaleUtils.getLanguageCode();
        timeZone = LocaleUtils.getTimeZoneId();

        projectVersion = DeviceIdentity.getProjectVersion(context);
        productVersion = DeviceIdentity.getProductVersion(context);
        phoneModel = DeviceIdentity.getPhoneModel();
        phoneManufacturerName = DeviceIdentity.getManufacturerName();
        phoneOSVersion = DeviceIdentity.getOsVersion();

    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumberRegionCode()
    {
        return phoneNumberRegionCode;
    }

    public void setPhoneNumberRegionCode(String phoneNumberRegionCode)
    {
        this.phoneNumberRegionCode = phoneNumberRegionCode;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public boolean isReceivePushAlerts()
    {
        return receivePushAlerts;
    }

    public void setReceivePushAlerts(boolean receivePushAlerts)
    {
        this.receivePushAlerts = receivePushAlerts;
    }

    public boolean isReceiveOwnPushAlerts()
    {
        return receiveOwnPushAlerts;
    }

    public void setReceiveOwnPushAlerts(boolean receiveOwnPushAlerts)
    {
        this.receiveOwnPushAlerts = receiveOwnPushAlerts;
    }

    public boolean isTrackPosition()
    {
        return trackPosition;
    }

    public void setTrackPosition(boolean trackPosition)
    {
        this.trackPosition = trackPosition;
    }

    public boolean hasTelephony()
    {
        return hasTelephony;
    }

    public void setHasTelephony(boolean hasTelephony)
    {
        this.hasTelephony = hasTelephony;
    }

    @Override
    public int describeContents()
    {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(alias);
        dest.writeString(avatar);
        dest.writeString(phoneNumber);
        dest.writeString(phoneNumberRegionCode);
        dest.writeByte((byte) (receivePushAlerts ? 1 : 0));
        dest.writeByte((byte) (receiveOwnPushAlerts ? 1 : 0));
        dest.writeByte((byte) (trackPosition ? 1 : 0));
        dest.writeByte((byte) (hasTelephony ? 1 : 0));
        dest.writeString(locale);
        dest.writeString(language);
        dest.writeString(timeZone);

    }
}
