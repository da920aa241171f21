/*
 * Runs a plan banner inside a given view. refresh checks the user's plan and shows a rotating
 * free-plan message or a trial days-left message, or hides the banner. For free users a timer
 * swaps in a random message every 10 seconds until the banner is dismissed or detach is called.
 * Tapping the text logs an analytics event, then opens the in-app purchase screen or an upgrade
 * popup depending on a feature flag. Tapping close hides the banner and stops the timer.
 * attachView must run before refresh, because every display step uses the views it looks up.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.premium.InAppPurchasesActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.util.FeatureFlags;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

/**
 * Utility class for managing and displaying price plan warning.
 */
public class PricePlanWarning {

	private final Context context;

	private View rootView;
	private TextSwitcher textSwitcher;
	private View closeContainer;
	private View textContainer;

	/**
	 * Both flags are set by refresh and read by the timer and the click handlers. isTrial is
	 * updated only when the plan is not free.
	 */
	private boolean isFree;
	private boolean isTrial;

	private Subscription countdownSubscription;

	public PricePlanWarning(Context context) {
		this.context = context;
	}

	public void attachView(View rootView) {
		this.rootView = rootView;
		setupViews();
	}

	/**
	 * Can be called repeatedly. A timer left over from an earlier free state keeps ticking but
	 * does nothing once isFree is false.
	 */
	public void refresh() {
		isFree = PricePlanUtils.isFreePlan();
		if (isFree) {
			showFreeMessage();
			startCountdown();
		} else {
			isTrial = PricePlanUtils.isTrialOptIn();
			if (isTrial) {
				showTrialMessage();
			} else {
				dismissWarning();
			}
		}
	}

	public void detach() {
		cancelCountdown();
	}

	/**
	 * The null-or-unsubscribed check stops repeated refresh calls from stacking several timers.
	 */
	private void startCountdown() {
		if (countdownSubscription == null || countdownSubscription.isUnsubscribed()) {
			// rotates the free plan message every 10 seconds on the main thread
			countdownSubscription = Observable.interval(10L, TimeUnit.SECONDS)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Long>() {
						@Override
						public void call(Long tick) {
							Timber.d("called");
							if (isFree) {
								setRandomFreeMessage();
							}
						}
					});
		}
	}

	/**
	 * Setting the field to null lets the next startCountdown create a new subscription.
	 */
	private void cancelCountdown() {
		if (countdownSubscription != null) {
			countdownSubscription.unsubscribe();
		}
		countdownSubscription = null;
	}

	private void setupViews() {
		closeContainer = rootView.findViewById(R.id.price_plan_bottom_close_container);
		textContainer = rootView.findViewById(R.id.price_plan_bottom_text_container);
		textSwitcher = (TextSwitcher) rootView.findViewById(R.id.price_plan_bottom_text_switcher);

		// The TextSwitcher calls this factory to build the two TextViews it alternates between.
		// Each one is centered and fills the switcher.
		textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				textView.setTextAppearance(context, R.style.FamilySafety_Text_Small);
				return textView;
			}
		});

		Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		textSwitcher.setInAnimation(fadeInAnimation);
		textSwitcher.setOutAnimation(fadeOutAnimation);

		closeContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWarning();
			}
		});
		textContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFree) {
					AnalyticsManager.getInstance().dispatchEvent("MapWarningGoPremiumClick", false, true);
				} else if (isTrial) {
					AnalyticsManager.getInstance().dispatchEvent("MapWarningTrialEndClick", false, true);
				}
				onWarningClicked();
			}
		});
	}

	private void showFreeMessage() {
		setRandomFreeMessage();
		showWarning();
	}

	/**
	 * Each call picks one of the four messages at random, so the same text can appear twice in a
	 * row.
	 */
	private void setRandomFreeMessage() {
		String[] messages = new String[]{
				context.getString(R.string.price_plan_warning_free_message1),
				context.getString(R.string.price_plan_warning_free_message2),
				context.getString(R.string.price_plan_warning_free_message3),
				context.getString(R.string.price_plan_warning_free_message4)
		};
		String randomMessage = messages[new Random().nextInt(messages.length)];
		textSwitcher.setText(randomMessage);
	}

	/**
	 * A trial ending in 5 days shows the plural string with 5, 1 day shows the singular string,
	 * and 0 shows the today string. A negative count or a missing end date hides the banner. The
	 * strings are parsed as HTML.
	 */
	private void showTrialMessage() {
		Date endDate = PricePlanUtils.getTrialEndDate();
		if (endDate != null) {
			int daysLeft = DateDiff.daysBetween(Calendar.getInstance().getTime(), endDate);
			if (daysLeft < 0) { // already ended
				hideWarning();
			} else {
				if (daysLeft == 0) {
					textSwitcher.setText(Html.fromHtml(context.getString(R.string.price_plan_warning_trial_message_today)));
				} else if (daysLeft == 1) {
					textSwitcher.setText(Html.fromHtml(context.getString(R.string.price_plan_warning_trial_message_day, daysLeft)));
				} else {
					textSwitcher.setText(Html.fromHtml(context.getString(R.string.price_plan_warning_trial_message_days, daysLeft)));
				}
				showWarning();
			}
		} else {
			hideWarning();
		}
	}

	private void showWarning() {
		rootView.setVisibility(View.VISIBLE);
	}

	private void hideWarning() {
		rootView.setVisibility(View.GONE);
	}

	/**
	 * Hiding alone would leave the free-plan timer running, so the subscription is cancelled here
	 * as well.
	 */
	private void dismissWarning() {
		hideWarning();
		detach();
	}

	/**
	 * With the feature flag off and neither isFree nor isTrial set, a tap does nothing.
	 */
	private void onWarningClicked() {
		if (FeatureFlags.isInAppPurchasesEnabled(context)) {
			openInAppPurchases();
		} else {
			if (isFree) {
				PricePlanUpgradePopup.show(context, R.string.price_plan_warning_free_popup_message, PricePlanUpgradeFeature.MAP_BANNER);
			} else if (isTrial) {
				PricePlanUpgradePopup.show(context, R.string.price_plan_warning_trial_popup_message, PricePlanUpgradeFeature.MAP_BANNER);
			}
		}
	}

	private void openInAppPurchases() {
		AnalyticsManager.getInstance().dispatchEvent("PricePlansPremiumGoInApps", false, true);
		Intent intent = InAppPurchasesActivity.createIntent(context);
		context.startActivity(intent);
	}

}
