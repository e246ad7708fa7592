/*
 * Shows a map centred on the device position or on a place picked in the autocomplete field, with
 * a filled circle for the search radius, and marks nearby places that have active or upcoming
 * events. A GPS fix (onLocationChanged) or a picked place sets the centre, then loadPlaces sends
 * the centre, the radius and the name filter to "/api/places/nearby". The success callbacks filter
 * the response in onPlacesLoaded, loadPlacesObservable builds MarkerOptions on a worker thread,
 * and getMapConsumer merges them on the main thread. Two lists are kept in step by position:
 * mMarkerOptions holds the stored options and markers holds the live Marker objects. mMap must be
 * set by onMapReady before anything is drawn.
 */
package de.dravaria.moduls.radar;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.loopj.android.http.RequestParams;
import com.seatgeek.placesautocomplete.DetailsCallback;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.AutocompleteResultType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;
import de.dravaria.moduls.photoviewer.ImageInfoFagFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.services.gps.FastGPSHelper;
import de.dravaria.moduls.services.gps.LocationCallback;
import de.dravaria.utils.BitmapUtils;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.DataUtils;
import de.dravaria.utils.KeyBoardHelper;
import de.dravaria.utils.NavigationHelper;
import de.dravaria.utils.NavigationUtils;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.DragLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class RadarFragment extends FragmentTemplate implements OnMapReadyCallback, LocationCallback, PlaceSelectionListener {

    private ProgressBar mMapProgress;
    private DragLayout mDragLayout;
    private Tracker mTracker;
    View mImageButton;
    /**
     * Radius values in kilometres, parsed from R.array.radarRadius in the same order as the
     * spinner entries.
     */
    private double mRadarRadiusArray[];
    /**
     * Live map markers; removeMarker finds entries here by comparing positions with MarkerOptions.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * MarkerOptions of the place markers currently counted as shown; merged against each new
     * result by getMapConsumer.
     */
    private List<MarkerOptions> mMarkerOptions = new ArrayList<>();
    private EditText mSearch;
    private String mSearchName;
    private GoogleMap mMap;
    private FastGPSHelper mFastGPSHelper;
    private TextView mInfoClubFound;
    /**
     * Search radius in kilometres; it is sent as "distance" and multiplied by 1000 for the circle
     * radius in metres.
     */
    private double mDistanceRadius = 10d;
    private View mGetLocationButton;
    private List<NearbyResponse> mLastResponses = new ArrayList<NearbyResponse>();
    /**
     * Marker for the search centre: the GPS fix, or the picked place while mPlaceLatLng is set. It
     * is null until setUserPosition runs.
     */
    private Marker mUserLocation;
    private Circle mCircle;
    /**
     * One-shot flag: reZoom fits the camera to the markers only while it is true and clears it
     * after a successful animation.
     */
    private boolean isReZoom = false;
    private PlacesAutocompleteTextView mPlacesAutocompleteTextView;
    /**
     * Picked place; while non-null it takes precedence over GPS as the search centre in
     * loadPlaces, makeZoomFromRadius and onLocationChanged.
     */
    private LatLng mPlaceLatLng = null;
    /**
     * Last GPS position, used by the clear_place button to put the marker back after a picked
     * place is removed.
     */
    private LatLng mLastUserPosition = null;
    private UserSharedPreferences<CityLocation> cityLocationUserSharedPreferences = new UserSharedPreferences<>();
    Spinner mSpinner;
    /**
     * Position of the last location-triggered reload. Because it starts at 0,0, the first real fix
     * is normally far enough away to trigger a load.
     */
    private double userLastLat = 0.0;
    private double userLastLon = 0.0;
    /**
     * Body of the previous nearby response; success(String) compares each new body with it to
     * decide whether the map must be redrawn.
     */
    String mJsonLoad = "";
    boolean isUpdateMapUi = false;
    private SettingsHelper mSettingsHelper;

    public static RadarFragment newInstance() {
        return new RadarFragment();
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void onClick(View v) {
        // Dispatches all buttons registered in uiInit and toolBarInited to this listener.
        switch (v.getId()) {
            case R.id.myLoc:
                isReZoom = true;
                moveToUserPosition();
                break;
            case R.id.clear_place:
                isReZoom = true;
                // mMap.clear() removes every marker and the circle from the map, but mUserLocation
                // and mCircle still refer to the removed objects until setUserPosition replaces
                // them below.
                mMap.clear();
                mGetLocationButton.setVisibility(View.GONE);
                mRootView.findViewById(R.id.myLoc).setVisibility(View.VISIBLE);
                mPlaceLatLng = null;
                mPlacesAutocompleteTextView.setText("");
                mInfoClubFound.setText("");
                // Drops the saved place so that getPlaceLocation does not restore it next time.
                cityLocationUserSharedPreferences.clearByKey(R.string.tag_city_location);
                mPlacesAutocompleteTextView.clearFocus();
                mPlacesAutocompleteTextView.clearListSelection();

                // When a GPS position is known, setUserPosition adds a new marker and circle there
                // and reassigns mUserLocation and mCircle.
                if (mLastUserPosition != null) {
                    mUserLocation.setPosition(mLastUserPosition);
                    setUserPosition(mMap, mLastUserPosition);
                }
                if (mUserLocation != null) {
                    mUserLocation.setVisible(true);
                }

                removeMarker(mMarkerOptions);
                removeOldMarker(mMarkerOptions);
                moveToUserPosition();
                if (mCircle != null) {
                    updateCancels();
                }
                loadPlaces();
                break;
            case R.id.getLocationButton:
                openFagInfoLocation();
                break;
            case R.id.clear_name_club:
                mSearchName = "";
                isReZoom = true;
                mSearch.setText(mSearchName);
                loadPlaces();
                break;
            case R.id.bt_back:
            case R.id.back_id:
                if (getTargetFragment() == null) {
                    toggleMenu();
                } else {
                    // With a target fragment, the back button posts this event string on the
                    // EventBus instead of opening the menu.
                    EventBus.getDefault().post("Update locations");
                }
                break;
        }

    }

    /**
     * Opens a dialog that shows only the add-location image, with a background and without a back
     * button; the getLocationButton that appears on an empty search result triggers it.
     */
    private void openFagInfoLocation() {
        ImageConfig config = new ImageConfig();
        config.isShowBg = true;
        config.imageRes = R.drawable.location_hinzufuegen;
        config.isShowInfoBackButton = false;
        ImageInfoFagFragment.newInstance(config).show(getActivity().getSupportFragmentManager(), "DialogFragment");

    }

    /**
     * Animates to the centre marker and keeps the current zoom; does nothing before the first
     * marker exists.
     */
    private void moveToUserPosition() {
        if (mUserLocation != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mUserLocation.getPosition(), mMap.getCameraPosition().zoom));
        }
    }

    private void checkLocationConnection() {

        // If GPS is off, only a dialog asking for location access is shown; the rest of the setup
        // continues regardless.
        boolean gpsEnabled = new NavigationHelper().isGPSEnabled(getContext());

        if (!gpsEnabled) {

            new Dialogs().accessLocationDialog(getContext());
        }

    }

    /**
     * Wires all views and listeners. The order matters: getMapAsync later calls onMapReady, and
     * getPlaceLocation comes last because it writes into mPlacesAutocompleteTextView.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public void uiInit(View root) {

        mSettingsHelper = new SettingsHelper(getContext());

        mImageButton = root.findViewById(R.id.imageButton);
        mDragLayout = root.findViewById(R.id.dragLayout);


        root.findViewById(R.id.myLoc).setOnClickListener(this);
        root.findViewById(R.id.clear_place).setOnClickListener(this);
        mGetLocationButton = root.findViewById(R.id.getLocationButton);
        mMapProgress = root.findViewById(R.id.map_progress);

        mGetLocationButton.setOnClickListener(this);
        mGetLocationButton.setVisibility(View.GONE);

        // Rotates the toggle image 180 degrees while the drag panel is open and back to 0 when it
        // closes, over 150 ms each.
        mDragLayout.setDragLayoutListener(new DragLayout.DragLayoutListener() {
            @Override
            public void openedPanel() {
                mImageButton.animate().rotation(180).setDuration(150).start();
            }

            @Override
            public void closedPanel() {
                mImageButton.animate().rotation(0).setDuration(150).start();
            }
        });

        checkLocationConnection();

        mTracker = ((Global) getActivity().getApplication()).getDefaultTracker();

        // The map is a child fragment of this layout; onMapReady arrives asynchronously, so mMap
        // stays null until then.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        root.findViewById(R.id.back_id).setOnClickListener(this);
        root.findViewById(R.id.clear_name_club).setOnClickListener(this);
        mSearch = root.findViewById(R.id.search);
        mInfoClubFound = root.findViewById(R.id.InfoClubFound);
        mSpinner = root.findViewById(R.id.radius);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.radarRadius, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        Resources res = getResources();
        // Each entry is parsed as a float, so the array must hold plain numbers; an entry such as
        // "10" becomes 10.0 km.
        String radius[] = res.getStringArray(R.array.radarRadius);
        mRadarRadiusArray = new double[radius.length];
        for (int i = 0; i < radius.length; i++) {
            mRadarRadiusArray[i] = Float.parseFloat(radius[i]);
        }
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes mRadarRadiusArray directly, because the spinner adapter and the
                // array both come from R.array.radarRadius.
                setRadius(mRadarRadiusArray[position]);
                // Zooming needs a centre, so it waits until a marker exists or a place has been
                // picked.
                if (mUserLocation != null || mPlaceLatLng != null) {
                    makeZoomFromRadius(mRadarRadiusArray[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Stores the fifth radius entry as the saved default, so R.array.radarRadius needs at
        // least five entries. mDistanceRadius itself changes only through setRadius.
        mSettingsHelper.setSearchLocationRadius(mRadarRadiusArray[4]);

        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A name search runs only while attached and online. It removes the drawn markers,
                // clears the stored options so that the next result is drawn fresh, and reloads
                // with the typed name.
                if (isAdded()) {
                    try {
                        if (new ConnectionHelper().isInternetConnected()) {
                            removeMarker(mMarkerOptions);
                            mMarkerOptions.clear();
                            isReZoom = true;
                            mSearchName = textView.getText().toString();
                            loadPlaces();
                            mDragLayout.closePanel();
                            KeyBoardHelper.hide(getActivity());
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        mFastGPSHelper = new FastGPSHelper(getActivity(), this);

        // GPS updates start only when the provider is enabled; onDestroyView disconnects the
        // helper.
        if (FastGPSHelper.isProviderEnabled(getActivity())) {
            mFastGPSHelper.connect();
        }
        mPlacesAutocompleteTextView = root.findViewById(R.id.places_autocomplete);
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage() + "_" + locale.getCountry();
        Log.d(TAG, "lang " + lang);
        // Only German in Germany keeps its own code; every other locale gets "en_US" for the
        // autocomplete results.
        switch (lang) {
            case "de_DE":
                lang = "de_DE";
                break;
            default:
                lang = "en_US";
        }

        mPlacesAutocompleteTextView.setLanguageCode(lang);
        mPlacesAutocompleteTextView.setResultType(AutocompleteResultType.GEOCODE);
        mPlacesAutocompleteTextView.setOnPlaceSelectedListener(
                new OnPlaceSelectedListener() {
                    @Override
                    public void onPlaceSelected(@NonNull final Place place) {

                        mPlacesAutocompleteTextView.getDetailsFor(place, new DetailsCallback() {
                            @Override
                            public void onSuccess(final PlaceDetails placeDetails) {
                                removeMarker(mMarkerOptions);
                                mMarkerOptions.clear();
                                isReZoom = true;
                                mPlaceLatLng = new LatLng(placeDetails.geometry.location.lat, placeDetails.geometry.location.lng);
                                cityLocationUserSharedPreferences.setModel(R.string.tag_city_location,
                                        new CityLocation(mPlaceLatLng.latitude, mPlaceLatLng.longitude, placeDetails.name));


                                // Before any GPS fix there is no marker, so one is created at the
                                // place; this needs mMap to be set already.
                                if (mUserLocation == null) {
                                    setUserPosition(mMap, mPlaceLatLng);
                                }

                                // Saves where the marker was before it moves, so clear_place can
                                // go back to that position.
                                mLastUserPosition = mUserLocation.getPosition();
                                mSearchName = "";

                                mUserLocation.setPosition(mPlaceLatLng);
                                updateCancels();
                                moveToUserPosition();
                                loadPlaces();
                                KeyBoardHelper.hide(getActivity());
                            }

                            @Override
                            public void onFailure(final Throwable failure) {


                            }
                        });
                    }

                });

        getPlaceLocation();
    }

    /**
     * Stores the radius in km, saves it in the settings and reloads. The circle takes metres, so 5
     * km gives a radius of 5000; the analytics event is sent only when the circle exists.
     */
    private void setRadius(double radius) {
        mDistanceRadius = radius;
        mSettingsHelper.setSearchLocationRadius(mDistanceRadius);
        if (mCircle != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Radar radius search")
                    .setAction(String.valueOf(radius)).build());
            mCircle.setRadius(mDistanceRadius * 1000);
        }
        try {
            loadPlaces();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getSnippet() != null) {
                    Gson gson = new Gson();

                    NearbyResponse placeResponseNew = gson.fromJson(marker.getSnippet(), NearbyResponse.class);


                    Fragment fragment = InfoClubsFragment.newInstance(placeResponseNew);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Open club from radar")
                            .setAction("Click " + placeResponseNew.getName()).build());

                    ((Navigation) getActivity()).replaceFragment(fragment);
                }
            }
        });
        mMap = map;
        mMap.setInfoWindowAdapter(new RadarInfoWindowAdapter(this));

        // At this point loadPlaces usually finds neither a marker nor a place and does nothing;
        // only a place restored by getPlaceLocation lets it load at once.
        loadPlaces();
    }

    /**
     * Restores the saved place as search centre and hides the my-location button while it applies;
     * without a saved place the button stays visible.
     */
    public void getPlaceLocation() {
        CityLocation cityLocation = cityLocationUserSharedPreferences.getModel(R.string.tag_city_location, CityLocation.class);
        if (cityLocation != null) {
            mPlaceLatLng = new LatLng(cityLocation.getLat(), cityLocation.getLng());
            mPlacesAutocompleteTextView.setText(cityLocation.getNameCity());
            mRootView.findViewById(R.id.myLoc).setVisibility(View.INVISIBLE);
            isReZoom = true;
        } else {
            mRootView.findViewById(R.id.myLoc).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a square around the circle: corners at sqrt(2)·radius towards 225° and 45° lie
     * radius south-west and north-east of the centre. For radius 10000 m each corner is about
     * 14142 m away, 10000 m in each direction.
     */
    public LatLngBounds toBounds(LatLng center, double radius) {
        LatLng southwest = SphericalUtil.computeOffset(center, Math.sqrt(2.0) * radius, 225.0d);
        LatLng northeast = SphericalUtil.computeOffset(center, Math.sqrt(2.0) * radius, 45.0d);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * Creates the centre marker and the radius circle, then moves the camera without animation to
     * fit the circle with 50 px padding. Every call adds new map objects and overwrites
     * mUserLocation and mCircle.
     */
    private void setUserPosition(GoogleMap map, LatLng latLng) {

        // Converts km to metres, for example the initial 10 km becomes 10000.
        float startRadius = (float) mDistanceRadius * 1000;

        mUserLocation = map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_user_location)));

        int color = ContextCompat.getColor(getContext(), R.color.radar_circel1_color);

        mCircle = map.addCircle(new CircleOptions()
                .center(mUserLocation.getPosition())
                .fillColor(color)
                .radius(startRadius)
                .strokeWidth(0));

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(toBounds(latLng, startRadius), 50));

    }

    @Override
    public void toolBarInited(View toolbar) {

        ImageView iconRight = toolbar.findViewById(R.id.IconRight);
        ImageView backId = toolbar.findViewById(R.id.back_id);
        TextView title = toolbar.findViewById(R.id.title);
        iconRight.setVisibility(View.INVISIBLE);

        // Without a target fragment the fragment is a top-level screen: the back title is hidden
        // and the back icon becomes the menu icon, which toggleMenu opens in onClick.
        if (getTargetFragment() == null) {
            toolbar.findViewById(R.id.title_back).setVisibility(View.GONE);
            backId.setImageResource(R.mipmap.icon_menu3x);
        }
        toolbar.findViewById(R.id.bt_back).setOnClickListener(this);
        title.setText(R.string.radar_title);

    }

    @Override
    public void onBackPressed() {
        ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
    }

    @Override
    public void onDestroyView() {
        mFastGPSHelper.disconnect();
        super.onDestroyView();
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();

    }


    /**
     * Requests nearby places around the picked place if there is one, otherwise around the centre
     * marker. Without either it sends nothing.
     */
    private void loadPlaces() {

        if (isAdded()) {
            if (mUserLocation != null || mPlaceLatLng != null) {
                LatLng position = null;
                if (mPlaceLatLng == null) {
                    position = mUserLocation.getPosition();
                } else {
                    position = mPlaceLatLng;
                }

                RequestParams mParams = new RequestParams();
                mParams.put("userId", new SettingsHelper(getContext()).getId());
                mParams.put("latitude", position.latitude);
                mParams.put("longitude", position.longitude);
                mParams.put("distance", mDistanceRadius);
                mParams.put("name", mSearchName);
                // A name search replaces the whole result, so the markers matching the stored
                // options leave the map before the request.
                if (mSearchName != null && !mSearchName.isEmpty()) {
                    removeMarker(mMarkerOptions);
                }
                mSettingsHelper.setSearchLocationName(mSearch.getText().toString());
                mMapProgress.setVisibility(View.VISIBLE);
                new AsyncClient<>(getContext(), new ResponseCallbackList<NearbyResponse>() {
                    @Override
                    public Class<NearbyResponse> getNameClass() {
                        return NearbyResponse.class;
                    }

                    @Override
                    public String error(String responseJson, Throwable throwable, int statusCode) {
                        // On an error RefreshToken.refresh runs with the response body; when it
                        // reports success the same request is repeated with the current state.
                        RefreshToken.refresh(RadarFragment.this.getContext(), responseJson, new RefreshToken.RefreshTokenCallback() {
                            @Override
                            public void refreshDone() {
                                loadPlaces();
                            }

                            @Override
                            public void refreshError() {

                            }
                        });
                        return super.error(responseJson, throwable, statusCode);
                    }

                    @Override
                    public String success(String responseJson) {
                        if (isAdded()) {
                            mMapProgress.setVisibility(View.GONE);
                            // Redraw is needed unless the new body equals the previous one or is
                            // its suffix. For example, two identical responses in a row set the
                            // flag to false, and onPlacesLoaded then leaves the markers alone.
                            isUpdateMapUi = mJsonLoad.isEmpty() || !mJsonLoad.endsWith(responseJson);
                            mJsonLoad = responseJson;
                        }
                        return super.success(responseJson);
                    }

                    @Override
                    public List<NearbyResponse> success(List<NearbyResponse> responses) {
                        onPlacesLoaded(responses);
                        return super.success(responses);
                    }
                }).getWithUserToken("/api/places/nearby", mParams);
            }
        }
    }


    /**
     * Keeps only places that have at least one active or upcoming event and updates the
     * found-count text. It returns early while isUpdateMapUi is false, so an unchanged response
     * changes nothing.
     */
    private void onPlacesLoaded(List<NearbyResponse> responses) {
        if (isAdded()) {
            mMapProgress.setVisibility(View.GONE);
            if (isUpdateMapUi) {
                List<NearbyResponse> eventOnRadar = new ArrayList<>();
                for (NearbyResponse response : responses) {
                    List<NearbyResponse.EventsBean> eventsBeen = new ArrayList<>();
                    if (response.getActiveEvents() != null && !response.getActiveEvents().isEmpty()) {
                        eventsBeen.addAll(response.getActiveEvents());
                    }
                    if (response.getEventsUpcoming() != null && !response.getEventsUpcoming().isEmpty()) {
                        eventsBeen.addAll(response.getEventsUpcoming());
                    }
                    if (!eventsBeen.isEmpty()) {
                        eventOnRadar.add(response);
                    }
                }
                // An empty result during a name search or around a picked place shows the
                // add-location button and drops the stored markers. An empty result around GPS
                // only clears the text.
                if (eventOnRadar.isEmpty()) {
                    mInfoClubFound.setText("");
                    if ((mSearchName != null && !mSearchName.isEmpty()) || mPlaceLatLng != null) {
                        mGetLocationButton.setVisibility(View.VISIBLE);
                        removeOldMarker(mMarkerOptions);
                        mMarkerOptions.clear();
                    }

                } else {
                    mGetLocationButton.setVisibility(View.GONE);
                    // radar_info_search is formatted with the number of places that have events,
                    // for example 3.
                    mInfoClubFound.setText(String.format(getString(R.string.radar_info_search), eventOnRadar.size()));
                }
                // Also runs for an empty list, so the consumer sees an empty option list.
                loadPlacesObservable(eventOnRadar);
            }
        }
    }


    /**
     * Copies the bitmap, then draws a transparent disc in SRC_OUT mode. Its source alpha is zero,
     * so the centre area of the copy becomes fully transparent. For a 90 px wide bitmap the disc
     * has radius 30 around (45, height/2).
     */
    private Bitmap drawCircle(Bitmap bm) {
        Bitmap bmOverlay = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        canvas.drawBitmap(bm, new Matrix(), null);
        paint.setStrokeWidth(3);
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        canvas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, bm.getWidth() / 3.0F, paint);
        return bmOverlay;
    }

    /**
     * Builds the markers off the main thread, because decoding and recolouring the icons touches
     * resources. The result reaches getMapConsumer on the main thread.
     */
    private void loadPlacesObservable(final List<NearbyResponse> responses) {
        Observable.fromCallable(new Callable<List<MarkerOptions>>() {
            @Override
            public List<MarkerOptions> call() throws Exception {


                List<MarkerOptions> markerOptions = new ArrayList<>();

                // Deletes the cached PNG files of the previous result before it is replaced by the
                // new one.
                clearListFile(mLastResponses);

                mLastResponses = responses;

                Bitmap redBitmap = BitmapUtils.changeBitmapColor(getActivity(), R.mipmap.ic_icon_marker_location, Color.parseColor("#DE6669"));
                Bitmap greenBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_icon_marker_location_green);

                // One descriptor per icon is shared by all markers of this result instead of being
                // decoded again for each place.
                BitmapDescriptor redMarker = BitmapDescriptorFactory.fromBitmap(redBitmap);
                BitmapDescriptor greenMarker = BitmapDescriptorFactory.fromBitmap(greenBitmap);

                drawCircle(BitmapUtils.changeBitmapColor(getActivity(), R.mipmap.ic_icon_marker_location, Color.parseColor("#DE6669")));
                drawCircle(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_icon_marker_location_green));

                LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();

                Gson gson = new Gson();

                for (NearbyResponse response : responses) {

                    parseAndCreateList(markerOptions, redMarker, greenMarker, mBuilder, gson, response);
                }

                return markerOptions;
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getMapConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The fragment can be detached while the markers are built, when
                        // getActivity and getResources fail; then nothing is drawn.
                        throwable.printStackTrace();
                    }
                });

    }
    @NonNull
    private Consumer<List<MarkerOptions>> getMapConsumer() {
        // Merges a new option list into mMarkerOptions. With nothing stored, all options are
        // stored and drawn. If any position matches a stored one, stored markers are removed
        // through removeOldMarker and the new ones go through addNewMarkers, which skips positions
        // already stored. With no shared position the new options are only drawn and not stored.
        return new Consumer<List<MarkerOptions>>() {
            @Override
            public void accept(List<MarkerOptions> markerOptions) throws Exception {
                if (isAdded()) {
                    List<MarkerOptions> allOptimises = new ArrayList<>();

                    if (mMarkerOptions.isEmpty()) {
                        mMarkerOptions.addAll(markerOptions);
                        drawMarker(mMarkerOptions);
                    } else {
                        // More stored options than new ones: the new list replaces the stored one
                        // wherever positions overlap.
                        if (mMarkerOptions.size() > markerOptions.size()) {

                            boolean isFound = isFoundObject(markerOptions);
                            if (isFound) {
                                allOptimises.removeAll(markerOptions);
                                removeOldMarker(mMarkerOptions);
                                addNewMarkers(markerOptions);
                            } else {
                                drawMarker(markerOptions);
                            }
                        } else {

                            boolean isFound = isFoundObject(markerOptions);
                            if (isFound) {
                                // New list at least as long: only the entries not already in
                                // mMarkerOptions are passed on, and addNewMarkers then also drops
                                // those whose position is already stored.
                                allOptimises.addAll(markerOptions);
                                allOptimises.removeAll(mMarkerOptions);
                                removeOldMarker(mMarkerOptions);
                                addNewMarkers(allOptimises);
                            } else {
                                drawMarker(markerOptions);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Adds one MarkerOptions per place at its coordinates, with its JSON as snippet and an icon
     * from its active events. mBuilder is only extended with the position here.
     */
    public void parseAndCreateList(List<MarkerOptions> markerOptions, BitmapDescriptor redMarker, BitmapDescriptor greenMarker, LatLngBounds.Builder mBuilder, Gson gson, NearbyResponse bean) {

        BitmapDescriptor icon;
        Date nowDate = new Date();
        Date startDate = new Date();
        Date endDate = new Date();
        icon = redMarker;
        // The last active event decides the icon: running today or live gives the second marker
        if (bean.getActiveEvents() != null) {
            for (NearbyResponse.EventsBean activeEvent : bean.getActiveEvents()) {

                startDate.setTime(activeEvent.getStartDate());
                endDate.setTime(activeEvent.getEndDate());

                // && binds tighter than ||. The icon switches if the start day equals today's, if
                // there is an end date whose day equals today's, or if the event is live. An event
                // starting on the 5th gets greenMarker on the 5th of any month, because
                // getDayOfMonth values are compared.
                if (DataUtils.getDayOfMonth(startDate) == DataUtils.getDayOfMonth(nowDate)
                        || activeEvent.getEndDate() != 0
                        && DataUtils.getDayOfMonth(endDate) == DataUtils.getDayOfMonth(nowDate)
                        || activeEvent.isLive()) {
                    icon = greenMarker;
                } else {
                    icon = redMarker;
                }
            }
        }

        mBuilder.include(new LatLng(bean.getLatitude(), bean.getLongitude()));
        LatLng latLngMarker = new LatLng(bean.getLatitude(), bean.getLongitude());
        markerOptions.add(new MarkerOptions().position(latLngMarker).snippet(gson.toJson(bean)).icon(icon));
    }

    /**
     * Skips any candidate whose position is already in mMarkerOptions, then stores and draws the
     * rest. If a position is stored twice, the candidate is listed twice in duplicates, and
     * removeAll drops it either way.
     */
    public void addNewMarkers(List<MarkerOptions> allOptimises) {
        // Stored and candidate lists are compared pairwise, so the cost grows with the product of
        // their sizes.
        List<MarkerOptions> duplicates = new ArrayList<>();
        for (MarkerOptions markerOptions : allOptimises) {
            for (MarkerOptions option : mMarkerOptions) {
                if (option.getPosition().equals(markerOptions.getPosition())) {
                    duplicates.add(markerOptions);
                }
            }
        }
        allOptimises.removeAll(duplicates);
        mMarkerOptions.addAll(allOptimises);
        drawMarker(allOptimises);
    }

    /**
     * Collects each stored option whose position differs from at least one of the given options,
     * then drops it from mMarkerOptions and from the map. Passed mMarkerOptions itself with two or
     * more distinct positions, it removes all of them; with a single entry it removes none.
     */
    public void removeOldMarker(List<MarkerOptions> markerOptions) {
        List<MarkerOptions> toRemove = new ArrayList<>();
        for (MarkerOptions options : markerOptions) {
            for (MarkerOptions option : mMarkerOptions) {
                if (!option.getPosition().equals(options.getPosition())) {
                    toRemove.add(option);
                }
            }
        }
        mMarkerOptions.removeAll(toRemove);
        removeMarker(toRemove);
    }

    /**
     * True as soon as any new position equals any stored position; false when either list is
     * empty.
     */
    public boolean isFoundObject(List<MarkerOptions> markerOptions) {
        List<Boolean> equals = new ArrayList<>();
        for (MarkerOptions newOption : markerOptions) {
            for (MarkerOptions storedOption : mMarkerOptions) {
                equals.add(newOption.getPosition().
                        equals(storedOption.getPosition()));
            }
        }

        return equals.contains(true);
    }


    /**
     * Adds each option to the map, keeps the resulting Marker for later removal, then offers the
     * whole marker list, old and new, to reZoom.
     */
    private void drawMarker(List<MarkerOptions> markerOptions) {

        for (MarkerOptions markerOption : markerOptions) {
            Marker marker = mMap.addMarker(markerOption);
            markers.add(marker);
        }
        reZoom(markers);
    }

    private void reZoom(List<Marker> markers) {
        if (isReZoom) {
            try {
                LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
                for (Marker m : markers) {
                    try {
                        mBuilder.include(m.getPosition());
                    } catch (Exception ignore) {
                    }
                }
                // LatLngBounds.Builder.build throws when no point was included. The catch then
                // leaves isReZoom set, so the next drawn markers zoom instead. The padding is 150
                // px.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBuilder.build(), 150));
                isReZoom = false;
            } catch (Exception e) {
                Log.d("", "");
            }
        }
    }


    /**
     * Markers are matched by position, so every live marker at the same coordinates as a given
     * option is removed from the map and from the list.
     */
    private void removeMarker(List<MarkerOptions> options) {
        List<Marker> removed = new ArrayList<>();
        for (MarkerOptions option : options) {
            for (Marker marker : markers) {
                if (marker.getPosition().equals(option.getPosition())) {
                    marker.remove();
                    removed.add(marker);
                }
            }
        }
        markers.removeAll(removed);
    }


    /**
     * Each previous place has a cached file named after its location id plus ".png" in the app
     * cache directory. Files are deleted only while a context exists.
     */
    void clearListFile(List<NearbyResponse> lastResponses) {
        for (NearbyResponse lastResponse : lastResponses) {
            if (getContext() != null) {
                File dir = new File(getContext().getCacheDir().getAbsolutePath());
                new File(dir, lastResponse.getLocationId() + ".png").delete();
            }
        }
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
    }

    /**
     * Once the map is ready, mLastUserPosition always holds the GPS fix, even while a chosen
     * place keeps the marker elsewhere.
     */
    @Override
    public void onLocationChanged(Location location) {
        // The map comes asynchronously; a fix before onMapReady has nothing to draw on, and the
        // next fix places the marker.
        if (mMap == null) {
            return;
        }
        mLastUserPosition = new LatLng(location.getLatitude(), location.getLongitude());
        // First fix: creates marker and circle, at the picked place if there is one. Later fixes
        // move the marker to the place or to the fix, and the circle follows.
        if (mUserLocation == null) {
            LatLng userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (mPlaceLatLng != null) {
                userLocation = mPlaceLatLng;
            }
            setUserPosition(mMap, userLocation);

        } else {
            if (mPlaceLatLng != null) {
                mUserLocation.setPosition(mPlaceLatLng);
            } else {
                mUserLocation.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
                mUserLocation.setVisible(true);
            }

            updateCancels();
        }

        // Without a name search, the list is reloaded and the camera recentred only after a move
        // of more than 100 from the last reload point; userLastLat and userLastLon then take the
        // new fix.
        if ((mSearchName == null || mSearchName.isEmpty())) {
            if (NavigationUtils.getDistance(userLastLat, userLastLon, location.getLatitude(), location.getLongitude()) > 100f) {
                loadPlaces();
                moveToUserPosition();
                userLastLat = location.getLatitude();
                userLastLon = location.getLongitude();
            }
        }

    }

    /**
     * Moves the circle to the marker. Both must exist, which holds only after setUserPosition has
     * run.
     */
    public void updateCancels() {
        mCircle.setCenter(mUserLocation.getPosition());
    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onPlaceSelected(com.google.android.gms.location.places.Place place) {

    }

    @Override
    public void onError(Status status) {

    }

    /**
     * Fits the camera to a circle of the given radius in km around the picked place or else the
     * marker. It places points every 0.3 rad from 0 to 2π, 21 points in all, and animates to their
     * bounds with 50 px padding.
     */
    private void makeZoomFromRadius(double radius) {

        LatLng centre = null;
        if (mPlaceLatLng == null) {
            centre = mUserLocation.getPosition();
        } else {
            centre = mPlaceLatLng;
        }

// generate points
        ArrayList<LatLng> nodes = new ArrayList<>();

        // Angular distance is the arc length over the Earth radius. For 10 km, dByR is about
        // 0.001568 rad, which is about 0.0898°.
        double d = radius * 1000;   //meters radius
        double EARTH_R = 6378100.0;
        double d2r = Math.PI / 180.0;
        double r2d = 180.0 / Math.PI;
        double dByR = d / EARTH_R;

        double lat = centre.latitude * d2r;
        double lng = centre.longitude * d2r;

        for (double step = 0; step <= 2 * Math.PI; step += 0.3) {
            double point_lat = lat + dByR * Math.sin(step);
            // Longitude offsets are divided by cos(latitude) because meridians converge. At 50°
            // latitude, 0.0898° of arc needs about 0.1397° of longitude.
            double point_lon = lng + dByR * Math.cos(step) / Math.cos(lat);
            LatLng point = new LatLng(point_lat * r2d, point_lon * r2d);
            nodes.add(point);
        }

        LatLngBounds.Builder mBuilder = new LatLngBounds.Builder();
        for (LatLng m : nodes) {
            mBuilder.include(m);
        }
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBuilder.build(), 50));

    }

}
