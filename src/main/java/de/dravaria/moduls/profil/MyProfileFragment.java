/*
 * Shows the signed-in user's own profile. It loads the user record from "/api/oauth/user" and
 * stores it locally, then fills in the name, birthday, age, a check-in event card, the meet
 * counters and a two-tab pager. The avatar pager is loaded from the album-images endpoint, cached
 * under "ImagesItems" and rebuilt from that cache when offline. When most requests fail, the error
 * text goes to RefreshToken.refresh, and on refreshDone a step is repeated. The selected tab lives
 * in Global.mCurrentTabIndex. A local broadcast from MyGalleryFragment sends the record back with
 * a PUT and then reloads the images.
 */
package de.dravaria.moduls.profil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.load.model.GlideUrl;
import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.getPlasesAndEnvets.EventInfo;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.chats.FragmentChat;
import de.dravaria.moduls.gcm.utils.GCMHelper;
import de.dravaria.moduls.instagram.InstagramApp;
import de.dravaria.moduls.instagram.InstagramHelper;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.profil.adapter.ProfileAvaPagerAdapter;
import de.dravaria.moduls.profil.adapter.TabPagerMyProfileAdapter;
import de.dravaria.moduls.profil.utils.ProfileUtils;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.progress.ProgressView;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyProfileFragment extends FragmentTemplate implements MaterialTabListener {

    public static String cacheKey = "";
    /**
     * Argument key written by newInstance(int) and read by getBundle.
     */
    public static String BUNDLE_INDEX = "index";
    public static String BUNDLE_TAB_INDEX = "bundle_tab_index";

    /**
     * Adapter for the avatar pager mViewPager. setAdapter builds a new one each time an image list
     * arrives, and callers attach it.
     */
    private ProfileAvaPagerAdapter mAdapter;

    private Unbinder unbinder;
    TextView mTvName;
    TextView mTvBirthday;
    SettingsHelper mSettingsHelper;
    InstagramHelper mInstagramHelper;
    /**
     * Event id from EventHelper. It is appended to the info-by-event-id request path.
     */
    private String mCheckInEvent;
    private RelativeLayout mCheckinLayout;

    TextView mTvYearOld;
    /**
     * Latest user record. setUserInfoFromServer assigns it, and after a PUT it is re-parsed from
     * the stored JSON. setUserName and setBirthday dereference it without a null check, so it must
     * be set before they run.
     */
    private ResponseUserInfo mResponseUserInfo;
    /**
     * Starts from the BUNDLE_INDEX argument, but setUserInfo and setCurrentTab overwrite it with
     * Global.mCurrentTabIndex.
     */
    private int mCurrentIndex = 0;
    /**
     * Pager for the info and gallery tabs. It is separate from mViewPager, which shows avatars.
     */
    private ViewPager mPager;
    private UpdateDataReceiver mUpdateDataReceiver;
    /**
     * Hidden when a token refresh fails. Only updateUserData shows it.
     */
    private ProgressView mProgressView;

    /**
     * The index is stored in the arguments so that it survives the framework recreating the
     * fragment, and getBundle reads it back.
     */
    public static MyProfileFragment newInstance(int index) {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Empty arguments, so getBundle leaves mCurrentIndex at 0.
     */
    public static MyProfileFragment newInstance(){
        Bundle args = new Bundle();
        MyProfileFragment fragment = new MyProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tab header. Its selection and mPager's page are kept in step in both directions.
     */
    private MaterialTabHost mTabHost;
    private ViewPager mViewPager;

    @Override
    public int layoutId() {
        return R.layout.screen_my_profile;
    }

    @Override
    public void onClick(View v) {
        // Only the menu icon and the chat button are handled. The name and birthday views also use
        // this listener but fall through to default and do nothing. Both handled cases cast the
        // host activity to Navigation.
        switch (v.getId()){
            case R.id.back_id:
                ((Navigation)getActivity()).toggleMenu();
                break;
            case R.id.go_chat:
                ((Navigation)getActivity()).replaceFragment(FragmentChat.newInstance());
                break;
            default:
                break;
        }
    }

    /**
     * Add item on profile's toolbar
     *
     * @param root
     */
    private void initToolbar(View root) {
        // Hides the stock back arrow and right icon and clears the title, then reuses back_id as a
        // menu button that onClick routes to toggleMenu.
        root.findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        ((TextView) root.findViewById(R.id.title)).setText("");

        ImageView mBackIcon = root.findViewById(R.id.back_id);
        mBackIcon.setImageResource(R.mipmap.icon_menu3x);
        mBackIcon.setOnClickListener(this);
    }

    /**
     * Reads the optional start index. With no arguments the field keeps its default of 0.
     */
    public void getBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCurrentIndex = bundle.getInt(BUNDLE_INDEX, 0);
        }
    }

    /**
     * Runs on every uiInit, so GCM registration is requested each time the view is built.
     */
    private void registerPushNotifications() {
        /** GCM worker **/
        GCMHelper.registerGCM(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife binding made in uiInit.
        unbinder.unbind();
    }

    /**
     * Builds the view. Every view field is assigned before setUserInfoFromServer starts its
     * request, because that request's success path writes to mPager, mTvName, mTvBirthday,
     * mTvYearOld and mViewPager.
     */
    @Override
    public void uiInit(View root) {
        mSettingsHelper = new SettingsHelper(getContext());
        Log.d("USER_ID", mSettingsHelper.getId());
        unbinder = ButterKnife.bind(this, root);
        mCheckinLayout = root.findViewById(R.id.checkinLayout);

        mProgressView = new ProgressView(getContext());
        registerPushNotifications();

        getBundle();

        initToolbar(root);
        mViewPager = root.findViewById(R.id.viewPager);
        // Keeps one neighbouring avatar page alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);
        mTvYearOld = root.findViewById(R.id.tvYearOld);
        mTvName = root.findViewById(R.id.tvName);
        mTvName.setOnClickListener(this);
        mTvBirthday = root.findViewById(R.id.tvBirthday);
        mTvBirthday.setOnClickListener(this);
        root.findViewById(R.id.go_chat).setOnClickListener(this);
        mTabHost = root.findViewById(R.id.materialTabHost);
        mPager = root.findViewById(R.id.tabPager);

        setUserInfoFromServer();

        // Both OAuth callbacks are empty, so sign-in results have no effect on this screen.
        mInstagramHelper = new InstagramHelper(this, new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String error) {

            }
        });
        // A swipe in mPager moves the tab highlight and records the position globally.
        // onTabSelected handles the opposite direction.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHost.setSelectedNavigationItem(position);
                Global.mCurrentTabIndex = position;
            }
        });

        // Tabs get positions 0 and 1 in this order, and onTabSelected passes those positions
        // straight to mPager.setCurrentItem.
        addTabs(getString(R.string.profile_tab_userinfo), getString(R.string.profile_tab_gallery));
        // setCurrentTab is declared to throw Exception, so it has to be wrapped here.
        try {
            setCurrentTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerReceiver() {
        super.registerReceiver();
        mUpdateDataReceiver = new UpdateDataReceiver();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mUpdateDataReceiver, new IntentFilter(MyGalleryFragment.INTENT_FILTER_UPDATE_PROFILE));
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        // Must pair with registerReceiver. It removes the same receiver instance created there.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateDataReceiver);
    }

    /**
     * Sends the current record with a PUT to "/api/users/{id}". On success, the response is
     * written to file and then read back and parsed, so mResponseUserInfo matches what is stored.
     * The album images are then reloaded. If a token refresh succeeds, the whole PUT is repeated.
     * If it fails, the last stored record is loaded from file and used for the image reload.
     */
    public void updateCircleImagesAdapter() {
        // send to server
        new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(final String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        updateCircleImagesAdapter();
                    }

                    @Override
                    public void refreshError() {
                        String json = new SaveJsonToFile<ResponseUserInfo>(getContext()).getJson(ResponseUserInfo.class);
                        mResponseUserInfo = new Gson().fromJson(json, ResponseUserInfo.class);
                        setCircleImagesItems(mResponseUserInfo);
                    }
                });
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    if (mResponseUserInfo != null) {
                        mResponseUserInfo = null;
                    }
                    // write to json
                    new SaveJsonToFile<ResponseUserInfo>(getContext()).writeData(response, ResponseUserInfo.class);
                    String json = new SaveJsonToFile<ResponseUserInfo>(getContext()).getJson(ResponseUserInfo.class);
                    mResponseUserInfo = new Gson().fromJson(json, ResponseUserInfo.class);

                    setCircleImagesItems(mResponseUserInfo);
                }
            }
        }).putWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId(), new Gson().toJson(mResponseUserInfo));
    }

    /**
     * Starts the TimeService countdown only when all of these hold: the user has a check-in event,
     * a free-meet timer exists, the status is not "PRO", time remains, and the timer is active.
     */
    private void detectStartTimer(ResponseUserInfo responseUserInfo) {
        if (isAdded()) {
            if (responseUserInfo.getUserDetail().getCheckInEvent() != null && !responseUserInfo.getUserDetail().getCheckInEvent().isEmpty()) {
                // check timer
                if (responseUserInfo.getFreeMeets() != null && responseUserInfo.getFreeMeets().getTimerDown() != null && !responseUserInfo.getUserStatus().equals("PRO")) {
                    // getTimerDown is an epoch time in milliseconds, so the difference is the time
                    // left. For example, timerDown = now + 90000 gives 90000, and that value is
                    // passed as the "startTimestemp" extra.
                    long startTimeStamp = responseUserInfo.getFreeMeets().getTimerDown() - new Date().getTime();
                    if (startTimeStamp > 0 && responseUserInfo.getFreeMeets().isTimerActive()) {
                        Intent serviceIntent = new Intent(getActivity(), TimeService.class);
                        serviceIntent.putExtra("startTimer", true);
                        serviceIntent.putExtra("startTimestemp", startTimeStamp);
                        getActivity().startService(serviceIntent);
                    }
                }
            }
        }
    }

    /**
     * Requests the user's album images. On success the list is cached under "ImagesItems" and a
     * new adapter is attached to mViewPager. On a token refresh, the same call is repeated with
     * the same userInfo.
     */
    private void setCircleImagesItems(ResponseUserInfo userInfo) {
        final UserSharedPreferences<ResponseUserInfo.ImagesBean> userSharedPreferences = new UserSharedPreferences<>();
        new AsyncClient<>(getActivity(), new ResponseCallbackList<ResponseUserInfo.ImagesBean>() {
            @Override
            public Class<ResponseUserInfo.ImagesBean> getNameClass() {
                return ResponseUserInfo.ImagesBean.class;
            }

            @Override
            public List<ResponseUserInfo.ImagesBean> success(List<ResponseUserInfo.ImagesBean> responses) {
                if (isAdded()) {
                    if (mAdapter != null) {
                        mAdapter = null;
                    }
                    // The cache written here is what the offline branch below reads.
                    userSharedPreferences.setList("ImagesItems", responses);
                    setAdapter(responses);
                    mViewPager.setAdapter(mAdapter);
                }
                return super.success(responses);
            }

            @Override
            public String error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        setCircleImagesItems(userInfo);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
                return super.error(responseString, throwable, statusCode);
            }
        }).getWithUserToken("/api/users/" + userInfo.getId() + "/album-images");

        // offline: fall back to the cached image list
        if (!new ConnectionHelper().isInternetConnected(getContext(), false)) {
            if (mAdapter != null) {
                mAdapter = null;
            }
            List<ResponseUserInfo.ImagesBean> responses = userSharedPreferences
                    .getList("ImagesItems", ResponseUserInfo.ImagesBean.class);
            // getList may return null when nothing has been cached yet. In that case the pager
            // keeps whatever adapter it had.
            if (responses != null) {
                setAdapter(responses);
                mViewPager.setAdapter(mAdapter);
            }
        }
    }

    /**
     * The online flag is read once, when the adapter is built, so the adapter does not see later
     * connection changes. The avatar callback is empty.
     */
    public void setAdapter(List<ResponseUserInfo.ImagesBean> responses) {
        mAdapter = new ProfileAvaPagerAdapter(getActivity(), responses, new SettingsHelper(getContext()).getId(), new ConnectionHelper().isInternetConnected(Global.getGlobal().getBaseContext()), new ProfileAvaPagerAdapter.OnProfileAva() {
            @Override
            public void onProfileAva(GlideUrl file) { // profile avatar
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Deprecated
    private void setEventImage() {
    }

    /**
     * Fills the screen from mResponseUserInfo. Any exception, for example from a missing user
     * detail or an unparsable birthday, is caught and logged, which stops the remaining steps.
     */
    private void setUserInfo() {
        if (isAdded()) {
            try {
                if (mResponseUserInfo != null) {
                    detectStartTimer(mResponseUserInfo);
                    if (mResponseUserInfo != null) {
                        // Copies the meet counters into SettingsHelper so that other screens can
                        // read them.
                        mSettingsHelper.setUserMeetsCount(mResponseUserInfo.getMeet());
                        mSettingsHelper.setUserMegaMeetCount(mResponseUserInfo.getMegaMeet());
                        // getFreeMeets can be null, as detectStartTimer checks. A failure here
                        // leaves the stored free-meet count unchanged instead of aborting the
                        // fill.
                        try {
                            mSettingsHelper.setUserFreeMeetCount(mResponseUserInfo.getFreeMeets().getFreeMeets());
                        } catch (Exception ignore) {
                        }

                        // set info fragments
                        TabPagerMyProfileAdapter pagerAdapter = new TabPagerMyProfileAdapter(getActivity().getSupportFragmentManager());
                        // A new tab adapter is set each time a record arrives, which rebuilds both
                        // tab pages.
                        mPager.setAdapter(pagerAdapter);

                        // The global index wins over the argument index read in getBundle.
                        mCurrentIndex = Global.mCurrentTabIndex;

                        mPager.setCurrentItem(mCurrentIndex);

                        setCheckInStatus(); // show checkin status
                        setUserName();
                        setBirthday();
                    }
                    // Images are loaded last, after the text fields and the check-in card.
                    setCircleImagesItems(mResponseUserInfo);
                }

            } catch (final Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }


    /**
     * Does nothing when offline, so the record fields stay unset until a connection exists. On
     * success, the JSON is saved through ProfileUtils before the screen is filled. setUserInfo
     * then checks isAdded.
     */
    private void setUserInfoFromServer() {
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            new AsyncClient<>(getContext(), new ResponseCallback<ResponseUserInfo>() {
                @Override
                public String error(final String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            // The request is repeated with the renewed token.
                            setUserInfoFromServer();
                        }

                        @Override
                        public void refreshError() {
                            mProgressView.hide();
                        }
                    });
                    return super.error(responseString, throwable, statusCode);
                }

                @Override
                public Class<ResponseUserInfo> getNameClass() {
                    return ResponseUserInfo.class;
                }

                @Override
                public ResponseUserInfo success(ResponseUserInfo response) {
                    mResponseUserInfo = response;
                    Gson gson = new Gson();
                    new ProfileUtils(Global.getGlobal().getBaseContext(), null)
                            .setLocalUserInfo(gson.toJson(response));

                    setUserInfo();
                    return super.success(response);
                }
            }).getWithUserToken("/api/oauth/user");
        }
    }


    /**
     * set checkin event item status
     */
    private void setCheckInStatus() {

        // The event id comes from local storage through EventHelper, not from the server record.
        // Without one, the check-in card keeps its layout visibility.
        mCheckInEvent = new EventHelper(getContext()).getCheckInEvent();
        if (mCheckInEvent != null) {
            getInfoByEventId();
        }
    }

    /**
     * Fetches event details for mCheckInEvent. If a token refresh succeeds, the call goes through
     * setUserInfo, which redraws the whole screen and reaches this request again through
     * setCheckInStatus.
     */
    private void getInfoByEventId() {
        try {
            new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            setUserInfo();
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String response) {
                    // An empty body, or a body that Gson parses to null, leaves the card hidden.
                    if (response != null && !response.isEmpty()) {
                        if (isAdded()) {
                            Gson gson = new Gson();
                            EventInfo eventInfo = gson.fromJson(response, EventInfo.class);
                            if (eventInfo != null) {
                                setCheckinFromEventInfo(eventInfo);
                            }
                        }
                    }
                }
            }).getWithUserToken("/api/events/info-by-event-id/" + mCheckInEvent);
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Views are looked up in mRootView from FragmentTemplate. The attendance line is the upcoming
     * people count, the peoples text, the friends count, a space and the meets_ text. For example,
     * 12 people and 3 friends give "12" + peoples + "3 " + meets_.
     */
    private void setCheckinFromEventInfo(EventInfo eventInfo) {
        mCheckinLayout.setVisibility(View.VISIBLE);
        ((TextView) mRootView.findViewById(R.id.textView9)).setText(eventInfo.getNameEvent());
        ((TextView) mRootView.findViewById(R.id.peopleGo))
                .setText(String.valueOf(eventInfo.getPeopleUpcoming()) + getResources().getString(R.string.peoples)
                        + String.valueOf(eventInfo.getFriendsUpcoming() + " " + getResources().getString(R.string.meets_)));
        // The animated marker is shown only while the event is live. It is hidden again otherwise,
        // so a reused view does not keep an old state.
        if (eventInfo.isLive()) {
            mRootView.findViewById(R.id.gifImage).setVisibility(View.VISIBLE);
        } else {
            mRootView.findViewById(R.id.gifImage).setVisibility(View.GONE);
        }

    }

    /**
     * The placeholder text is used only when both first and last name are null. Otherwise the two
     * names are joined with a single space.
     */
    private void setUserName() {
        String userName;
        String mName = mResponseUserInfo.getUserDetail().getFirstName();
        String mLastName = mResponseUserInfo.getUserDetail().getLastName();
        if (mName == null && mLastName == null) {
            userName = getString(R.string.no_user_name);
        } else {
            userName = mName + " " + mLastName;
        }
        mTvName.setText(userName);
    }

    /**
     * The birthday is stored as epoch milliseconds in decimal text, so Long.parseLong turns it
     * into a Date. The display format comes from the date_birdsday string resource. A non-numeric
     * value throws NumberFormatException, which setUserInfo catches.
     */
    protected void setBirthday() {
        String birthday;
        String timestamp = mResponseUserInfo.getUserDetail().getBirthday();
        if (timestamp == null) {
            birthday = getString(R.string.no_birthday);
        } else {
            Log.d(TAG, "timestamp " + timestamp);
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date_birdsday));
            Date curDate = new Date();
            curDate.setTime(Long.parseLong(timestamp));
            birthday = format.format(curDate);
            Log.d("birthday", "setBirthday " + birthday);
            // Age is shown only when a birthday exists. Otherwise mTvYearOld keeps its layout
            // visibility.
            setYearsOld(curDate.getTime());

        }
        mTvBirthday.setText(birthday);
    }

    /**
     * The age comes from BirthdayUtil's whole-year difference. For example, 25 shows as "25 "
     * followed by the y_o text. A negative difference, meaning a birthday in the future, leaves
     * the view unchanged.
     */
    private void setYearsOld(long birthdayTimestamp) {
        Date nowDate = BirthdayUtil.getNowDate();
        Date birthdayDate = BirthdayUtil.getDateFromTimestamp(birthdayTimestamp);
        int diffYears = BirthdayUtil.getDiffYears(birthdayDate, nowDate);
        if (diffYears >= 0) {
            mTvYearOld.setVisibility(View.VISIBLE);
            mTvYearOld.setText(String.valueOf(diffYears) + " " + getString(R.string.y_o));
        }
    }

    /**
     * Each broadcast on the profile-update action triggers updateCircleImagesAdapter.
     */
    private class UpdateDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCircleImagesAdapter();
        }
    }

    /**
     * Restores the page from Global.mCurrentTabIndex 100 ms later through the pager's message
     * queue. isAdded is checked again at run time because the fragment may have been removed
     * during the delay.
     */
    private void setCurrentTab() throws Exception {
        if (isAdded()) {
            mPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        try {
                            mCurrentIndex = Global.mCurrentTabIndex;
                            mPager.setCurrentItem(mCurrentIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            getActivity().finish();
        }
    }

    /**
     * Each title becomes a tab, in argument order, with this fragment as its listener. The order
     * therefore decides the tab positions.
     */
    public void addTabs(String... arrayTitle) {
        for (String anArrayTitle : arrayTitle) {
            mTabHost.addTab(mTabHost.newTab().setText(anArrayTitle).setTabListener(this));
        }
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // A tab position equals a page index in mPager.
        mPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes. Fields such as
        // mResponseUserInfo persist, while uiInit rebuilds the views.
        setRetainInstance(true);

        try {
            setCurrentTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current page is kept in Global, not in outState. setCurrentTab and setUserInfo
        // restore it from there.
        Global.mCurrentTabIndex = mPager.getCurrentItem();
        super.onSaveInstanceState(outState);
    }


    /**
     * Sends the record with a PUT and writes the response to file. It does not re-parse
     * mResponseUserInfo, so the name and birthday are redrawn from the existing object. The
     * progress view is hidden only in the success branch.
     */
    @Deprecated
    private void updateUserData() {
        mProgressView.show();
        new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                Log.d("TAG", responseString);
            }

            @Override
            public void success(String response) {
                if (isAdded()) {
                    // write to json
                    new SaveJsonToFile<ResponseUserInfo>(getContext()).writeData(response, ResponseUserInfo.class);
                    mProgressView.hide();
                    setUserName();
                    setBirthday();
                }
            }
        }).putWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId(), new Gson().toJson(mResponseUserInfo));
    }
}
