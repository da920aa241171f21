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

import de.a.a.c_2;

import e.h.d_2;
import e.h_2;
import e.i_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Finds the device's location, reverse-geocodes it to a place name and sends a check-in with both;
 * success or failure arrives as bus events.
 */
public class CheckInActivity extends BaseActivity implements OnMapReadyCallback {
    private SupportMapFragment mMapFragment;

    private MapManager mMapManager;

    private Button mCheckInButton;
    private TextView mCheckInStateTextView;
    private View mCheckInStateProgressBar;

    private Location mLocation;
    private d.a.a.a.a_2 mReverseGeoLocationApi;
    private String mLocationName;
    private DeviceInfo mDevice;

    private i_2 mLocationSubscription;
    private i_2 mReverseGeoLocationSubscription;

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
        // finish() does not return from onCreate, so the map and geocoder setup below still runs
        // with a null device; later code checks mDevice before using it.
        if (mDevice == null) {
            Toast.makeText(this, R.string.check_in_invalid_data, Toast.LENGTH_LONG).show();
            finish();
        }

        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        mMapManager = new MapManager(this, mMapFragment);

        mReverseGeoLocationApi = new d.a.a.a.a_2(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means check-in results that arrive
        // while paused are not delivered here.
        c_2.a().a(this);
        // Location updates restart on each resume but stop only in onStop, so a pause and resume
        // without a stop creates a second subscription and drops the reference to the first.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a().b(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopLocationUpdates();

        // Stops a pending geocode so its callback cannot open a dialog or change views after the
        // screen is gone.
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
        f.a.a_2.b("locate");
        mLocationSubscription = createLocationObservable()
                .a(new e.c_2<Location>() {
                    @Override
                    public void onCompleted() {
                        f.a.a_2.d("mLocationUpdatesObservable: onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        f.a.a_2.d("mLocationUpdatesObservable: onError");
                        // Any failure in the chain, including the 30-second timeout, ends in this
                        // dialog, and dismissing it closes the screen.
                        showNoLocationDialog();
                    }

                    @Override
                    public void onNext(Location location) {
                        f.a.a_2.d("mLocationUpdatesObservable: onNext");
                        setLocation(location);
                    }
                });
    }


    /**
     * Steps in order: check location settings, emit the last known fix, then live updates, keep
     * only fixes more accurate than the current one, and fail after 30 seconds.
     */
    protected e.b_2<Location> createLocationObservable() {
        return LocationObservables.getLocationSettingsResult(mReverseGeoLocationApi)
                .a(bindToLifecycle())
                .a(new e.c.a_2() {
                    @Override
                    public void call() {
                        // Disables the check-in button until a place name arrives, so a check-in
                        // cannot be sent without a name.
                        setLoading2(true);
                    }
                })
                .a(new e.c.b_2<LocationSettingsResult>() {
                    @Override
                    public void call(LocationSettingsResult locationSettingsResult) {
                        resolveLocationSettings(locationSettingsResult);
                    }
                })
                .c(new e.c.e_2<LocationSettingsResult, e.b_2<Location>>() {
                    @Override
                    public e.b_2<Location> call(LocationSettingsResult locationSettingsResult) {
                        return LocationObservables.getLastLocationObservable(mReverseGeoLocationApi);
                    }
                })
                .c(LocationObservables.getLocationUpdates(mReverseGeoLocationApi))
                .b(new e.c.e_2<Location, Boolean>() {
                    @Override
                    public Boolean call(Location location) {
                        f.a.a_2.b("filter: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                        //noinspection SimplifiableIfStatement
                        if (mLocation == null) {
                            return true;
                        }

                        // Smaller accuracy means a tighter radius: with a 50 m fix stored, a 30 m
                        // fix passes and an 80 m one is dropped.
                        return mLocation.getAccuracy() > location.getAccuracy();
                    }
                })
                .a(30, TimeUnit.SECONDS, e.b_2.a((Throwable) null), e.a.b.a_2.a());
    }
    //endregion

    //region Reverse Geolocation
    protected void reverseGeocode(Location location) {
        f.a.a_2.b("reverseGeoLocation");
        mReverseGeoLocationSubscription = geocode(
                location.getLatitude(), location.getLongitude()).b(new h_2<List<Address>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showNoConnectionDialog();
            }

            @Override
            public void onNext(List<Address> addresses) {

                // An empty or null result counts as a geocoding failure and closes the screen
                // after the dialog; a non-empty result whose format is null is ignored and leaves
                // loading on.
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

    /**
     * Asks for a single address; the lookup runs on a background scheduler and results are
     * delivered on the main thread.
     */
    protected e.b_2<List<Address>> geocode(double lat, double lon) {
        return mReverseGeoLocationApi.a(lat, lon, 1)
                .b(d_2.b())
                .a(e.a.b.a_2.a());
    }
    //endregion

    private void checkIn() {
        f.a.a_2.c("checkIn");
        // Both a fix and a place name are required; a click before both are ready does nothing.
        // The non-short-circuit & is harmless because both sides are plain null checks.
        boolean isValid = mLocation != null & mLocationName != null;

        if(isValid) {
            performCheckIn();
        }
    }

    private void performCheckIn() {
        setLoading(true);
        CheckInIntentService.start(this, mLocationName, toModelLocation(mLocation));
    }

    private void setLocation(Location location) {
        if (location != null) {
            f.a.a_2.c("setLocation: lat:%s lon:%s acc:%s",
                     location.getLatitude(), location.getLongitude(), location.getAccuracy());

            mLocation = location;
            updateDeviceLocation(mLocation);
            // Each accepted fix starts a new geocode and overwrites the stored subscription, so
            // only the newest one is cancelled in onStop.
            reverseGeocode(mLocation);

            // Stops updates once the fix is accurate within 20, so no more geocode requests or map
            // redraws follow.
            if (LocationUtils.isAccurateWithin(location, 20)) {
                stopLocationUpdates();
            }
        } else {
            f.a.a_2.d("setLocation: location is null");
        }
    }

    private com.zalrevo.phonenear.android.familysafety.datamodel.Location toModelLocation(Location location) {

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
        if (!isFinishing())
            new MaterialDialog.Builder(this)
                    .b(R.string.error_no_location)
                    .c(R.string.ok)
                    .a(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .c();
    }

    private void showGeocodingError() {
        if (!isFinishing())
            new MaterialDialog.Builder(this)
                    .b(R.string.check_in_error_geocoding_not_working)
                    .c(R.string.ok)
                    .a(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .c();
    }

    private void showNoConnectionDialog() {
        if (!isFinishing())
            new MaterialDialog.Builder(this)
                    .b(R.string.error_no_connection)
                    .c(R.string.ok)
                    .a(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .c();
    }
    //endregion

    //region Ui states
    private void showLocationName(final String name) {
        mCheckInStateTextView.setText(name);
        // The name is stored together with re-enabling the button, so checkIn sees a name only
        // after the UI is unlocked.
        mLocationName = name;
        setLoading2(false);
    }

    private void setLoading2(boolean loading) {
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
        // Only results tagged CHECK_IN are handled; other bus traffic is ignored.
        if ("CHECK_IN".equals(result.type)) {
            setLoading(false);
            Toast.makeText(getApplicationContext(), R.string.check_in_successfully_sent, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ErrorResult error) {
        // A check-in failure is matched on its message text, and the error's payload is passed
        // back into setLocation.
        if ("CHECK_IN".equals(error.message)) {
            setLoading(false);
            setLocation(error.error);
        }
    }
    //endregion

    //region Helpers
    private void stopLocationUpdates() {
        f.a.a_2.c("stopLocationUpdates");
        if (mLocationSubscription != null) {
            mLocationSubscription.unsubscribe();
        }
    }
    //endregion
}
