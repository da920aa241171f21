/*
 * Base Retrofit callback that maps transport failures to an ErrorType for an optional listener;
 * subclasses supply onResponse, including the handling of unsuccessful HTTP codes.
 */
package com.zalrevo.phonenear.android.familysafety.requests.base;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.network.error.ErrorHelper;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class RequestCallback<T> implements Callback<T> {
    protected final Context context;
    protected final ErrorListener listener;

    public RequestCallback(Context context, ErrorListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A null listener makes transport failures silent.
        if (listener != null) {
            listener.onError(ErrorHelper.errorTypeFromThrowable(t));
        }
    }
}
