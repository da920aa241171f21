package com.zalrevo.phonenear.android.familysafety.location;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.concurrent.TimeUnit;

public class LocationObservables {

	public static e.b_2<Location> getLastLocationObservable(d.a.a.a.a_2 observable) {
		return observable.a();
	}

	/**
	 * Every call builds a new high accuracy request.
	 */
	public static e.b_2<Location> getLocationUpdates(d.a.a.a.a_2 observable) {
		return observable.a(LocationRequest.a()
										   .a(LocationRequest.PRIORITY_HIGH_ACCURACY)
										   .c(TimeUnit.SECONDS.toMillis(30))
										   .a(100L)
		)
						 .a(e.a.b.a_2.a());
	}

	public static e.b_2<LocationSettingsResult> getLocationSettingsResult(d.a.a.a.a_2 observable) {
		// Checks the settings against a high accuracy request, matching the priority used by
		// getLocationUpdates.
		LocationRequest mLocationRequest = LocationRequest.a().a(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return observable.a(new LocationSettingsRequest.a_2()
							   .a(mLocationRequest).a(true).a()
		);
	}
}
