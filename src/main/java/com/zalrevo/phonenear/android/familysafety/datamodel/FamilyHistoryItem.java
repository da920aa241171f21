/*
 * One row of a history list, either a day header or an entry. The constructor used decides the
 * kind: the day-string constructor gives a SECTION with null event and device info, and the event
 * constructor gives an ENTRY with a null day. Callers should check getType before reading, since
 * the fields of the other kind are null. All fields are final, so an item cannot change after it
 * is built.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public class FamilyHistoryItem
{
    public enum ItemType
    {
        SECTION, ENTRY
    }

    private final ItemType type;
    private final String day;
    private final Notification<?> event;
    private final DeviceInfo deviceInfo;

    public FamilyHistoryItem(Notification<?> event, DeviceInfo deviceInfo)
    {
        this.type = ItemType.ENTRY;
        this.event = event;
        this.deviceInfo = deviceInfo;
        this.day = null;
    }

    public FamilyHistoryItem(String day)
    {
        this.type = ItemType.SECTION;
        this.day = day;
        this.event = null;
        this.deviceInfo = null;
    }

    public ItemType getType()
    {
        return type;
    }

    public String getDay()
    {
        return day;
    }

    public Notification<?> getEvent()
    {
        return event;
    }

    public DeviceInfo getDeviceInfo()
    {
        return deviceInfo;
    }
}
