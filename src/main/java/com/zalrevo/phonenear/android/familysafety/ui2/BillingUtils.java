/*
 * Helpers for the billing screens: two methods read subscription labels from string resources, one
 * maps integer billing result codes to fixed names, and one turns a price and currency code into
 * display text, falling back to plain concatenation when formatting fails. The methods are static,
 * share no state and need no call order.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R;

import java.text.NumberFormat;
import java.util.Currency;

import logging.core.Logger;

public class BillingUtils {

    public static String getMonthlySubscriptionText(Context context) {
        return context.getString(R.string.iap_subscription_month);
    }

    public static String getYearlySubscriptionText(Context context) {
        return context.getString(R.string.iap_subscription_year);
    }

    /**
     * Always returns null, so callers must cope with having no default price string.
     */
    public static String getDefaultPrice() {

        return null;
    }

    /**
     * Codes 0 to 8 map to BILLING_RESPONSE_RESULT names, and 100 to 104, 111 and 112 map to
     * BILLING_ERROR names. Any other value, such as 9, 105 or a negative number, falls to
     * BILLING_ERROR_OTHER_ERROR, so the result is never null.
     */
    public static String getBillingResponseName(int errorCode){

        String name;
        switch (errorCode) {
            case 0: {
                name = "BILLING_RESPONSE_RESULT_OK";
                break;
            }
            case 1: {
                name = "BILLING_RESPONSE_RESULT_USER_CANCELED";
                break;
            }
            case 2: {
                name = "BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE";
                break;
            }
            case 3: {
                name = "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE";
                break;
            }
            case 4: {
                name = "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE";
                break;
            }
            case 5: {
                name = "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR";
                break;
            }
            case 6: {
                name = "BILLING_RESPONSE_RESULT_ERROR";
                break;
            }
            case 7: {
                name = "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
                break;
            }
            case 8: {
                name = "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED";
                break;
            }

            case 100: {
                name = "BILLING_ERROR_FAILED_LOAD_PURCHASES";
                break;
            }
            case 101: {
                name = "BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE";
                break;
            }
            case 102: {
                name = "BILLING_ERROR_INVALID_SIGNATURE";
                break;
            }
            case 103: {
                name = "BILLING_ERROR_LOST_CONTEXT";
                break;
            }
            case 104: {
                name = "BILLING_ERROR_INVALID_MERCHANT_ID";
                break;
            }
            case 111: {
                name = "BILLING_ERROR_CONSUME_FAILED";
                break;
            }
            case 112: {
                name = "BILLING_ERROR_SKUDETAILS_FAILED";
                break;
            }

            default: {
                name = "BILLING_ERROR_OTHER_ERROR";
                break;
            }
        }

        return name;
    }

    public static String formatCurrency(Double price, String currencyStr) {

        String formatted;
        try {

            // The format follows the device's default locale for symbol placement and separators,
            // while the currency set next decides which symbol and how many fraction digits
            // appear.
            NumberFormat f = NumberFormat.getCurrencyInstance();
            Currency c = Currency.getInstance(currencyStr);
            f.setCurrency(c);
            formatted = f.format(price);
        }
        catch(Exception ex){
            // Currency.getInstance throws for a null or unrecognised code, and NumberFormat.format
            // throws for a null price. In either case the text becomes the raw price, a space and
            // the code; a price of 9.99 becomes "9.99 " followed by the code, and a null price
            // becomes "null " followed by the code.
            Logger.log(ex, "failed to format currency");
            formatted = price + " " + currencyStr;
        }

        return formatted;
    }

}
