/*
 * Refreshes the account information on the IntentService worker thread. start queues an intent
 * with the REFRESH_ACCOUNT_INFO action, and onHandleIntent sends it to refreshAccountInfo. That
 * method runs an AccountInfoRequest, whose execute call returns the result directly, and on
 * success stores it through AccountDataManager. Either way a TextStatusResult or an ErrorResult is
 * posted on the default EventBus, tagged with the same action string so subscribers can match the
 * outcome to the refresh.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalrevo.phonenear.android.familysafety.datamodel.AccountInfo;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.requests.device.AccountInfoRequest;

import de.greenrobot.event.EventBus;

public class AccountInfoIntentService extends IntentService {

    public static void start(Context context) {
        // build intent
        Intent intent = new Intent(context, AccountInfoIntentService.class);
        // The action string is also the tag on both result events, and onHandleIntent ignores any
        // other action, so all of these uses must stay identical.
        intent.setAction("REFRESH_ACCOUNT_INFO");

        // execute intent
        context.startService(intent);
    }

    public AccountInfoIntentService() {
        super("AccountInfoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored rather than dereferenced.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("REFRESH_ACCOUNT_INFO".equals(action)) {
            refreshAccountInfo();
        }
    }

    private void refreshAccountInfo() {
        AccountInfoRequest request = new AccountInfoRequest(this);
        AccountInfo accountInfo = (AccountInfo) request.execute();
        if (request.hasError()) {
            notifyError(request.getError());
        } else {
            // The account info is saved before the success event is posted, so subscribers
            // reacting to the event can already read the fresh data from AccountDataManager.
            AccountDataManager.getInstance().saveAccountInfo(accountInfo);
            notifySuccess();
        }
    }

    private void notifySuccess() {
        EventBus.getDefault().post(new TextStatusResult("REFRESH_ACCOUNT_INFO"));
    }

    private void notifyError(ErrorType errorType) {
        EventBus.getDefault().post(new ErrorResult("REFRESH_ACCOUNT_INFO", errorType));
    }
}
