/*
 * Base for synchronous requests: callers run execute, which calls the subclass's perform and
 * returns its result. Any failure is kept in a single error field, set from HTTP replies through
 * handleResponse or from thrown exceptions by execute.
 */
package com.zalrevo.phonenear.android.familysafety.requests.base;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;

import retrofit2.Response;
import timber.log.Timber;

public abstract class BaseRequest<T> {
    protected Context context;
    protected ErrorType error;

    public BaseRequest(Context context) {
        // Keeps the application context so the request does not hold on to an Activity; the passed
        // context must not be null.
        this.context = context.getApplicationContext();
    }

    public ErrorType getError() {
        return error;
    }

    public boolean hasError() {
        return error != null;
    }

    protected void handleException(Exception e) {
        error = ErrorHelper.errorTypeFromThrowable(e);
    }

    protected void handleResponse(Response response) {
        error = ErrorHelper.errorTypeFromResponse(response);
    }

    protected void setError(ErrorType error) {
        this.error = error;
    }

    protected abstract T perform() throws Exception;

    /**
     * Returns null whenever perform throws, after logging and mapping the exception. A null or
     * false result alone does not show which path ran, so use hasError.
     */
    public T execute() {
        T data = null;
        try {
            data = perform();
        } catch (Exception ex) {
            Timber.e(ex, "failed to do request");
            handleException(ex);
        }
        return data;
    }
}
