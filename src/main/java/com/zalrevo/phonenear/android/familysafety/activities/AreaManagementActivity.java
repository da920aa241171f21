/*
 * Drives a map screen for creating, editing and deleting a circular safe zone. The zone's centre
 * is the map camera target, and its radius in meters is held by a seek bar whose maximum is set to
 * twice the radius whenever a radius is applied, so the circle overlay is drawn with a radius of a
 * quarter of the container width while the camera zoom decides how many meters that covers. Camera
 * moves, seek-bar drags, address search, the locate button and reverse geocoding all lead into one
 * path: zoomToRadius animates the camera, and its callback draws the circle and turns on a camera
 * listener that recomputes the radius and address. Saving builds a zone from the camera and seek
 * bar, checks its name, minimum radius and overlap with stored zones, then sends a create or
 * update request. The delete button sends a delete request for the zone being edited.
 */
package com.zalrevo.phonenear.android.familysafety.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalrevo.phonenear.android.familysafety.R;
import com.zalrevo.phonenear.android.familysafety.activities.base.BaseActivity;
import com.zalrevo.phonenear.android.familysafety.adapters.AddressSuggestionAdapter;
import com.zalrevo.phonenear.android.familysafety.adapters.AreaNameAdapter;
import com.zalrevo.phonenear.android.familysafety.analytics.AnalyticsManager;
import com.zalrevo.phonenear.android.familysafety.datamodel.PricePlanUpgradeFeature;
import com.zalrevo.phonenear.android.familysafety.datamodel.SafeZone;
import com.zalrevo.phonenear.android.familysafety.dialogs.PricePlanUpgradePopup;
import com.zalrevo.phonenear.android.familysafety.location.AddressFormatter;
import com.zalrevo.phonenear.android.familysafety.location.AddressLookup;
import com.zalrevo.phonenear.android.familysafety.location.LocationObservables;
import com.zalrevo.phonenear.android.familysafety.location.LocationUtils;
import com.zalrevo.phonenear.android.familysafety.managers.AccountDataManager;
import com.zalrevo.phonenear.android.familysafety.map.MapManager;
import com.zalrevo.phonenear.android.familysafety.map.MapUtils;
import com.zalrevo.phonenear.android.familysafety.network.error.ErrorType;
import com.zalrevo.phonenear.android.familysafety.g.safezone.SafeZoneCreateRequest;
import com.zalrevo.phonenear.android.familysafety.g.safezone.SafeZoneDeleteRequest;
import com.zalrevo.phonenear.android.familysafety.g.safezone.SafeZoneUpdateRequest;
import com.zalrevo.phonenear.android.familysafety.ui2.ToolbarBuilder;
import com.mypopsy.widget.FloatingSearchView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

/*
 ****************************************************************************
 * Class :       AreaManagementActivity.java
 * <p/>
 * Description:  Activity for creating and editing a safe zone
 ****************************************************************************
 */
public class AreaManagementActivity extends BaseActivity
        implements OnMapReadyCallback, AddressLookup.AddressListener {

    /*
     **************************************************************************
     *                          C L A S S    F I E L D S
     **************************************************************************
    */

    // GUI
    protected FloatingActionButton locateButton;
    /**
     * Shown only when an existing zone is being edited; initEditMode sets its visibility.
     */
    protected FloatingActionButton deleteButton;
    /**
     * Holds the circle overlay; it starts fully transparent in onCreate and becomes visible the
     * first time drawNewCircle runs, either faded in or set straight to opaque.
     */
    protected View circleContainer;
    protected ImageView circleImageView;
    /**
     * Progress is the zone radius in meters; setSeekBarRadius sets the maximum to twice that value
     * so a newly applied radius sits in the middle of the bar.
     */
    protected SeekBar radiusSeekBar;
    protected TextView areaSizeText;
    protected FloatingSearchView nameSearchView;
    protected FloatingSearchView addressSearchView;

    // Form submission data
    protected SupportMapFragment mapFragment;
    protected MapManager mapManager;
    /**
     * Cached result of getEditingSafeZone; stays null while a new zone is being created.
     */
    protected SafeZone safeZone;

    /**
     * Bound to the looper of the thread that constructs the activity, which for an activity is the
     * main thread; used to defer drawing work out of map callbacks.
     */
    protected Handler mainHandler = new Handler();

    // Area name suggestion list
    protected AreaNameAdapter searchSuggestionAdapter;

    // Address suggestion list
    protected AddressSuggestionAdapter addressAdapter;
    /**
     * Looks up addresses for typed text and reports back through onAddresses and onAddressError,
     * because onCreate registers this activity as its listener.
     */
    protected AddressLookup geocodingPresenter;
    /**
     * Kept as a field so setAddressText can detach it while text is set from code and attach it
     * again afterwards.
     */
    protected TextWatcher addressTextWatcher;

    // Location provider
    protected pl.charmas.android.reactivelocation.ReactiveLocationProvider geocoder;

    // Subscriptions
    protected Subscription lastLocationSubscription;
    /**
     * Together with lastLocationSubscription these are released in onStop; startLocationUpdates
     * also drops the previous updates subscription before starting a new one.
     */
    protected Subscription locationUpdatesSubscription;
    protected Subscription geocodeSubscription;

    /*
     **************************************************************************
     *                      C L A S S    M E T H O D S
     **************************************************************************
    */

    /**
     * Layout resource for this screen
     */
    protected int getLayoutId() {
        return R.layout.activity_area_management;
    }

    /**
     * Finds the views, creates the location provider and address lookup, requests the map and
     * wires the listeners. initEditMode runs last because setupNameSearch clears the name field;
     * calling it earlier would wipe the name prefilled for an edited zone.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // Initialize the location services
        final Context ctx = getApplicationContext();
        // One provider instance serves reverse geocoding, address lookup and both location streams
        // below.
        geocoder = new pl.charmas.android.reactivelocation.ReactiveLocationProvider(ctx);
        geocodingPresenter = new AddressLookup(geocoder);
        geocodingPresenter.setListener(this);

        // Fire off an analytics event
        AnalyticsManager.getInstance().dispatchEvent("SafezoneDetailView", true, false);

        // Map button
        locateButton = (FloatingActionButton) findViewById(R.id.area_management_fab_locate);
        deleteButton = (FloatingActionButton) findViewById(R.id.area_management_fab_delete);

        // Draw circle
        circleContainer = findViewById(R.id.area_management_circle_container);
        // Keeps the circle hidden until the first zoom callback or camera change draws it with a
        // real radius.
        circleContainer.setAlpha(0.0f);
        circleImageView = (ImageView) findViewById(R.id.area_management_circle_image_view);
        radiusSeekBar = (SeekBar) findViewById(R.id.area_management_circle_seek_bar);
        areaSizeText = (TextView) findViewById(R.id.area_management_circle_area_size_text_view);

        // Search
        nameSearchView = (FloatingSearchView) findViewById(R.id.area_management_name_search_view);
        addressSearchView = (FloatingSearchView) findViewById(R.id.area_management_address_search_view);

        // Map view
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which hands it to mapManager and starts the
        // first zoom.
        mapFragment.getMapAsync(this);
        mapManager = new MapManager(this, mapFragment);

        // Show the estimated location
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startLocationUpdates();
            }
        });

        // Delete the zone
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        setupSeekBar();
        setupNameSearch();
        setupAddressSearch();
        initEditMode();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Releases the location and geocoding streams when the screen stops; each field is
     * null-checked because it is assigned only once its stream has been started.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (lastLocationSubscription != null) {
            lastLocationSubscription.unsubscribe();
        }
        if (locationUpdatesSubscription != null) {
            locationUpdatesSubscription.unsubscribe();
        }
        if (geocodeSubscription != null) {
            geocodeSubscription.unsubscribe();
        }
    }

    /**
     * Stops the address lookup that requestAddress calls may have started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        geocodingPresenter.cancel();
    }

    /**
     * Keeps the circle and label in step with the bar while dragging, and when the drag ends zooms
     * the camera so the chosen radius again spans a quarter of the map width.
     */
    protected void setupSeekBar() {
        // Change and stop tracking progress listeners
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // A user drag below the minimum snaps back: setSeekBarRadius sets max to twice the
                // minimum and progress to the minimum, and that change from code re-enters here
                // with fromUser false and redraws. Example with a minimum of 100: dragging to 60
                // resets max to 200 and progress to 100.
                if (fromUser && progress < getMinRadius()) {
                    setSeekBarRadius(getMinRadius());
                } else {
                    // During a drag max stays fixed, so the overlay grows linearly; with max 300
                    // and a 1080 px container, progress 200 gives 200 * 540 / 300 = 360 px.
                    updateCircleImage();
                    setRadiusLabel(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // The camera listener stays off for the rest of the gesture and the following
                // zoom, so camera positions during that animation do not overwrite the radius the
                // user picked; the zoom callback turns it back on.
                setCameraListener(false);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // drawNewCircle resets max to twice the released progress, snapping the overlay
                // back to a quarter width. The camera then zooms so that many meters fill it; for
                // example, releasing at 200 sets max to 400 and fits 200 m around the centre.
                drawNewCircle(seekBar.getProgress(), true);
                // getMapCenter keeps the current centre, so only the zoom changes.
                zoomToRadius(getMapCenter(), seekBar.getProgress(), createZoomCallback(seekBar.getProgress(), false));
            }
        });
    }

    /**
     * Binds the name field to a suggestion adapter filtered by the trimmed text. It also adds a
     * clear button and focus handling that decides which of the two overlapping search views is
     * drawn on top.
     */
    protected void setupNameSearch() {
        searchSuggestionAdapter = new AreaNameAdapter(this);
        nameSearchView.setAdapter(searchSuggestionAdapter);

        nameSearchView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                // The clear action empties the name; the text watcher then refilters the
                // suggestions and hides this button.
                if (menuItem.getItemId() == R.id.menu_clear) {
                    nameSearchView.setText(null);
                    nameSearchView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                return true;
            }
        });
        nameSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                updateNameClearVisibility();
                // Trimmed so leading or trailing spaces do not change the suggestion filter.
                searchSuggestionAdapter.filter(s.toString().trim());
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        nameSearchView.setOnSearchFocusChangedListener(new FloatingSearchView.OnSearchFocusChangedListener() {
            @Override
            public void onFocusChanged(final boolean focused) {
                if (focused) {
                    nameSearchView.bringToFront();
                } else {
                    // Bring the address view back to the front after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addressSearchView.bringToFront();
                        }
                    }, 400L);
                }

                updateNameClearVisibility();
            }
        });
        searchSuggestionAdapter.setListener(new AreaNameAdapter.AreaNameListener() {
            @Override
            public void onNameClick(final String areaName) {
                // Picking a suggestion fills the field and closes it, while tapping its end image
                // only fills the text and leaves the field open for editing.
                nameSearchView.setText(areaName);
                nameSearchView.setActivated(false);
            }

            @Override
            public void onEndImageClick(final String areaName) {
                nameSearchView.setText(areaName);
            }
        });

        // Starts the name empty; for an edited zone initEditMode fills it afterwards.
        nameSearchView.setText(null);
    }

    /**
     * The address field has two lookup modes: typing requests suggestions with fromSearch false,
     * and submitting requests a search with fromSearch true. onAddresses handles both kinds of
     * result.
     */
    protected void setupAddressSearch() {
        addressAdapter = new AddressSuggestionAdapter();
        addressSearchView.setAdapter(addressAdapter);

        addressSearchView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_clear) {
                    // Goes through setAddressText so clearing does not start a suggestion lookup
                    // for empty text.
                    setAddressText(null);
                    addressSearchView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                }
                return true;
            }
        });
        addressSearchView.setOnSearchFocusChangedListener(new FloatingSearchView.OnSearchFocusChangedListener() {
            @Override
            public void onFocusChanged(final boolean focused) {
                updateAddressClearVisibility();
            }
        });
        addressSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(final CharSequence text) {
                // The result of the search zooms the map through onAddresses, while the view is
                // deactivated at once.
                geocodingPresenter.requestAddress(text.toString(), true);
                addressSearchView.setActivated(false);
            }
        });

        addressTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                updateAddressClearVisibility();
                // Every keystroke requests suggestions for the trimmed text; this watcher only
                // sees user edits because setAddressText detaches it.
                geocodingPresenter.requestAddress(s.toString().trim(), false);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };

        addressAdapter.setListener(new AddressSuggestionAdapter.OnAddressClickListener() {
            @Override
            public void onAddressClick(final Address address, final String fullAddress) {
                // Choosing a suggestion fills the field and zooms to its coordinates at the
                // default radius; the end image only copies the text.
                setAddressText(fullAddress);
                addressSearchView.setActivated(false);
                zoomToLocation(new LatLng(address.getLatitude(), address.getLongitude()));
            }

            @Override
            public void onEndImageClick(final String fullAddress) {
                setAddressText(fullAddress);
            }
        });

        // addressTextWatcher was created above, so this call attaches it for the first time;
        // moving this call before the watcher is created would attach nothing.
        setAddressText(null);
        updateAddressClearVisibility();
    }

    /**
     * Sets text without firing the address watcher, so reverse-geocoded or picked addresses do not
     * start a new suggestion lookup. Passing null clears the field.
     */
    protected void setAddressText(final String address) {
        addressSearchView.removeTextChangedListener(addressTextWatcher);
        addressSearchView.setText(address);
        addressSearchView.addTextChangedListener(addressTextWatcher);
    }

    /**
     * The clear button shows only when the field has text and is activated, so it stays hidden for
     * a filled but closed field.
     */
    protected void updateNameClearVisibility() {
        nameSearchView.getMenu().findItem(R.id.menu_clear).setVisible(
                !TextUtils.isEmpty(nameSearchView.getText()) && nameSearchView.isActivated());
    }

    protected void updateAddressClearVisibility() {
        addressSearchView.getMenu().findItem(R.id.menu_clear).setVisible(
                !TextUtils.isEmpty(addressSearchView.getText()) && addressSearchView.isActivated());
    }

    /**
     * Sets up the toolbar for creating or editing a zone
     */
    @Override
    public void setupToolbar() {
        // Both variants use the same menu; only the title and the save method called by the save
        // item differ, chosen by whether an edited zone was resolved.
        if (isEditing()) {
            setupEditToolbar();
        } else {
            setupCreateToolbar();
        }
    }

    protected void setupCreateToolbar() {
        new ToolbarBuilder(this)
                .setTitleResource(R.string.area_management_new_area_title)
                .enableBackNavigation()
                .setMenuResource(R.menu.menu_activity_area_management)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean didHandleEvent = false;

                        if (menuItem.getItemId() == R.id.menu_area_save) {
                            saveNewZone();
                            didHandleEvent = true;
                        }

                        return didHandleEvent;
                    }
                })
                .build();
    }

    protected void setupEditToolbar() {
        new ToolbarBuilder(this)
                .setTitleResource(R.string.area_management_edit_area_title)
                .enableBackNavigation()
                .setMenuResource(R.menu.menu_activity_area_management)
                .setMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        boolean didHandleEvent = false;

                        if (menuItem.getItemId() == R.id.menu_area_save) {
                            saveEditedZone();
                            didHandleEvent = true;
                        }

                        return didHandleEvent;
                    }
                })
                .build();
    }

    /**
     * The map must reach mapManager first because every later step reads it through
     * mapManager.getMap(). An edited zone with a location is framed at its stored radius;
     * otherwise the camera goes to the last known device location.
     */
    @Override
    public void onMapReady(final GoogleMap map) {
        mapManager.setMap(map);
        showOtherSafeZones();
        final SafeZone editingZone = getEditingSafeZone();
        // A zone without a stored location is handled like a new one and framed on the device
        // location.
        if (editingZone != null && editingZone.getLocation() != null) {
            drawExistingZone(editingZone);
        } else {
            requestCurrentLocation();
        }
    }

    protected boolean isEditing() {
        return getEditingSafeZone() != null;
    }

    /**
     * Lazily resolves the zone named by the EXTRA_EDIT_SAFE_ZONE_ID intent extra and caches it. If
     * the extra is missing or no stored zone has that id, the result is null and the screen acts
     * in create mode, with the lookup repeated on each call.
     */
    protected SafeZone getEditingSafeZone() {
        if (safeZone == null) {
            final String zoneId = getIntent().getStringExtra("EXTRA_EDIT_SAFE_ZONE_ID");
            if (zoneId != null) {
                safeZone = AccountDataManager.getInstance().getSafeZoneById(zoneId);
            }
        }
        return safeZone;
    }

    /**
     * Prefills the name and shows the delete button only in edit mode.
     */
    protected void initEditMode() {
        if (isEditing()) {
            nameSearchView.setText(getEditingSafeZone().getName());
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Draws every stored zone except the one being edited. The edited zone is removed by equals
     * from a new list, so the stored list is left as it is and the edited zone is not drawn twice.
     */
    protected void showOtherSafeZones() {
        final List<SafeZone> allZones = AccountDataManager.getInstance().getSafeZones();
        final List<SafeZone> others = new ArrayList<>();
        others.addAll(allZones);
        others.remove(getEditingSafeZone());
        mapManager.updateSafeZones(others);
    }

    /**
     * Applies a radius to the bar, label and overlay in that order; updateCircleImage reads the
     * bar, so setSeekBarRadius must run first. With animate the overlay fades in from transparent;
     * otherwise it is made opaque at once.
     */
    protected void drawNewCircle(final int progress, final boolean animate) {
        Timber.d("drawNewCircle - radius:%d", progress);
        setSeekBarRadius(progress);
        setRadiusLabel(progress);
        updateCircleImage();

        if (animate) {
            animateCircleIn();
        } else {
            circleContainer.setAlpha(1);
        }
    }

    protected void drawExistingZone(final SafeZone zone) {
        // Posted rather than run inline, so the camera animation starts after onMapReady has
        // returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final LatLng position = new LatLng(zone.getLocation().getLatitude(), zone.getLocation().getLongitude());
                // The radius is cut to whole meters because the bar works in integers; for
                // example, 150.9 becomes 150.
                final int radius = (int) zone.getRadius();
                zoomToRadius(position, radius, createZoomCallback(radius, true));
                reverseGeocode(position);
            }
        });
    }

    /**
     * Centres on the last known location at the default radius and fills the address from it. On
     * error only a warning is logged, so the circle stays hidden until another action zooms the
     * map.
     */
    protected void requestCurrentLocation() {
        lastLocationSubscription = getLastLocationObservable()
                .subscribe(new Action1<Location>() {
                    @Override
                    public void call(final Location location) {
                        final LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
                        zoomToLocation(position);
                        reverseGeocode(position);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        Timber.w(throwable, "requestCurrentLocation: onError");
                    }
                });
    }

    protected void setRadiusLabel(final int radiusMeters) {
        areaSizeText.setText(String.format("%d m", radiusMeters));
    }

    /**
     * Max is set before progress and always to twice the radius, so the thumb lands in the middle
     * and one drag can shrink the radius toward 0 or grow it up to double. Example: 150 gives max
     * 300 and progress 150.
     */
    protected void setSeekBarRadius(final int radiusMeters) {
        radiusSeekBar.setMax(radiusMeters * 2);
        radiusSeekBar.setProgress(radiusMeters);
    }

    protected void updateCircleImage() {
        final Bitmap circleBitmap = MapUtils.createCircleBitmap(this, computePixelRadius());
        circleImageView.setImageBitmap(circleBitmap);
    }

    /**
     * Scales half the container width by progress over max. Right after setSeekBarRadius that
     * fraction is one half, giving a quarter width; for example, 150 * 540 / 300 = 270 px for a
     * 1080 px container, with integer division cutting any fraction.
     */
    protected int computePixelRadius() {
        return (radiusSeekBar.getProgress() * getMapHalfWidth() / radiusSeekBar.getMax());

    }

    /**
     * The zone centre is always the camera target, not a tapped point.
     */
    protected LatLng getMapCenter() {
        return mapManager.getMap().getCameraPosition().target;
    }

    protected int getMapContainerWidth() {
        return findViewById(R.id.area_management_map_container).getWidth();
    }

    protected int getMapContainerHeight() {
        return findViewById(R.id.area_management_map_container).getHeight();
    }

    /**
     * Reads the laid-out width of the container, which is 0 before layout; it is used both for the
     * overlay size and for the zoom padding.
     */
    protected int getMapHalfWidth() {
        return getMapContainerWidth() / 2;
    }

    protected int getMapHalfHeight() {
        return getMapContainerHeight() / 2;
    }

    /**
     * Distance in meters from the map center to a point three quarters across the map width
     */
    protected int calculateRadius() {
        // The point sits at three quarters of the width and half the height, a quarter width right
        // of the container centre, so the distance matches the overlay radius from
        // computePixelRadius. Example: 1080x1600 gives point (810, 800), whose projected position
        // is measured against the camera target and floored to whole meters.
        final Point reference = new Point(
                getMapContainerWidth() - getMapContainerWidth() / 4, getMapHalfHeight());

        final int radius = (int)Math.floor(MapUtils.distanceBetween(mapManager.getMap().getCameraPosition().target, mapManager.getMap().getProjection().fromScreenLocation(reference)));
        Timber.d("calculateRadius - point:%s | radius:%d", reference.toString(), radius);
        return radius;
    }

    /**
     * Both limits come from integer resources; the minimum is enforced while dragging and again in
     * validateZone.
     */
    protected int getDefaultRadius() {
        return getResources().getInteger(R.integer.map_management_original_progress_meters);
    }

    protected int getMinRadius() {
        return getResources().getInteger(R.integer.map_management_original_min_progress_meters);
    }

    /**
     * Frames a location at the default radius, and the circle fades in once the zoom ends.
     */
    protected void zoomToLocation(final LatLng location) {
        final int radius = getDefaultRadius();
        zoomToRadius(location, radius, createZoomCallback(radius, true));
    }

    /**
     * Fits bounds built around the centre with the given radius, padded on each side by a quarter
     * of the container width, so the radius lands near a quarter width on screen to match the
     * overlay. Example: 1080 px wide gives 270 px of padding, leaving about the middle 540 px for
     * the bounds.
     */
    protected void zoomToRadius(final LatLng center, final int radius, final GoogleMap.CancelableCallback callback) {
        Timber.d("zoom - radius:%d", radius);
        final LatLngBounds bounds = MapUtils.boundsAround(center, radius);
        mapManager.getMap().animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds, getMapHalfWidth() / 2),
                callback
        );
    }

    /**
     * Fills the address field from the first reverse-geocoded result without starting suggestions.
     * An empty list or a null formatted address leaves the field as it is, while an error clears
     * it.
     */
    protected void reverseGeocode(final LatLng location) {
        geocodeSubscription = geocodeObservable(location)
                .subscribe(new Subscriber<List<Address>>() {
                    @Override
                    public void onNext(final List<Address> addresses) {
                        if (addresses != null && addresses.size() > 0) {
                            final String address = AddressFormatter.formatAddress(addresses.get(0));
                            if (address != null) {
                                setAddressText(address);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable throwable) {
                        setAddressText(null);
                    }
                });
    }

    /**
     * On finish the requested radius is drawn; on cancel, for example when another camera move
     * interrupts, the radius the current view shows is measured with calculateRadius and drawn.
     * Both paths turn the camera listener back on, which stays off from a seek-bar drag until this
     * point.
     */
    protected GoogleMap.CancelableCallback createZoomCallback(final int radius, final boolean animate) {
        return new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                Timber.d("getZoomCallback | onFinish");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        drawNewCircle(radius, animate);
                        setCameraListener(true);
                    }
                });
            }

            @Override
            public void onCancel() {
                Timber.w("getZoomCallback | onCancel");
                drawNewCircle(calculateRadius(), animate);
                setCameraListener(true);
            }
        };
    }

    /**
     * While enabled, each camera change recomputes the radius from the projection, resets the bar
     * to it, redraws the overlay at a quarter width and reverse-geocodes the new centre. Passing
     * false removes the listener.
     */
    protected void setCameraListener(final boolean enable) {
        if (enable) {
            mapManager.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    final int radius = calculateRadius();
                    Timber.d("onCameraChange | radius:%d", radius);
                    setSeekBarRadius(radius);
                    setRadiusLabel(radius);
                    updateCircleImage();
                    reverseGeocode(getMapCenter());
                }
            });
        } else {
            mapManager.getMap().setOnCameraChangeListener(null);
        }
    }

    /**
     * Returns false for a null zone or one without a location, which validateZone reports as an
     * overlap. Otherwise any stored zone that overlaps and has a different id fails the check; an
     * edited zone's clone keeps its id, so its stored version is skipped, while a new zone's
     * random UUID matches none.
     */
    protected boolean isNonOverlapping(final SafeZone zone) {
        if (zone != null && zone.getLocation() != null) {
            for (final SafeZone otherZone : AccountDataManager.getInstance().getSafeZones()) {
                if (MapUtils.zonesOverlap(zone, otherZone) && !otherZone.getId().equals(zone.getId())) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a snapshot of the form: the centre from the camera target, the radius in meters from
     * the bar progress and the name from the name field. A new zone gets a random UUID, while an
     * edited zone is cloned so the setters below act on the clone rather than the cached safeZone.
     */
    protected SafeZone buildSafeZone() {
        final int radius = radiusSeekBar.getProgress();

        final com.zalrevo.phonenear.android.familysafety.datamodel.Location location =
                new com.zalrevo.phonenear.android.familysafety.datamodel.Location();
        location.setLatitude(getMapCenter().latitude);
        location.setLongitude(getMapCenter().longitude);

        final SafeZone editingZone = getEditingSafeZone();
        final SafeZone safeZone;
        if (editingZone == null) {
            safeZone = new SafeZone();
            safeZone.setId(UUID.randomUUID().toString());
        } else {
            safeZone = editingZone.clone();
        }

        safeZone.setName(nameSearchView.getText().toString());
        safeZone.setLocation(location);
        safeZone.setRadius(radius);

        return safeZone;
    }

    /**
     * Checks the name, then the minimum radius, then overlap, and shows a dialog only for the
     * first failed check; for example, an empty name with too small a radius shows just the name
     * message. A null zone fails without a dialog.
     */
    protected boolean validateZone(final SafeZone zone) {
        final boolean valid;
        if (zone != null) {
            if (TextUtils.isEmpty(zone.getName())) {
                valid = false;
                new MaterialDialog.Builder(this)
                        .content(R.string.area_management_area_name_missing)
                        .positiveText(R.string.ok)
                        .show();
            } else if (zone.getRadius() < getMinRadius()) {
                valid = false;
                new MaterialDialog.Builder(this)
                        .content(R.string.area_management_minimum_radius)
                        .positiveText(R.string.ok)
                        .show();
            } else if (!isNonOverlapping(zone)) {
                valid = false;
                new MaterialDialog.Builder(this)
                        .content(R.string.area_management_cannot_overlap_warning)
                        .positiveText(R.string.ok)
                        .show();
            } else {
                valid = true;
            }
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Does nothing while mapManager.getMap() is null. A valid zone is sent as a create request and
     * the progress indicator is shown; each outcome hides it. Success closes the screen,
     * onSessionExpired shows the plan upgrade popup and logs a feature-locked event, and other
     * errors go to showError.
     */
    protected void saveNewZone() {
        if (mapManager.getMap() != null) {
            final SafeZone zone = buildSafeZone();

            if (validateZone(zone)) {
                final SafeZoneCreateRequest saveSafeZoneRequest = new SafeZoneCreateRequest(this, zone,
                        new SafeZoneCreateRequest.SafeZoneCreateListener() {
                            @Override
                            public void onSuccess() {
                                showProgress(false);
                                finishActivity();
                                AnalyticsManager.getInstance()
                                        .trackEvent("SafezoneAddSuccess");
                            }

                            @Override
                            public void onSessionExpired() {
                                showProgress(false);
                                PricePlanUpgradePopup.show(AreaManagementActivity.this, R.string.upgrade_price_plan_popup_add_safe_zone, PricePlanUpgradeFeature.CREATE_NEW_AREA);
                                AnalyticsManager.getInstance()
                                        .dispatchEvent("SafezoneAddErrorFeatureLocked", false, true);
                            }

                            @Override
                            public void onError(final ErrorType errorType) {
                                showProgress(false);
                                showError(errorType);
                                AnalyticsManager.getInstance()
                                        .trackEvent("SafezoneAddError");
                            }
                        }
                );
                saveSafeZoneRequest.execute(this);
                showProgress(true);
            }
        }
    }

    /**
     * Follows the flow of saveNewZone but with an update request, and this listener has no
     * upgrade-popup case.
     */
    protected void saveEditedZone() {
        if (mapManager.getMap() != null) {
            final SafeZone zone = buildSafeZone();

            if (validateZone(zone)) {
                final SafeZoneUpdateRequest editSafeZoneRequest = new SafeZoneUpdateRequest(this, zone,
                        new SafeZoneUpdateRequest.SafeZoneUpdateListener() {
                            @Override
                            public void onSuccess() {
                                showProgress(false);
                                finishActivity();
                                AnalyticsManager.getInstance()
                                        .trackEvent("SafezoneEditSuccess");
                            }

                            @Override
                            public void onError(final ErrorType errorType) {
                                showProgress(false);
                                showError(errorType);
                                AnalyticsManager.getInstance()
                                        .trackEvent("SafezoneEditError");
                            }
                        }
                );
                editSafeZoneRequest.execute(this);
                showProgress(true);
            }
        }
    }

    /**
     * Deletion runs only from the dialog's positive button; cancel closes the dialog with no
     * change.
     */
    protected void confirmDelete() {
        new MaterialDialog.Builder(this)
                .title(R.string.area_management_delete_area_dialog_title)
                .content(R.string.area_management_delete_area_dialog_content)
                .positiveText(R.string.area_management_delete_area_dialog_button)
                .positiveColorRes(R.color.red)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        deleteZone();
                    }
                })
                .show();
    }

    /**
     * Sends a delete request for the edited zone's id; in create mode getEditingSafeZone returns
     * null and nothing happens. On success the screen finishes and the zone is removed by equals
     * from the stored list, which is then written back through setSafeZones.
     */
    protected void deleteZone() {
        final SafeZone safeZone = getEditingSafeZone();
        if (safeZone != null) {
            final SafeZoneDeleteRequest request = new SafeZoneDeleteRequest(this, safeZone.getId(),
                    new SafeZoneDeleteRequest.SafeZoneDeleteListener() {
                        @Override
                        public void onSuccess() {
                            showProgress(false);
                            finishActivity();
                            final List<SafeZone> zones = AccountDataManager.getInstance().getSafeZones();
                            zones.remove(safeZone);
                            AccountDataManager.getInstance().setSafeZones(zones);
                            AnalyticsManager.getInstance()
                                    .trackEvent("SafezoneDeleteSuccess");
                        }

                        @Override
                        public void onError(final ErrorType errorType) {
                            showProgress(false);
                            showError(errorType);
                            AnalyticsManager.getInstance()
                                    .trackEvent("SafezoneDeleteError");
                        }
                    });
            request.execute(this);
            showProgress(true);
        }
    }

    /**
     * Fades the overlay from fully transparent to opaque over 750 ms with no delay, starting from
     * 0 even if the circle is already visible.
     */
    protected void animateCircleIn() {
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(circleContainer, "alpha", 0, 1));
        animatorSet.setStartDelay(0);
        animatorSet.setDuration(750).start();
    }

    /**
     * Each tap replaces the previous updates subscription, and every location the stream emits
     * zooms again to the default radius. Completion and errors, including the timeout, are only
     * logged.
     */
    protected void startLocationUpdates() {

        if (locationUpdatesSubscription != null) {
            locationUpdatesSubscription.unsubscribe();
        }
        locationUpdatesSubscription = getLocationUpdatesObservable()
                .subscribe(new Observer<Location>() {
                    @Override
                    public void onCompleted() {
                        Timber.w("mLocationUpdatesObservable: onCompleted");
                    }

                    @Override
                    public void onError(final Throwable throwable) {
                        Timber.w("mLocationUpdatesObservable: onError");
                    }

                    @Override
                    public void onNext(final Location location) {
                        Timber.w("mLocationUpdatesObservable: onNext");

                        // Zoom to current location
                        final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        zoomToLocation(latLng);
                    }
                });
    }

    protected Observable<Location> getLastLocationObservable() {
        return LocationObservables.getLastLocationObservable(geocoder);
    }

    /**
     * Requests at most one address for the point. The lookup runs on the io scheduler and results
     * arrive on the main thread, which setAddressText needs because it changes a view; the 500 ms
     * debounce holds an item back until no newer one follows within that time.
     */
    protected Observable<List<Address>> geocodeObservable(final LatLng location) {
        return geocoder.getReverseGeocodeObservable(location.latitude, location.longitude, 1)
                .debounce(500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the location settings result and passes it to resolveLocationSettings. It then emits
     * the last known location and, once that part completes, continuous updates, of which only
     * locations accepted by LocationUtils.isRecentWithin with 10 pass. If 30 seconds go by without
     * a passing item the stream switches to an error, and share() lets several subscribers use one
     * upstream.
     */
    protected Observable<Location> getLocationUpdatesObservable() {
        return LocationObservables.getLocationSettingsResult(geocoder)
            .compose(bindToLifecycle())
            .doOnNext(new Action1<LocationSettingsResult>() {
                @Override
                public void call(final LocationSettingsResult locationSettingsResult) {
                    resolveLocationSettings(locationSettingsResult);
                }
            })
            .flatMap(new Func1<LocationSettingsResult, Observable<Location>>() {
                @Override
                public Observable<Location> call(final LocationSettingsResult locationSettingsResult) {
                    return LocationObservables.getLastLocationObservable(geocoder);
                }
            })
            .concatWith(LocationObservables.getLocationUpdates(geocoder))
            .filter(new Func1<Location, Boolean>() {
                @Override
                public Boolean call(final Location location) {
                    return LocationUtils.isRecentWithin(location, 10);
                }
            })
            .timeout(30, TimeUnit.SECONDS, Observable.error((Throwable) null), AndroidSchedulers.mainThread())
            .share();
    }

    /**
     * All three request success listeners close the screen through this method.
     */
    protected void finishActivity() {
        finish();
    }

    /**
     * With fromSearch true this answers a submitted search: no results shows a toast, otherwise
     * the first result fills the field and the map zooms there, unless that result cannot be
     * formatted. With fromSearch false it refreshes the suggestion list, pausing notifications
     * while clearing and refilling so the list redraws once.
     */
    @Override
    public void onAddresses(final List<Address> addresses, final boolean fromSearch) {
        if (fromSearch) {
            if (addresses.size() == 0) {
                Toast.makeText(this, R.string.area_management_no_location_found_for_address, Toast.LENGTH_SHORT).show();
            } else {
                final String address = AddressFormatter.formatAddress(addresses.get(0));
                if (address != null) {
                    setAddressText(address);
                    zoomToLocation(new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude()));
                }
            }
        } else {
            addressAdapter.setNotifyEnabled(false);
            addressAdapter.clear();
            addressAdapter.addAll(addresses);
            addressAdapter.setNotifyEnabled(true);
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any lookup failure, whether from typing or from a submitted search, is shown as a missing
     * connection.
     */
    @Override
    public void onAddressError(final Throwable throwable) {
        Toast.makeText(this, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
    }

}
