/*
 * Shows test centres read from a local database table as markers on a map and as a list below it,
 * and finds the nearest ones to either the device's current position or a typed postcode.
 * onActivityCreated loads every centre into mTestCentreAddressList and then calls setUpMap, which
 * waits for the map, asks for location permission through Dexter, and then either looks up the
 * current location or shows all centres. Current-location lookups check location settings through
 * a GoogleApiClient connected in onStart; a lookup asked for before the client connects is parked
 * in requestMyLocationWhenReady and replayed by onConnected. Postcodes are resolved by the
 * platform Geocoder, falling back to the geocoding web service on an IOException. Tapping a list
 * row or a marker's info window opens a detail panel whose directions button hands off to the maps
 * app or a browser.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;
import uk.co.dalsanor.imagitechlibrary.ConnectivityUtils;
import uk.co.dalsanor.imagitechlibrary.IDbTable;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;

/**
 * A {@link ListFragment} subclass. Use the {@link TestCentreFragment#newInstance}
 * factory method to create an instance of this fragment.
 */
public class TestCentreFragment extends ListFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener{

    /**
     * Formats miles with at most one decimal digit, so 2.46 becomes "2.5" and 3.0 becomes "3".
     */
    public static final DecimalFormat TWOD_FORM = new DecimalFormat("#.#");
    /**
     * Paired with LOCATION_ADAPTER_FROM by index: the row map value under the key at index i is
     * bound to the view id at index i. showAllLocations uses only index 0, so its rows show the
     * name with no distance.
     */
    public static final int[] LOCATION_ADAPTER_TO = {R.id.location_name, R.id.location_distance};
    public static final String[] LOCATION_ADAPTER_FROM = {"name", "distance"};
    public EditText mETv_postcode;
    public GoogleMap mMap; // Null until the map is ready.
    /**
     * Last known device position. setUpMap(boolean) resets it to 0.0, 0.0, which showDirections
     * reads as "no position known".
     */
    public double mMyLatitude;
    public double mMyLongitude;

    /**
     * Bounds covering every centre, built in showAllLocations and read later by a runnable posted
     * to the map view.
     */
    public LatLngBounds mLatLngBounds;
    public MapView mMapView;
    /**
     * One marker per centre, at the same index as mTestCentreAddressList. Each
     * showNearestLocations or showAllLocations call removes the old markers from the map and
     * replaces the whole array.
     */
    public Marker[] mMarkerArray;
    /**
     * Rows currently in the list, in display order. mResultIndexList maps each row position to the
     * matching index in mTestCentreAddressList and mMarkerArray.
     */
    public List<Addresses> mResultList;
    /**
     * Every centre from the database, in cursor order. It is null until onActivityCreated fills
     * it, and that order fixes the marker indices.
     */
    public List<Addresses> mTestCentreAddressList;
    public List<Integer> mResultIndexList;
    /**
     * Set in onAttach; showDirections uses it for a last-known fix when the maps app cannot take
     * the navigation intent.
     */
    public LocationManager mLocMgr = null;
    /**
     * Chooses which panel mSwitcher_searchMode shows and where directions start from: the device
     * position or the searched postcode.
     */
    public enum LocationSearchMode {CURRENT_LOCATION, POSTCODE}

    public View mBtn_detailedDirections;
    public TextView mTv_detailedTestCentreTitle;
    public TextView mTv_detailedTestCentreDistance;
    public TextView mTv_detailedTestCentreAddress;
    /**
     * Each switcher shows child 0 normally and child 1 while a centre's detail panel is open. A
     * ViewSwitcher holds two children and showNext wraps, so each showNext toggles between them.
     */
    public ViewSwitcher mSwitcher_bottomPanel, mSwitcher_greyBar;
    /**
     * Child 0 is the current-location panel and child 1 is the postcode panel.
     */
    public ViewSwitcher mSwitcher_searchMode;
    public ConstraintLayout mConstraintLayout;

    public CITBDatasetDatabaseFromPackage mDbHelper;

    /**
     * The single marker for the searched postcode. It is created on the first successful search
     * and moved on later ones; it is never in mMarkerArray.
     */
    public Marker mPostcodeSearchMarker;

    /** Whether the map is shown full screen */
    public boolean mMapFullscreen = false;
    /** Set by onPermissionRationaleShouldBeShown */
    public Snackbar snackbar_locationRuntimePermissionRationale;
    /** Handles the result of the location permission request */
    public PermissionListener permissionsListener;
    /** The root view of the fragment, used for displaying snackbars */
    public ViewGroup rootView;
    /**
     * Coordinates of the last geocoded postcode. They stay 0.0 until a search succeeds, and
     * showDirections treats 0.0 as unset.
     */
    public double mPostcodeLat;
    public double mPostcodeLng;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Built lazily by getCurrentLocation (5 s interval, 1 s fastest, high accuracy). It is reused
     * for the settings check and for the fallback location updates.
     */
    public LocationRequest mLocationRequest;
    // Set once the google api client has connected; location requests made before that are deferred
    public AtomicBoolean googleApiReady = new AtomicBoolean(false);
    /**
     * Set when a location lookup has to wait for the client connection or found no fix.
     * onConnected clears it and starts getCurrentLocation(true).
     */
    public AtomicBoolean requestMyLocationWhenReady = new AtomicBoolean(false);
    public LocationSearchMode mCurrentLocationSearchMode = LocationSearchMode.CURRENT_LOCATION;

    public TestCentreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment TestCentreFragment.
     */
    public static TestCentreFragment newInstance() {
        TestCentreFragment fragment = new TestCentreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // The client is built once, and only when a context is available. onStart connects it and
        // onStop disconnects it, so both rely on it having been built here.
        if (mGoogleApiClient == null && context != null) {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A row tap is ignored until the map is ready and a result list has been built.
        if (mMap==null) return;
        if (mResultIndexList==null) return;

        // position indexes mResultList, which is sorted by distance, but markers follow database
        // order, so the row is first translated through mResultIndexList. For example, if the
        // nearest centre is fifth in the database, row 0 maps to marker 4.
        int result_index = mResultIndexList.get(position);
        Marker m = mMarkerArray[result_index];
        animateToMarker(m);

        Addresses from_list = mResultList.get(position);
        showDetailedPanel( from_list );
    }

    /**
     * Moves the camera to the position of the given marker.
     */
    public void animateToMarker( Marker marker){

        if (marker==null) return;

        LatLng marker_position = marker.getPosition();
        // Zoom level 14 is the same one used when the nearest centre is shown.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker_position, 14));
    }

    public final void setUpMap() {
        // Asks the parent views not to intercept touch events, so drags inside the map reach it.
        mMapView.requestDisallowInterceptTouchEvent(true);
        // Only the first call fetches the map. Once the callback has set mMap, later calls do
        // nothing.
        if (mMap == null) {
            // Obtain the map from the MapView.
            mMapView.getMapAsync(googleMap -> {
                mMap = googleMap;
                mMap.setIndoorEnabled(false);

                //Tapping anywhere on the map toggles full screen mode
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        toggleMapFullscreen();
                    }
                });

                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // The postcode marker and any marker from an earlier list are not in
                        // mMarkerArray, so their info windows open no panel.
                        if (!Arrays.asList(mMarkerArray).contains(marker))
                            return;

                        LatLng marker_position = marker.getPosition();
                        Addresses target_address = null;
                        // The centre is matched by exact coordinate equality with the marker. If
                        // several centres share a position, the last match wins.
                        for (Addresses loc : mTestCentreAddressList) {

                            if (loc.latitude == marker_position.latitude
                                    && loc.longitude == marker_position.longitude) {

                                target_address = loc;
                            }

                        }
                        if (target_address == null)
                            return;

                        animateToMarker( marker );

                        showDetailedPanel( target_address );
                    }
                });

                // Check if we were successful in obtaining the map.
                if (mMap != null) {
                    // This checks the coarse permission, but Dexter below asks for the fine one.
                    // When coarse is already granted, the lookup starts straight away through
                    // setUpMap(true).
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // Stored in a field because checkForLocationPermissionsAndAskIfRequired
                        // reads it, so it must be assigned before that call.
                        permissionsListener = new PermissionListener() {

                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // After a grant the current-location search runs, and a rationale
                                // snackbar that is still showing is dismissed.
                                setUpMap(true);
                                if (snackbar_locationRuntimePermissionRationale != null && snackbar_locationRuntimePermissionRationale.isShown()) {
                                    snackbar_locationRuntimePermissionRationale.dismiss();
                                }
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // After a denial the map shows every centre without the
                                // my-location layer.
                                setUpMap(false);
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                                // The indefinite snackbar stays until dismissed. Its action opens
                                // this app's system settings page so the user can grant the
                                // permission there.
                                snackbar_locationRuntimePermissionRationale = Snackbar.make(rootView, R.string.location_permission_denied_feedback, Snackbar.LENGTH_INDEFINITE);
                                snackbar_locationRuntimePermissionRationale.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.citb_full_blue));
                                snackbar_locationRuntimePermissionRationale.setAction(R.string.permission_rationale_settings_button_text, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Build intent that displays the App settings screen.
                                        Context context = rootView.getContext();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + context.getPackageName());
                                        intent.setData(uri);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // Request code 201 comes back to onActivityResult, which
                                        // retries the location lookup if the fragment is still in
                                        // current-location mode.
                                        startActivityForResult(intent, 201);
                                    }
                                });

                                snackbar_locationRuntimePermissionRationale.show();
                                // Continuing the request shows the system permission dialog as
                                // well as the snackbar, and its outcome reaches
                                // permissionsListener.
                                token.continuePermissionRequest();
                            }
                        };

                        checkForLocationPermissionsAndAskIfRequired();
                    } else {
                        setUpMap(true);
                    }

                }
            });
        }
    }

    /**
     * Reads permissionsListener, so it must run after setUpMap has assigned it. The listener's
     * callbacks decide how the map is set up.
     */
    public final void checkForLocationPermissionsAndAskIfRequired() {
        Dexter.withActivity(getActivity())
                .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(permissionsListener)
                .check();
    }

    /**
     * Enables the my-location layer and either searches from the current location
     * or shows all test centres.
     * <p/>
     * This should only be called when we are sure that {@link #mMap} is not null.
     */
    @SuppressLint("MissingPermission")
    public final void setUpMap(boolean useCurrentLocation) {
        // The blue my-location layer is shown only when permission was granted.
        mMap.setMyLocationEnabled(useCurrentLocation);
        // Clears any earlier position so that a stale fix is not used for directions. 0.0, 0.0
        // means unknown.
        mMyLatitude = 0.0;
        mMyLongitude = 0.0;

        if(useCurrentLocation){
            getCurrentLocation(true);
        } else {

            showAllLocations();
        }
    }

    /**
     * Asks the settings API whether the device's settings satisfy mLocationRequest, then branches
     * on the status. firstCall allows the system dialog that fixes the settings. Repeat calls,
     * from onActivityResult or a mode switch, never prompt again.
     */
    public void getCurrentLocation(final boolean firstCall) {

        if (mLocationRequest==null) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(5000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

            // The result arrives asynchronously through the callback below, and it needs
            // mGoogleApiClient to have been built in onCreate.
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final com.google.android.gms.common.api.Status status = result.getStatus();
                    // Status codes other than the three handled cases fall through and do nothing.
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // All location settings are satisfied. The client can initialize
                            // location requests here.
                            performGetCurrentLocation(firstCall);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the user
                            // a dialog.
                            if (firstCall) {
                                try {
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    status.startResolutionForResult(
                                            getActivity(),
                                            200);
                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                }
                            } else {
                                // On repeat calls no dialog is shown. The lookup still runs, but
                                // only if fine permission is granted; otherwise nothing happens.
                                if (getContext()!=null && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    performGetCurrentLocation(firstCall);
                                }
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Settings cannot be changed here. The lookup still runs and falls
                            // back to showing every centre when no fix is found.
                            performGetCurrentLocation(firstCall);
                            break;
                    }
                }
            });
    }

    /**
     * Tries the fused provider's last location first, then the platform LocationManager's best
     * provider. If both give nothing, it subscribes to fused updates so onLocationChanged can try
     * again.
     */
    public final void performGetCurrentLocation(boolean firstCall) {
        //OPTION 1. Get location lat lng using google's API
        Location location;
        // A lookup before the client connects is deferred, and onConnected replays it.
        if (!googleApiReady.get()) {
            requestMyLocationWhenReady.set(true);
            return;
        }

        if (mMap==null)
            return;

        Context context = getContext();
        if (context==null)
            return;

        // Either the fine or the coarse permission is enough. Without both the method returns
        // without changing the map.
        boolean fineLocationRequested = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fineLocationRequested) {
            fineLocationRequested = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!fineLocationRequested) {
                return;
            }
        }

        // This can be null when the fused provider has no cached fix, for example right after
        // location was switched on.
        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        boolean updateMap = false;
        Activity activity = getActivity();

        if(location!=null){
            mMyLatitude = location.getLatitude();
            mMyLongitude = location.getLongitude();
            updateMap = true;
        } else {
            // OPTION 2. get location lat lng using basic location manager API
            if (activity!=null) {
                LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // Coarse-accuracy criteria; the provider may be null or disabled, so both are
                // checked before reading from it.
                String bestLocationProvider = getBestLocationProvider(locationManager);
                if (bestLocationProvider != null) {
                    if (locationManager.isProviderEnabled(bestLocationProvider)) {
                        location = locationManager.getLastKnownLocation(bestLocationProvider);

                        if (location == null) {
                            // Registers this fragment for fused updates. onLocationChanged removes
                            // the registration after the first update.
                            LocationServices.FusedLocationApi.requestLocationUpdates(
                                    mGoogleApiClient, mLocationRequest, this);
                        }
                    }
                }
            }
            if (location==null) {
                updateMap = false;
            } else {
                mMyLatitude = location.getLatitude();
                mMyLongitude = location.getLongitude();
                updateMap = true;
            }
        }

        if(updateMap){

            // Passing false makes showNearestLocations move the camera and replace the list.
            showNearestLocations(mMyLatitude, mMyLongitude, false);
            setCurrentLocationSearchMode(LocationSearchMode.CURRENT_LOCATION);
            // Returns the search panel to child 0, the current-location panel.
            if (mSwitcher_searchMode.getDisplayedChild()!=0)
                mSwitcher_searchMode.showNext();
        } else {
            // Re-armed so that the next onConnected tries again. Meanwhile every centre is shown.
            requestMyLocationWhenReady.set(true);
            showAllLocations();
            // Only the first attempt warns the user and switches to postcode mode. That switch
            // also runs gotoPostcodeLocation on whatever is in the postcode field.
            if (firstCall) {
                Toast.makeText(getActivity(), R.string.cannot_find_current_location, Toast.LENGTH_LONG).show();
                setCurrentLocationSearchMode(LocationSearchMode.POSTCODE);
                switchToSearchMode(getCurrentLocationSearchMode());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 comes from the settings-resolution dialog and 201 from the app settings screen. Both
        // retry with firstCall false whatever resultCode is, and only in current-location mode.
        switch (requestCode) {
            case 200:
            case 201:
                //User returned from location settings screen
                if (getCurrentLocationSearchMode()== LocationSearchMode.CURRENT_LOCATION) {
                    getCurrentLocation(false);
                }
                break;
        }
    }

    /**
     * Asks for a coarse, free provider among all providers, including disabled ones (enabledOnly
     * false). The caller checks for null and for isProviderEnabled. The parameter hides the field
     * of the same name.
     */
    public final String getBestLocationProvider(LocationManager mLocMgr) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setCostAllowed(false);
        String strBestProvider = mLocMgr.getBestProvider(criteria, false);
        return strBestProvider;
    }


    /**
     * Lists the test centres nearest to the supplied location and, unless showOnly is set,
     * moves the camera to the nearest one
     * @param my_latitude
     * @param my_longitude
     */
    public LatLng showNearestLocations(double my_latitude, double my_longitude, boolean showOnly) {
        // Rebuilds every marker, stores each centre's distance in metres on its Addresses object,
        // sorts by distance and keeps at most 10 rows. It returns the nearest centre's position,
        // or null when there are no centres. showOnly true skips the camera move and the list
        // update, but markers and distances are still replaced.
        List<Addresses> testCentreList = mTestCentreAddressList;
        float[] distance = new float[testCentreList.size()];
        removeTestCentreMarkers();
        // The marker array follows mTestCentreAddressList order, so index i is the marker for
        // centre i.
        mMarkerArray = new Marker[mTestCentreAddressList.size()];

        int result_index = 0;
        // Loop through list of locations and get the distance between my latitude and longitude and the location
        for(Addresses loc: testCentreList){

            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            float []formatted_distance = new float[1];
            LatLng current_loc = new LatLng(latitude, longitude);

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(current_loc)
                    .title(loc.getShortSiteAddress() + " \u24d8");
            Marker marker = mMap.addMarker(markerOptions);
            mMarkerArray[result_index] = marker;

            // Straight-line distance in metres, written into the first element of the one-element
            // array.
            Location.distanceBetween(my_latitude,my_longitude,latitude,longitude, formatted_distance);

            distance[result_index] = formatted_distance[0];

            result_index++;

            // Stored on the shared Addresses object so the sort below and showDetailedPanel can
            // read it.
            loc.setDistance((double) formatted_distance[0]);
            // Distances are sorted below, nearest first. Centres at exactly the same distance
            // keep their database order.
        }

        // The sort works on a copy so that mTestCentreAddressList keeps database order, which the
        // marker indices depend on.
        List<Addresses> sorted_results = new ArrayList<Addresses>(testCentreList);
        Collections.sort(sorted_results, (a, b) -> Double.compare(a.getDistance(), b.getDistance()));
        int num_results=10;
        mResultIndexList = new ArrayList<>(num_results);
        // A subList view of the sorted copy, holding the first 10 entries or all of them when
        // there are fewer, e.g. 4 centres give 4 rows.
        mResultList = sorted_results.subList(0, Math.min(num_results, sorted_results.size()));

        List<String> sorted_results_cities = new ArrayList<String>(mResultList.size());
        for(Addresses loc: mResultList){

            sorted_results_cities.add(loc.getCity());

            // indexOf returns the first element equal to loc in database order, which is the
            // marker index for this row.
            int result_index2 = testCentreList.indexOf(loc);
            mResultIndexList.add(result_index2);
        }

        //Convert the obtained addresses to a list for use by the view
        List<Map<String, String>> sorted_results_list = new ArrayList<>();
        for(Addresses loc: mResultList){

            Map<String, String> map = new HashMap<String, String>();
            map.put(LOCATION_ADAPTER_FROM[0], loc.getCity());
            // For example, 4023.36 m is 2.5 miles, so the row reads "2.5 miles away".
            map.put(LOCATION_ADAPTER_FROM[1], getReadableMetersToMiles(loc.getDistance()) + " miles away");
            sorted_results_list.add(map);
        }

        LatLng current_loc = null;
        if (mResultList!=null && mResultList.size() > 0) {
            Addresses nearestResult = mResultList.get(0);
            current_loc = new LatLng(nearestResult.getLatitude(), nearestResult.getLongitude());
        }

        if (!showOnly) {
            // Centres the camera on the nearest centre at zoom 14, then replaces the list adapter
            // with the sorted rows.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current_loc, 14));
            LocationAdapter list_adapter = new LocationAdapter(getActivity(), sorted_results_list,
                    LOCATION_ADAPTER_FROM, LOCATION_ADAPTER_TO);
            // The adapter keeps the Addresses list in row order so its directions button can find
            // the centre for a row.
            list_adapter.setDataList(mResultList);
            setListAdapter(list_adapter);
        }
        return current_loc;
    }

    /**
     * Shows every centre with a red marker, fits the camera to all of them and lists them in
     * database order by name only. formatted_distance is never written and stays 0, so every
     * centre's distance becomes 0.0, and showDetailedPanel then hides the distance line.
     */
    public void showAllLocations(){
        List<Addresses> testCentreList = mTestCentreAddressList;
        float[] distance = new float[testCentreList.size()];
        removeTestCentreMarkers();
        mMarkerArray = new Marker[mTestCentreAddressList.size()];
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        int result_index = 0;
        // Loop through list of locations and add a marker for each one
        for(Addresses loc: testCentreList){

            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            float []formatted_distance = new float[1];

            LatLng current_loc = new LatLng(latitude, longitude);
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(current_loc)
                    .title(loc.getShortSiteAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_red))
                    .anchor(0.5f, 0f);

            Marker marker = mMap.addMarker(markerOptions);
            mMarkerArray[result_index] = marker;

            // Every position widens the bounds, which are later used to fit the camera.
            builder.include(current_loc);

            distance[result_index] = formatted_distance[0];
            loc.setDistance((double) formatted_distance[0]);
            result_index++;
        }
        mLatLngBounds = builder.build();

        mResultIndexList = new ArrayList<>(10);
        // The row list is the same list object as the centre list, so for distinct entries
        // mResultIndexList becomes 0, 1, 2, … and row i maps to marker i.
        mResultList = mTestCentreAddressList;

        List<String> sorted_results_cities = new ArrayList<String>(mResultList.size());
        for(Addresses loc: mResultList){

            sorted_results_cities.add(loc.getCity());

            int result_index2 = testCentreList.indexOf(loc);
            mResultIndexList.add(result_index2);
        }

        //Convert the obtained addresses to a list for use by the view
        List<Map<String, String>> sorted_results_list = new ArrayList<>();
        for(Addresses loc: mResultList){

            Map<String, String> map = new HashMap<String, String>();
            map.put(LOCATION_ADAPTER_FROM[0], loc.getCity());
            sorted_results_list.add(map);
        }

        // Fit the camera to all markers once the map view has been laid out
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                // A padding of 4 pixels keeps the outermost markers off the map edge.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBounds, 4));
            }
        });

        // Only the name key and its view are bound, so rows show no distance.
        String[] from = {LOCATION_ADAPTER_FROM[0]};
        int[] to = {LOCATION_ADAPTER_TO[0]};
        LocationAdapter list_adapter = new LocationAdapter(getActivity(), sorted_results_list,
                from, to);
        list_adapter.setDataList(mResultList);
        setListAdapter(list_adapter);
    }

    /**
     * Removes the centre markers from the map. Callers replace the array afterwards, and the
     * postcode marker is left in place.
     */
    private void removeTestCentreMarkers() {
        if (mMarkerArray == null) return;
        for (Marker m : mMarkerArray) {
            if (m != null) m.remove();
        }
    }

    /**
     * For example, 1609.344 metres gives "1" and 4023.36 metres gives "2.5".
     */
    public static String getReadableMetersToMiles( double meters){

        double miles = convertMetersToMiles(meters);

        return TWOD_FORM.format(miles);
    }

    public static double convertMetersToMiles(double meters){
        // 1609.344 is the number of metres in an international mile.
        double miles =  meters / 1609.344;
        return miles;
    }

    public LocationSearchMode getCurrentLocationSearchMode() {
        return mCurrentLocationSearchMode;
    }

    public void setCurrentLocationSearchMode(LocationSearchMode currentLocationSearchMode) {
        this.mCurrentLocationSearchMode = currentLocationSearchMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_test_centre, container, false);
        mMapView = (MapView) layout.findViewById(R.id.mapview);
        // A MapView has to receive its host's lifecycle calls. This one gets onCreate here and
        // onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy further down.
        mMapView.onCreate(savedInstanceState);

        mSwitcher_searchMode = ( ViewSwitcher ) layout.findViewById(R.id.test_mode_container);
        mSwitcher_bottomPanel = (ViewSwitcher) layout.findViewById(R.id.switcher_bottom_panel);

        mSwitcher_greyBar = (ViewSwitcher) layout.findViewById(R.id.switcher_orange_bar);

        // Flips between current-location and postcode search, and runs the search for the new mode
        // straight away.
        View button_toggle_search = layout.findViewById(R.id.button_toggle_search);
        button_toggle_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleSearchMode();
            }
        });

        mETv_postcode = (EditText)layout.findViewById(R.id.nearest_test_centre_postcode_data);
        rootView = (ViewGroup) layout.findViewById(R.id.root_test_centres);

        mTv_detailedTestCentreTitle    = (TextView)layout.findViewById(R.id.test_centre_location_title);
        mTv_detailedTestCentreDistance = (TextView)layout.findViewById(R.id.test_centre_location_distance);
        mTv_detailedTestCentreAddress  = (TextView)layout.findViewById(R.id.test_centre_address);
        mBtn_detailedDirections        = layout.findViewById(R.id.button_directions);

        // The root view takes focus so its key listener receives Back. Back is consumed only when
        // it closed a detail panel; otherwise it falls through to the activity.
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return popDetailPanel();
                }
                return false;
            }
        });

        // The on-screen back button closes the detail panel the same way as the Back key.
        layout.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popDetailPanel();
            }
        });

        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.test_centre, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem maximise = menu.findItem(R.id.menu_maximise);
        MenuItem minimise = menu.findItem(R.id.menu_minimise);

        // Exactly one of the two items is visible at a time, and onOptionsItemSelected treats both
        // as a fullscreen toggle.
        if (mMapFullscreen) {
            maximise.setVisible(true);
            minimise.setVisible(false);
        } else {
            maximise.setVisible(false);
            minimise.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without an activity, none of the handlers below can run, so the item goes to the default
        // handling.
        if (getActivity() == null) {
            return super.onOptionsItemSelected(item);
        }

        int id = item.getItemId();
        if (id == R.id.menu_help) {
            HelpDialogUtils.show(getActivity(), R.string.help_title, R.string.help_test_centre, R.string.close_button);
            TelemetryHelperKt.logHelpEvent(getActivity(), "test_centre_locations");
            return true;
        }
        if (id == R.id.menu_maximise || id==R.id.menu_minimise) {
            toggleMapFullscreen();
            // Invalidating the menu makes onPrepareOptionsMenu run again so the visible item
            // matches the new state.
            getActivity().invalidateOptionsMenu();
            return true;
        }
        // The home button leaves through the app's navigation helper rather than popping this
        // fragment.
        if(id == android.R.id.home) {

            CITBNavUtils.navigateToHome(getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips mMapFullscreen and re-pins the map's constraints. Full screen hides the bottom panel
     * and bar and ties the map's bottom to the parent; the normal layout ties it to the top of
     * mSwitcher_greyBar. It needs mConstraintLayout, which is set in onViewCreated.
     */
    public void toggleMapFullscreen() {

        mMapFullscreen = !mMapFullscreen;

        if (mMapFullscreen) {
            mSwitcher_bottomPanel.setVisibility(View.GONE);
            mSwitcher_greyBar.setVisibility(View.GONE);

            ConstraintSet constraintSet = new ConstraintSet();
            // clone copies the layout's current constraints, so only the four connections below
            // change before applyTo.
            constraintSet.clone(mConstraintLayout);
            constraintSet.connect(mMapView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(mMapView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(mMapView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            constraintSet.connect(mMapView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraintSet.applyTo(mConstraintLayout);
        } else {
            mSwitcher_bottomPanel.setVisibility(View.VISIBLE);
            mSwitcher_greyBar.setVisibility(View.VISIBLE);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mConstraintLayout);
            constraintSet.connect(mMapView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(mMapView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
            constraintSet.connect(mMapView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
            // In the normal layout the map ends where the bar begins, which leaves room for the
            // bar and the bottom panel.
            constraintSet.connect(mMapView.getId(), ConstraintSet.BOTTOM, mSwitcher_greyBar.getId(), ConstraintSet.TOP);
            constraintSet.applyTo(mConstraintLayout);
        }
    }

    public void toggleSearchMode(){
        LocationSearchMode searchMode = getCurrentLocationSearchMode();
        if( searchMode == LocationSearchMode.CURRENT_LOCATION)
            setCurrentLocationSearchMode(LocationSearchMode.POSTCODE);
        else
            setCurrentLocationSearchMode(LocationSearchMode.CURRENT_LOCATION);

        switchToSearchMode(getCurrentLocationSearchMode());
    }

    /**
     * Branches on the stored getCurrentLocationSearchMode(), so callers set the mode before
     * calling.
     */
    public final void switchToSearchMode(LocationSearchMode mode) {

        if( getCurrentLocationSearchMode() == LocationSearchMode.CURRENT_LOCATION){

            // With firstCall false there is no settings dialog and no toast.
            getCurrentLocation(false);

            // 1. show the current location panel
            if( mSwitcher_searchMode.getDisplayedChild() != 0)
                mSwitcher_searchMode.showNext();
        } else if( getCurrentLocationSearchMode() == LocationSearchMode.POSTCODE){

            // Searches with the postcode already in the field; an empty field does nothing here.
            gotoPostcodeLocation();

            // 1. show the postcode panel
            if( mSwitcher_searchMode.getDisplayedChild() != 1)
                mSwitcher_searchMode.showNext();
        }
    }

    /**
     * An {@link AsyncTask} that looks up an address with the Google geocoding web service.
     */
    public static class GetLocationFromAddressAPITask extends AsyncTask<Void, Void, Void> {
        /**
         * Resolves one address string through the geocoding web service on a background thread and
         * writes the result into the caller's array.
         */
        public String address;
        public Address[] addrs;
        public JSONObject jsonObject;

        /**
         * addrs is an output slot: after the task finishes, the caller reads addrs[0].
         */
        public GetLocationFromAddressAPITask(String address, Address[] addrs) {
            this.address = address;
            this.addrs = addrs;

        }

        @Override
        public Void doInBackground(Void... arg0) {

            getLocationInfo(address);
            return null;
        }

        /**
         * Fills addrs[0] from the first geocoding result. The result is null if the request fails,
         * the status is not HTTP 200, or the body is not valid JSON or has no coordinates.
         * Locality, admin area and country are set only when components 0, 2 and 3 have the
         * expected first type.
         */
        public final void getLocationInfo(String address) {

            // Spaces in the address become %20, e.g. "X1 2Y" becomes "X1%202Y".
            String httpStr = "http://maps.google.com/maps/api/geocode/json?address=" + address.replaceAll(" ", "%20") + "&sensor=false";

            OkHttpClient client = new OkHttpClient();
            Response response = null;

            Double lat = 0.0;
            Double lng = 0.0;
            Address addr = null;

            try {
                Request request = new Request.Builder()
                        .url(httpStr)
                        .build();
                response = client.newCall(request).execute();
                // Only an HTTP 200 response is parsed. Any other status leaves addr null.
                if (response.code()==HttpURLConnection.HTTP_OK) {

                    ResponseBody body = response.body();
                    try {
                        // The body can be read only once, so it is read in full into a string
                        // here.
                        jsonObject = new JSONObject(body.string());
                        addr = new Address(Locale.getDefault());

                        // Components at indexes 0, 2 and 3 are checked. A result with fewer than
                        // four components throws here, and the catch below leaves the remaining
                        // fields unset.
                        JSONArray address_components = ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");
                        if( ((JSONArray)((JSONObject) address_components.get(0)).get("types")).getString(0).compareTo("locality")==0)
                            addr.setLocality( ((JSONObject) address_components.get(0)).getString("long_name"));

                        if( ((JSONArray)((JSONObject) address_components.get(2)).get("types")).getString(0).compareTo("administrative_area_level_1")==0)
                            addr.setAdminArea( ((JSONObject) address_components.get(2)).getString("long_name"));

                        if( ((JSONArray)((JSONObject) address_components.get(3)).get("types")).getString(0).compareTo("country")==0)
                            addr.setCountryName( ((JSONObject) address_components.get(3)).getString("long_name"));
                    } catch (JSONException eJson) {
                        eJson.printStackTrace();
                    }

                    // retrieve the latitude and longitude from the first result
                    try {
                        // Runs even if reading the components failed. If coordinates are missing,
                        // for example with an empty results array, no Address is returned.
                        lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                        // Both coordinates come from the first result's geometry.location object.
                        lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                        addr.setLatitude(lat);
                        addr.setLongitude(lng);
                    } catch (JSONException eJson2) {
                        eJson2.printStackTrace();
                        // Without coordinates the partly filled Address is dropped, so callers get
                        // either a full position or nothing.
                        addr = null;
                    }
                }
            } catch (Exception e) {

                // Network failures, or a body that is not JSON, end up here and leave addr null.
                e.printStackTrace();
            } finally {
                // The response is closed on every path so its connection is released.
                if (response != null)
                    response.close();
            }
            // The slot is always written, with null on any failure.
            addrs[0] = addr;
        }

    }

    /**
     * Reads the postcode field and returns the nearest centre's position, or null when the field
     * is empty or the search fails.
     */
    public final LatLng gotoPostcodeLocation(){
        // retrieve the string value of the postcode and invoke the method to get its latitude and longitude
        String postcode = mETv_postcode.getText().toString();
        if( !TextUtils.isEmpty(postcode))
        {
            return gotoPostcodeLocation(postcode);
        }
        return null;
    }

    /**
     * Geocodes the postcode, lists the 10 nearest centres, moves the camera and places or moves
     * the postcode marker. It returns the nearest centre's position, or null after showing a toast
     * on failure.
     */
    public final LatLng gotoPostcodeLocation(String postcode){

        Activity activity = getActivity();
        // Without a connection the method warns and returns before either geocoder is tried.
        if (!ConnectivityUtils.isConnected( activity)) {
            Toast.makeText(activity, "Could not get nearest test centres from " + postcode + ". Check if you have internet access.", Toast.LENGTH_LONG).show();
            return null;
        }

        Address location = null;
        Geocoder coder = new Geocoder(activity, Locale.getDefault());
        try {

            // At most one result is asked for. An empty result list makes get(0) throw, and the
            // general catch below turns that into a toast and a null return.
            List<Address> address = coder.getFromLocationName(postcode, 1);
            location = address.get(0);
        }
        catch (IOException e) {
            // An IOException from the platform geocoder falls back to the geocoding web service,
            // which can also return null.
            location = fallbackGetLocationName(postcode);
        }
        catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity, "Could not get nearest test centres from " + postcode + ". Try again later. If this persists, try rebooting your device.", Toast.LENGTH_LONG).show();
            return null;
        }

        if (location==null) {
            Toast.makeText(activity, "Could not get nearest test centres from " + postcode + ". Try again later. If this persists, try rebooting your device.", Toast.LENGTH_LONG).show();
            return null;
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Saved so that showDirections can route from the postcode while in postcode mode.
        mPostcodeLat = latitude;
        mPostcodeLng = longitude;

        // 1. Animate camera to the nearest test centre
        LatLng search_loc = showNearestLocations(latitude, longitude, false);
        LatLng postcode_loc = new LatLng(latitude, longitude);

        // A single postcode marker is reused, so repeated searches never stack markers.
        if (mPostcodeSearchMarker!=null) {
            mPostcodeSearchMarker.setPosition(postcode_loc);
            mPostcodeSearchMarker.setTitle(postcode);
        } else {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(postcode_loc)
                    .title(postcode)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker))
                    .anchor(0.5f, 0f);

            mPostcodeSearchMarker = mMap.addMarker(markerOptions);
        }

        return search_loc;
    }

    /**
     * Runs GetLocationFromAddressAPITask and blocks the calling thread on get() until
     * doInBackground finishes, then returns the address it wrote. An interruption or an execution
     * failure returns null.
     */
    public final Address fallbackGetLocationName(String postcode) {

            Address addresses[] = new Address[1];

            GetLocationFromAddressAPITask getLocFromAddressTask = new GetLocationFromAddressAPITask( postcode, addresses );
            getLocFromAddressTask.execute();
            try {
                getLocFromAddressTask.get();
                return addresses[0];
            } catch (Exception e){

                e.printStackTrace();
                return null;
            }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView();
        view.findViewById(R.id.bar_test_center_loc);
        // This is the same view as rootView (both use R.id.root_test_centres). toggleMapFullscreen
        // rewrites its constraints.
        mConstraintLayout = (ConstraintLayout) view.findViewById(R.id.root_test_centres);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get Database
        mDbHelper = CITBDatasetDatabaseFromPackage.getInstance(getActivity());
        // The helper is kept in a field so onDestroy can close it.
        IDbTable table = mDbHelper.getDbReferencer().getTestCentresTable();

        mTestCentreAddressList = new ArrayList<Addresses>();

        Cursor cursor = table.query(null, null, null);

        if( cursor!=null) {
            if (cursor.moveToFirst()) {
                List<String> candidateNames = new ArrayList<>(cursor.getCount());
                do {
                    // Each row becomes an Addresses object in cursor order, and that order fixes
                    // the marker indices.
                    Addresses addresses = (Addresses)table.constructItem(cursor);
                    mTestCentreAddressList.add( addresses);
                    candidateNames.add(addresses.getSiteName());
                }
                while(cursor.moveToNext());

            }
            // The cursor is closed once every row has been copied into Addresses objects.
            cursor.close();
        }

        // Called only after the list is filled, because the map callbacks and showAllLocations
        // read mTestCentreAddressList.
        setUpMap();

        mETv_postcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Go action triggers a search, using the trimmed text.
                // Returning false when the search fails leaves the action to the editor's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    String postcode = v.getText().toString().trim();
                    LatLng latLng = gotoPostcodeLocation(postcode);
                    if (latLng!=null)
                        handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Used by showDirections for a last-known fix.
        mLocMgr = ( LocationManager )context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting leads to onConnected, which sets googleApiReady and replays a deferred
        // location request.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // When Play services are missing or out of date, the library's own error dialog is shown,
        // if it provides one.
        int status_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (status_code != ConnectionResult.SUCCESS) {
            Dialog error_d = GooglePlayServicesUtil.getErrorDialog(status_code, activity, 0);
            if (error_d != null)
                error_d.show();
        }

        mMapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        // Closes the database helper obtained in onActivityCreated.
        if (mDbHelper!=null)
            mDbHelper.close();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        googleApiReady.set(true);
        // A deferred request is replayed with firstCall true, so the settings dialog and the
        // fallback toast can still appear.
        if (requestMyLocationWhenReady.get()) {
            requestMyLocationWhenReady.set(false);
            getCurrentLocation(true);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // The delivered Location is not read directly. performGetCurrentLocation reads the last
        // location again and should now find one. The updates are then removed, so at most one
        // update is handled.
        performGetCurrentLocation(false);
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    /**
     * A SimpleAdapter over the row maps, with a parallel Addresses list used by each row's
     * directions button.
     */
    public class LocationAdapter extends SimpleAdapter {

        public List<Addresses> mAddressList;

        public LocationAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
            super(context, data, R.layout.list_item_location, from, to);
        }

        /**
         * The list must be in the same order as the row maps, because the directions button looks
         * it up by row position.
         */
        public void setDataList( List<Addresses> addresses){

            mAddressList = addresses;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Row views are recycled, so the click listeners are set again on every getView. A tap
            // on the row is forwarded to the fragment's onListItemClick.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onListItemClick(getListView(), view, position, getItemId(position));
                }
            });

            // View directions button
            ImageView button_directions = (ImageView) view.findViewById(R.id.button_directions);
            button_directions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the view is bound and picks the centre from the
                    // list passed to setDataList.
                    Addresses addresses = mAddressList.get(position);
                    showDirections( addresses);
                }
            });
            return view;
        }
    }

    public final void showDetailedPanel( final Addresses testCentre){

        // Both switchers move to child 1, the detail state. The checks make repeated calls leave
        // them there.
        if (mSwitcher_bottomPanel.getDisplayedChild()!=1)
            mSwitcher_bottomPanel.showNext();

        if (mSwitcher_greyBar.getDisplayedChild()!=1)
            mSwitcher_greyBar.showNext();

        mTv_detailedTestCentreTitle.setText( testCentre.getSiteName() );

        // A distance of 0.0, as set by showAllLocations, hides the line. 8046.72 m shows as "5
        // miles from current location".
        if (testCentre.getDistance() > 0.0) {
            mTv_detailedTestCentreDistance.setVisibility( View.VISIBLE);
            mTv_detailedTestCentreDistance.setText(getReadableMetersToMiles( testCentre.getDistance() ) + " miles from current location");
        } else {
            mTv_detailedTestCentreDistance.setVisibility( View.GONE);
        }

        mTv_detailedTestCentreAddress.setText( testCentre.getSiteAddress() );

        // The listener is replaced on each call, so it always routes to the centre shown now.
        mBtn_detailedDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirections(testCentre);
            }
        });

        // Leaves full screen so that the detail panel is visible.
        if (mMapFullscreen)
            toggleMapFullscreen();
    }

    /**
     * Returns both switchers to child 0. The result is true if either one moved, which lets the
     * Back key be consumed only then.
     */
    public final boolean popDetailPanel(){

        boolean handled = false;
        if( mSwitcher_bottomPanel.getDisplayedChild()!=0) {

            mSwitcher_bottomPanel.showNext();
            handled= true;
        }

        if (mSwitcher_greyBar.getDisplayedChild()!=0) {
            mSwitcher_greyBar.showNext();
            handled= true;
        }

        return handled;
    }

    /**
     * Tries a navigation intent aimed at the maps app first. If no app can handle it, it opens a
     * browser URL that routes from the searched postcode (in postcode mode) or from the device's
     * last known position.
     */
    public final void showDirections(Addresses addresses){
        double des_latitude = addresses.getLatitude();
        double des_longitude = addresses.getLongitude();

        // Create a Uri from an intent string. Use the result to create an Intent.
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+ des_latitude +"," + des_longitude);

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // Attempt to start an activity that can handle the Intent
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            // Otherwise open directions in a browser
            double latitude;
            double longitude;

            // Postcode coordinates are used only in postcode mode and only when both are non-zero;
            // otherwise the device position is looked up.
            if(getCurrentLocationSearchMode()==LocationSearchMode.POSTCODE && mPostcodeLat!=0.0 && mPostcodeLng!=0.0){
                latitude = mPostcodeLat;
                longitude = mPostcodeLng;
            } else {
                Context context = getContext();
                // Without either location permission the method returns and nothing opens.
                boolean fineLocationRequested = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!fineLocationRequested) {
                    fineLocationRequested = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (!fineLocationRequested) {
                        return;
                    }
                }
                String bestLocationProvider = getBestLocationProvider(mLocMgr);
                // This fix refreshes mMyLatitude and mMyLongitude for later calls as well.
                Location location = mLocMgr.getLastKnownLocation(bestLocationProvider);
                if( location!=null){
                    mMyLatitude = location.getLatitude();
                    mMyLongitude = location.getLongitude();
                }
                // If no fix is available, the previous values remain. The 0.0, 0.0 set by
                // setUpMap(boolean) means no position is known.
                latitude = mMyLatitude;
                longitude = mMyLongitude;
            }

            // Getting directions from the start location to the marker's location
            String my_location = latitude + "," + longitude;
            String home_destination = des_latitude + "," + des_longitude;

            // Example: saddr=51.5,-0.1&daddr=52.2,0.1 routes from the first pair to the second.
            // With no known start, saddr is left out and the maps app starts from the device's
            // own position.
            String start = latitude == 0.0 && longitude == 0.0 ? "" : "saddr=" + my_location + "&";
            String http_address = "http://maps.google.com/maps?" + start + "daddr=" + home_destination;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(http_address));
            startActivity(intent);
        }
    }
}
