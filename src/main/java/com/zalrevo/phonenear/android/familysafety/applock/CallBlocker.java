package com.zalrevo.phonenear.android.familysafety.applock;

import android.telephony.PhoneNumberUtils;

import com.zalrevo.phonenear.android.familysafety.time.WhitelistPreferences;

public class CallBlocker {

    /**
     * Blocking applies only while the contact whitelist is enabled. Otherwise every call is
     * allowed.
     */
    public static boolean shouldBlockCall(String phoneNumber, boolean isIncomingCall){
        f.a.a_2.b("BLOCK_CALL_IF_NEEDED");
        boolean result = false;

        if (WhitelistPreferences.isWhitelistContactsEnabled()) {
            for (String number : WhitelistPreferences.getAllowedNumberList()) {
                // PhoneNumberUtils.compare matches loosely, so formatting and country-prefix
                // differences can still count as equal.
                if (PhoneNumberUtils.compare(number, phoneNumber)) {
                    result = false;
                    f.a.a_2.d("Call allowed. Number: %s | isIncomingCall: %b" , phoneNumber, isIncomingCall);
                    return result;
                }
            }

            // Emergency numbers are never blocked, even when they are not whitelisted.
            if (!PhoneNumberUtils.isEmergencyNumber(phoneNumber))
                result = true;
            else
                f.a.a_2.d("Emergency Call allowed. Number: %s | isIncomingCall: %b" , phoneNumber, isIncomingCall);


            if (result)
                f.a.a_2.d("Call blocked. Number: %s | isIncomingCall: %b", phoneNumber, isIncomingCall);

        }
        return result;
    }

}
