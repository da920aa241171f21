/*
 * Wraps a libphonenumber PhoneNumber and exposes its region, country code, national number and
 * national format as strings. Instances normally come from parse, which returns null unless the
 * text both parses and passes the library's validity check, so callers must handle null.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import timber.log.Timber;

public class PhoneNumber {

    private Phonenumber.PhoneNumber phoneNumber;

    public PhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static PhoneNumber parse(String defaultRegion, String phoneNumber) {
        PhoneNumber result = null;
        // Null or empty input returns null without calling the library.
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                Phonenumber.PhoneNumber
                        parsed = PhoneNumberUtil.getInstance().parse(phoneNumber, defaultRegion);
                // A number that parses but is not valid is dropped as well, leaving null.
                if (PhoneNumberUtil.getInstance().isValidNumber(parsed)) {
                    result = new PhoneNumber(parsed);
                }
            } catch (Exception e) {
                // Parse errors are logged and caught, so bad input reaches the caller only as a
                // null result.
                Timber.e(e, "failed to parse number: %s", phoneNumber);
            }
        }
        return result;
    }

    public static PhoneNumber parse(String phoneNumber) {
        // With no default region, libphonenumber only accepts input that starts with a plus and a
        // country code; anything else fails to parse and yields null.
        return parse(null, phoneNumber);
    }



    public String getRegionCode() {
        return PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
    }

    public String getCountryCode() {
        // Gives the numeric calling code as text, for example 44 becomes "44", with no plus sign.
        return String.valueOf(phoneNumber.getCountryCode());
    }

    public String getNationalNumber() {
        return String.valueOf(phoneNumber.getNationalNumber());
    }

    public String formatNational() {
        return PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }



}
