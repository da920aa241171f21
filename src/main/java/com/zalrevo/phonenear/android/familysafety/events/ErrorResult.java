/*
 * Pairs a message string with an ErrorType, both final and set once by the constructor.
 */
package com.zalrevo.phonenear.android.familysafety.events;

import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;

public class ErrorResult
{

    public final String message;
    public final ErrorType error;

    public ErrorResult(String message, ErrorType error)
    {
        this.message = message;
        this.error = error;
    }
}
