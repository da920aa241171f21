/*
 * Wraps a payload of type T with metadata: a random id, this device's udid, a type, a formatted
 * creation date and a doNotify flag. The Context constructor fills the metadata for a new
 * notification. The copy constructor moves every field from a notification of any payload type, so
 * one held as Notification<?> can be re-typed. The Object-typed data accessors let callers read or
 * set the payload without naming T. Equality rests on notificationId alone.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;
import com.zalrevo.phonenear.android.familysafety.util.DeviceIdentity;

import java.util.Date;
import java.util.UUID;

public class Notification<T> {
    private String notificationId;
    private String udid;
    private NotificationType type;
    private String date;
    private boolean doNotify;
    private T data;

    public Notification(Context context, NotificationType notificationType) {
        // Each instance gets a fresh random UUID, and equals compares only this id, so two
        // separately built notifications differ unless one id is later overwritten.
        this.notificationId = UUID.randomUUID().toString();
        this.udid = DeviceIdentity.getUdid(context);
        this.type = notificationType;
        this.date = DateUtils2.formatDate(new Date());
        // New notifications start with doNotify true; callers turn it off through setDoNotify.
        this.doNotify = true;
    }

    public Notification(Notification<?> notification) {
        this.notificationId = notification.getNotificationId();
        this.udid = notification.getUdid();
        this.type = notification.getType();
        this.date = notification.getDate();
        this.doNotify = notification.getDoNotify();
        // The cast is unchecked under erasure, so a payload of another type is accepted here and
        // fails only where getData's result is used as T.
        this.data = (T) notification.getDataObject();
    }

    public String getNotificationId() {
        return this.notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getUdid() {
        return this.udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public NotificationType getType() {
        return this.type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public T getData() {
        return this.data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Gives the payload as Object for code that holds a Notification<?> and cannot name T.
     */
    public Object getDataObject() {
        return this.data;
    }

    public void setDataObject(Object data) {
        // Also unchecked, like the copy constructor: any object is stored, and a type mismatch
        // surfaces later at a T-typed use.
        this.data = (T) data;
    }

    public boolean getDoNotify() {
        return this.doNotify;
    }

    public void setDoNotify(boolean doNotify) {
        this.doNotify = doNotify;
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * True only for the same instance, or for another Notification whose notificationId equals
     * this one's non-null id. Type, date, udid and payload are ignored.
     */
    public boolean equals(Object o) {
        boolean returnResponse = false;
        if (o != null) {
            if (o == this) {
                returnResponse = true;
            } else if (o instanceof Notification) {

                Notification<?> entity = (Notification<?>) o;
                if (this.notificationId != null && this.notificationId.equals(entity.getNotificationId())) {
                    returnResponse = true;
                }
            }
        }
        return returnResponse;
    }
}
