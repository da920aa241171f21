/*
 * Obtains a GCM token through InstanceID and keeps it in DevicePreferences, from which getToken
 * reads it back without contacting the network.
 */
package com.zalrevo.phonenear.android.familysafety.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.zalrevo.phonenear.android.familysafety.R.string;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;

import logging.core.Logger;

public class GcmRegistrar
{

    public static String getToken()
    {
        return DevicePreferences.getGcmRegistrationId();
    }

    /**
     * Returns the new token, or null if any exception occurs; on failure the stored registration
     * id is left unchanged. InstanceID.getToken blocks, so this runs from
     * RegisterGcmIntentService's worker thread.
     */
    public static String register(Context context)
    {
        String token = null;
        String senderId = context.getString(string.gcm_sender_id);
        try
        {
            InstanceID instanceID = InstanceID.getInstance(context);
            token = instanceID.getToken(senderId, "GCM", null);
            DevicePreferences.setGcmRegistrationId(token);
            Logger.info("successful registered with GCM - token: %s", token);
        } catch (Exception e)
        {
            Logger.error(e, "error registering with GCM");
        }
        return token;
    }
}
