/*
 * Reports on/off switches read from boolean resources, so each flag can differ by resource set or
 * qualifier without code changes. Every method reads the resource again on each call and nothing
 * is cached, so callers get whatever the current Resources configuration resolves.
 */
package com.zalrevo.phonenear.android.familysafety.util;

import android.content.Context;

import com.zalrevo.phonenear.android.familysafety.R.bool;

public class FeatureFlags {

	/**
	 * A missing resource throws Resources.NotFoundException rather than returning false.
	 */
	public static boolean isZendeskEnabled(Context context) {
		return context.getResources().getBoolean(bool.zendesk_enabled);
	}

	public static boolean isFaqsEnabled(Context context) {
		return context.getResources().getBoolean(bool.faqs_enabled);
	}

	public static boolean isInAppPurchasesEnabled(Context context) {
		return context.getResources().getBoolean(bool.in_app_purchases_enabled);
	}

	public static boolean isAboutDeviceIdEnabled(Context context) {
		return context.getResources().getBoolean(bool.about_device_id_enabled);
	}

	public static boolean isLoginSsoEnabled(Context context) {
		return context.getResources().getBoolean(bool.login_sso_enabled);
	}

	public static boolean isRegisterUserEnabled(Context context) {
		return context.getResources().getBoolean(bool.register_user_enabled);
	}

	public static boolean isRegisterUserPhoneValidationEnabled(Context context) {
		return context.getResources().getBoolean(bool.register_user_phone_validation_enabled);
	}

	/**
	 * Reads register_user_phone_number, the one key here without the _enabled suffix, so any
	 * rename of that resource must be matched here.
	 */
	public static boolean isRegisterUserPhoneNumberEnabled(Context context) {
		return context.getResources().getBoolean(bool.register_user_phone_number);
	}

	public static boolean isRegisterUserPasswordEnabled(Context context) {
		return context.getResources().getBoolean(bool.register_user_password_enabled);
	}

	public static boolean isParentalControlsEnabled(Context context) {
		return context.getResources().getBoolean(bool.parental_controls_enabled);
	}

	public static boolean isPasswordPopupEnabled(Context context) {
		return context.getResources().getBoolean(bool.password_popup_enabled);
	}

	public static boolean isInvitesEmailEnabled(Context context) {
		return context.getResources().getBoolean(bool.invites_email_enabled);
	}

	public static boolean isFeaturePhonesEnabled(Context context) {
		return context.getResources().getBoolean(bool.feature_phones_enabled);
	}
}
