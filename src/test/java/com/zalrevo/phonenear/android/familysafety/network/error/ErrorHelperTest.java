package com.zalrevo.phonenear.android.familysafety.network.error;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import retrofit2.Response;

public class ErrorHelperTest {

    /**
     * The body is empty, so only the status code drives the mapping.
     */
    private static ErrorType forStatus(int code) {
        return ErrorHelper.errorTypeFromResponse(
                Response.error(code, ResponseBody.create(MediaType.parse("text/plain"), "")));
    }

    @Test
    public void statusCodesMapToErrorTypes() {
        assertEquals(ErrorType.AUTH_ERROR, forStatus(401));
        assertEquals(ErrorType.SUBSCRIPTION_PAYMENT_REQUIRED, forStatus(402));
        assertEquals(ErrorType.FORBIDDEN, forStatus(403));
        // 602 is not a standard HTTP status but still has its own type; codes without a mapping,
        // such as 500, fall to UNKNOWN_ERROR.
        assertEquals(ErrorType.SUBSCRIPTION_FEATURE_NOT_ALLOWED, forStatus(602));
        assertEquals(ErrorType.UNKNOWN_ERROR, forStatus(500));
    }

    @Test
    public void transportFailureIsNoConnection() {
        // Only an IOException counts as a lost connection.
        assertEquals(ErrorType.NO_CONNECTION, ErrorHelper.errorTypeFromThrowable(new IOException()));
        assertEquals(ErrorType.UNKNOWN_ERROR, ErrorHelper.errorTypeFromThrowable(new IllegalStateException()));
    }
}
