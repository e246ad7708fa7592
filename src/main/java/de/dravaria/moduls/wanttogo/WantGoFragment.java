/*
 * Shows the signed-in user's want-to-go events in a vertical list. uiInit checks connectivity,
 * then getWantGoEvents fetches the user's event-attendee records. setWantGoEvents pulls their
 * event ids out and hands them to EventsLoader, whose callback passes the loaded events to
 * setEvents for sorting, filtering and binding to GoEventsAdapter. A failure or an empty result
 * puts a placeholder image in the container through hideMainScreen. Several asynchronous callbacks
 * check isAdded before touching views, because the fragment may be detached by the time a response
 * arrives.
 */
package de.dravaria.moduls.wanttogo;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.dravaria.FragmentTemplate;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.clubs.InfoClub.InfoClubFragment;
import de.dravaria.moduls.clubs.TabClubsFragment;
import de.dravaria.moduls.events.EventResponse;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.photoviewer.PhotoLocalFragment;
import de.dravaria.moduls.photoviewer.models.ImageConfig;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.wanttogo.adapter.GoEventsAdapter;
import de.dravaria.moduls.wanttogo.utils.EventsLoader;
import de.dravaria.utils.CollectionsUtils;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.LoadingHolderView;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class WantGoFragment extends FragmentTemplate implements GoEventsAdapter.EventsOnItemClickListener {

    private RecyclerView mRecyclerView;
    private LoadingHolderView mLoadingHolder;
    private ProgressView mProgressView;
    /**
     * Whether toolBarInit wires the toolbar; true by default, newInstance() sets it false and
     * newInstance(boolean) sets it as given.
     */
    private boolean isToolBar = true;

    /**
     * Factory with the toolbar off, so toolBarInit hides the included layout instead of wiring it.
     */
    public static WantGoFragment newInstance() {
        WantGoFragment fragment = new WantGoFragment();
        fragment.setToolBar(false);
        return fragment;
    }

    public static WantGoFragment newInstance(boolean isToolBar) {
        WantGoFragment fragment = new WantGoFragment();
        fragment.setToolBar(isToolBar);
        return fragment;
    }

    private void setToolBar(boolean visible) {
        isToolBar = visible;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_events;
    }

    @Override
    public void onClick(View v) {
        // The back icon toggles the menu; any other view id is ignored.
        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
                break;
        }
    }

    @Override
    public void uiInit(View root) {
        toolBarInit(root);
        mRecyclerView = root.findViewById(R.id.list_items);
        mLoadingHolder = root.findViewById(R.id.loading_holder);
        mProgressView = new ProgressView(getContext());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Offline, no request is sent: a message fragment with the no-internet text fills the
        // container instead.
        if (new ConnectionHelper().isInternetConnected(getActivity())) {
            getWantGoEvents();
        } else {
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), true),
                    R.id.wantogo_contener);
        }
    }

    private void hideLoadingHolder() {
        mLoadingHolder.setVisibility(View.GONE);
    }

    /**
     * Puts a PhotoLocalFragment into the container that shows the placeholder drawable stretched
     * to fit and without background; the isAdded guard matters because network callbacks call this
     * after the fragment may have been detached.
     */
    private void hideMainScreen() {
        if (isAdded()) {
            ImageConfig config = new ImageConfig();
            config.isShowBg = false;
            config.imageRes = R.drawable.iwtg;
            config.scaleType = ImageView.ScaleType.FIT_XY;
            addChildFragment(PhotoLocalFragment.newInstance(config), R.id.wantogo_contener);
        }
    }

    private void hideProgress() {
        mProgressView.hide();
    }

    private void getWantGoEvents() {
        try {
            // An error is first handed to RefreshToken with the raw response; when the refresh
            // succeeds the whole request is sent again from the start.
            AsyncClient asyncClient = new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(String responseString, Throwable throwable, int statusCode) {
                    // If token expired.
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            // Call again get this data.
                            getWantGoEvents();
                        }

                        @Override
                        public void refreshError() {
                            // Refresh token error: the placeholder replaces the list, as for
                            // any other failure.
                            hideProgress();
                            hideMainScreen();
                            hideLoadingHolder();
                        }
                    });
                    // Runs as soon as RefreshToken.refresh returns, regardless of which of its
                    // callbacks fires later.
                    if (isAdded())
                        mProgressView.hide();
                }

                @Override
                public void success(String response) {
                    if (isAdded())
                        setWantGoEvents(response);
                }
            });
            // Asks for the attendee records of the stored user id, e.g. id 42 gives
            // /api/users/42/events-attendees, sent with the user's token.
            asyncClient.getWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/events-attendees");
        } catch (Exception e) {
            // An exception while building or sending the request shows the placeholder image.
            hideMainScreen();
        }
    }

    /**
     * Set data for recycler view if internet connection available.
     *
     * @param response
     */
    private void setWantGoEvents(String response) {
        try {
            // getEventsId runs before the loader starts, so a malformed response throws here and
            // ends in the catch below.
            new EventsLoader().loadEventsResponse(getContext(), getEventsId(response),
                    new EventsLoader.OnLoadingComplected() {
                        @Override
                        public void onComplected(List<EventResponse> result) {
                            if (isAdded()) {
                                hideLoadingHolder();
                                // A null or empty loaded list shows the placeholder; otherwise the
                                // events are sorted, filtered and bound, then the progress view is
                                // hidden.
                                if (result == null || result.isEmpty()) {
                                    hideMainScreen();
                                } else {
                                    setEvents(result);
                                    hideProgress();
                                }
                            }

                        }
                    });
        } catch (Exception e) {
            hideMainScreen();
            hideLoadingHolder();
            e.printStackTrace();
        }
    }

    /**
     * Parses the response as a JSON array and collects each element's eventId string in order,
     * e.g. [{"eventId":"a"},{"eventId":"b"}] gives [a, b]; a body that is not an array or an
     * element without eventId throws.
     */
    private List<String> getEventsId(String response) throws Exception {
        List<String> result = new ArrayList<>();
        JSONArray events = new JSONArray(response);
        for (int i = 0; i < events.length(); i++) {
            result.add(events.getJSONObject(i).getString("eventId"));
        }
        return result;
    }

    private void setEvents(List<EventResponse> result) {
        // Sort events.
        Collections.sort(result, new Comparator<EventResponse>() {
            @Override
            public int compare(EventResponse o1, EventResponse o2) {
                final Date d1 = new Date(o1.getStartDate());
                final Date d2 = new Date(o2.getStartDate());
                return d1.compareTo(d2);
            }
        });
        CollectionsUtils.printListInfo(result);
        List<EventResponse> eventResponses = new ArrayList<>();
        for (EventResponse eventResponse : result) {
            Date now = new Date();
            Date startEvent = new Date();
            Date endEvent = new Date();
            startEvent.setTime(eventResponse.getStartDate());
            endEvent.setTime(eventResponse.getEndDate());
            EventHelper eventHelper = new EventHelper(getContext());
            // An event is left out when now is not after its start and not before its end, when it
            // is flagged as checked in, or when the stored check-in value ends with its id, so
            // stored x12 also matches id 12.
            if ((now.compareTo(startEvent) <= 0 && now.compareTo(endEvent) >= 0)
                    || eventResponse.isCheckIn()
                    || eventHelper.getCheckInEvent().endsWith(eventResponse.getId())) {
                // Skip this event.
            } else {
                eventResponses.add(eventResponse);
            }
        }
        // An empty filtered list shows the placeholder instead of the list.
        if (isAdded() && eventResponses.isEmpty()) {
            hideMainScreen();
        } else {
            // This fragment is passed as click listener, so row taps reach onItemClick.
            mRecyclerView.setAdapter(new GoEventsAdapter(getContext(), eventResponses, this));
        }

    }


    @Override
    public void toolBarInit(View toolbar) {
        // With the toolbar on, the right icon is hidden, the back icon goes to onClick and the
        // title is set, but the bar is still hidden when the target fragment is a
        // TabClubsFragment; with it off, the view with id include is hidden from the root view.
        if (isToolBar) {
            toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
            toolbar.findViewById(R.id.back_id).setOnClickListener(this);
            ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.menu_want_to_go);
            // Hide tool bar inside club tabs.
            if (getTargetFragment() != null && getTargetFragment() instanceof TabClubsFragment) {
                toolbar.setVisibility(View.GONE);
            }
        } else
            mRootView.findViewById(R.id.include).setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // The host activity must be a Navigation or the cast throws; back always replaces this
        // screen with the profile screen.
        if (isAdded())
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
    }

    @Override
    public void onItemClick(EventResponse response) {
        // Opens the event's detail screen, passing the event id and the string want_go.
        if (isAdded())
            ((Navigation) getActivity()).replaceFragment(InfoClubFragment.newInstance(response.getId(), "want_go"));
    }
}
