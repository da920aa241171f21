/*
 * Lists the kinds of notification a Notification can carry in its type field, as plain constants
 * with no data or behaviour attached.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

public enum NotificationType {
    Default,
    Acknowledge,
    LightNotification,
    GenericAlert,
    Call,
    CallForwarding,
    Message,
    ContactUpdate,
    Ring,
    Lock,
    Wipe,
    Status,
    Locate,
    LocationUpdate,
    DeviceListAction,
    SafeZones,
    SafeZoneEvent,
    PanicAlertEvent,
    CheckInEvent,
    WhiteListContactsUpdate,
    WhiteListAppsUpdate,
    LocationRequest,
    LocationRequestFailed,
    LocationResponse
}
