package com.zalrevo.phonenear.android.familysafety.services;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.zalrevo.phonenear.android.familysafety.applock.CallBlocker;
import com.zalrevo.phonenear.android.familysafety.intentservices.parentalcontrols.CallNotifyIntentService;

import java.lang.reflect.Method;

import logging.core.Logger;

/**
 * Listens to calls and blocks calls.
 */
public class CallStateListener extends PhoneStateListener {

    /** Interface for interacting with the phone app. */
    private ITelephony telephony;

    /** Application Context. */
    private Context context;

    /**
     * Instantiate CallStateListener.
     * @param context Android app context.
     */
    public CallStateListener(Context context) {
        // The context is kept for the system service lookup and for notifying about blocked calls.
        this.context = context;
        initTelephony();
    }

    /** Set up access to the phone through reflection. */
    private void initTelephony() {
        Logger.debug("init");
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The private getITelephony accessor is looked up on the runtime class of the manager.
            // If any step fails, the stack trace is printed and telephony stays unset.
            Class c = Class.forName(tm.getClass().getName());
            try {
                Method m = c.getDeclaredMethod("getITelephony");
                // The method is not public, so access checks must be lifted before invoke.
                m.setAccessible(true);
                telephony = (ITelephony) m.invoke(tm);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                Logger.debug("CALL_STATE_RINGING");
                /*
                 * Called when the phone is ringing.
                 * Also used to get the incoming number.
                 */
                if (CallBlocker.shouldBlockCall(incomingNumber, false)) {
                    endCall(context, incomingNumber);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.debug("CALL_STATE_OFFHOOK");
                /* Called when the call is first picked-up. */
                if (CallBlocker.shouldBlockCall(incomingNumber, false)) {
                    endCall(context, incomingNumber);
                }
                break;
            default:
                break;
        }
    }

    /**
     * End an incoming call, only while the call block service is running.
     * @param context Application Context.
     * @param incomingNumber Number of the incoming caller.
     */
    private void endCall(Context context, String incomingNumber) {
        // Calls are ended and reported only while CallBlockService reports itself running.
        // Otherwise the state change is ignored.
        if (CallBlockService.isRunning()) {
            // From Android 9 the telecom service ends the call; later releases dropped ITelephony.endCall.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            } else if (telephony != null) {
                telephony.endCall();
            } else {
                // Without access to the phone the call cannot be ended, so nothing is reported.
                Logger.debug("Call not ended, telephony unavailable");
                return;
            }
            // The notification is sent only after the call is ended, so it reports calls that were
            // actually blocked.
            notifyCall(context, incomingNumber);
            Logger.debug("Call Ended");
        }
    }

    /**
     * Notify that the call was blocked.
     * @param context Application Context.
     * @param number The number of the incoming caller.
     */
    private void notifyCall(Context context, String number) {
        CallNotifyIntentService.notifyIncomingCallBlocked(context, number);
    }

}
