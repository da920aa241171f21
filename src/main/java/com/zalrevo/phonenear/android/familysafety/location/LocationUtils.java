/*
 * Stateless helpers for judging and describing Location fixes: age and accuracy checks, conversion
 * between fused priority constants and their names, a text summary, reading a Location out of an
 * Intent, and reporting the device location mode setting.
 */
package com.zalrevo.phonenear.android.familysafety.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;
import com.zalrevo.phonenear.android.familysafety.datamodel.LocationMode;
import com.zalrevo.phonenear.android.familysafety.time.DevicePreferences;
import com.zalrevo.phonenear.android.familysafety.util.DateUtils2;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public class LocationUtils {


    public static boolean isRecent(Location location) {
        // The stored refresh time is passed on as a number of minutes.
        return isRecentWithin(location, DevicePreferences.getLastLocationRefreshTime());
    }

    public static boolean isRecentWithin(Location location, int minutes) {
        boolean isRecent = false;
        if ( location != null ) {
            // For example, 15 minutes allows 900000 ms, so a fix 10 minutes old (600000 ms) counts
            // as recent. A fix timestamped in the future gives a negative age and also counts as
            // recent, while null is never recent.
            isRecent = Calendar.getInstance().getTime().getTime() - location.getTime() <= TimeUnit.MINUTES.toMillis(minutes);
        }
        return isRecent;
    }

    public static boolean isAccurate(Location location) {
        // Uses a default limit of 500 m; getAccuracy returns 0 for a fix without accuracy, and
        // that passes.
        return isAccurateWithin(location, 500);
    }

    public static boolean isAccurateWithin(Location location, int meters) {
        boolean isAccurate = false;
        if ( location != null ) {
            isAccurate = location.getAccuracy() <= meters;
        }
        return isAccurate;
    }

    public static int priorityFromName(String priorityName) {
        // Unknown or null names fall back to PRIORITY_NO_POWER.
        return "PRIORITY_HIGH_ACCURACY".equals(priorityName) ? LocationRequest.PRIORITY_HIGH_ACCURACY :
               "PRIORITY_BALANCED_POWER_ACCURACY".equals(priorityName) ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY :
               "PRIORITY_LOW_POWER".equals(priorityName) ? LocationRequest.PRIORITY_LOW_POWER :
               LocationRequest.PRIORITY_NO_POWER;
    }

    public static String priorityName(int priority) {
        String priorityName = null;
        // The inverse of priorityFromName for the four known constants; any other value returns
        // null.
        switch ( priority ) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                priorityName = "PRIORITY_HIGH_ACCURACY";
                break;
            case LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY:
                priorityName = "PRIORITY_BALANCED_POWER_ACCURACY";
                break;
            case LocationRequest.PRIORITY_LOW_POWER:
                priorityName = "PRIORITY_LOW_POWER";
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                priorityName = "PRIORITY_NO_POWER";
                break;
        }
        return priorityName;
    }

	public static String toDisplayString(Location location) {
		StringBuilder sb = new StringBuilder();
		// A null location gives an empty string.
		if ( location != null ) {
			sb.append("latitude=")
					.append(location.getLatitude())
					.append(", longitude=")
					.append(location.getLongitude())
					.append(", accuracy=")
					.append(new DecimalFormat("#.##").format(location.getAccuracy()))
					.append(" meters")
					.append(", timestamp=")
					.append(DateUtils2.formatDate(location.getTime()));
		}
		return sb.toString();
	}


    public static Location getLocationFromIntent(Intent intent) {
        Location location = null;
        // A null intent or a missing extra gives null.
        if ( intent != null && intent.hasExtra("com.google.android.location.LOCATION") ) {
            Bundle bundle = intent.getExtras();
            // The cast throws ClassCastException if the extra holds something other than a
            // Location.
            location = (Location) bundle.get("com.google.android.location.LOCATION");
        }
        return location;
    }


  public static String getLocationMode(Context context) {
    // From KitKat (19) read the location mode setting, before that the allowed providers
    String locationMode = null;
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
      try {
        int mode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE);

        switch ( mode ) {
          case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
            locationMode = LocationMode.LOCATION_MODE_BATTERY_SAVING.toString();
            break;

          case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
            locationMode = LocationMode.LOCATION_MODE_HIGH_ACCURACY.toString();
            break;

          case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
            locationMode = LocationMode.LOCATION_MODE_SENSORS_ONLY.toString();
            break;

          // Any unknown mode value is reported as off.
          case Settings.Secure.LOCATION_MODE_OFF:
          default:
            locationMode = LocationMode.LOCATION_MODE_OFF.toString();
            break;
        }
      } catch ( Settings.SettingNotFoundException snfe ) {
        // When the setting is missing, the result stays null.
        Timber.e(snfe, "Cannot get location mode");
      }

    } else {
      String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      // Before KitKat this returns the raw allowed-providers setting string rather than a
      // LocationMode name, so callers may see either format.
      locationMode = settingValue;
    }

    return locationMode;
  }

}
