/*
 * Shows the details of one event: it loads the event, the signed-in user, the event's place and
 * the users going, fills the views, and lets the user plan to go, check in, check out or start
 * navigation to the place. Loading is a chain of authorized requests, each started from the
 * previous one's success: getEventInfo, getUserInfo, getPlaceInfo, getUpcomingMeets, and from
 * setEventData the request in loadMaGo. Each step relies on fields set by an earlier step
 * (mEventResponse, mResponseUserInfo, mPlaceResponseNew, mUpcomingMeets). When a request fails,
 * the token is refreshed and the same request is retried. Timer events arrive through EventBus
 * only between onStart and onStop.
 */
package de.dravaria.moduls.clubs.InfoClub;

import android.os.Bundle;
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
import com.google.gson.reflect.TypeToken;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.api.userInfo.model.UserEventInfo;
import de.dravaria.moduls.clubs.InfoClub.utils.ApiHelper;
import de.dravaria.moduls.clubs.TabClubsFragment;
import de.dravaria.moduls.clubs.model.People;
import de.dravaria.moduls.clubs.model.PlaceResponse;
import de.dravaria.moduls.events.EventResponse;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.favolocations.FavorFragment;
import de.dravaria.moduls.meet.MatchenFragment;
import de.dravaria.moduls.meet.MessageInfoToUserFragment;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.moduls.radar.RadarFragment;
import de.dravaria.moduls.services.TimeEvent;
import de.dravaria.moduls.wanttogo.WantGoFragment;
import de.dravaria.utils.CollectionsUtils;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.NavigationHelper;
import de.dravaria.utils.NavigationUtils;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.TimeUtil;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.GlideImageView;
import de.dravaria.view.NavigationView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * user can go to the event
 * <p/>
 * InfoClubFragment onClick go to button
 */
public class InfoClubFragment extends FragmentTemplate implements View.OnClickListener,
        FriendsGalleryHorizontalAdapter.MeetsOnItemClickListener, MeetsOnEventAdapter.OnFriendGalleryClick {

    /**
     * Argument key for the event id; the value becomes mEventId and is used in every event
     * endpoint path.
     */
    public static String TAG_ID_PLACE = "tag_id_place";

    /**
     * Argument key for the name of the calling screen; onBackClick uses it to choose where back
     * leads.
     */
    public static String TAG_ID_FROM = "tag_id_from";

    /**
     * state
     */
    private String mEventId = "";

    /**
     * Name of the calling screen. The cases in onBackClick are "clubs_event", "info_clubs",
     * "clubs", "favo" and "want_go"; any other value, including the empty default, leads back to
     * the profile.
     */
    private String mFrom = "";

    /**
     * Copied from the event response in getEventStatus; isLive picks the status image and allows
     * check-in mode near the place, and isWantToGo picks between attendee() and
     * eventDeleteAttendees() once the meets have loaded.
     */
    private boolean isLive = false;
    private boolean isWantToGo = false;

    private TextView mPeopleGo;
    private FrontTextView mMeetGo;
    private TextView mStarts;
    private GlideImageView mClubIcon;
    private TextView mEventName;
    private TextView mPlaceAddress;
    private TextView mStartIn;
    private RelativeLayout mMain;
    private TextView mTitle;

    /**
     * The signed-in user from "/api/oauth/user"; its friend ids and gender drive both filters over
     * the upcoming users.
     */
    private ResponseUserInfo mResponseUserInfo;

    /**
     * Upcoming users of this event who are friends of the signed-in user. The list is refilled in
     * place, so it is never null here; its size fills the meets counter.
     */
    private List<UserEventInfo> mUpcomingMeets = new ArrayList<>();

    /**
     * The event's place, parsed from the raw JSON string; its coordinates feed navigation, the map
     * image and the distance check.
     */
    private PlaceResponse mPlaceResponseNew;

    private TextView mCountMeetsOnEvent;
    private TextView mCountSinglesOnEvent;

    private SettingsHelper mSettingsHelper;

    private RecyclerView mListMeetsView;

    private GifImageView mStatusImage;

    private ImageView mMapImages;

    private GlideImageView mImageEvent;

    private FrontTextView mEventDescription;

    private TextView mNameEvent;

    private FrontTextView mStartEvent;

    private FrontTextView mEndEvent;

    private NavigationView mGoButton;

    /**
     * The event loaded first in the chain; later steps read its name, dates, counts and flags.
     */
    private EventResponse mEventResponse;

    private TextView mTimer;

    private RecyclerView mLRecyclerView;

    private LinearLayout mErrorLayout;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mSinglesCountMeet;

    private TextView mMeetsEventCounter;

    /**
     * Container of the check-in timer, shown or hidden by onMessageEvent.
     */
    private View timerC;

    /**
     * Attached to the status image, imageView3 and the go-to-place button, but only the gotoplace
     * id is handled, so a click on the other two does nothing. Any exception from starting
     * navigation, such as when the place has not loaded yet, is caught and only printed.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.gotoplace:
                    try {
                        NavigationHelper.startNavigation(getContext(), mPlaceResponseNew.getLatitude(),
                                mPlaceResponseNew.getLongitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Packs the event id and the calling screen into the arguments, so uiInit can read them back
     * after the fragment is recreated.
     */
    public static InfoClubFragment newInstance(final String idPlace, final String from) {
        Bundle args = new Bundle();
        InfoClubFragment fragment = new InfoClubFragment();
        args.putString(TAG_ID_PLACE, idPlace);
        args.putString(TAG_ID_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.info_event;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_id:
            case R.id.bt_back:
                onBackClick();
                break;
        }
    }

    /**
     * Binds the views, wires the listeners and starts the loading chain with getEventInfo. The
     * child MessageInfoToUserFragment fills holder_container while loading and is removed by
     * showMainLayout once the upcoming meets have loaded. Bundle.getString without a default
     * returns null when the key is missing, so mEventId can be null while mFrom falls back to an
     * empty string; if logging mEventId throws, the screen is replaced with the profile.
     */
    @Override
    public void uiInit(final View root) {
        setRetainInstance(true);

        addChildFragment(MessageInfoToUserFragment.newInstance("", true),
                R.id.holder_container);

        mCountMeetsOnEvent = root.findViewById(R.id.countMeetsOnevent);
        mSinglesCountMeet = root.findViewById(R.id.singles_count_meet);
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        timerC = root.findViewById(R.id.timerC);
        mSettingsHelper = new SettingsHelper(getContext());

        final Bundle bundle = getArguments();
        if (bundle != null) {
            mEventId = bundle.getString(TAG_ID_PLACE);
            mFrom = bundle.getString(TAG_ID_FROM, "");
        }
        try {
            Log.d("InfoClubFragment", mEventId);
        } catch (Exception e) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
        mTimer = root.findViewById(R.id.timer);
        mErrorLayout = root.findViewById(R.id.error);
        mPeopleGo = root.findViewById(R.id.peopleGo);
        mMeetGo = root.findViewById(R.id.meetGo);
        mStarts = root.findViewById(R.id.starts);
        mClubIcon = root.findViewById(R.id.mClubIcon);
        mStatusImage = root.findViewById(R.id.gifImage);
        mStatusImage.setOnClickListener(mListener);
        final ImageView mChangeType = root.findViewById(R.id.imageView3);
        mChangeType.setOnClickListener(mListener);
        mEventName = root.findViewById(R.id.event_name);
        mPlaceAddress = root.findViewById(R.id.description);
        mStartIn = root.findViewById(R.id.starts_in);
        mMain = root.findViewById(R.id.main);
        mMain.setVisibility(View.VISIBLE);
        mCountSinglesOnEvent = root.findViewById(R.id.text_count_meet);
        mMeetsEventCounter = root.findViewById(R.id.text_count_meet1);
        final LinearLayout mMeetsOnEvent = root.findViewById(R.id.meets_on_event);
        mMapImages = root.findViewById(R.id.mapImages);
        mImageEvent = root.findViewById(R.id.backgroundItemClub);
        mEventDescription = root.findViewById(R.id.description_info_event);
        mNameEvent = root.findViewById(R.id.nameEvent);
        mStartEvent = root.findViewById(R.id.event_start_time);
        mEndEvent = root.findViewById(R.id.event_end_time);
        mGoButton = root.findViewById(R.id.iWantGoTottt);
        final ImageView mGoPlaceButton = root.findViewById(R.id.gotoplace);
        mGoButton.setEventId(mEventId);
        mGoButton.setMode(NavigationView.TO_GO_MODE);
        mGoPlaceButton.setOnClickListener(mListener);
        mGoPlaceButton.setVisibility(View.VISIBLE);
        mMeetsOnEvent.setVisibility(View.VISIBLE);
        mGoButton.setVisibility(View.VISIBLE);

        // Both attendee and eventDeleteAttendees reload the whole event, so the counters and
        // button state come from fresh server data, not from local changes.
        mGoButton.setListener(new NavigationView.CheckInListener() {
            @Override
            public void checkIn() {
                saveCheckInEvent();
            }

            @Override
            public void attendee() {
                getEventInfo();
            }

            @Override
            public void eventDeleteAttendees() {
                getEventInfo();
            }

            @Override
            public void checkOut() {
                // Check-out happens only after the user confirms the dialog; it clears the local
                // check-in state and navigates away, then asks the server to remove the user from
                // the attendees.
                Dialogs.checkOutDialog(getContext(), new Dialogs.DialogCallback() {
                    @Override
                    public void onPositiveButton() {
                        clearCheckInEvent();
                        new ApiHelper(getContext()).deleteAttendeeUser(mEventId);
                    }

                    @Override
                    public void onNegativeButton() {

                    }
                });
            }
        });

        mLRecyclerView = root.findViewById(R.id.list_items);
        mListMeetsView = root.findViewById(R.id.list_meets);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        final LinearLayoutManager mMeetsLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mLRecyclerView.setLayoutManager(mLayoutManager);
        mListMeetsView.setLayoutManager(mMeetsLayoutManager);
        root.findViewById(R.id.back_id).setOnClickListener(this);

        // A pull-to-refresh reruns the whole chain. The spinner is stopped only in getUserInfo's
        // success or in setErrorScreen, so if no internet is connected, getUserInfo sends nothing
        // and the spinner stays on.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                getEventInfo();
            }
        });

        getEventInfo();
    }

    /**
     * Final failure state used when a token refresh fails: it stops the spinner and swaps the main
     * layout for the error layout.
     */
    private void setErrorScreen() {
        mSwipeRefreshLayout.setRefreshing(false);
        mErrorLayout.setVisibility(View.VISIBLE);
        mMain.setVisibility(View.GONE);
    }

    /**
     * First step of the chain. On success it stores the event, starts getUserInfo with it, and
     * then sets isLive and isWantToGo and the go button's want-to-go state. On failure it
     * refreshes the token and calls itself again; if the refresh fails, the error screen is shown.
     * An exception while building the request is caught and only printed.
     */
    private void getEventInfo() {
        try {
            new AsyncClient<>(getContext(), new ResponseCallback<EventResponse>() {
                @Override
                public Class<EventResponse> getNameClass() {
                    return EventResponse.class;
                }

                @Override
                public String error(final String responseString, final Throwable throwable, final int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getEventInfo();
                        }

                        @Override
                        public void refreshError() {
                            setErrorScreen();
                        }
                    });
                    return super.error(responseString, throwable, statusCode);
                }

                @Override
                public EventResponse success(EventResponse response) {
                    if (isAdded()) {
                        setEventResponse(response);
                        getUserInfo(response);
                        getEventStatus();
                        updateUi();
                    }
                    return super.success(response);
                }
            }).getWithUserToken("/api/events/info-by-event-id/" + mEventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the signed-in user, but only when a connection is available; otherwise nothing is sent
     * and the chain ends here. On success it stores the user before continuing to getPlaceInfo,
     * because the friend and gender filters later read mResponseUserInfo. If the token refresh
     * fails here, nothing is shown.
     */
    private void getUserInfo(final EventResponse response) {
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            new AsyncClient<>(getContext(), new ResponseCallback<ResponseUserInfo>() {
                @Override
                public String error(final String string, final Throwable throwable, final int statusCode) {
                    RefreshToken.refresh(getContext(), string, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getUserInfo(response);
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                    return super.error(string, throwable, statusCode);
                }

                @Override
                public Class<ResponseUserInfo> getNameClass() {
                    return ResponseUserInfo.class;
                }

                @Override
                public ResponseUserInfo success(final ResponseUserInfo model) {
                    mResponseUserInfo = model;
                    getPlaceInfo(response);
                    mSwipeRefreshLayout.setRefreshing(false);
                    return super.success(model);
                }
            }).getWithUserToken("/api/oauth/user");
        }
    }

    /**
     * Loads the place named by the event's location id as a raw string; it is parsed in
     * setPlaceResponse, and then getUpcomingMeets runs.
     */
    private void getPlaceInfo(final EventResponse response) {
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(final String responseString, final Throwable throwable, final int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getPlaceInfo(response);
                    }

                    @Override
                    public void refreshError() {
                        setErrorScreen();
                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    setPlaceResponse(response);
                    getUpcomingMeets();
                }
            }
        }).getWithUserToken("/api/places/" + response.getLocationId());
    }

    /**
     * Last request of the main chain. On success it fills mUpcomingMeets, fills the views
     * (setEventData also starts loadMaGo), sets the status image, removes the loading child, and
     * then applies the want-to-go state and the check-in mode, in that order.
     */
    private void getUpcomingMeets() {
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(final String responseString, final Throwable throwable, final int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getUpcomingMeets();
                    }

                    @Override
                    public void refreshError() {
                        setErrorScreen();
                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    setUpcomingMeets(response);
                    setEventData();
                    setEventStatus();
                    showMainLayout();

                    if (isWantToGo) {
                        attendee();
                    } else {
                        eventDeleteAttendees();
                    }
                    checkCheckInMode();
                }
            }
        }).getWithUserToken("/api/events/" + mEventId + "/upcoming-users");
    }

    /**
     * Parses the JSON array and keeps only users whose id is in the signed-in user's friend list.
     * For example, with 3 users where 2 are friends, mUpcomingMeets ends up with those 2.
     * Observable.from with no scheduler runs synchronously, so the list is already updated when
     * setEventData reads it. A null or empty array leaves the previous list unchanged.
     */
    private void setUpcomingMeets(String response) {
        final Type listType = new TypeToken<List<UserEventInfo>>() {
        }.getType();
        final List<UserEventInfo> users = new Gson().fromJson(String.valueOf(response), listType);
        if (users != null && !users.isEmpty()) {
            Observable.from(users).filter(new Func1<UserEventInfo, Boolean>() {
                @Override
                public Boolean call(UserEventInfo userInfoModel) {
                    return mResponseUserInfo.getFriends().contains(userInfoModel.getId());
                }
            }).toList().subscribe(getUpcomingMeetsObserver());
        }
    }

    /**
     * onNext replaces the contents of the existing list rather than the reference, so the field
     * stays non-null. An error inside the filter reaches onError, which ignores it and leaves the
     * list as it was.
     */
    private Observer<List<UserEventInfo>> getUpcomingMeetsObserver() {
        return new Observer<List<UserEventInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<UserEventInfo> upcomingFriends) {
                mUpcomingMeets.clear();
                mUpcomingMeets.addAll(upcomingFriends);
            }
        };
    }

    /**
     * Turns off the go button's check-in mode only when the event is live and the distance between
     * the place and the stored device position is below 200. An exception, such as a missing place
     * or position, is caught and leaves the mode unchanged.
     */
    private void checkCheckInMode() {
        try {
            if (NavigationUtils.getDistance(mPlaceResponseNew.getLatitude(), mPlaceResponseNew.getLongitude(),
                    mSettingsHelper.getLatitude(), mSettingsHelper.getLongitude()) < 200 && isLive) {
                mGoButton.setCheckInMode(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the loading child added in uiInit from holder_container.
     */
    private void showMainLayout() {
        removeChildFragment(R.id.holder_container);
    }

    /**
     * Parses the raw place JSON with Gson into the place model.
     */
    private void setPlaceResponse(final String response) {
        mPlaceResponseNew = new Gson().fromJson(response, PlaceResponse.class);
    }

    private void setEventResponse(final EventResponse response) {
        mEventResponse = response;
    }

    /**
     * Must run after setEventResponse, since it reads both flags from mEventResponse.
     */
    private void getEventStatus() {
        isLive = mEventResponse.isLive();
        isWantToGo = mEventResponse.isWantToGo();
    }

    /**
     * Live events get the untitled2 image and all other events get the uncoming image.
     */
    private void setEventStatus() {
        if (isLive) {
            mStatusImage.setImageResource(R.mipmap.untitled2);
        } else {
            mStatusImage.setImageResource(R.mipmap.uncoming);
        }
    }

    private void updateUi() {
        mGoButton.setWantToGo(isWantToGo);
    }

    /**
     * Fills every event and place view, loads the map and place images, reports the screen view to
     * the analytics tracker, and then starts loadMaGo. Everything runs in one try, so an exception
     * partway, such as a view or a place field that is null, skips the remaining steps, including
     * loadMaGo. The start and end views are filled but hidden; mStarts shows "Starts: <start> |
     * <end>".
     */
    private void setEventData() {
        try {
            setIcon(mEventId);
            mMain.setVisibility(View.VISIBLE);
            mEventDescription.setText(mEventResponse.getDescription());
            mNameEvent.setText(mEventResponse.getNameEvent());
            mTitle.setText(String.valueOf(mEventResponse.getNameEvent()));
            mStartIn.setText(getResources().getString(R.string.starts_in) + " " +
                    TimeUtil.getTimeFromTimestampToDate(mEventResponse.getStartDate()));
            mPeopleGo.setText(String.format(getString(R.string.clubs_adapter_people),
                    mEventResponse.getPeopleUpcoming()));
            mMeetGo.setText(String.format(getString(R.string.meets), mEventResponse.getFriendsUpcoming()));
            mStarts.setText(String.valueOf("Starts: " +
                    TimeUtil.getDateFromTimestamp(mEventResponse.getStartDate()) + " | " +
                    TimeUtil.getDateFromTimestamp(mEventResponse.getEndDate())));
            mStartEvent.setVisibility(View.GONE);
            mStartEvent.setText(String.valueOf(TimeUtil.getDateFromTimestamp(mEventResponse.getStartDate())));
            mEndEvent.setVisibility(View.GONE);
            mEndEvent.setText(String.valueOf(TimeUtil.getDateFromTimestamp(mEventResponse.getEndDate())));

            // Static map image URL centered on the place's latitude and longitude with one red
            // marker labelled A.
            final String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?zoom=15&markers=color:red%7Clabel:A%7C" + mPlaceResponseNew.getLatitude() + "," + mPlaceResponseNew.getLongitude() + "&size=640x400&key=";
            Glide.with(getContext()).load(mapUrl).placeholder(R.mipmap.bkg_club3x).into(mMapImages);

            final String api = ConstantURL.SERVER + "/api/places/" + mPlaceResponseNew.getLocationId() + "/image";

            // The place image endpoint needs the user's token, so the request carries an
            // Authorization header of the form "<token type> <access token>".
            final GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                    .addHeader("Authorization", mSettingsHelper.getTokenType() + " " + mSettingsHelper.getAccessToken())
                    .build());
            Glide.with(getContext()).load(glideUrl).placeholder(R.mipmap.bkg_club3x).into(mImageEvent);
            mPlaceAddress.setText(String.valueOf(mPlaceResponseNew.getAddress()));
            mEventName.setText(String.valueOf(mEventResponse.getNameEvent()));
            Global application = (Global) getActivity().getApplication();
            Tracker mTracker = application.getDefaultTracker();
            mTracker.setScreenName(String.format("Event info %s club name %s", String.valueOf(mEventResponse.getNameEvent()),
                    String.valueOf(mPlaceResponseNew.getName())));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            loadMaGo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the event image from the authorized download endpoint, with the location icon as
     * placeholder. The parameter has the same name as the field, and the caller passes mEventId.
     */
    private void setIcon(final String mEventId) {
        final SettingsHelper settingsHelper = new SettingsHelper(getContext());
        final String api = ConstantURL.SERVER + "/api/events/" + mEventId + "/download-image";
        final GlideUrl glideUrl = new GlideUrl(api, new LazyHeaders.Builder()
                .addHeader("Authorization", settingsHelper.getTokenType() + " " + settingsHelper.getAccessToken())
                .build());
        mClubIcon.setImageFromUrl(glideUrl, R.mipmap.icon_location3x);
    }

    /**
     * mTitle is only set here, and setEventData writes the event name into it.
     */
    @Override
    public void toolBarInited(final View toolbar) {
        mTitle = toolbar.findViewById(R.id.title);
        final ImageView back_id = toolbar.findViewById(R.id.back_id);
        back_id.setImageResource(R.mipmap.ic_arrow_left);
        back_id.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * Goes back by replacing the current fragment with the screen that mFrom names; "clubs_event"
     * and "clubs" both lead to the clubs tabs. It does nothing while the fragment is not added.
     */
    private void onBackClick() {
        if (isAdded()) {
            switch (mFrom) {
                case "clubs_event":
                    ((Navigation) getActivity()).replaceFragment(TabClubsFragment.newInstance());
                    break;
                case "info_clubs":
                    ((Navigation) getActivity()).replaceFragment(RadarFragment.newInstance());
                    break;
                case "clubs":
                    ((Navigation) getActivity()).replaceFragment(TabClubsFragment.newInstance());
                    break;
                case "favo":
                    ((Navigation) getActivity()).replaceFragment(FavorFragment.newInstance(true));
                    break;
                case "want_go":
                    ((Navigation) getActivity()).replaceFragment(WantGoFragment.newInstance(true));
                    break;
                default:
                    ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
                    break;
            }
        }
    }

    /**
     * Used when the user plans to go: the two counters show how many users and how many friends
     * have checked in, and the button is reset and set to the want-to-go state.
     */
    public void attendee() {
        mSinglesCountMeet.setText(String.valueOf(mEventResponse.getCheckInUsers().size()));
        mMeetsEventCounter.setText(String.valueOf(mEventResponse.getCheckInFriends().size()));
        mGoButton.setDefaultMode();
        mGoButton.setWantToGo(isWantToGo);
    }

    /**
     * Used when the user does not plan to go; only the button is reset, and the counters keep
     * their values.
     */
    public void eventDeleteAttendees() {
        mGoButton.setDefaultMode();
    }


    /**
     * Checks the user in on the server, stores the event id as the local check-in event, and opens
     * the live event screen. An exception in any step is caught and skips the steps after it.
     */
    private void saveCheckInEvent() {
        try {
            new ApiHelper(getContext()).checkInUser(mEventId);
            new EventHelper(getContext()).setCheckInEvent(mEventId);
            ((Navigation) getActivity()).replaceFragment(LiveEventFragment.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the user out on the server, clears the stored check-in event with an empty id, resets
     * the stored single time to 0, and then shows the profile.
     */
    private void clearCheckInEvent() {
        if (isAdded()) {
            new ApiHelper(getContext()).checkOutUser(mEventId);
            new EventHelper(getContext()).setCheckInEvent("");
            new EventHelper(getContext()).setNewSingleTime(0L);
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    /**
     * Opens the match screen for the clicked user; both this and the profile opener below run only
     * while the fragment is added.
     */
    @Override
    public void onItemClick(final String id) {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MatchenFragment.newInstance(id));
        }
    }

    @Override
    public void onFriendGalleryClick(final String id) {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(UserProfileFragment.newInstance(id, "info_club"));
        }
    }

    /**
     * Registering on start and unregistering on stop keeps delivery of TimeEvent to the visible
     * period and pairs each register with an unregister.
     */
    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs on the main thread and reacts only when the stored check-in event id ends with this
     * event's id. While the timer is not finished, it shows the singles list and its title along
     * with the timer. For a finished event, the text is still set, but the container is hidden
     * again right away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeEvent event) {
        if (new EventHelper(getContext()).getCheckInEvent().endsWith(mEventId)) {
            if (event != null && mTimer != null) {
                if (!event.isFinish()) {
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.list_items_title).setVisibility(View.VISIBLE);
                }
                timerC.setVisibility(View.VISIBLE);
                mTimer.setText(event.getTimeFormat());
                if (event.isFinish()) {
                    timerC.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Requests the same upcoming-users endpoint as a list of users and keeps only "singles": users
     * whose gender differs from the signed-in user's, who are not friends, and whose id does not
     * end with the stored own id. Each one becomes a People with "first last" as its name. For
     * example, 5 users where 3 have the other gender and 1 of those is a friend give 2 singles.
     * The chain is synchronous, so singleUsers is complete before the counters and adapters are
     * set.
     */
    private void loadMaGo() {
        new AsyncClient<>(getActivity(), new ResponseCallbackList<ResponseUserInfo>() {
            @Override
            public Class<ResponseUserInfo> getNameClass() {
                return ResponseUserInfo.class;
            }

            @Override
            public List<ResponseUserInfo> success(final List<ResponseUserInfo> responseUserInfos) {
                if (isAdded()) {
                    final List<People> singleUsers = new ArrayList<>();
                    Observable.from(responseUserInfos).filter(new Func1<ResponseUserInfo, Boolean>() {
                        @Override
                        public Boolean call(ResponseUserInfo userInfoModel) {
                            return !userInfoModel.getUserDetail().getGender().
                                    equals(mResponseUserInfo.getUserDetail().getGender());
                        }
                    }).filter(new Func1<ResponseUserInfo, Boolean>() {
                        @Override
                        public Boolean call(ResponseUserInfo userInfoModel) {
                            return !mResponseUserInfo.getFriends().contains(userInfoModel.getId());
                        }
                    }).filter(new Func1<ResponseUserInfo, Boolean>() {
                        @Override
                        public Boolean call(ResponseUserInfo userInfoModel) {
                            return !userInfoModel.getId().endsWith(mSettingsHelper.getId());
                        }
                    }).flatMap(new Func1<ResponseUserInfo, Observable<People>>() {
                        @Override
                        public Observable<People> call(ResponseUserInfo userInfoModel) {
                            final People people = new People(userInfoModel.getUserDetail().getFirstName() + " "
                                    + userInfoModel.getUserDetail().getLastName(), userInfoModel.getId());
                            return Observable.from(new People[]{people});
                        }
                    }).subscribe(new Action1<People>() {
                        @Override
                        public void call(People people) {
                            singleUsers.add(people);
                        }
                    });
                    // The meets counter and list use mUpcomingMeets from setUpcomingMeets, while
                    // the singles counter and list use this response. Both adapters get null as
                    // their third argument.
                    mCountMeetsOnEvent.setText(String.valueOf(mUpcomingMeets != null ? mUpcomingMeets.size() : 0));
                    mCountSinglesOnEvent.setText(String.valueOf(singleUsers.size()));
                    mListMeetsView.setAdapter(new MeetsOnEventAdapter(getContext(),
                            CollectionsUtils.convertTo(mUpcomingMeets), null));
                    mLRecyclerView.setAdapter(new FriendsGalleryHorizontalAdapter(getContext(), singleUsers, null));
                }
                return super.success(responseUserInfos);
            }
        }).getWithUserToken("/api/events/" + mEventId + "/upcoming-users");
    }
}
