/*
 * Reacts to a GCM token refresh by starting RegisterGcmIntentService to fetch and store a new
 * token.
 */
package com.zalrevo.phonenear.android.familysafety.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import logging.core.Logger;

public class PhoneNearInstanceIDListenerService extends InstanceIDListenerService
{

    @Override
    public void onTokenRefresh()
    {
        Logger.info("onTokenRefresh called");
        RegisterGcmIntentService.startRegistration(this);
    }
}
