/*
 * Lets a user pick a monthly or yearly subscription and buy it through Google Play, then waits for
 * the purchase to be validated before showing the success screen. onCreate builds the UI with the
 * purchase controls disabled and a progress bar showing, then creates the BillingProcessor. Once
 * billing is ready, owned subscriptions are checked off the main thread: an existing subscription
 * is sent straight to validation, otherwise both plan prices are loaded and the controls are
 * enabled. A purchase reaches onProductPurchased through onActivityResult and is handed to
 * IAPIntentService. Its verdict comes back as a PurchaseResult EventBus event, which either opens
 * the success screen or offers a retry.
 */
package com.zalrevo.phonenear.android.familysafety.activities.premium;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.events.PurchaseResult;
import com.zalrevo.phonenear.android.familysafety.intentservices.IAPIntentService;
import com.zalrevo.phonenear.android.familysafety.ui2.BillingUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.InAppPurchasesTable;
import com.zalrevo.phonenear.android.familysafety.ui2.PricePlanUtils;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public class InAppPurchasesActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

  /**
   * Created in onCreate and released in onDestroy. Its callbacks arrive on this activity through
   * IBillingHandler.
   */
  private BillingProcessor billingProcessor;
  private RadioGroup planRadioGroup;
  private RadioButton monthRadioButton;
  private RadioButton yearRadioButton;
  private Button subscribeButton;
  private View discountContainer;

  /**
   * Kept so that a second billing error is not stacked on top of a dialog that is still showing.
   */
  private MaterialDialog billingErrorDialog;
  private View progressBar;
  /**
   * Modal shown while IAPIntentService validates a purchase and dismissed when the PurchaseResult
   * event arrives.
   */
  private MaterialDialog validationDialog;

  /**
   * Picks the screen by plan: a free-plan user gets the purchase screen, and anyone else gets the
   * success screen, so paying users never see the purchase options.
   */
  public static Intent createIntent(Context context) {
    if (PricePlanUtils.isFreePlan()) {
      return new Intent(context, InAppPurchasesActivity.class);
    } else {
      return new Intent(context, InAppPurchasesSuccessActivity.class);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_in_app_purchases);
    AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumPageView", true, true);

    // Views are looked up before billing starts, so billing callbacks that update them find the
    // fields already set.
    initUI();
    initBillingProcessor();
    // Needed to receive PurchaseResult in onEventMainThread. The matching unregister is in
    // onDestroy.
    EventBus.getDefault().register(this);
  }

  private void initUI() {
    subscribeButton = (Button) findViewById(R.id.in_app_purchases_subscribe_button);
    progressBar = findViewById(R.id.in_app_purchases_progress_bar);
    discountContainer = findViewById(R.id.in_app_purchases_discount_container);
    planRadioGroup = (RadioGroup) findViewById(R.id.in_app_purchases_price_radio_group);
    monthRadioButton = (RadioButton) findViewById(R.id.in_app_purchases_month_radio_button);
    yearRadioButton = (RadioButton) findViewById(R.id.in_app_purchases_year_radio_button);
    planRadioGroup.check(yearRadioButton.getId());
    new InAppPurchasesTable(this).showFeatureTable();
    subscribeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        purchaseSelectedPlan();
      }
    });
    // The controls stay disabled behind the progress bar until loadSkuDetails has both prices,
    // which prevents a purchase attempt before the plans are known.
    setPurchaseControlsEnabled(false);
    showSkuDetailsProgress(true);
  }

  private void initBillingProcessor() {
    String licenseKey = BillingUtils.getDefaultPrice();
    // This activity is both the context and the handler that receives billing callbacks.
    billingProcessor = new BillingProcessor(this, licenseKey, this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (billingProcessor != null) {
      billingProcessor.release();
    }
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void setupToolbar() {
    new ToolbarBuilder(this)
        .enableBackNavigation()
        .setTitleResource(R.string.in_app_purchases_toolbar_title)
        .build();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.i("onActivityResult: %d | %d", requestCode, resultCode);
    if (billingProcessor != null) {
      // The library consumes the result of its own purchase flow. Only results it does not handle
      // reach the superclass, and if there is no billing processor, no result reaches it at all.
      if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  ///////////////////////////
  // [BEGIN] BillingProcessor interface implementation

  @Override
  public void onBillingInitialized() {
    Timber.i("onBillingInitialized");
    // Price loading waits until the billing service is ready and always runs through the
    // owned-subscription check first.
    loadOwnSubscriptions();
  }

  @Override
  public void onProductPurchased(final String productId, final TransactionDetails details) {
    Timber.i("onProductPurchased: %s | %s", productId, details);
    // A new purchase is not trusted on its own and goes straight to server validation.
    validatePurchasedSubscription(details);
  }

  @Override
  public void onPurchaseHistoryRestored() {
    Timber.i("onPurchaseHistoryRestored");
  }

  @Override
  public void onBillingError(final int errorCode, final Throwable error) {
    Timber.e(error, "billing error | errorCode: %d - %s", errorCode, BillingUtils.getBillingResponseName(errorCode));
    // The callback may arrive off the main thread, but dialogs must be built on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Codes 0, 1, 100 and 112 show nothing, codes 2, 3 and 7 get their own messages, and any
        // other code gets the generic message. Every dialog shown here closes the activity when it
        // is dismissed.
        switch (errorCode) {
          case 0:
          case 1:
          case 100:
          case 112:
            // no dialog for these codes
            break;
          case 2:
            showBillingError(R.string.in_app_purchases_error_service_unavailable);
            break;
          case 3:
            showBillingError(R.string.in_app_purchases_error_version_not_supported);
            break;
          case 7:
            showBillingError(R.string.in_app_purchases_error_item_already_owned);
            break;
          default:
            showBillingError(R.string.in_app_purchases_error_unknown);
            break;
        }
      }
    });
  }
  // [END] BillingProcessor interface implementation
  ///////////////////////////

  ///////////////////////////
  // [START] ui logic

  private void purchaseSelectedPlan() {
    // Compares the checked id with each button. If neither button is checked, no purchase starts.
    if (monthRadioButton.getId() == planRadioGroup.getCheckedRadioButtonId()) {
      billingProcessor.subscribe(this, BillingUtils.getMonthlySubscriptionText(this));
    } else if (yearRadioButton.getId() == planRadioGroup.getCheckedRadioButtonId()) {
      billingProcessor.subscribe(this, BillingUtils.getYearlySubscriptionText(this));
    }
  }

  private void setPurchaseControlsEnabled(final boolean mode) {
    monthRadioButton.setEnabled(mode);
    yearRadioButton.setEnabled(mode);
    subscribeButton.setEnabled(mode);
  }

  private void showBillingError(@StringRes final int messageResId) {
    Timber.i("showBillingError");
    // Builds a new dialog only if none is showing. For example, a price-loading error that arrives
    // while an error dialog is already up is dropped.
    if (billingErrorDialog == null || !billingErrorDialog.isShowing()) {
      billingErrorDialog = new MaterialDialog.Builder(this)
          .cancelable(false)
          .content(messageResId)
          .positiveText(R.string.ok)
          .dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
              // Dismissing the dialog finishes the activity, so any shown billing or loading error
              // closes the screen.
              finish();
            }
          })
          .build();
      billingErrorDialog.show();
    }
  }

  private void showSkuDetailsProgress(final boolean mode) {
    Timber.i("showSkuDetailsProgress: %s", mode);
    // The plan choices and the progress bar swap visibility. INVISIBLE keeps their layout space,
    // so the screen does not jump.
    if (mode) {
      planRadioGroup.setVisibility(View.INVISIBLE);
      discountContainer.setVisibility(View.INVISIBLE);
      progressBar.setVisibility(View.VISIBLE);
    } else {
      planRadioGroup.setVisibility(View.VISIBLE);
      discountContainer.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  private void showValidationDialog(final boolean mode) {
    Timber.i("showValidationDialog: %s", mode);
    if (mode) {
      // Each true call builds a new dialog and overwrites the field, and a false call dismisses
      // only the most recent one.
      validationDialog = new MaterialDialog.Builder(this)
          .customView(R.layout.dialog_validating_iap, false)
          .cancelable(false)
          .build();
      validationDialog.show();
    } else if (validationDialog != null) {
      validationDialog.dismiss();
    }
  }

  private void validatePurchasedSubscription(final TransactionDetails details) {
    Timber.i("validatePurchasedSubscription: %s", details);
    showValidationDialog(true);
    // The outcome does not come back here; it arrives later as a PurchaseResult event in
    // onEventMainThread.
    IAPIntentService.start(this, details);
  }

  // [END] ui logic
  ///////////////////////////

  ///////////////////////////
  // [START] own subscription data load

  private void loadOwnSubscriptions() {
    Timber.i("loadOwnSubscriptions");
    ownSubscriptionsObservable()
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<TransactionDetails>() {
          @Override
          public void call(final TransactionDetails details) {
            // A null value means there is no owned subscription, so the plans are offered.
            // Otherwise the existing subscription is validated instead of being sold again.
            if (details != null) {
              validatePurchasedSubscription(details);
            } else {
              loadSkuDetails();
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(final Throwable e) {
            showBillingError(R.string.in_app_purchases_error_loading_own_purchases);
          }
        });
  }

  private Observable<TransactionDetails> ownSubscriptionsObservable() {
    return Observable.create(new Observable.OnSubscribe<TransactionDetails>() {
      @Override
      public void call(final Subscriber<? super TransactionDetails> subscriber) {
        // If loading from Google fails, the stream ends with a plain Exception, and the error
        // handler above turns that into a closing dialog.
        if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
          final List<String> ownSubscriptions = billingProcessor.listOwnedSubscriptions();
          Timber.w("owned subscriptions size: %s", ownSubscriptions.size());

          TransactionDetails details = null;
          // Only the first owned subscription is used. For example, an empty list leaves details
          // null, which is emitted as null and leads to loadSkuDetails.
          if (ownSubscriptions.size() > 0) {
            final String subscriptionId = ownSubscriptions.get(0);
            Timber.w("owned subscription: %s", subscriptionId);
            details = billingProcessor.getSubscriptionTransactionDetails(subscriptionId);
          }

          subscriber.onNext(details);
          subscriber.onCompleted();
        } else {
          subscriber.onError(new Exception());
        }
      }
    });
  }

  // [END] own subscription data load
  ///////////////////////////

  ///////////////////////////
  // [BEGIN] SKU details load

  private void loadSkuDetails() {
    Timber.i("loadSkuDetails");
    skuDetailsObservable()
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(new Action0() {
          @Override
          public void call() {
            showSkuDetailsProgress(true);
            setPurchaseControlsEnabled(false);
          }
        })
        .subscribe(new Action1<SkuPriceInfo>() {
          @Override
          public void call(final SkuPriceInfo skuPriceInfo) {
            // The controls are enabled only here, after both formatted prices are known.
            setPurchaseControlsEnabled(true);
            showSkuDetailsProgress(false);
            monthRadioButton.setText(getString(R.string.in_app_purchases_price_month, skuPriceInfo.monthlyPrice));
            yearRadioButton.setText(getString(R.string.in_app_purchases_price_year, skuPriceInfo.yearlyPrice));
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(final Throwable e) {
            showBillingError(R.string.in_app_purchases_error_loading_sku_details);
          }
        });
  }

  private Observable<SkuPriceInfo> skuDetailsObservable() {
    return Observable.create(new Observable.OnSubscribe<SkuPriceInfo>() {
      @Override
      public void call(final Subscriber<? super SkuPriceInfo> subscriber) {
        final String monthSubscription = BillingUtils.getMonthlySubscriptionText(InAppPurchasesActivity.this);
        final String yearSubscription = BillingUtils.getYearlySubscriptionText(InAppPurchasesActivity.this);

        // Both ids go into one listing query, so each load makes a single round trip.
        final ArrayList<String> skuIds = new ArrayList<String>(2);
        skuIds.add(monthSubscription);
        skuIds.add(yearSubscription);

        final List<SkuDetails> skuDetails = billingProcessor.getSubscriptionListingDetails(skuIds);

        SkuDetails monthDetails = null;
        SkuDetails yearDetails = null;
        if (skuDetails != null) {
          for (final SkuDetails sku : skuDetails) {
            // Results are matched by productId, and any other product in the response is ignored.
            if (monthSubscription.equals(sku.productId)) {
              monthDetails = sku;
            } else if (yearSubscription.equals(sku.productId)) {
              yearDetails = sku;
            }
          }
        }

        // Both plans are required. If either is missing, the stream errors and the error dialog
        // closes the screen.
        if (monthDetails != null && yearDetails != null) {
          subscriber.onNext(new SkuPriceInfo(monthDetails, yearDetails));
          subscriber.onCompleted();
        } else {
          Timber.w("failed to load sku details: null response from google play");
          subscriber.onError(new Exception());
        }
      }
    });
  }

  // [END] SKU details load
  ///////////////////////////

  /////////////////
  // [BEGIN] Validation result handling

  private void showValidationErrorDialog(final TransactionDetails details) {
    // Not cancelable, so the user must choose: retry runs validation again with the same
    // transaction, and dismiss finishes the activity.
    new MaterialDialog.Builder(this)
        .cancelable(false)
        .content(R.string.in_app_purchases_error_validating)
        .positiveText(R.string.retry)
        .negativeText(R.string.dismiss)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
            validatePurchasedSubscription(details);
          }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
            finish();
          }
        })
        .show();
  }

  // [END] Validation result handling
  /////////////////

  //////////////////////
  // [BEGIN] EventBus section

  public void onEventMainThread(final PurchaseResult result) {
    // EventBus calls this on the main thread. The validation dialog is closed first in both
    // outcomes.
    showValidationDialog(false);
    if (result.success) {
      AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumInAppSuccess", false, true);
      // The success screen is started before this activity finishes, so pressing back does not
      // return to the purchase screen.
      openSuccessActivity();
    } else {
      AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumInAppError", false, true);
      showValidationErrorDialog(result.details);
    }
  }

  private void openSuccessActivity() {
    startActivity(new Intent(this, InAppPurchasesSuccessActivity.class));
    finish();
  }

  /**
   * Holds both listing details plus their display prices, which are formatted once in the
   * constructor using each item's own price value and currency.
   */
  private class SkuPriceInfo {

    public SkuDetails monthlyDetails;
    public SkuDetails yearlyDetails;
    public String monthlyPrice;
    public String yearlyPrice;

    public SkuPriceInfo(final SkuDetails monthlyDetails, final SkuDetails yearlyDetails) {
      this.monthlyDetails = monthlyDetails;
      this.yearlyDetails = yearlyDetails;
      monthlyPrice = BillingUtils.formatCurrency(monthlyDetails.priceValue, monthlyDetails.currency);
      yearlyPrice = BillingUtils.formatCurrency(yearlyDetails.priceValue, yearlyDetails.currency);
    }
  }

  // [END] EventBus section
  //////////////////////
}
