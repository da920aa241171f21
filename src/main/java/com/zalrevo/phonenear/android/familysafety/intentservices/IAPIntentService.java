/*
 * Validates an in-app subscription purchase with the server on the worker thread. start carries
 * the billing library's TransactionDetails as a Parcelable extra. onHandleIntent reads it back,
 * and validateSubscription wraps it in IAPTransactionDetails for a ValidateSubscriptionRequest.
 * Either outcome posts a PurchaseResult that carries the original details and a success flag; on
 * success an account refresh is requested first.
 */
package com.zalrevo.phonenear.android.familysafety.intentservices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalrevo.phonenear.android.familysafety.datamodel.IAPTransactionDetails;
import com.zalrevo.phonenear.android.familysafety.events.PurchaseResult;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.requests.ValidateSubscriptionRequest;

import de.greenrobot.event.EventBus;

public class IAPIntentService extends IntentService {

    public static void start(Context context, TransactionDetails transactionDetails) {
        // build intent
        Intent intent = new Intent(context, IAPIntentService.class);
        intent.setAction("ACTION_VALIDATE_SUBSCRIPTION");
        // The extra key and the action must match the ones onHandleIntent reads.
        intent.putExtra("EXTRA_TRANSACTION_DETAILS", transactionDetails);

        // execute intent
        context.startService(intent);
    }

    public IAPIntentService() {
        super("IAPIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("ACTION_VALIDATE_SUBSCRIPTION".equals(action)) {
            // A missing extra reaches validateSubscription as null and is wrapped without a check.
            validateSubscription((TransactionDetails) intent.getParcelableExtra("EXTRA_TRANSACTION_DETAILS"));
        }
    }

    private void validateSubscription(TransactionDetails transactionDetails) {
        ValidateSubscriptionRequest request = new ValidateSubscriptionRequest(
                this,
                new IAPTransactionDetails(transactionDetails));
        request.execute();
        if (request.hasError()) {
            // The specific error is not forwarded; subscribers learn of the failure only through
            // the false flag.
            EventBus.getDefault().post(new PurchaseResult(false, transactionDetails));
        } else {
            // The refresh is requested before the success result is posted, so subscribers see the
            // result after the account data has been asked to update.
            AccountDataManager.getInstance().requestRefresh();
            EventBus.getDefault().post(new PurchaseResult(true, transactionDetails));
        }
    }
}
