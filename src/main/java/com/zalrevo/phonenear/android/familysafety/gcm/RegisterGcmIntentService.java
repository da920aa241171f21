/*
 * Runs GCM registration on IntentService's worker thread: startRegistration sends an explicit
 * intent carrying a private action, and onHandleIntent calls GcmRegistrar.register only for that
 * action.
 */
package com.zalrevo.phonenear.android.familysafety.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class RegisterGcmIntentService extends IntentService
{

    private static final String ACTION_REGISTER_GCM = "com.zalrevo.phonenear.android.familysafety.gcm.action.ACTION_REGISTER_GCM";

    public static void startRegistration(Context context)
    {
        Intent intent = new Intent(context, RegisterGcmIntentService.class);
        intent.setAction(ACTION_REGISTER_GCM);
        context.startService(intent);
    }

    public RegisterGcmIntentService()
    {
        super("RegisterGcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Android can deliver a null intent here, and any other action is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_REGISTER_GCM.equals(action))
            {
                GcmRegistrar.register(this);
            }
        }
    }
}
