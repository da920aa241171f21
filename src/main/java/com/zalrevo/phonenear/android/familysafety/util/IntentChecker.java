package com.zalrevo.phonenear.android.familysafety.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds phone intents and tells whether some app can handle an intent.
 */
public class IntentChecker {

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // resolveActivity is null when no activity matches. Starting such an intent throws
        // ActivityNotFoundException.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return isIntentAvailable(context, intent);
    }

    /**
     * Opens the dialer with the number, so no call permission is needed.
     */
    public static Intent createCallIntent(String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }

    public static Intent getCallIntent(String phoneNumber) {
        return createCallIntent(phoneNumber);
    }

    public static Intent createSmsIntent(Context context, String phoneNumber, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        // sms_body is the extra that messaging apps read as the draft text.
        intent.putExtra("sms_body", body);
        return intent;
    }

    /**
     * The system emergency dialer, which can be opened while the device is locked.
     */
    public static Intent getEmergencyIntent() {
        return new Intent("com.android.phone.EmergencyDialer.DIAL");
    }
}
