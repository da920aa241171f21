/*
 * Receives pushed GCM messages, takes the JSON string under the "data" key and hands it to
 * NotificationDispatcher, but only while SessionManager reports a valid session. Messages without
 * that key, or those arriving while logged out, are logged and dropped.
 */
package com.zalrevo.phonenear.android.familysafety.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.zalrevo.phonenear.android.familysafety.managers.SessionManager;
import com.zalrevo.phonenear.android.familysafety.notifications.NotificationDispatcher;

import logging.core.Logger;

public class PhoneNearGcmListenerService extends GcmListenerService
{

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        String message = data.getString("data");
        if (message != null)
        {
            Logger.info("message received");
            handleMessage(message);
        } else
        {
            Logger.warn("message ignored. message is NULL");
        }
    }

    private void handleMessage(String message)
    {
        if (SessionManager.getInstance().isSessionValid())
        {
            // The raw JSON string is passed unparsed, with this service as the context.
            NotificationDispatcher.handleNotificationJson(this, message);
        } else
        {
            Logger.warn("message ignored. not logged in");
        }
    }
}
