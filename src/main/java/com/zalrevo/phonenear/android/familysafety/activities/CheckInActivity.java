/*
 * Shows the current device on a map, finds where the phone is, turns that into an address and lets
 * the user send a check-in with both. On each resume the screen registers for EventBus events and
 * starts a location chain: location settings are checked, the last known fix is emitted, then live
 * updates follow, keeping only fixes more accurate than the one held. Each accepted fix moves the
 * device on the map and starts reverse geocoding, and the check-in button is enabled only after an
 * address comes back. The check-in itself runs in CheckInIntentService, and its outcome returns as
 * an EventBus event tagged "CHECK_IN" that closes the screen or shows an error.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.DeviceInfo;
import com.zalrevo.phonenear.android.familysafety.events.ErrorResult;
import com.zalrevo.phonenear.android.familysafety.events.TextStatusResult;
import com.zalrevo.phonenear.android.familysafety.intentservices.CheckInIntentService;
import com.zalrevo.phonenear.android.familysafety.location.AddressFormatter;
import com.zalrevo.phonenear.android.familysafety.location.LocationObservables;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.map.MapManager;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public class CheckInActivity extends BaseActivity implements OnMapReadyCallback {
    private SupportMapFragment mMapFragment;

    private MapManager mMapManager;

    private Button mCheckInButton;
    private TextView mCheckInStateTextView;
    private View mCheckInStateProgressBar;

    /**
     * Best fix so far; null until the first fix arrives, and the accuracy filter compares each new
     * fix against it.
     */
    private Location mLocation;
    private pl.charmas.android.reactivelocation.ReactiveLocationProvider mReverseGeoLocationApi;
    /**
     * Set only when reverse geocoding yields a formatted address; a check-in needs both this and
     * mLocation.
     */
    private String mLocationName;
    private DeviceInfo mDevice;

    /**
     * Both subscriptions are kept in fields so that stopLocationUpdates and onStop can cancel
     * them.
     */
    private Subscription mLocationSubscription;
    private Subscription mReverseGeoLocationSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_in);

        AnalyticsManager.getInstance().dispatchEvent("CheckInView", true, false);

        mCheckInButton = (Button) findViewById(R.id.check_in_button);
        mCheckInStateTextView = (TextView) findViewById(R.id.check_in_state_text_view);
        mCheckInStateProgressBar = findViewById(R.id.check_in_state_progress_bar);

        mCheckInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });

        mDevice = AccountDataManager.getInstance().getCurrentDevice();
        // Without a current device there is nothing to place on the map, so the screen shows a
        // message and closes.
        if (mDevice == null) {
            Toast.makeText(this, R.string.check_in_invalid_data, Toast.LENGTH_LONG).show();
            finish();
        }

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which hands it to the MapManager built on the
        // next line.
        mMapFragment.getMapAsync(this);
        mMapManager = new MapManager(this, mMapFragment);

        mReverseGeoLocationApi = new pl.charmas.android.reactivelocation.ReactiveLocationProvider(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with unregistering in onPause, so check-in result events are
        // handled only while the screen is in the foreground.
        EventBus.getDefault().register(this);
        // Location updates start again on every resume; onStop cancels them.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels both the location chain and any geocoding still in flight, so neither
        // calls back into a screen that is no longer visible.
        stopLocationUpdates();

        if (mReverseGeoLocationSubscription != null) {
            mReverseGeoLocationSubscription.unsubscribe();
        }
    }

    @Override
    public void setupToolbar() {
        new ToolbarBuilder(this)
                .enableBackNavigation()
                .setTitleResource(R.string.check_in_toolbar_title)
                .build();
    }


    //region Maps
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapManager.setMap(googleMap);
    }
    //endregion

    //region Google Location API
    protected void startLocationUpdates() {
        Timber.d("locate");
        // The subscription is kept so that updates can be stopped once a fix is accurate enough,
        // or when the screen stops.
        mLocationSubscription = createLocationObservable()
                .subscribe(new Observer<Location>() {
                    @Override
                    public void onCompleted() {
                        Timber.w("mLocationUpdatesObservable: onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.w("mLocationUpdatesObservable: onError");
                        // Any failure in the chain, including the 30-second timeout, ends in this
                        // dialog when no fix was obtained, and dismissing it closes the screen.
                        if (mLocation == null) {
                            showNoLocationDialog();
                        }
                    }

                    @Override
                    public void onNext(Location location) {
                        Timber.w("mLocationUpdatesObservable: onNext");
                        // Only fixes that passed the accuracy filter get here.
                        setLocation(location);
                    }
                });
    }


    protected Observable<Location> createLocationObservable() {
        return LocationObservables.getLocationSettingsResult(mReverseGeoLocationApi)
                .compose(bindToLifecycle())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Disables the button and shows the progress bar on subscribe; only
                        // showLocationName turns them back.
                        setLocationLoading(true);
                    }
                })
                .doOnNext(new Action1<LocationSettingsResult>() {
                    @Override
                    public void call(LocationSettingsResult locationSettingsResult) {
                        resolveLocationSettings(locationSettingsResult);
                    }
                })
                .flatMap(new Func1<LocationSettingsResult, Observable<Location>>() {
                    @Override
                    public Observable<Location> call(LocationSettingsResult locationSettingsResult) {
                        // After the settings step, the last known fix is emitted first so the map
                        // can show a position before any live update.
                        return LocationObservables.getLastLocationObservable(mReverseGeoLocationApi);
                    }
                })
                .concatWith(LocationObservables.getLocationUpdates(mReverseGeoLocationApi))
                .filter(new Func1<Location, Boolean>() {
                    @Override
                    public Boolean call(Location location) {
                        Timber.d("filter: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                        //noinspection SimplifiableIfStatement
                        if (mLocation == null) {
                            return true;
                        }

                        // getAccuracy is a radius, so a smaller value is better: with a held fix
                        // of 35, a new fix of 25 passes and one of 40 is dropped. mLocation is
                        // read each time, so the bar tightens as fixes are accepted.
                        return mLocation.getAccuracy() > location.getAccuracy();
                    }
                })
                .timeout(30, TimeUnit.SECONDS, Observable.error((Throwable) null), AndroidSchedulers.mainThread());
    }
    //endregion

    //region Reverse Geolocation
    protected void reverseGeocode(Location location) {
        Timber.d("reverseGeoLocation");
        // Every accepted fix starts its own geocoding call and overwrites this field, so onStop
        // cancels only the most recent one.
        mReverseGeoLocationSubscription = geocode(
                location.getLatitude(), location.getLongitude()).subscribe(new Subscriber<List<Address>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any failure of the geocoding call shows a dialog that closes the screen when
                // dismissed.
                showNoConnectionDialog();
            }

            @Override
            public void onNext(List<Address> addresses) {

                // An empty or null list shows a geocoding error. If the formatter returns null for
                // the first address, nothing is shown and the button stays disabled.
                if (addresses != null && addresses.size() > 0) {

                    String address = AddressFormatter.formatAddress(addresses.get(0));
                    if (address != null) {
                        showLocationName(address);
                    }
                } else {
                    showGeocodingError();
                }
            }
        });
    }

    protected Observable<List<Address>> geocode(double lat, double lon) {
        // Asks for at most one address. The lookup runs on the IO scheduler, and the result is
        // delivered on the main thread because the subscriber changes views.
        return mReverseGeoLocationApi.getReverseGeocodeObservable(lat, lon, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    //endregion

    private void checkIn() {
        Timber.i("checkIn");
        // Both a fix and an address must be present; otherwise the click does nothing.
        boolean isValid = mLocation != null & mLocationName != null;

        if(isValid) {
            performCheckIn();
        }
    }

    private void performCheckIn() {
        // The loading state stays on until one of the "CHECK_IN" events below clears it.
        setLoading(true);
        // The Android Location is converted to the app's model Location before it is handed to the
        // service.
        CheckInIntentService.start(this, mLocationName, toModelLocation(mLocation));
    }

    private void setLocation(Location location) {
        if (location != null) {
            Timber.i("setLocation: lat:%s lon:%s acc:%s",
                     location.getLatitude(), location.getLongitude(), location.getAccuracy());

            mLocation = location;
            updateDeviceLocation(mLocation);
            reverseGeocode(mLocation);

            // Once isAccurateWithin accepts the fix for the value 20, live updates stop, since no
            // better fix is needed.
            if (LocationUtils.isAccurateWithin(location, 20)) {
                stopLocationUpdates();
            }
        } else {
            Timber.w("setLocation: location is null");
        }
    }

    private com.zalrevo.phonenear.android.familysafety.datamodel.Location toModelLocation(Location location) {

        // A null location maps to a null model location.
        return location != null ? new com.zalrevo.phonenear.android.familysafety.datamodel.Location(location) : null;
    }

    private void updateDeviceLocation(Location location) {
        if (mDevice != null) {
            mDevice.setLocation(toModelLocation(location));
            mMapManager.updateDevice(mDevice, true);
        }
    }


    //region Location Dialogs
    private void showNoLocationDialog() {
        // The dialog is skipped while the activity is already closing. Dismissing it closes the
        // screen, because without a fix a check-in cannot go ahead.
        if (!isFinishing())
            new MaterialDialog.Builder(this)
                    .content(R.string.error_no_location)
                    .positiveText(R.string.ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
    }

    private void showGeocodingError() {
        if (!isFinishing())
            new MaterialDialog.Builder(this)
                    .content(R.string.check_in_error_geocoding_not_working)
                    .positiveText(R.string.ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
    }

    private void showNoConnectionDialog() {
        if (!isFinishing())
            new MaterialDialog.Builder(this)
                    .content(R.string.error_no_connection)
                    .positiveText(R.string.ok)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
    }
    //endregion

    //region Ui states
    private void showLocationName(final String name) {
        mCheckInStateTextView.setText(name);
        // Storing the name and clearing the loading state is the only path that enables the
        // check-in button.
        mLocationName = name;
        setLocationLoading(false);
    }

    private void setLocationLoading(boolean loading) {
        if (loading) {
            mCheckInButton.setEnabled(false);
            mCheckInStateProgressBar.setVisibility(View.VISIBLE);
            mCheckInStateTextView.setVisibility(View.INVISIBLE);
        } else {
            mCheckInButton.setEnabled(true);
            mCheckInStateProgressBar.setVisibility(View.INVISIBLE);
            mCheckInStateTextView.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region API events
    @SuppressWarnings("unused")
    public void onEventMainThread(TextStatusResult result) {
        // Only results tagged "CHECK_IN" belong to this screen; other text results on the bus are
        // ignored.
        if ("CHECK_IN".equals(result.text)) {
            setLoading(false);
            Toast.makeText(getApplicationContext(), R.string.check_in_successfully_sent, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ErrorResult error) {
        // A check-in failure is matched on its message text, and its error type is shown.
        if ("CHECK_IN".equals(error.message)) {
            setLoading(false);
            showError(error.error);
        }
    }
    //endregion

    //region Helpers
    private void stopLocationUpdates() {
        Timber.i("stopLocationUpdates");
        // Null until startLocationUpdates has run at least once.
        if (mLocationSubscription != null) {
            mLocationSubscription.unsubscribe();
        }
    }
    //endregion
}
