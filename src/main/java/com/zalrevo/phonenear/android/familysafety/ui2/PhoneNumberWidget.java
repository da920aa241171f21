package com.zalrevo.phonenear.android.familysafety.ui2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.adapters.CountryListAdapter;
import com.zalrevo.phonenear.android.familysafety.datamodel.Country;
import com.zalrevo.phonenear.android.familysafety.datamodel.PhoneNumber;
import com.zalrevo.phonenear.android.familysafety.util.LocaleUtils;
import com.zalrevo.phonenear.android.familysafety.util.PhoneUtils;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PhoneNumberWidget {

	private static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
	private static final String EXTRA_PHONE_NUMBER_REGION_CODE = "EXTRA_PHONE_NUMBER_REGION_CODE";

	protected final Context context;
	protected final String defaultCountryCode;
	/**
	 * Computed once in the constructor. It decides between the free country picker and the fixed
	 * region in updateVisibility and setPhoneNumber.
	 */
	protected final boolean defaultCodeEmpty;

	protected View rootView;

	protected EditText phoneNumberEdit;
	protected TextView countryCodeText;
	protected EditText regionEdit;
	protected ImageView flagImage;

	/**
	 * Read only inside updateVisibility, which bindViews calls, so changing it after binding has
	 * no effect.
	 */
	protected boolean hideIfUnsupported;

	public PhoneNumberWidget(Context context) {
		this.context = context;
		this.defaultCountryCode = getDefaultCountryCode(this.context);
		this.defaultCodeEmpty = TextUtils.isEmpty(defaultCountryCode);
	}

	public static String getDefaultCountryCode(Context context) {
		return context.getString(R.string.phone_number_country_code);
	}

	/**
	 * Reads countries/countries.dat as UTF-8 and creates one Country per line. An IOException is
	 * logged and the countries read so far are returned, so the list may be empty or partial but
	 * is never null.
	 */
	public static List<Country> loadCountries(Context context) {
		List<Country> result = new ArrayList<>(233);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries/countries.dat"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				result.add(new Country(line));
			}
		} catch (IOException e) {
			Timber.e(e, "failed to read country data");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
		return result;
	}

	public static String getLocaleCountry(Context context) {
		return context.getResources().getConfiguration().locale.getCountry().toUpperCase(LocaleUtils.getDefaultLocale());
	}

	/**
	 * Returns 0 for a null or empty region, or when libphonenumber throws. Otherwise returns the
	 * library's calling code, for example 1 for "US" and 44 for "GB".
	 */
	public static int getCallingCodeForRegion(String region) {
		int code = 0;
		if (!TextUtils.isEmpty(region)) {
			try {
				code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
			} catch (Exception e) {
				Timber.e(e, "failed to get country code for region: %s", region);
			}
		}
		return code;
	}

	/**
	 * Uses libphonenumber's possible-number check, which is looser than full validation. Both
	 * arguments must be non-empty.
	 */
	public static boolean isValidNumber(String rawNumber, String regionCode) {
		return !TextUtils.isEmpty(rawNumber) && !TextUtils.isEmpty(regionCode) && PhoneNumberUtil.getInstance().isPossibleNumber(rawNumber, regionCode);
	}

	/**
	 * When neither saved key is present, both arguments are null and setPhoneNumber takes its
	 * empty-region path.
	 */
	public void restoreState(Bundle savedInstanceState) {
		Timber.d("restore");
		if (savedInstanceState != null) {
			setPhoneNumber(savedInstanceState.getString(EXTRA_PHONE_NUMBER_REGION_CODE), savedInstanceState.getString(EXTRA_PHONE_NUMBER));
		}
	}

	/**
	 * Nothing is stored when the fields do not parse, so an unparseable entry is not restored.
	 */
	public void saveState(Bundle outState) {
		Timber.d("save");
		if (outState != null) {
			PhoneNumber number = getPhoneNumber();
			if (number != null) {
				outState.putString(EXTRA_PHONE_NUMBER, number.getNationalNumber());
				outState.putString(EXTRA_PHONE_NUMBER_REGION_CODE, number.getRegionCode());
			}
		}
	}

	/**
	 * If set, widget will be hidden if phone number is not detectable
	 */
	public void setHideIfUnsupported(boolean hideIfUnsupported) {
		this.hideIfUnsupported = hideIfUnsupported;
	}

	/**
	 * Any of the four ids missing from the view leaves its field null, and the null checks in
	 * later methods then skip that field.
	 */
	public void bindViews(View view) {
		this.rootView = view;
		phoneNumberEdit = (EditText) rootView.findViewById(R.id.view_phone_number_phone_number_edit_text);
		countryCodeText = (TextView) rootView.findViewById(R.id.view_phone_number_country_code_number_text_view);
		regionEdit = (EditText) rootView.findViewById(R.id.view_phone_number_country_code_region_edit_text);
		flagImage = (ImageView) rootView.findViewById(R.id.view_phone_number_country_code_flag_image_view);

		updateVisibility();
	}

	public EditText getPhoneNumberEditText() {
		return phoneNumberEdit;
	}

	public EditText getRegionEdit() {
		return regionEdit;
	}

	private void updateVisibility() {
		boolean phoneHasNumber = PhoneUtils.hasLine1Number(context);
		if (phoneHasNumber) {
			setContainerVisibility(View.VISIBLE);
		} else if (hideIfUnsupported) {
			setContainerVisibility(View.GONE);
		} else {
			setContainerVisibility(View.VISIBLE);
		}

		if (isDefaultCodeEmpty()) {
			parseDefaultPhoneNumber();
			setupClickListeners();
			setFlagVisibility(View.VISIBLE);
		} else {
			setCountryFromRegion(defaultCountryCode);
			setFlagVisibility(View.GONE);
		}
	}

	private void setContainerVisibility(int visibility) {
		if (rootView != null) {
			rootView.setVisibility(visibility);
		}
	}

	private void setFlagVisibility(int visibility) {
		if (countryCodeText != null) {
			countryCodeText.setVisibility(visibility);
		}
		if (flagImage != null) {
			flagImage.setVisibility(visibility);
		}
	}

	private void setupClickListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryPicker();
			}
		};
		if (countryCodeText != null) {
			countryCodeText.setOnClickListener(listener);
		}
		if (regionEdit != null) {
			regionEdit.setOnClickListener(listener);
		}
		if (flagImage != null) {
			flagImage.setOnClickListener(listener);
		}
	}

	public boolean isDefaultCodeEmpty() {
		return defaultCodeEmpty;
	}

	public void parseDefaultPhoneNumber() {
		String line1Number = PhoneUtils.getLine1Number(context);
		setPhoneNumber(null, line1Number);
	}

	private void setDefaultCountry() {
		setCountryFromRegion(PhoneNumberWidget.getLocaleCountry(context));
	}

	/**
	 * The region text is trimmed and uppercased before parsing, so " us " is read as "US". A null
	 * result is handled by each getter below.
	 */
	public PhoneNumber getPhoneNumber() {
		String regionText = getRegionText();
		String phoneNumberText = getRawNationalInput();
		return PhoneNumber.parse(regionText, phoneNumberText);
	}

	private void displayPhoneNumber(PhoneNumber phoneNumber) {
		setNationalNumberText(phoneNumber.formatNational());
		setCountryFromRegion(phoneNumber.getRegionCode());
	}

	public String getNationalNumber() {
		PhoneNumber number = getPhoneNumber();
		return number != null ? number.getNationalNumber() : null;
	}

	public String getCountryCode() {
		PhoneNumber number = getPhoneNumber();
		return number != null ? number.getCountryCode() : null;
	}

	public String getRegionCode() {
		PhoneNumber number = getPhoneNumber();
		return number != null ? number.getRegionCode() : null;
	}

	private String getRawNationalInput() {
		return phoneNumberEdit != null ? phoneNumberEdit.getText().toString() : null;
	}

	private String getRegionText() {
		return regionEdit != null ? regionEdit.getText().toString().trim().toUpperCase(LocaleUtils.getDefaultLocale()) : null;
	}

	/**
	 * With no default code and an empty region, the number is parsed with no region first, then
	 * retried with the locale country; if both fail, only the locale country is shown. A given
	 * region such as "DE" is used directly. With a default code, the regionCode argument is
	 * ignored and a failed parse leaves the views untouched.
	 */
	public void setPhoneNumber(String regionCode, String nationalNumber) {
		if (isDefaultCodeEmpty()) {
			PhoneNumber phoneNumber;
			boolean emptyRegionCode = TextUtils.isEmpty(regionCode);
			if (emptyRegionCode) {
				phoneNumber = PhoneNumber.parse(nationalNumber);
				if (phoneNumber == null) {
					phoneNumber = PhoneNumber.parse(PhoneNumberWidget.getLocaleCountry(context), nationalNumber);
				}
			} else {
				phoneNumber = PhoneNumber.parse(regionCode, nationalNumber);
			}
			if (phoneNumber != null) {
				displayPhoneNumber(phoneNumber);
			} else {
				setDefaultCountry();
			}
		} else {
			PhoneNumber phoneNumber = PhoneNumber.parse(defaultCountryCode, nationalNumber);
			if (phoneNumber != null) {
				displayPhoneNumber(phoneNumber);
			}
		}
	}

	private void setNationalNumberText(String text) {
		if (text != null && phoneNumberEdit != null) {
			phoneNumberEdit.setText(text);
		}
	}

	/**
	 * The Country has no name, the region as its ISO code, and that region's calling code, which
	 * is 0 for an empty region.
	 */
	private void setCountryFromRegion(String countryCode) {
		displayCountry(new Country(null, countryCode, PhoneNumberWidget.getCallingCodeForRegion(countryCode)));
	}

	/**
	 * Nothing is updated unless the country has both an ISO code and a calling code. In that case
	 * the previous region, code and flag stay on screen.
	 */
	private void displayCountry(Country country) {
		if (country != null && country.getCountryISO() != null && country.getCountryCode() != null) {
			if (regionEdit != null) {
				regionEdit.setText(country.getCountryISO());
			}
			if (countryCodeText != null) {
				countryCodeText.setText(country.getCountryCode());
			}
			if (flagImage != null) {
				flagImage.setImageDrawable(country.getDrawable(context));
			}
		}
	}

	/**
	 * The countries asset is read again each time the picker opens. Choosing a country changes
	 * only the region, code and flag, not the typed number.
	 */
	private void showCountryPicker() {
		final CountryListAdapter adapter = new CountryListAdapter(context, loadCountries(context));
		new MaterialDialog.Builder(context).
				title(R.string.country_code_popup_title).
				negativeText(R.string.country_code_popup_cancel).
				adapter(adapter, new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
						Country country = (Country) adapter.getItem(position);
						displayCountry(country);
						dialog.dismiss();
					}
				}).
				show();
	}
}
