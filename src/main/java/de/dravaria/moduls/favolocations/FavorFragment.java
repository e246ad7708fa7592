/*
 * Shows the signed-in user's favourite places as a vertical list. uiInit checks connectivity and,
 * when online, getUserFavoLocations fetches the user record. Its favourite-location ids go to
 * ClubsLoader, which fetches each place and hands the list back on the main thread, where setData
 * installs a ClubsAdapter. An empty result or a failed request instead adds a PhotoLocalFragment
 * with a fixed image into favo_contener. The asynchronous callbacks check isAdded before touching
 * the UI, since the fragment may have been detached while a request ran, and the fragment itself
 * is the adapter's listener, so taps and list changes route back here for navigation.
 */
package de.dravaria.moduls.favolocations;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.clubs.ClubsEventFragment;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.TabClubsFragment;
import de.dravaria.moduls.clubs.adapters.ClubsAdapter;
import de.dravaria.moduls.clubs.adapters.EventsAdapter;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.favolocations.utils.ClubsLoader;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.photoviewer.ImageInfoFagFragment;
import de.dravaria.moduls.photoviewer.PhotoLocalFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.LoadingHolderView;

import java.util.List;

public class FavorFragment extends FragmentTemplate implements EventsAdapter.EventsOnItemClickListener,
        ClubsAdapter.ListenerClickOpenInfoFag {
    private RecyclerView mRecyclerView;
    private SettingsHelper mSettingsHelper;
    /**
     * Defaults to true; newInstance sets it before the fragment is attached, and toolBarInit reads
     * it to choose between configuring the toolbar and hiding the whole included bar.
     */
    private boolean isToolBar = true;
    private LoadingHolderView mLoadingHolder;
    private LinearLayoutManager mLayoutManager;

    public static FavorFragment newInstance(boolean isToolBar) {
        FavorFragment fragment = new FavorFragment();
        fragment.setToolBar(isToolBar);
        return fragment;
    }

    private void setToolBar(boolean show) {
        isToolBar = show;
    }

    @Override
    public int layoutId() {
        return R.layout.favo_loyaut;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
                break;
        }
    }

    private void hideLoadingHolder() {
        mLoadingHolder.setVisibility(View.GONE);
    }

    @Override
    public void uiInit(View view) {
        view.findViewById(R.id.back_id).setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.list_items);
        mLoadingHolder = view.findViewById(R.id.loading_holder);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mSettingsHelper = new SettingsHelper(getContext());

        // Without a connection no request is made: a message fragment with the no-internet text
        // goes into the container, and hideLoadingHolder is not called on this path.
        if (new ConnectionHelper().isInternetConnected(getContext()))
            getUserFavoLocations();
        else {

            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), true), R.id.favo_contener);
        }

    }

    /**
     * Guarded by isAdded because it is reached from network callbacks that may fire after the
     * fragment has been detached, when adding a child fragment would fail.
     */
    private void hideMainScreen() {
        if (isAdded()) {
            ImageConfig config = new ImageConfig();
            config.isShowBg = false;
            config.imageRes = R.drawable.favorit_choose;
            config.scaleType = ImageView.ScaleType.FIT_XY;
            addChildFragment(PhotoLocalFragment.newInstance(config), R.id.favo_contener);
            hideLoadingHolder();
        }
    }

    private void getUserFavoLocations() {
        try {

            AsyncClient client = new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
                @Override
                public void error(String error, Throwable throwable, int statusCode) {
                    // The error text is passed to RefreshToken; if it reports a refreshed token
                    // the whole request is issued again from the start, otherwise the placeholder
                    // image is shown.
                    RefreshToken.refresh(getContext(), error, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getUserFavoLocations();
                        }

                        @Override
                        public void refreshError() {
                            hideMainScreen();
                        }
                    });
                }

                @Override
                public void success(String json) {
                    if (isAdded())
                        getFavouriteLocations(json);

                }
            });

            // The user id stored in SettingsHelper selects the record, e.g. id 42 requests
            // /api/users/42 with the user token attached.
            client.getWithUserToken("/api/users/" + mSettingsHelper.getId());

        } catch (Exception e) {
            // Building or sending the request threw before any callback, so the placeholder is
            // shown rather than leaving only the loading holder on screen.
            hideMainScreen();
            e.printStackTrace();
        }
    }

    private void getFavouriteLocations(String json) {
        Gson gson = new Gson();
        // The whole user record is parsed only to read userDetail.favouriteLocations, the list of
        // place ids handed to ClubsLoader.
        ResponseUserInfo userInfo = gson.fromJson(json, ResponseUserInfo.class);


        new ClubsLoader().loadClubsResponse(getContext(), userInfo.getUserDetail().getFavouriteLocations(), new ClubsLoader.OnLoadingComplected() {
            @Override
            public void onComplected(List<NearbyResponse> responses) {
                if (isAdded()) {
                    hideLoadingHolder();
                    // A null or empty list, for instance a user with no favourites, falls back to
                    // the placeholder; the loading holder is hidden in both cases.
                    if (responses != null && !responses.isEmpty()) {
                        setData(responses);
                    } else
                        hideMainScreen();

                }
            }

        });

    }

    private void setData(List<NearbyResponse> responses) {
        // The fragment is passed twice because it implements both
        // EventsAdapter.EventsOnItemClickListener and ClubsAdapter.ListenerClickOpenInfoFag.
        mRecyclerView.setAdapter(new ClubsAdapter(mLayoutManager, mRecyclerView.getContext(), this, this, responses, true));

    }


    /**
     * Back leads to the profile screen through the hosting Navigation activity instead of popping
     * the back stack.
     */
    @Override
    public void onBackPressed() {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    @Override
    public void toolBarInit(View toolBar) {
        // With isToolBar false the include view in the root layout is hidden instead, so neither
        // the back button nor the title is shown.
        if (isToolBar) {
            toolBar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
            toolBar.findViewById(R.id.back_id).setOnClickListener(this);
            ((TextView) toolBar.findViewById(R.id.title)).setText(R.string.favo_locations);

            // When the target fragment is a TabClubsFragment, the toolbar is first configured and
            // then hidden entirely.
            if (getTargetFragment() != null && getTargetFragment() instanceof TabClubsFragment)
                toolBar.setVisibility(View.GONE);
        } else
            mRootView.findViewById(R.id.include).setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(NearbyResponse.EventsBean eventsBean, NearbyResponse response) {
        if (isAdded()) {
            Fragment fragment = InfoClubFragment.newInstance(eventsBean.getEventId(), "favo");

            // EventHelper holds the id of the event the user is checked into, empty when none. A
            // tapped event whose id ends with that id opens the live event screen; any other event
            // opens InfoClubFragment tagged "favo".
            String idEvent = new EventHelper(getContext()).getCheckInEvent();
            if (!idEvent.isEmpty() && eventsBean.getEventId().endsWith(idEvent))
                ((Navigation) getActivity()).replaceFragment(LiveEventFragment.newInstance());
            else
                ((Navigation) getActivity()).replaceFragment(fragment);
        }
    }

    @Override
    public void openFagClubItem() {
        ImageConfig config = new ImageConfig();
        config.isShowBg = true;
        config.imageRes = R.drawable.event_hinzufuegen;
        ImageInfoFagFragment.newInstance(config).show(getActivity().getSupportFragmentManager(), "DialogFragment");
    }

    @Override
    public void updateStateFavo() {
        // Once the adapter reports zero items, the placeholder image replaces the list.
        if (mRecyclerView.getAdapter().getItemCount() == 0)
            hideMainScreen();
    }

    @Override
    public void onShowAllEvents(List<NearbyResponse.EventsBean> events, List<NearbyResponse.EventsBean> activeEvents, NearbyResponse response) {
        // Opens the full event list for one place, passing "favo" as the origin tag just as
        // onItemClick does.
        if (isAdded())
            ((Navigation) getActivity()).replaceFragment(ClubsEventFragment.newInstance(events, activeEvents, response, "favo"));
    }


}
