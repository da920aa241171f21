package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.text.TextUtils;

import com.google.a.a.h;
import com.google.a.a.i;

import f.a.a_2;

public class PhoneNumber {

    /**
     * Holds the parsed number object that the format and region helpers read from.
     */
    private i.a_2 phoneNumber;

    public PhoneNumber(i.a_2 phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns null for empty input, for numbers that fail validation, or for any exception while
     * parsing; the failure is logged instead of rethrown.
     */
    public static PhoneNumber parse(String defaultRegion, String phoneNumber) {
        PhoneNumber result = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            try {
                i.a_2
                        parsed = h.a().b(phoneNumber, defaultRegion);
                if (h.a().b(parsed)) {
                    result = new PhoneNumber(parsed);
                }
            } catch (Exception e) {
                a_2.a(e, "failed to parse number: %s", phoneNumber);
            }
        }
        return result;
    }

    /**
     * Parses with no default region, so a number only parses if it carries its own country code.
     */
    public static PhoneNumber parse(String phoneNumber) {
        return parse(null, phoneNumber);
    }



    public String getRegionCode() {
        return h.a().c(phoneNumber);
    }

    /**
     * Both codes are numeric values from the parsed number, turned into strings; the national
     * number drops any leading zero.
     */
    public String getCountryCode() {
        return String.valueOf(phoneNumber.a());
    }

    public String getNationalNumber() {
        return String.valueOf(phoneNumber.b());
    }

    public String formatNational() {
        return h.a().a(phoneNumber, h.a_2.NATIONAL);
    }



}
