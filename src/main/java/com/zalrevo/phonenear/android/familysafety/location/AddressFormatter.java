/*
 * Builds a one-line display string from an Android Address, preferring "street, city" and falling
 * back to the country only when neither street nor city is known. The getters pick each part on
 * their own and tolerate a null Address.
 */
package com.zalrevo.phonenear.android.familysafety.location;

import android.location.Address;
import timber.log.Timber;

public class AddressFormatter {

	public static String formatAddress(Address address) {
		// A null Address gives null, while a non-null Address with no usable parts gives an empty
		// string.
		String formattedAddress = null;
		if ( address != null ) {
			StringBuilder sb = new StringBuilder();

			String street = getStreet(address);
			if ( street != null ) {
				sb.append(street);
			}

			String city = getCity(address);
			if ( city != null ) {
				if ( street != null ) {
					sb.append(", ");
				}
				sb.append(city);
			}

			String country = getCountry(address);
			// For example, a null street with city C and country K gives "C"; only when street and
			// city are both null does country K give "K".
			if ( country != null && street == null && city == null ) {
				sb.append(country);
			}

			Timber.w("street:%s | city:%s | country:%s", street, city, country);
			formattedAddress = sb.toString();
		}
		return formattedAddress;
	}

	public static String getCity(Address address) {
		String city = null;
		if ( address != null ) {
			// Falls back from locality to sub-locality to admin area, and returns null if none of
			// them is set.
			if ( address.getLocality() != null ) {
				city = address.getLocality();
			} else if ( address.getSubLocality() != null ) {
				city = address.getSubLocality();
			} else if ( address.getAdminArea() != null ) {
				city = address.getAdminArea();
			}
		}
		return city;
	}

	public static String getStreet(Address address) {
		String street = null;
		if ( address != null && address.getMaxAddressLineIndex() > 0 ) {
			street = address.getAddressLine(0);
		}
		return street;
	}

	public static String getCountry(Address address) {
		return address != null ? address.getCountryName() : null;
	}
}
