/*
 * Fetches the account info with auth enabled and returns the parsed AccountInfo through execute.
 */
package com.zalrevo.phonenear.android.familysafety.requests.device;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

import retrofit2.Response;

public class AccountInfoRequest extends BaseRequest {

    public AccountInfoRequest(Context context) {
        super(context);
    }

    protected AccountInfo fetchAccountInfo() throws Exception {
        Response<AccountInfo> response = ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .getAccountInfo()
                .execute();

        // A successful reply with an empty body is treated as an error: handleResponse maps it and
        // the method returns null, so a non-null result always carries a body.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            handleResponse(response);
            return null;
        }
    }

    @Override
    protected Object perform() throws Exception {
        return fetchAccountInfo();
    }
}
