/*
 * Displays one nearby place, handed in through the fragment arguments, as a single-entry vertical
 * list built by ClubsAdapter, and routes the adapter's clicks to other screens. The fragment
 * registers itself as both the events listener and the club listener, so each tap ends in one of
 * its callbacks, which either swap screens through the hosting Navigation activity or open a
 * dialog. Back presses and the toolbar back controls return to a fresh RadarFragment. Instances
 * are meant to come from newInstance, since uiInit reads the place from the arguments it stores.
 */
package de.dravaria.moduls.radar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.clubs.ClubsEventFragment;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.adapters.ClubsAdapter;
import de.dravaria.moduls.clubs.adapters.EventsAdapter;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.photoviewer.ImageInfoFagFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;

import java.util.ArrayList;
import java.util.List;

public class InfoClubsFragment extends FragmentTemplate implements EventsAdapter.EventsOnItemClickListener, ClubsAdapter.ListenerClickOpenInfoFag {
    /**
     * Bundle key under which newInstance stores the place and uiInit reads it back.
     */
    private static String TAG_PLACE_RESPONSE_NEW = "tag_place_response_new";
    /**
     * Backing list handed to ClubsAdapter; uiInit appends the place from the arguments, so after
     * one call it holds exactly that one entry.
     */
    private List<NearbyResponse> mPlaceResponseNews = new ArrayList<>();

    public static InfoClubsFragment newInstance(NearbyResponse tPlaceResponseNew) {
        Bundle args = new Bundle();
        // NearbyResponse must be Serializable for putSerializable, and the stored arguments
        // survive fragment recreation.
        args.putSerializable(TAG_PLACE_RESPONSE_NEW, tPlaceResponseNew);

        InfoClubsFragment tFragment = new InfoClubsFragment();
        tFragment.setArguments(args);
        return tFragment;
    }

    @Override
    public int layoutId() {
        return R.layout.info_clubs_loyaut;
    }

    @Override
    public void onClick(View tView) {
        // Both back controls share one branch; any other id does nothing.
        switch (tView.getId()) {
            case R.id.back_id:
            case R.id.bt_back:
                // isAdded guards the getActivity cast, which needs an attached host that is a
                // Navigation.
                if (isAdded()) {
                    ((Navigation) getActivity()).replaceFragment(RadarFragment.newInstance());
                }

            default:
                break;
        }
    }

    @Override
    public void toolBarInited(View tView) {
        tView.findViewById(R.id.back_id).setOnClickListener(this);
        tView.findViewById(R.id.bt_back).setOnClickListener(this);
        tView.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView) tView.findViewById(R.id.title)).setText(R.string.info_clucb_title);

    }

    @Override
    public void uiInit(View tView) {
        // A fragment created without arguments fails here, because getArguments then returns null.
        mPlaceResponseNews.add((NearbyResponse) getArguments().getSerializable(TAG_PLACE_RESPONSE_NEW));

        RecyclerView mRecyclerView = tView.findViewById(R.id.list_items);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        // передаем данные в адаптер, здесь и есть все обработчики
        mRecyclerView.setAdapter(new ClubsAdapter((LinearLayoutManager) layoutManager, mRecyclerView.getContext(),
                this, this, mPlaceResponseNews, false));
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(RadarFragment.newInstance());
        }
    }

    @Override
    public void updateStateFavo() {


    }

    @Override
    public void onItemClick(NearbyResponse.EventsBean response, NearbyResponse placesResponse) {
        if (isAdded()) {
            // The info screen is built before the check but is only shown when the tapped event is
            // not the one the user is checked into.
            Fragment tInfoClubFragment = InfoClubFragment.newInstance(response.getEventId(), "info_clubs");
            String checkInEventNew = new EventHelper(getContext()).getCheckInEvent();
            // Example: a stored check-in id "42" matches an event id "e42", which opens the live
            // event screen instead; an empty stored value never matches.
            if (!checkInEventNew.isEmpty() && response.getEventId().endsWith(checkInEventNew)) {
                ((Navigation) getActivity()).replaceFragment(LiveEventFragment.newInstance());
            } else {
                ((Navigation) getActivity()).replaceFragment(tInfoClubFragment);
            }
        }
    }

    @Override
    public void onShowAllEvents(List<NearbyResponse.EventsBean> upcomingEvents, List<NearbyResponse.EventsBean> nowEvents, NearbyResponse response) {
        // Hands both event lists and the place, tagged "info_clubs" like the info screen, to the
        // full events screen.
        if (isAdded()) {
            ((Navigation) getActivity())
                    .replaceFragment(ClubsEventFragment.newInstance(upcomingEvents, nowEvents, response, "info_clubs"));
        }
    }

    @Override

    public void openFagClubItem() {

        // Configures a dialog with its background shown and a fixed drawable, then shows it on the
        // activity's fragment manager under the tag "DialogFragment".
        ImageConfig tImageConfig = new ImageConfig();
        tImageConfig.isShowBg = true;
        tImageConfig.imageRes = R.drawable.event_hinzufuegen;
        ImageInfoFagFragment.newInstance(tImageConfig).show(getActivity().getSupportFragmentManager(), "DialogFragment");

    }


}
