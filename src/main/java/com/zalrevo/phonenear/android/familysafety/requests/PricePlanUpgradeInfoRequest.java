/*
 * Sends price plan upgrade info to the server with auth enabled, as a blocking call made from
 * perform.
 */
package com.zalrevo.phonenear.android.familysafety.requests;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.api.ApiServiceBuilder;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeInfo;
import com.zalrevo.phonenear.android.familysafety.requests.base.BaseRequest;

public class PricePlanUpgradeInfoRequest extends BaseRequest {

    PricePlanUpgradeInfo info;

    @Override
    protected Object perform() throws Exception {
        return send();
    }

    public PricePlanUpgradeInfoRequest(Context context, PricePlanUpgradeInfo info) {
        super(context);
        this.info = info;
    }

    /**
     * execute blocks, so this must not run on the main thread. The response is discarded and null
     * is returned, so a thrown exception is the only sign of failure.
     */
    protected Void send() throws Exception {
        ApiServiceBuilder.create(context)
                .setAuthEnabled(true)
                .createApi()
                .sendPricePlanUpgradeInfo(info)
                .execute();
        return null;
    }

}
