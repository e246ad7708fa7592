/*
 * Lists nearby places, sorted by upcoming event count, and lets the user open their events. uiInit
 * builds the list and connects a GPS helper. The first non-null location fix stores the
 * coordinates, disconnects GPS and requests /api/places/nearby; a String posted on the EventBus
 * between onStart and onStop sends the same request. The response is parsed, sorted, filtered for
 * city searches and handed to ClubsAdapter. An empty result, a parse failure or a failed token
 * refresh shows an image child fragment in the clubs container instead. Adapter callbacks navigate
 * through the Navigation activity, and a local broadcast receiver keeps the stored coordinates
 * current.
 */
package de.dravaria.moduls.clubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.constants.Constants;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.adapters.ClubsAdapter;
import de.dravaria.moduls.clubs.adapters.EventsAdapter;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.photoviewer.ImageInfoFagFragment;
import de.dravaria.moduls.photoviewer.PhotoLocalFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.moduls.radar.CityLocation;
import de.dravaria.moduls.services.GetDataService;
import de.dravaria.moduls.services.gps.FastGPSHelper;
import de.dravaria.moduls.services.gps.LocationCallback;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.NavigationHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.LoadingHolderView;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class ClubsFragment extends FragmentTemplate implements EventsAdapter.EventsOnItemClickListener,
        ClubsAdapter.ListenerClickOpenInfoFag, LocationCallback {

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private SettingsHelper mSettingsHelper;
    /**
     * A CityLocation stored under tag_city_location switches getParams into city search mode.
     */
    private UserSharedPreferences<CityLocation> cityLocationUserSharedPreferences = new UserSharedPreferences<>();
    private LoadingHolderView mLoadingHolder;
    private ProgressView mProgressView;
    private View mRootView;
    /**
     * Created in uiInit and disconnected in onDestroyView and again after the first usable fix.
     */
    private FastGPSHelper mGps;

    public static ClubsFragment newInstance() {
        return new ClubsFragment();
    }

    @Override
    public int layoutId() {
        return R.layout.clubs_loyaut;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void uiInit(View root) {
        mRootView = root;
        // Only shows a dialog when GPS is off; the rest of setup still runs.
        checkLocationConnection();
        mProgressView = new ProgressView(getContext());
        mSettingsHelper = new SettingsHelper(getContext());
        mRecyclerView = root.findViewById(R.id.list_items);
        mLoadingHolder = root.findViewById(R.id.loading_holder);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mGps = new FastGPSHelper(getActivity(),this);
        // With the provider disabled no fix arrives, so the list loads only if an EventBus message
        // triggers getPlacesNear.
        if(FastGPSHelper.isProviderEnabled(getActivity())) {
            mGps.connect();
        }
    }

    private void hideLoadingHolder() {
        mLoadingHolder.setVisibility(View.GONE);
    }

    /**
     * Each call rebuilds the params, so a retry after a token refresh picks up the current
     * location and city settings.
     */
    private void getPlacesNear() {
        RequestParams params = getParams();
        try {
            new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
                @Override
                public void error(String responseString, Throwable throwable, int statusCode) {
                    // Any error is passed to the token refresh; on refreshDone the whole request
                    // is sent again, which can repeat for as long as errors keep ending in
                    // successful refreshes.
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getPlacesNear();
                        }

                        @Override
                        public void refreshError() {
                            emptyListScreen();
                        }
                    });

                }

                @Override
                public void success(String response) {
                    // The callback can arrive after the fragment is detached, when views and
                    // context must not be touched.
                    if (isAdded()) {
                        try {
                            setPlaces(response);
                            hideLoadingHolder();
                        } catch (Exception e) {
                            mProgressView.hide();
                            emptyListScreen();
                            e.printStackTrace();
                        }
                        // Runs after both the normal path and the catch, so the progress view is
                        // hidden either way.
                        mProgressView.hide();
                    }
                }
            }).getWithUserToken("/api/places/nearby", params);
        } catch (Exception e) {
            mProgressView.hide();
            e.printStackTrace();
        }
    }

    /**
     * Builds the nearby query. A stored city wins over the device position. In city mode the
     * distance is the user's search radius; otherwise distance is put again with
     * Constants.searchHeight after the radius.
     */
    private RequestParams getParams() {
        RequestParams params = new RequestParams();
        CityLocation cityLocation = cityLocationUserSharedPreferences.getModel(R.string.tag_city_location, CityLocation.class);
        params.put("userId", String.valueOf(mSettingsHelper.getId()));
        params.put("distance", mSettingsHelper.getSearchLocationRadius());
        // Set here as a side effect and read later by setPlaces, so the request has to be built
        // before its response is handled.
        isCitySearch = cityLocation != null;
        if (isCitySearch) {
            params.put("latitude", cityLocation.getLat());
            params.put("longitude", cityLocation.getLng());
        } else {
            params.put("latitude", mSettingsHelper.getLatitude());
            params.put("longitude", mSettingsHelper.getLongitude());
            params.put("distance", Constants.searchHeight);
        }
        params.put("name", String.valueOf(mSettingsHelper.getSearchLocationName()));
        return params;
    }

    boolean isCitySearch = false;

    /**
     * Throws on malformed JSON; getPlacesNear catches this and shows the empty screen.
     */
    private void setPlaces(String response) throws Exception {
        List<NearbyResponse> placeResponseNews = new ArrayList<>();
        Gson gson = new Gson();
        JSONArray jsonArray = new JSONArray(response);
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is converted back to a string and parsed on its own, and null results
            // are dropped.
            NearbyResponse responsePlaces = gson.fromJson(jsonArray.getString(i), NearbyResponse.class);
            if (responsePlaces != null) {
                placeResponseNews.add(responsePlaces);
            }
        }
        // Places with more upcoming events come first
        Collections.sort(placeResponseNews, new Comparator<NearbyResponse>() {
            @Override
            public int compare(NearbyResponse lhs, NearbyResponse rhs) {
                // Sorts in descending order with a null list counted as zero; for example counts
                // 2, 0, 5 end up as 5, 2, 0. Ties return 0, and because Collections.sort is
                // stable, tied places keep the order the server sent.
                int n = 0;
                int size1 = (lhs.getEventsUpcoming() != null) ? lhs.getEventsUpcoming().size() : 0;
                int size2 = (rhs.getEventsUpcoming() != null) ? rhs.getEventsUpcoming().size() : 0;
                if (size1 < size2) {
                    return 1;
                } else if (size1 > size2) {
                    return -1;
                }
                return n;
            }
        });
        // For a city search only places with active or upcoming events are shown
        if (isCitySearch) {
            // A place stays only if it has at least one active or upcoming event, so a place with
            // two null lists is dropped.
            List<NearbyResponse> placeResponse = new ArrayList<>();
            for (NearbyResponse respons : placeResponseNews) {
                List<NearbyResponse.EventsBean> beans = new ArrayList<>();
                if (respons.getActiveEvents() != null) {
                    beans.addAll(respons.getActiveEvents());
                }
                if (respons.getEventsUpcoming() != null) {
                    beans.addAll(respons.getEventsUpcoming());
                }
                if (!beans.isEmpty()) {
                    placeResponse.add(respons);
                }
            }
            placeResponseNews.clear();
            placeResponseNews.addAll(placeResponse);
        }
        // Hidden first; emptyListScreen makes the container visible again when nothing is left.
        mRootView.findViewById(R.id.clubs_contener).setVisibility(View.GONE);
        if (placeResponseNews.isEmpty()) {
            emptyListScreen();
        }
        // The adapter is replaced even when the list is empty, so stale entries from an earlier
        // load disappear.
        mRecyclerView.setAdapter(new ClubsAdapter(mLayoutManager, mRecyclerView.getContext(), this, this, placeResponseNews));
    }

    /**
     * Puts a background image into clubs_contener over the list and removes the loading
     * placeholder.
     */
    private void emptyListScreen() {
        ImageConfig config = new ImageConfig();
        config.isShowBg = true;
        config.imageRes = R.drawable.not_event;
        addChildFragment(PhotoLocalFragment.newInstance(config), R.id.clubs_contener);
        mRootView.findViewById(R.id.clubs_contener).setVisibility(View.VISIBLE);
        hideLoadingHolder();
    }

    private void checkLocationConnection() {
        if (!new NavigationHelper().isGPSEnabled(getContext())) {
            new Dialogs().accessLocationDialog(getContext());
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroyView() {
        // Stops location updates before the view, and the callbacks that touch it, go away.
        mGps.disconnect();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(NearbyResponse.EventsBean eventsBean, NearbyResponse placesResponse) {
        if (isAdded()) {
            Fragment fragment = InfoClubFragment.newInstance(eventsBean.getEventId(), "clubs");
            String checkInEventNew = new EventHelper(getContext()).getCheckInEvent();
            // If the user is checked in to an event whose id ends with the clicked event's stored
            // suffix, the live event screen opens instead of the club info.
            if (!checkInEventNew.isEmpty() && eventsBean.getEventId().endsWith(checkInEventNew)) {
                ((Navigation) getActivity()).replaceFragment(LiveEventFragment.newInstance());
            } else {
                ((Navigation) getActivity()).replaceFragment(fragment);
            }
        }
    }

    /**
     * Copies location broadcasts from GetDataService into the settings that getParams reads.
     */
    private BroadcastReceiver mLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // Missing extras default to 0, and the doubles are narrowed to float for storage.
                mSettingsHelper.setLatitude((float) bundle.getDouble(GetDataService.LATITUDE, 0));
                mSettingsHelper.setLongitude((float) bundle.getDouble(GetDataService.LONGITUDE, 0));
            }
        }
    };
    @Override
    public void registerReceiver() {
        super.registerReceiver();
        // Paired with unregisterReceiver below; the base class decides when each is called.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mLocationReceiver),
                new IntentFilter(GetDataService.LOCATION_CHANGE_ACTION));
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String string) {
        getPlacesNear();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a dialog with the add-event image when the adapter asks for club info.
     */
    @Override
    public void openFagClubItem() {
        ImageConfig config = new ImageConfig();
        config.isShowBg = true;
        config.imageRes = R.drawable.event_hinzufuegen;
        ImageInfoFagFragment.newInstance(config).show(getActivity().getSupportFragmentManager(),
                "DialogFragment");
    }

    @Override
    public void updateStateFavo() {

    }

    @Override
    public void onShowAllEvents(List<NearbyResponse.EventsBean> eventsUpcoming, List<NearbyResponse.EventsBean> activeEvents, NearbyResponse clubItem) {

        // The isAdded check keeps a late click from casting a null activity.
        if(isAdded()) {
            ((Navigation)getActivity()).replaceFragment(ClubsEventFragment.newInstance(eventsUpcoming, activeEvents, clubItem, "clubs"));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Errors are only printed, so a failed fix leaves the loading placeholder visible.
        try {
            if (isAdded()) {
                fillPlacesAdapter(location);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null location is ignored. The first non-null one disconnects GPS, so only one fix per
     * connect leads to a request. The position is stored as float; without internet a message
     * fragment replaces the request.
     */
    private void fillPlacesAdapter(Location location) throws Exception {
        if (location != null) {
            mGps.disconnect();
            mSettingsHelper.setLatitude((float) location.getLatitude());
            mSettingsHelper.setLongitude((float) location.getLongitude());
            if (new ConnectionHelper().isInternetConnected(getContext())) {
                getPlacesNear();
            } else {
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), true), R.id.clubs_contener);
            }
        }
    }

    @Override
    public void onConnectionFailed() {

    }
}
