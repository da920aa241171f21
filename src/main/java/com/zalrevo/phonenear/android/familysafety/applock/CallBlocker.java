/*
 * Decides whether a call should be blocked under contact whitelisting. Nothing is blocked while
 * whitelisting is off. When it is on, a number matching an allowed entry or an emergency number
 * passes, and every other number is blocked.
 */
package com.zalrevo.phonenear.android.familysafety.applock;

import android.telephony.PhoneNumberUtils;

import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;
import timber.log.Timber;

public class CallBlocker {

    public static boolean shouldBlockCall(String phoneNumber, boolean isIncomingCall){
        Timber.d("BLOCK_CALL_IF_NEEDED");
        boolean result = false;

        if (WhitelistPreferences.isWhitelistContactsEnabled()) {
            for (String number : WhitelistPreferences.getAllowedNumberList()) {
                // PhoneNumberUtils.compare matches loosely, so the same number written in
                // different formats still counts as allowed. The first match returns at once.
                if (PhoneNumberUtils.compare(number, phoneNumber)) {
                    result = false;
                    Timber.w("Call allowed. Number: %s | isIncomingCall: %b" , phoneNumber, isIncomingCall);
                    return result;
                }
            }

            // Emergency numbers are let through even when they are not on the allowed list.
            if (!PhoneNumberUtils.isEmergencyNumber(phoneNumber))
                result = true;
            else
                Timber.w("Emergency Call allowed. Number: %s | isIncomingCall: %b" , phoneNumber, isIncomingCall);


            if (result)
                Timber.w("Call blocked. Number: %s | isIncomingCall: %b", phoneNumber, isIncomingCall);

        }
        return result;
    }

}
