// Stand-in for ReactiveLocationProvider (pl.charmas.android.reactivelocation): RxJava 1 Observables
// over the Play services stand-in's fused location and settings APIs and over android.location.Geocoder.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {

    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    private GoogleApiClient connect() {
        GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        // Connects on the subscribing thread and ignores the returned ConnectionResult. The
        // library connects through GoogleApiClient callbacks and ends the Observable with an error
        // when the connection fails.
        client.blockingConnect();
        return client;
    }

    /**
     * Emits the last known location, if there is one, and completes.
     */
    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                GoogleApiClient client = connect();
                Location location = LocationServices.FusedLocationApi.getLastLocation(client);
                client.disconnect();
                if (location != null) {
                    subscriber.onNext(location);
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits each location update until unsubscribed.
     */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final GoogleApiClient client = connect();
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
                    }
                };
                LocationServices.FusedLocationApi.requestLocationUpdates(client, request, listener);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
                        client.disconnect();
                    }
                }));
            }
        });
    }

    public Observable<LocationSettingsResult> checkLocationSettings(final LocationSettingsRequest request) {
        return Observable.fromCallable(new Callable<LocationSettingsResult>() {
            @Override
            public LocationSettingsResult call() {
                GoogleApiClient client = connect();
                LocationSettingsResult result = LocationServices.SettingsApi.checkLocationSettings(client, request).await();
                client.disconnect();
                return result;
            }
        });
    }

    public Observable<List<Address>> getReverseGeocodeObservable(final double latitude, final double longitude,
            final int maxResults) {
        return Observable.fromCallable(new Callable<List<Address>>() {
            @Override
            public List<Address> call() throws IOException {
                return new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, maxResults);
            }
        });
    }

    public Observable<List<Address>> getGeocodeObservable(final String locationName, final int maxResults) {
        return Observable.fromCallable(new Callable<List<Address>>() {
            @Override
            public List<Address> call() throws IOException {
                return new Geocoder(context, Locale.getDefault()).getFromLocationName(locationName, maxResults);
            }
        });
    }
}
