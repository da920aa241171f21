/*
 * Answers price plan questions for the UI from the signed-in user held by AccountDataManager,
 * reading the user again on each call. When there is no user or no current plan, every flag is
 * false, the device limit is 0, and the plan and trial end date are null.
 */
package com.zalrevo.phonenear.android.familysafety.ui2;

import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlan;
import com.zalrevo.phonenear.android.familysafety.datamodel.User;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.util.Date;

public class PricePlanUtils {

	public static PricePlan getCurrentPricePlan() {
		User user = AccountDataManager.getInstance().getUser();
		return user != null ? user.getPricePlanCurrent() : null;
	}

	public static Date getTrialEndDate() {
		Date endDate;
		User user = AccountDataManager.getInstance().getUser();
		if (user != null && user.getPricePlanTrialEndDate() != null) {
			endDate = DateUtils2.parseDate(user.getPricePlanTrialEndDate());
		} else {
			endDate = null;
		}
		return endDate;
	}

	/**
	 * True only when the user's trial is enabled and its mode equals "OPT_IN" ignoring case, so
	 * "opt_in" also counts.
	 */
	public static boolean isTrialOptIn() {
		boolean trialOptIn;
		User user = AccountDataManager.getInstance().getUser();
		if (user != null && user.isPricePlanTrialEnabled() && "OPT_IN".equalsIgnoreCase(user.getPricePlanTrialMode())) {
			trialOptIn = true;
		} else {
			trialOptIn = false;
		}
		return trialOptIn;
	}

	public static boolean isFreePlan() {
		PricePlan pricePlan = getCurrentPricePlan();
		return pricePlan != null ? pricePlan.isFree() : false;
	}

	public static boolean isParentalControlAllowed() {
		PricePlan pricePlan = getCurrentPricePlan();
		return pricePlan != null ? pricePlan.isParentalControlAllowed() : false;
	}

	public static int getMaxDevices() {
		PricePlan pricePlan = getCurrentPricePlan();
		return pricePlan != null ? pricePlan.getMaxDevices() : 0;
	}

	/**
	 * Devices still waiting for confirmation do not take a slot. For example, a limit of 3 with
	 * two confirmed devices and one pending gives a count of 2, so a slot is free. With no plan
	 * the limit is 0, so the answer is always false.
	 */
	public static boolean hasDeviceSlotAvailable() {
		int count = 0;
		for (DeviceInfo deviceInfo : AccountDataManager.getInstance().getDevices()) {
			if (!deviceInfo.isWaitingConfirmation()) {
				count++;
			}
		}
		return count < getMaxDevices() ? true : false;
	}

	public static boolean isLocateNowAllowed() {
		PricePlan pricePlan = getCurrentPricePlan();
		return pricePlan != null ? pricePlan.isLocateNowAllowed() : false;
	}

	public static boolean isPhoneSecurityAllowed() {
		PricePlan pricePlan = getCurrentPricePlan();
		return pricePlan != null ? pricePlan.isPhoneSecurityAllowed() : false;
	}

}
