package com.zalrevo.phonenear.android.familysafety.network.error;

import java.io.IOException;

import retrofit2.Response;

/**
 * Maps failed responses and transport failures to an ErrorType.
 */
public class ErrorHelper {

    public static ErrorType errorTypeFromResponse(Response<?> response) {
        switch (response.code()) {
            case 401:
                return ErrorType.AUTH_ERROR;
            case 402:
                return ErrorType.SUBSCRIPTION_PAYMENT_REQUIRED;
            case 403:
                return ErrorType.FORBIDDEN;
            // 602 is a non-standard status code sent by the server
            case 602:
                return ErrorType.SUBSCRIPTION_FEATURE_NOT_ALLOWED;
            default:
                // Every other code, any 5xx included, maps to unknown.
                return ErrorType.UNKNOWN_ERROR;
        }
    }

    public static ErrorType errorTypeFromThrowable(Throwable throwable) {
        // Timeouts and refused connections are IOExceptions, so they count as no connection; any
        // other throwable is unknown.
        return throwable instanceof IOException ? ErrorType.NO_CONNECTION : ErrorType.UNKNOWN_ERROR;
    }
}
