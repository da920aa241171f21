/*
 * Describes a country by name, ISO code and numeric dialling code, and loads its flag image from
 * the app assets by ISO code.
 */
package com.zalrevo.phonenear.android.familysafety.datamodel;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zalrevo.phonenear.android.familysafety.util.LocaleUtils;

import timber.log.Timber;

import java.io.InputStream;

public class Country {

	private final String mCountryName;
	private final String mCountryISO;
	private final int mCountryCode;

	public Country(String countryName, String countryISO, int countryCode) {
		this.mCountryName = countryName;
		this.mCountryISO = countryISO;
		this.mCountryCode = countryCode;
	}

	/**
	 * Expects a comma-separated line such as "France,FR,33"; fewer than three fields, or a
	 * non-numeric third field, throws.
	 */
	public Country(String lineSplit) {
		String[] split = lineSplit.split(",");
		mCountryName = split[0];
		mCountryISO = split[1];
		mCountryCode = Integer.parseInt(split[2]);
	}

	public String getCountryName() {
		return mCountryName;
	}

	public String getCountryISO() {
		return mCountryISO;
	}

	public String getCountryCode() {
		// Adds the plus sign, so code 33 gives "+33".
		return "+" + mCountryCode;
	}

	public Drawable getDrawable(Context context) {
		Drawable res = null;
		try {
			InputStream inputStream = context.getAssets().open(
					"countries/flags/flag_" + mCountryISO.toLowerCase(LocaleUtils.getDefaultLocale()) + ".png");
			res = Drawable.createFromStream(inputStream, null);
		} catch (Exception e) {
			Timber.e(e, "failed to load flag: %s %s %s", mCountryName, mCountryISO, mCountryCode);
		}
		return res;
	}

}
