/*
 * Receives a mapped ErrorType when a callback-style request fails.
 */
package com.zalrevo.phonenear.android.familysafety.requests.base;

import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;

public interface ErrorListener {
    void onError(ErrorType type);
}
