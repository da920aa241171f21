/*
 * Static factories that wrap a ReactiveLocationProvider into ready-made location streams: the last
 * known fix, a short high-accuracy update stream, and a check of the device settings against a
 * high-accuracy request. Callers subscribe to the returned observables, and nothing is held
 * between calls.
 */
package com.zalrevo.phonenear.android.familysafety.location;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.util.concurrent.TimeUnit;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LocationObservables {

	public static Observable<Location> getLastLocationObservable(pl.charmas.android.reactivelocation.ReactiveLocationProvider locationProvider) {
		return locationProvider.getLastKnownLocation();
	}

	public static Observable<Location> getLocationUpdates(pl.charmas.android.reactivelocation.ReactiveLocationProvider locationProvider) {
		// Asks for high accuracy and updates every 100 ms; the request expires 30 s (30000 ms)
		// after it starts, and results arrive on the main thread.
		return locationProvider.getUpdatedLocation(LocationRequest.create()
										   .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
										   .setExpirationDuration(TimeUnit.SECONDS.toMillis(30))
										   .setInterval(100L)
		)
						 .observeOn(AndroidSchedulers.mainThread());
	}

	public static Observable<LocationSettingsResult> getLocationSettingsResult(pl.charmas.android.reactivelocation.ReactiveLocationProvider locationProvider) {
		// Checks the settings for a single high-accuracy request, with always-show set on the
		// settings request.
		LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		return locationProvider.checkLocationSettings(new LocationSettingsRequest.Builder()
							   .addLocationRequest(locationRequest).setAlwaysShow(true).build()
		);
	}
}
