/*
 * Lists one club's active and upcoming events with EventsAdapter. The lists and the club come in
 * through the arguments that newInstance writes. uiInit reads those arguments and sets mClub, and
 * toolBarInited needs mClub for the title, so uiInit must run first. Back switches on the saved
 * "from" key. A tapped event opens the live screen if it is the checked-in event, and the club
 * info screen otherwise.
 */
package de.dravaria.moduls.clubs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.adapters.EventsAdapter;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.favolocations.FavorFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.radar.InfoClubsFragment;

import java.io.Serializable;
import java.util.List;

/**
 * All events of one club, for clubs with too many to show in the clubs list. Back returns to the
 * screen named by "from"; an event opened here goes back to the clubs tabs.
 */
public class ClubsEventFragment extends FragmentTemplate implements EventsAdapter.EventsOnItemClickListener {
    /**
     * These are the Bundle keys that newInstance writes and uiInit reads. They must stay the same
     * in both places.
     */
    private static String TAG_UPCOMING = "tag_upcoming";
    private static String TAG_ACTIVE = "tag_active";
    private static String TAG_CLUB = "tag_club";
    private static String TAG_FROM = "tag_from";

    private NearbyResponse mClub;
    private String mFrom;

    /**
     * Each list is cast to Serializable, so the List implementation passed in must be
     * serializable. An ArrayList is; a list type that is not throws ClassCastException here.
     */
    public static ClubsEventFragment newInstance(List<NearbyResponse.EventsBean> upcoming,
                                                 List<NearbyResponse.EventsBean> active,
                                                 NearbyResponse club, String from) {
        Bundle args = new Bundle();
        args.putSerializable(TAG_UPCOMING, (Serializable) upcoming);
        args.putSerializable(TAG_ACTIVE, (Serializable) active);
        args.putSerializable(TAG_CLUB, club);
        args.putString(TAG_FROM, from);
        ClubsEventFragment fragment = new ClubsEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.info_clubs_loyaut;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
            case R.id.bt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void uiInit(View root) {
        Bundle args = getArguments();
        mClub = (NearbyResponse) args.getSerializable(TAG_CLUB);
        // Bundle.getString with a default gives "" when the key is absent or null, so mFrom is
        // never null and the switch in onBackPressed cannot throw.
        mFrom = args.getString(TAG_FROM, "");
        RecyclerView recyclerView = root.findViewById(R.id.list_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // EventsAdapter takes the active list before the upcoming list, the reverse of the order
        // in newInstance.
        recyclerView.setAdapter(new EventsAdapter(getContext(),
                (List<NearbyResponse.EventsBean>) args.getSerializable(TAG_ACTIVE),
                (List<NearbyResponse.EventsBean>) args.getSerializable(TAG_UPCOMING), this, mClub));
    }

    /**
     * Uses mClub, which is null until uiInit has run.
     */
    @Override
    public void toolBarInited(View toolbar) {
        ImageView back = toolbar.findViewById(R.id.back_id);
        back.setImageResource(R.mipmap.ic_arrow_left);
        back.setOnClickListener(this);
        toolbar.findViewById(R.id.bt_back).setOnClickListener(this);
        // INVISIBLE, not GONE, so the hidden icon still takes its space and the title stays where
        // it is.
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView) toolbar.findViewById(R.id.title)).setText(mClub.getName());
    }

    /**
     * The isAdded() guard avoids calling getActivity() while the fragment is detached, when it
     * could return null.
     */
    @Override
    public void onBackPressed() {
        if (isAdded()) {
            Fragment fragment;
            // Any value that is not listed, including the default "", leads back to the profile
            // screen.
            switch (mFrom) {
                case "clubs":
                    fragment = TabClubsFragment.newInstance();
                    break;
                case "info_clubs":
                    fragment = InfoClubsFragment.newInstance(mClub);
                    break;
                case "favo":
                    fragment = FavorFragment.newInstance(true);
                    break;
                default:
                    fragment = MyProfileFragment.newInstance();
                    break;
            }
            ((Navigation) getActivity()).replaceFragment(fragment);
        }
    }

    @Override
    public void onItemClick(NearbyResponse.EventsBean event, NearbyResponse placesResponse) {
        if (isAdded()) {
            // The event the user is checked in to opens the live screen, as in the clubs list.
            String checkInEvent = new EventHelper(getContext()).getCheckInEvent();
            // The isEmpty() check is needed because every string ends with "". Without it, an
            // empty stored check-in would send every event to the live screen.
            if (!checkInEvent.isEmpty() && event.getEventId().endsWith(checkInEvent)) {
                ((Navigation) getActivity()).replaceFragment(LiveEventFragment.newInstance());
            } else {
                ((Navigation) getActivity()).replaceFragment(InfoClubFragment.newInstance(event.getEventId(), "clubs_event"));
            }
        }
    }
}
