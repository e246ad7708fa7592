/*
 * Shows the live event the user is checked into, using the event id stored by EventHelper. Loading
 * is a chain of three requests: getEventData starts getEventInfo, getEventInfo passes the event to
 * getPlaceInfo, and getPlaceInfo passes the raw place JSON to getUserInfo(String). That last
 * callback fills the screen from the three shared results (mEventResponse, mPlaceResponseNew,
 * mResponseUserInfo) in a fixed order. A Timer refreshes the "new singles" label every five
 * seconds, and two local broadcasts reset the screen or redraw the singles list. While the
 * fragment is started, EventBus TimeEvents drive a countdown label that turns into a store link
 * when it finishes.
 */
package de.dravaria.moduls.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.orm.util.NamingHelper;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.checkin.CheckInModel;
import de.dravaria.moduls.clubs.InfoClub.FriendsGalleryHorizontalAdapter;
import de.dravaria.moduls.clubs.InfoClub.MeetsOnEventAdapter;
import de.dravaria.moduls.clubs.InfoClub.utils.ApiHelper;
import de.dravaria.moduls.clubs.model.People;
import de.dravaria.moduls.clubs.model.PlaceResponse;
import de.dravaria.moduls.meet.MatchenFragment;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.meet.model.MatchenRemovedUser;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.moduls.services.TimeEvent;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.moduls.store.StoreFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.MeetDateHelper;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.GlideImageView;
import de.dravaria.view.NavigationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Implements the check-in button, singles-item and friend-gallery callbacks so that the navigation
 * button and both adapters report back into this fragment.
 */
public class LiveEventFragment extends FragmentTemplate implements View.OnClickListener,
        NavigationView.CheckInListener, FriendsGalleryHorizontalAdapter.MeetsOnItemClickListener,
        MeetsOnEventAdapter.OnFriendGalleryClick {
    private GlideImageView mClubIcon;
    private TextView mCountMeetsOnEvent;
    private FrontTextView mEndEvent, mEventDescription, mNoProUser;

    private LinearLayout mErrorLayout;

    private TextView mEventName;
    /**
     * Set by getEventInfo's success callback; setEventData, getEventStatus and loadMaGo
     * dereference it, so they may only run after that request succeeds.
     */
    private EventResponse mEventResponse;
    private GlideImageView mImageEvent;

    private RecyclerView mLRecyclerView;
    private RecyclerView mListMeetsView;
    private RelativeLayout mMain;
    private ImageView mMapImages;
    private TextView mNameEvent;
    private TextView mPeopleGo;
    private TextView mPlaceAddress;
    /**
     * Null until getUserInfo(String) succeeds and parses the place JSON, just before setEventData
     * reads its coordinates, name and address.
     */
    private PlaceResponse mPlaceResponseNew;
    private SettingsHelper mSettingsHelper;
    private TextView mSingles;
    TextView mSinglesCountMeet;

    private GifImageView mStatusImage;
    private FrontTextView mStartEvent;
    private TextView mStartIn;
    private TextView mStarts;
    private TextView mTextCountMeet;
    private TextView mTitle;
    private TextView mTvTimer;
    /**
     * Read from EventHelper in uiInit; a null or empty value makes getEventData show the
     * not-checked-in message instead of sending any request.
     */
    private String mEventId = "";
    /**
     * Copied from the event response in getEventStatus and read only by setEventStatus to pick the
     * status image.
     */
    private boolean isLive = false;

    private BroadcastReceiver mUpdateReceiver;
    private BroadcastReceiver mUpdateSinglesReceiver;
    private FriendsGalleryHorizontalAdapter mSinglesAdapter;
    /**
     * Non-null only between registerSinglesTimer and unregisterSinglesTimer; onMessageEvent also
     * checks it to skip countdown updates once the view is gone.
     */
    private Timer mTimer;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Latest user info; loadMaGo filters singles by its meet type, blocked users and friends, and
     * enableStoreButton reads it after detectStartTimer.
     */
    private ResponseUserInfo mResponseUserInfo;

    /**
     * Holds the countdown or store text; stays as the layout leaves it until onMessageEvent or
     * enableTimerButton makes it visible.
     */
    private View timerC;

    /**
     * Runs on the Timer's background thread, so it posts updateSingles to the UI thread, where
     * views may be touched. The isAdded check skips ticks while the fragment is detached and
     * getActivity could be null.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSingles();
                    }
                });
            }
        }
    };

    @Override
    public int layoutId() {
        return R.layout.info_live_event;
    }

    /**
     * Passes an empty bundle; the event id comes from EventHelper, not from arguments.
     */
    public static LiveEventFragment newInstance() {
        Bundle args = new Bundle();
        LiveEventFragment fragment = new LiveEventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the back control is handled; it toggles the sliding menu rather than navigating
        // back.
        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
                break;
        }
    }

    {
        // Both receivers are built in an instance initializer, so they exist before uiInit
        // registers them, and unregisterReceiver removes these same instances.
        mUpdateSinglesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "update_event_users" only redraws the existing singles list; the adapter is null
                // until loadMaGo has run once.
                if (isAdded() && mSinglesAdapter != null)
                    mSinglesAdapter.notifyDataSetChanged();
            }
        };

        mUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "update_event_ui" stops the refresh spinner and replaces the content area with
                // the not-checked-in message.
                if (isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    setEmptyScreen();
                    addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.not_chekin_in_event)), R.id.holder_container);
                }
            }
        };
    }

    @Override
    public void registerReceiver() {
        // LocalBroadcastManager delivers only intents sent inside this app process. Registration
        // happens in uiInit and is undone in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateReceiver,
                new IntentFilter("update_event_ui"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateSinglesReceiver,
                new IntentFilter("update_event_users"));
    }

    @Override
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateSinglesReceiver);
    }

    /**
     * The cast throws if the host activity is not Navigation; the throws clause makes uiInit wrap
     * the call in a try.
     */
    private void lockMenu() throws Exception {
        ((Navigation) getActivity()).getMenu().setSlidingEnabled(false);
    }

    @Override
    public void uiInit(View root) {
        // Keeps the fragment object, and with it fields such as mTimer, across configuration
        // changes, while the view and uiInit are rebuilt.
        setRetainInstance(true);
        try {
            lockMenu();
        } catch (Exception e) {
            //never show this exception
        }

        // Puts an empty message child in holder_container, where it stays until showMainLayout
        // removes it once all three requests succeed.
        addChildFragment(MessageInfoToUserFragment.newInstance("", false), R.id.holder_container);
        mSinglesCountMeet = root.findViewById(R.id.singles_count_meet);
        // init SwipeLayout
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);

        timerC = root.findViewById(R.id.timerC);

        mSettingsHelper = new SettingsHelper(getContext());
        // The stored check-in event id; every request URL and image URL below is built from it.
        mEventId = new EventHelper(getContext()).getCheckInEvent();
        mPeopleGo = root.findViewById(R.id.peopleGo);
        mPeopleGo.setText("");
        mStarts = root.findViewById(R.id.starts);
        mClubIcon = root.findViewById(R.id.mClubIcon);

        mStatusImage = root.findViewById(R.id.gifImage);
        mTvTimer = root.findViewById(R.id.timer);
        mErrorLayout = root.findViewById(R.id.error);
        mEventName = root.findViewById(R.id.event_name);
        mTitle = root.findViewById(R.id.title);
        mSingles = root.findViewById(R.id.new_singles);
        mPlaceAddress = root.findViewById(R.id.description);
        mStartIn = root.findViewById(R.id.starts_in);
        mMain = root.findViewById(R.id.main);
        mMain.setVisibility(View.VISIBLE);
        LinearLayout mMeetsOnEvent = root.findViewById(R.id.meets_on_event);
        mCountMeetsOnEvent = root.findViewById(R.id.countMeetsOnevent);
        mTextCountMeet = root.findViewById(R.id.text_count_meet);
        mMapImages = root.findViewById(R.id.mapImages);
        mImageEvent = root.findViewById(R.id.backgroundItemClub);
        mEventDescription = root.findViewById(R.id.description_info_event);
        mNoProUser = root.findViewById(R.id.no_pro_user);
        mNameEvent = root.findViewById(R.id.nameEvent);
        mStartEvent = root.findViewById(R.id.event_start_time);
        mEndEvent = root.findViewById(R.id.event_end_time);
        ImageView mGoPlaceButton = root.findViewById(R.id.gotoplace);
        NavigationView mGoButton = root.findViewById(R.id.iWantGoTottt);
        // The check-in button gets the event id and this fragment as listener, so its actions land
        // in checkIn and checkOut below.
        mGoButton.setEventId(mEventId);
        mGoButton.setCheckInMode();
        mGoButton.setListener(this);
        mGoButton.setVisibility(View.VISIBLE);
        mGoPlaceButton.setVisibility(View.VISIBLE);
        mNoProUser.setVisibility(View.GONE);
        mMeetsOnEvent.setVisibility(View.VISIBLE);
        mGoButton.setVisibility(View.VISIBLE);

        mLRecyclerView = root.findViewById(R.id.list_items);
        mListMeetsView = root.findViewById(R.id.list_meets);

        // Two managers are needed because a LayoutManager can be attached to only one
        // RecyclerView.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager mMeetsLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        mLRecyclerView.setLayoutManager(mLayoutManager);
        mListMeetsView.setLayoutManager(mMeetsLayoutManager);
        root.findViewById(R.id.back_id).setOnClickListener(this);
        // Pull-to-refresh reruns the whole three-request chain; the spinner is stopped by
        // getUserInfo's success or by the offline, empty-id and error paths.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isAdded()) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    getEventData();
                }
            }
        });
        // The data request starts first, then the singles timer, whose first tick runs at 0 ms,
        // and then the broadcast receivers.
        getEventData();
        registerSinglesTimer();
        registerReceiver();
        // When offline, getEventData has already added the not-checked-in message to the same
        // container, so the no-internet message is added after it.
        if (!new ConnectionHelper().isInternetConnected(getContext())) {
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), false), R.id.holder_container);
        }
    }

    private void startStoreFragment() {
        ((Navigation) getActivity()).replaceFragment(StoreFragment.newInstance(false));
    }

    /**
     * Starts the request chain only when an event id exists and the device is online. Both other
     * cases end the same way: the spinner stops, the title shows the not-checked-in text and the
     * message fragment is added. For example, an id of "" sends no request.
     */
    public void getEventData() {
        if (mEventId != null && !mEventId.isEmpty()) {

            if (new ConnectionHelper().isInternetConnected(getActivity())) {
                getEventInfo();
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                setEmptyScreen();
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.not_chekin_in_event)),
                        R.id.holder_container);
            }

        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            setEmptyScreen();
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.not_chekin_in_event)),
                    R.id.holder_container);
        }
    }

    /**
     * Changes only the title and leaves mMain visible, unlike setErrorScreen.
     */
    private void setEmptyScreen() {
        mTitle.setText(R.string.dont_check_in);

    }

    /**
     * Used when a token refresh fails; swaps the main content for the error layout.
     */
    private void setErrorScreen() {
        mSwipeRefreshLayout.setRefreshing(false);
        mTitle.setText(R.string.dont_check_in);
        mErrorLayout.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.GONE);
    }

    /**
     * Runs updateSingles at once and then every 5000 ms. The null check keeps a second call from
     * starting another Timer. A TimerTask can be scheduled only once, so each Timer gets a new
     * task that runs mTimerTask.
     */
    private void registerSinglesTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mTimerTask.run();
                }
            }, 0, 5000);
        }
    }

    /**
     * cancel stops further runs, and clearing the field lets registerSinglesTimer create a new
     * Timer when a retained instance rebuilds its view.
     */
    private void unregisterSinglesTimer() {
        mTimer.cancel();
        mTimer = null;
    }


    @Override
    public void onDestroyView() {
        // The timer and receivers are stopped before the view is destroyed, so no later tick or
        // broadcast writes to released views.
        unregisterSinglesTimer();
        unregisterReceiver();
        super.onDestroyView();
    }

    /**
     * A stored single time of 0 means nothing new; saveCheckInEvent and clearCheckInEvent both
     * reset it to 0. Otherwise the minute difference to now picks the label: a difference of 3
     * gives "|  1 new (since 3 min)", and 0 gives the just_now text.
     */
    private void updateSingles() {
        try {
            long deltaTime;
            if (new EventHelper(getContext()).getNewSingleTime() != 0) {
                deltaTime = MeetDateHelper.getDateDiff(
                        new EventHelper(getContext()).getNewSingleTime(),
                        new Date(), TimeUnit.MINUTES);
                if (deltaTime != 0) {
                    mSingles.setText(String.valueOf("|  1 new (since " + deltaTime + " min)"));
                } else {
                    mSingles.setText(String.valueOf("|  1 " + getResources().getString(R.string.just_now)));
                }
            }

        } catch (Exception e) {
            // Any exception here, such as getResources failing while detached, is only printed and
            // the label keeps its old text.
            e.printStackTrace();
        }
    }

    /**
     * First request of the chain. On error it asks RefreshToken with the error body; refreshDone
     * repeats this whole request and refreshError shows the error screen. On success it stores the
     * event and moves on to the place request.
     */
    private void getEventInfo() {
        try {
            new AsyncClient<>(getContext(), new ResponseCallback<EventResponse>() {

                @Override
                public Class<EventResponse> getNameClass() {
                    return EventResponse.class;
                }

                @Override
                public String error(String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getEventInfo();
                        }

                        @Override
                        public void refreshError() {
                            if (isAdded()) {
                                setErrorScreen();
                            }
                        }
                    });
                    return super.error(responseString, throwable, statusCode);
                }

                @Override
                public EventResponse success(EventResponse response) {
                    // The response can arrive after the fragment has left its activity, so nothing
                    // is stored or chained in that case.
                    if (isAdded()) {
                        setEventResponse(response);
                        getPlaceInfo(response);
                    }
                    return super.success(response);
                }
            }).getWithUserToken("/api/events/info-by-event-id/" + mEventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request, for the place of the event's location id. Its token refresh handling mirrors
     * getEventInfo, and a retry reuses the same event response.
     */
    private void getPlaceInfo(final EventResponse response) {
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getPlaceInfo(response);
                    }

                    @Override
                    public void refreshError() {
                        if (isAdded()) {
                            setErrorScreen();
                        }
                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    // The place JSON is passed on unparsed and is only turned into
                    // mPlaceResponseNew once user info has arrived.
                    getUserInfo(response);
                }
            }
        }).getWithUserToken("/api/places/" + response.getLocationId());
    }

    private void setPlaceResponse(String response) {
        mPlaceResponseNew = new Gson().fromJson(response, PlaceResponse.class);
    }

    private void setEventResponse(EventResponse response) {
        mEventResponse = response;
    }

    /**
     * Must run after setEventResponse; it copies the live flag that setEventStatus reads next.
     */
    private void getEventStatus() {
        isLive = mEventResponse.isLive();
        mEventResponse.isWantToGo();
    }

    private void setEventStatus() {
        // A live event shows untitled2; any other event shows uncoming.
        if (isLive) {
            mStatusImage.setImageResource(R.mipmap.untitled2);
        } else {
            mStatusImage.setImageResource(R.mipmap.uncoming);
        }
    }

    /**
     * Requires mEventResponse and mPlaceResponseNew. Any exception, for example a null place or
     * event field, is printed and skips every later step, including the analytics hit and
     * loadMaGo.
     */
    private void setEventData() {
        try {
            setIcon(mEventId);

            List<People> itemsCheckInFriends = new ArrayList<>();
            // Checked-in friends become People holding first name and user id for the horizontal
            // friends list, and the count label shows how many there are.
            for (EventResponse.CheckInFriendsEntity checkInFriendsEntity : mEventResponse.getCheckInFriends()) {
                itemsCheckInFriends.add(new People(checkInFriendsEntity.getFirstname(), checkInFriendsEntity.getUserId()));
            }

            mListMeetsView.setAdapter(new MeetsOnEventAdapter(getContext(), itemsCheckInFriends, this));
            mMain.setVisibility(View.VISIBLE);
            mCountMeetsOnEvent.setText(String.valueOf(itemsCheckInFriends.size()));
            mEventDescription.setText(mEventResponse.getDescription());
            mNameEvent.setText(mEventResponse.getNameEvent());
            mTitle.setText(String.valueOf(mEventResponse.getNameEvent()));
            Date dateNow = new Date();
            Date endEvent = new Date();
            endEvent.setTime(mEventResponse.getEndDate());

            // info_event_start is shown only once now is after the end date; for example, with an
            // end of 18:00 and a time of 19:00, compareTo returns a positive value and the view
            // becomes visible.
            mRootView.findViewById(R.id.info_event_start).setVisibility(dateNow.compareTo(endEvent) > 0 ? View.VISIBLE : View.GONE);

            mStartIn.setText(getResources().getString(R.string.starts_in) + " " + TimeUtil.getTimeFromTimestampToDate(mEventResponse.getStartDate()));
            mPeopleGo.setText(String.format(getString(R.string.clubs_adapter_people), mEventResponse.getPeopleUpcoming()));
            mStarts.setText(String.valueOf("Starts: " + TimeUtil.getDateFromTimestamp(mEventResponse.getStartDate()) + " | " + TimeUtil.getDateFromTimestamp(mEventResponse.getEndDate())));
            mStartEvent.setVisibility(View.GONE);
            mStartEvent.setText(String.valueOf(TimeUtil.getDateFromTimestamp(mEventResponse.getStartDate())));
            mStartEvent.setVisibility(View.VISIBLE);
            mEndEvent.setText(String.valueOf(TimeUtil.getDateFromTimestamp(mEventResponse.getEndDate())));

            // Static map request centred by a single marker at the place's latitude and longitude,
            // at zoom 15 and 640x400 pixels.
            String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&markers=color:red%7Clabel:A%7C" + mPlaceResponseNew.getLatitude() + "," + mPlaceResponseNew.getLongitude() + "&size=640x400&key=";
            Log.d("PlaceResponseNew", "LatLon " + mPlaceResponseNew.getLatitude() + "," + mPlaceResponseNew.getLongitude());

            Glide.with(getContext()).load(mapUrl).placeholder(R.mipmap.bkg_club3x).into(mMapImages);

            String api = ConstantURL.SERVER + "/api/places/" + mPlaceResponseNew.getLocationId() + "/image";
            // Image requests send the same Authorization header as the API calls: token type, a
            // space, then the access token from SettingsHelper.
            GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(getContext()).load(glideUrl).placeholder(R.mipmap.bkg_club3x).into(mImageEvent);

            mPlaceAddress.setText(String.valueOf(mPlaceResponseNew.getAddress()));
            mEventName.setText(String.valueOf(mEventResponse.getNameEvent()));
            // Reports an analytics screen view whose name combines the event name and the place
            // name.
            Global application = (Global) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName(String.format("Event info %s club name %s",
                    String.valueOf(mEventResponse.getNameEvent()), String.valueOf(mPlaceResponseNew.getName())));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            // Runs last because it needs mEventResponse and mResponseUserInfo, which the
            // getUserInfo success callback sets before calling this method.
            loadMaGo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the event image from the server with the stored token in the header, showing
     * icon_location3x as the placeholder.
     */
    private void setIcon(String eventId) {
        SettingsHelper settingsHelper = new SettingsHelper(getContext());
        String api = ConstantURL.SERVER + "/api/events/" + eventId + "/download-image";
        GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                .addHeader("Authorization", settingsHelper.getTokenType() + " " + settingsHelper.getAccessToken())
                .build());

        mClubIcon.setImageFromUrl(glideUrl, R.mipmap.icon_location3x);
    }


    @Override
    public void toolBarInited(View toolbar) {
        // Points mTitle at the toolbar's title view, so the title texts set elsewhere in this
        // class go to whichever view was bound last.
        mTitle = toolbar.findViewById(R.id.title);
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back always replaces this screen with the user's own profile.
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    @Override
    public void checkIn() {

        saveCheckInEvent();
    }

    @Override
    public void attendee() {

    }

    @Override
    public void eventDeleteAttendees() {

    }

    @Override
    public void checkOut() {

        // Asks for confirmation first; only the positive button checks out, and the negative
        // button does nothing.
        Dialogs.checkOutDialog(getContext(), new Dialogs.DialogCallback() {
            @Override
            public void onPositiveButton() {
                clearCheckInEvent();
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    /**
     * Tells the server about the check-in, stores the id locally and resets the new-single time to
     * 0. mEventId itself is left unchanged. A failure at any step is printed and skips the
     * remaining steps.
     */
    private void saveCheckInEvent() {

        try {
            new ApiHelper(getContext()).checkInUser(mEventId);

            new EventHelper(getContext()).setCheckInEvent(mEventId);
            new EventHelper(getContext()).setNewSingleTime(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks out on the server, then clears the local event id to "" (which getEventData treats as
     * not checked in), resets the single time and deletes every CheckInModel row. It also stops
     * TimeService and leaves for the profile screen.
     */
    private void clearCheckInEvent() {
        if (isAdded()) {
            new ApiHelper(getContext()).checkOutUser(mEventId);

            new EventHelper(getContext()).setCheckInEvent("");
            new EventHelper(getContext()).setNewSingleTime(0);

            CheckInModel.deleteAll(CheckInModel.class);

            getActivity().stopService(new Intent(getActivity(), TimeService.class));

            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());

        }
    }

    @Override
    public void onItemClick(String id) {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MatchenFragment.newInstance(id));
        }
    }

    @Override
    public void onFriendGalleryClick(String friendId) {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(UserProfileFragment.newInstance(friendId, "live_event"));
        }
    }

    @Override
    public void onStart() {
        // Events are received only between onStart and onStop; onMessageEvent is delivered on the
        // main thread.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Reads the cached user info from file on every event. A finished countdown clears the global
     * running flag and refetches the user's status. The remaining time is shown only for a cached
     * user whose gender does not end in "FEMALE" and only while mTimer is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeEvent event) {

        String json = new SaveJsonToFile<ResponseUserInfo>(getActivity()).getJson(ResponseUserInfo.class);

        // Runs before the cache check, so the running flag is cleared and status reloaded even
        // when no cached JSON exists.
        if (event.isFinish()) {
            stopTimerRunning();
            getUserInfo();
        }

        if (json != null && !json.isEmpty()) {

            Gson gson = new Gson();
            ResponseUserInfo cachedUserInfo = gson.fromJson(json, ResponseUserInfo.class);

            if (cachedUserInfo != null && !cachedUserInfo.getUserDetail().getGender().endsWith("FEMALE") && mTimer != null) {
                timerC.setVisibility(View.VISIBLE);
                mTvTimer.setText(event.getTimeFormat());
                // When the countdown is finished, the same label is turned into the store link.
                if (event.isFinish()) {
                    enableTimerButton();
                }
            }

        }

    }

    /**
     * This global flag is also read by enableStoreButton and checkUserStatus to decide between
     * countdown, store link and the no-pro note.
     */
    private void stopTimerRunning() {
        Global.getGlobal().setTimerRunning(false);
    }


    /**
     * Opens the store, but only while the fragment is attached to its Navigation activity.
     */
    View.OnClickListener mStoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isAdded()) {
                startStoreFragment();
            }
        }
    };

    /**
     * Reuses the countdown label as a tappable store link.
     */
    private void enableTimerButton() {
        timerC.setVisibility(View.VISIBLE);
        mTvTimer.setText(R.string.store);
        mTvTimer.setOnClickListener(mStoreListener);
    }


    private void disableTimerButton() {
        timerC.setVisibility(View.GONE);
    }

    /**
     * Third request, sent only when online. On success the order matters: the user is stored and
     * the place parsed before setEventData reads both, and getEventStatus runs before
     * setEventStatus. Then the overlay is removed, the countdown is checked, access is set and the
     * spinner stops.
     */
    private void getUserInfo(final String response) {
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            new AsyncClient<>(getContext(), new ResponseCallback<ResponseUserInfo>() {

                @Override
                public String error(String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getUserInfo(response);
                        }

                        // A failed refresh at this step leaves the screen as it is; the first two
                        // steps show the error screen instead.
                        @Override
                        public void refreshError() {

                        }
                    });
                    return super.error(responseString, throwable, statusCode);
                }

                @Override
                public Class<ResponseUserInfo> getNameClass() {
                    return ResponseUserInfo.class;
                }

                @Override
                public ResponseUserInfo success(ResponseUserInfo model) {
                    if (isAdded()) {

                        mResponseUserInfo = model;

                        setPlaceResponse(response);
                        setEventData();
                        getEventStatus();
                        setEventStatus();
                        showMainLayout();
                        detectStartTimer(model);

                        checkUserStatus(model);
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                    return super.success(model);
                }

            }).getWithUserToken("/api/oauth/user");

        }
    }

    /**
     * Starts TimeService only when the server reports a checked-in event, the user is not PRO, a
     * timerDown exists, the timer is active and time remains. For example, a timerDown 90000 ms
     * ahead sends 90000 as "startTimestemp". A timerDown 1000 ms in the past gives -1000 and falls
     * through to enableStoreButton. A null timerDown or PRO status returns before the store check.
     */
    private void detectStartTimer(ResponseUserInfo responseUserInfo) {
        if (isAdded() && responseUserInfo.getUserDetail().getCheckInEvent() != null && !responseUserInfo.getUserDetail().getCheckInEvent().isEmpty()) {
            if (responseUserInfo.getFreeMeets().getTimerDown() == null || responseUserInfo.getUserStatus().equals("PRO")) {
                return;
            }
            long startTimeStamp = responseUserInfo.getFreeMeets().getTimerDown() - new Date().getTime();

            if (startTimeStamp > 0 && responseUserInfo.getFreeMeets().isTimerActive()) {
                Global.getGlobal().setTimerRunning(true);
                Intent serviceIntent = new Intent(getActivity(), TimeService.class);
                serviceIntent.putExtra("startTimer", true);
                serviceIntent.putExtra("startTimestemp", startTimeStamp);
                getActivity().startService(serviceIntent);
                return;
            }
        }
        enableStoreButton(mResponseUserInfo);
    }

    /**
     * Shows the store link only when no countdown is running, the gender does not end in "FEMALE"
     * and the status is not PRO; exceptions such as null fields are ignored and the link stays
     * hidden.
     */
    private void enableStoreButton(ResponseUserInfo model) {
        try {
            if (!Global.getGlobal().isTimerRunning() && !model.getUserDetail().getGender().endsWith("FEMALE")
                    && !model.getUserStatus().equals("PRO")) {
                enableTimerButton();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removing the message child from holder_container reveals the loaded content.
     */
    private void showMainLayout() {
        removeChildFragment(R.id.holder_container);
    }

    /**
     * Called after a countdown ends; it only recomputes access through checkUserStatus, which has
     * its own isAdded guard.
     */
    private void getUserInfo() {
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            new AsyncClient<>(getContext(), new ResponseCallback<ResponseUserInfo>() {

                @Override
                public String error(String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getUserInfo();
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                    return super.error(responseString, throwable, statusCode);
                }

                @Override
                public Class<ResponseUserInfo> getNameClass() {
                    return ResponseUserInfo.class;
                }

                @Override
                public ResponseUserInfo success(ResponseUserInfo model) {
                    checkUserStatus(model);
                    return super.success(model);
                }

            }).getWithUserToken("/api/oauth/user");

        }
    }


    /**
     * Hides the singles list and shows the no-pro note for a user whose gender does not end in
     * "FEMALE", who has no running countdown and who is not PRO. For example, a non-PRO MALE user
     * sees the list while the timer runs and loses it once onMessageEvent clears the flag.
     */
    private void checkUserStatus(ResponseUserInfo response) {
        if (isAdded()) {
            mResponseUserInfo = response;
            if (!response.getUserDetail().getGender().endsWith("FEMALE") && !Global.getGlobal().isTimerRunning() && !response.getUserStatus().equals("PRO")) {
                mNoProUser.setVisibility(View.VISIBLE);
                mLRecyclerView.setVisibility(View.GONE);
            } else {
                mNoProUser.setVisibility(View.GONE);
                mLRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Lists checked-in users of the wanted gender, skipping self, blocked users, friends and users removed from matching
    private void loadMaGo() {
        // Observable.from with no scheduler runs the whole chain on the calling thread, so
        // peopleList is complete when subscribe returns and can be counted right after.
        final List<People> peopleList = new ArrayList<>();
        final EventHelper mEventHelper = new EventHelper(getContext());

        Observable.from(mEventResponse.getCheckInUsers())
                .filter(new Func1<EventResponse.CheckInUsersEntity, Boolean>() {
                    @Override
                    public Boolean call(EventResponse.CheckInUsersEntity responseUserInfo) {
                        // Keeps only users whose gender equals the meet type the current user
                        // asked for.
                        return responseUserInfo.getGender().equals(mResponseUserInfo.getUserDetail().getMeetType());
                    }
                })
                .filter(new Func1<EventResponse.CheckInUsersEntity, Boolean>() {
                    @Override
                    public Boolean call(EventResponse.CheckInUsersEntity responseUserInfo) {
                        // Drops entries whose user id ends with the user's own stored id.
                        return !responseUserInfo.getUserId().endsWith(mSettingsHelper.getId());
                    }
                })
                .filter(new Func1<EventResponse.CheckInUsersEntity, Boolean>() {
                    @Override
                    public Boolean call(EventResponse.CheckInUsersEntity responseUserInfo) {
                        return !mResponseUserInfo.getBlockedUsers().contains(responseUserInfo.getUserId());
                    }
                })
                .filter(new Func1<EventResponse.CheckInUsersEntity, Boolean>() {
                    @Override
                    public Boolean call(EventResponse.CheckInUsersEntity responseUserInfo) {
                        return !mResponseUserInfo.getFriends().contains(responseUserInfo.getUserId());
                    }
                })
                .filter(new Func1<EventResponse.CheckInUsersEntity, Boolean>() {
                    @Override
                    public Boolean call(EventResponse.CheckInUsersEntity responseUserInfo) {
                        // Sugar ORM column names are derived from the field names, and one
                        // database query runs per remaining user on this thread; any removal row
                        // for this user and the current event filters them out.
                        String tagUserId = NamingHelper.toSQLNameDefault("userId");
                        String tagEventIds = NamingHelper.toSQLNameDefault("eventIds");
                        List<MatchenRemovedUser> removedFromMatchen = MatchenRemovedUser.find(MatchenRemovedUser.class,
                                tagUserId + " = ? and " + tagEventIds + " = ?",
                                responseUserInfo.getUserId(), mEventHelper.getCheckInEvent());
                        return removedFromMatchen.isEmpty();
                    }
                })
                .flatMap(new Func1<EventResponse.CheckInUsersEntity, Observable<People>>() {
                    @Override
                    public Observable<People> call(EventResponse.CheckInUsersEntity responseUserInfo) {
                        // Each kept user becomes exactly one People with "first last" as the name.
                        People people = new People(responseUserInfo.getFirstname() + " " + responseUserInfo.getLastname(),
                                responseUserInfo.getUserId());
                        return Observable.from(new People[]{people});
                    }
                })
                .subscribe(new Action1<People>() {
                    @Override
                    public void call(People people) {
                        peopleList.add(people);
                    }
                });

        // The adapter is kept in mSinglesAdapter so the "update_event_users" broadcast can redraw
        // it later.
        mTextCountMeet.setText(String.valueOf(peopleList.size()));
        mSinglesAdapter = new FriendsGalleryHorizontalAdapter(getContext(), mEventHelper.getCheckInEvent(), mResponseUserInfo, peopleList, this);
        mLRecyclerView.setAdapter(mSinglesAdapter);
    }
}
