/*
 * Shows another user's profile screen. uiInit reads the arguments, wires the views and tabs, then
 * fetches the friend's profile JSON using the signed-in user's id. The parsed ResponseUserInfo is
 * kept in a field and drives the name, birthday, age, social buttons, tab pager and avatar pager.
 * When the friend is checked into an event, it also triggers a second request for that event.
 * Clicks open the friend's Facebook page, an Instagram web view, or a chat, which first loads a
 * Friend record. Back navigation returns to the screen named by the "from" argument.
 */
package de.dravaria.moduls.profil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.addfriends.AddToFriendWebViewFragment;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.getPlasesAndEnvets.EventInfo;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.chats.FragmentChat;
import de.dravaria.moduls.chats.FragmentMassages;
import de.dravaria.moduls.chats.model.Friend;
import de.dravaria.moduls.contacts.FragmentContacts;
import de.dravaria.moduls.events.LiveEventFragment;
import de.dravaria.moduls.instagram.InstagramApp;
import de.dravaria.moduls.instagram.InstagramHelper;
import de.dravaria.moduls.meet.MatchenFragment;
import de.dravaria.moduls.meet.newScreens.MegaMeetAcceptListFragment;
import de.dravaria.moduls.profil.adapter.ProfileAvaPagerAdapter;
import de.dravaria.moduls.profil.adapter.TabPagerUserProfileAdapter;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.Date;

/**
 * Acts as the MaterialTabListener for its own tab host. Together with the page listener added in
 * uiInit, this keeps the tab strip and the tab pager selecting the same position in both
 * directions.
 */
public class UserProfileFragment extends FragmentTemplate implements MaterialTabListener {

    private static final String BUNDLE_USER_ID = "user_id";
    /**
     * getBundle reads this key, but newInstance never writes it. The starting tab is therefore 0
     * unless a caller puts an index into the arguments itself.
     */
    public static String BUNDLE_INDEX = "index";
    private int mCurrentIndex = 0;
    private TabPagerUserProfileAdapter mPagerAdapter;
    private MaterialTabHost mTabHost;
    /**
     * Holds the avatar images, filled by setCircleImagesItems; mPager below holds the info and
     * gallery tabs.
     */
    private ViewPager mViewPager;
    private ViewPager mPager;
    /**
     * Friend id taken from the arguments and used in every request path of this screen.
     */
    private String mFriendId;
    private ImageView mFbLogin;
    private ImageView mInstagramLogin;
    InstagramHelper mInstagramHelper;
 /**
  * Stays null until the profile request succeeds, which is why the Facebook and Instagram click
  * cases test it first.
  */
 private   ResponseUserInfo mResponseUserInfo;

    TextView mTvBirthday;
    TextView mTvName;
    TextView mTvYearOld;
    public static String TAG_ID_FROM = "tag_id_from";
    /**
     * Key that onBackClick switches on; the empty default falls through to the own-profile screen.
     */
    private String mFrom = "";
    private Tracker mTracker;
    /**
     * Event id copied from the last loaded profile and appended to the event-info request path.
     */
    private String mCheckInEvent;
    RelativeLayout mCheckinLayout;
    /**
     * Base web address; getFacebookPageURL appends the numeric Facebook id to it.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/";

    /**
     * Stores both values in the arguments so they come back through getBundle when uiInit runs.
     */
    public static UserProfileFragment newInstance(String id, String from) {

        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_USER_ID, id);
        bundle.putString(TAG_ID_FROM, from);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_user_profile;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar icon opens the navigation menu rather than going back; back navigation
            // is handled in onBackPressed.
            case R.id.back_id:
                ((Navigation) getActivity()).toggleMenu();
                break;
            case R.id.fb_login:
                // Before the profile has loaded there is no Facebook id to open, and without a
                // connection nothing is started or tracked.
                if (mResponseUserInfo != null && new ConnectionHelper().isInternetConnected(getContext())){
                    Intent facebookIntent = getOpenFacebookIntent(getContext(), mResponseUserInfo.getUserDetail().getFacebookId());
                    startActivity(facebookIntent);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Add Friend Screen FaceBook")
                            .setAction("Opened")
                            .build());
                }
                break;

            case R.id.go_chat:
                // Chat opening needs the Friend record from the server first, so the fragment
                // switch happens later inside goToMessages.
                if (new ConnectionHelper().isInternetConnected(getContext())) {
                    goToMessages();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Chat friend")
                            .setAction("Opened")
                            .build());
                }
                break;

            case R.id.instagram_login:
                if (mResponseUserInfo != null && new ConnectionHelper().isInternetConnected(getContext())) {
                    // The Instagram id is turned into a string for the web-view fragment, which
                    // also gets the friend id.
                    final Fragment fragment = AddToFriendWebViewFragment.newInstance(String.valueOf(mResponseUserInfo.getUserDetail().getInstagramId()), false, mFriendId);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Add Friend Screen Instagram")
                            .setAction("Opened")
                            .build());
                     ((Navigation) getActivity()).replaceFragment(fragment);
                }
            break;

        }
    }

    /**
     * Sends a GET request to /api/users/{friendId} with the user token and parses the body as
     * Friend. On success it opens the message screen for that friend. On failure it asks
     * RefreshToken to renew the token and calls itself again once the refresh is done.
     */
    private void goToMessages(){
        new AsyncClient<Friend>(getContext(), new ResponseCallback<Friend>() {

            @Override
            public Class<Friend> getNameClass() {
                return Friend.class;
            }

            @Override
            public String error(String response, Throwable exception, int code) {
                RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        goToMessages();
                    }

                    @Override
                    public void refreshError() {

                    }
                });
                // The refresh runs asynchronously, so the default error result is returned right
                // away while the retry may still follow.
                return super.error(response, exception, code);
            }

            @Override
            public Friend success(Friend friend) {
                // The response can arrive after the fragment has been removed, when getActivity
                // would no longer give a usable Navigation.
                if (isAdded()) {
                    Fragment fragment = FragmentMassages.newInstance(friend);
                    ((Navigation) getActivity()).replaceFragment(fragment);
                }
                return super.success(friend);
            }

        }
        ).getWithUserToken("/api/users/" + mFriendId);
    }

    /**
     * Hides the unused toolbar parts and turns the back_id icon into a menu button that reports to
     * onClick.
     */
    private void initToolbar(View view) {
        view.findViewById(R.id.title_back).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        TextView titleToolbar = view.findViewById(R.id.title);
        titleToolbar.setText("");

        ImageView mBackIcon = view.findViewById(R.id.back_id);
        mBackIcon.setImageResource(R.mipmap.icon_menu3x);
        mBackIcon.setOnClickListener(this);
    }

    public void getBundle() {
        Bundle bundle = getArguments();
        // Without arguments the defaults stay: index 0, a null friend id and an empty origin.
        if (bundle != null) {
            mCurrentIndex = bundle.getInt(BUNDLE_INDEX, 0);
            mFriendId = bundle.getString(BUNDLE_USER_ID, null);
            mFrom = bundle.getString(TAG_ID_FROM, "");
        }
    }

    @Override
    public void uiInit(View view) {

        // Must run before setUserInfo, because the request path is built from mFriendId.
        getBundle();
        initToolbar(view);
        Global application = (Global) getActivity().getApplication();
        // Assigned here because the onClick handlers send their analytics events through it.
        mTracker = application.getDefaultTracker();

        mCheckinLayout = view.findViewById(R.id.checkinLayout);
        mViewPager = view.findViewById(R.id.viewPager);
        mViewPager.setOffscreenPageLimit(1);
        mTvYearOld = view.findViewById(R.id.tvYearOld);
        mTvName = view.findViewById(R.id.tvName);
        mTvBirthday = view.findViewById(R.id.tvBirthday);
        mTvBirthday.setOnClickListener(this);
        mFbLogin = view.findViewById(R.id.fb_login);
        mInstagramLogin = view.findViewById(R.id.instagram_login);
        mFbLogin.setOnClickListener(this);
        mInstagramLogin.setOnClickListener(this);
        view.findViewById(R.id.go_chat).setOnClickListener(this);

        // Both the tab host and the tab pager must be found before setUserInfo and addTabs, since
        // the response callback and the tab code use them.
        mTabHost = view.findViewById(R.id.materialTabHost);

        mPager = view.findViewById(R.id.tabPager);

        // Only starts the request. The tabs and the current-tab step below run before the response
        // arrives.
        setUserInfo();

        mInstagramHelper = new InstagramHelper(this, new InstagramApp.OAuthAuthenticationListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String error) {

            }
        });
        // Syncs the pager to the tabs; onTabSelected handles the opposite direction.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabHost.setSelectedNavigationItem(position);
            }
        });
        // Creation order sets the tab positions: user info is 0 and gallery is 1.
        addTabs(getString(R.string.profile_tab_userinfo), getString(R.string.profile_tab_gallery));

        setCurrentTab();

    }

    private void setCircleImagesItems(ResponseUserInfo responseUserInfo) {
        // The adapter receives the image list, the friend id and the user's status flag from the
        // loaded profile.
        final ProfileAvaPagerAdapter mAdapter = new ProfileAvaPagerAdapter(getActivity(), responseUserInfo.getImages(), mFriendId, responseUserInfo.getUserDetail().isStatus(), new ProfileAvaPagerAdapter.OnProfileAva() {
            @Override
            public void onProfileAva(GlideUrl glideUrl) {
                if (responseUserInfo.getUserDetail().getCheckInEvent() != null && !responseUserInfo.getUserDetail().getCheckInEvent().isEmpty()) {
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Builds an authenticated image URL such as SERVER + /api/events/42/download-image. The
     * Authorization header is the token type, a space, then the access token, both read from
     * SettingsHelper.
     */
    private void setEventImage(String checkInEvent){
        String urlImage = ConstantURL.SERVER + "/api/events/"+checkInEvent+"/download-image";
        LazyHeaders auth = new LazyHeaders.Builder()
                .addHeader("Authorization", new SettingsHelper(getContext()).getTokenType() + " " + new SettingsHelper(getContext()).getAccessToken())
                .build();
        GlideUrl glideUrl = new GlideUrl(urlImage, auth);
    }

    /**
     * Loads the friend's profile from /api/users/{ownId}/friend/{friendId}, where ownId comes from
     * SettingsHelper. On failure it refreshes the token and then repeats the whole request.
     */
    private void setUserInfo() {
        new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {

            @Override
            public void error(String response, Throwable exception, int code) {
                RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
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
                // An empty or null body is ignored, so the views keep whatever they showed before.
                if (response != null && !response.isEmpty()) {
                    if (isAdded()) {
                        Gson gson = new Gson();
                        mResponseUserInfo = gson.fromJson(response, ResponseUserInfo.class);
                        if (mResponseUserInfo != null) {
                            // The tab adapter is created only once data exists and gets the friend
                            // id, so both tabs can load that user's content.
                            mPagerAdapter = new TabPagerUserProfileAdapter(getActivity().getSupportFragmentManager(), mFriendId);
                            mPager.setAdapter(mPagerAdapter);
                            // These setters all read mResponseUserInfo, so they must follow the
                            // parse above.
                            setCheckInStatus();
                            setUserName();
                            setBirthday();
                            setAddFriend();


                            // Any exception is caught here. For example, if getFreeMeets() returns
                            // null, the meet and mega-meet counts are already stored and only the
                            // free-meet count is skipped.
                            try {
                                SettingsHelper mSettingsHelper = new SettingsHelper(getContext());
                                mSettingsHelper.setUserMeetsCount(mResponseUserInfo.getMeet());
                                mSettingsHelper.setUserMegaMeetCount(mResponseUserInfo.getMegaMeet());
                                mSettingsHelper.setUserFreeMeetCount(mResponseUserInfo.getFreeMeets().getFreeMeets());
                            } catch (Exception e) {
                            }
                        }
                        // The avatar pager is filled after the tab pager and the header views.
                        setCircleImagesItems(mResponseUserInfo);
                    }
                }
            }
        }).getWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId() + "/friend/" + mFriendId);
    }

    private void setCheckInStatus() {
        mCheckInEvent = mResponseUserInfo.getUserDetail().getCheckInEvent();
        // Only null is tested, so an empty event id still starts the event-info request.
        if (mCheckInEvent!=null) {
            getInfoByEventId();
        }
    }

    /**
     * Sends a GET request to /api/events/info-by-event-id/{eventId} and fills the check-in box
     * from the parsed EventInfo. Exceptions thrown while building or starting the request are
     * logged instead of propagated.
     */
    private void getInfoByEventId() {
        try {
            new AsyncClient<String>(getActivity(), new ResponseCallbackUseString() {

                @Override
                public void error(String response, Throwable exception, int code) {
                    RefreshToken.refresh(getContext(), response, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            // After a token refresh, the whole profile is reloaded. That reload
                            // runs setCheckInStatus again and so repeats this request.
                            setUserInfo();
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String response) {
                    if (response != null && !response.isEmpty()) {
                        if (isAdded()) {
                            Gson gson = new Gson();
                            EventInfo mEventInfo = gson.fromJson(response, EventInfo.class);
                            if (mEventInfo != null) {
                                setCheckinFromEventInfo(mEventInfo);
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
     * Reveals the check-in box and fills in the event name, the attendance line and the live
     * indicator. Views are looked up from mRootView each time it runs.
     */
    private void setCheckinFromEventInfo(EventInfo eventInfo) {
        mCheckinLayout.setVisibility(View.VISIBLE);
        TextView eventName = mRootView.findViewById(R.id.textView9);
        eventName.setText(eventInfo.getNameEvent());
        TextView countFriend = mRootView.findViewById(R.id.peopleGo);
        // Pieces are joined with no extra separator, so spacing must come from the string
        // resources. With 12 people and 3 friends the text is "12", then the peoples text, then
        // the meets text with "3" filled in.
        countFriend.setText(eventInfo.getPeopleUpcoming() + getResources().getString(R.string.peoples) + String.format(getResources().getString(R.string.meets), eventInfo.getFriendsUpcoming()));
        // Both branches set the indicator explicitly, so a later update cannot leave it showing
        // for an event that is not live.
        if(eventInfo.isLive()){
            mRootView.findViewById(R.id.gifImage).setVisibility(View.VISIBLE);
        }else{
            mRootView.findViewById(R.id.gifImage).setVisibility(View.GONE);
        }
    }

    /**
     * A null Instagram id or a Facebook id of 0 counts as no linked account. That button is dimmed
     * to half opacity and disabled; otherwise it is restored to full opacity and enabled.
     */
    void setAddFriend() {
        if (mResponseUserInfo.getUserDetail().getInstagramId() == null) {
            mInstagramLogin.setAlpha(0.5f);
            mInstagramLogin.setEnabled(false);
            mInstagramLogin.setClickable(false);
        } else {
            mInstagramLogin.setAlpha(1);
            mInstagramLogin.setEnabled(true);
            mInstagramLogin.setClickable(true);
        }

        if (mResponseUserInfo.getUserDetail().getFacebookId() == 0) {
            mFbLogin.setAlpha(0.5f);
            mFbLogin.setEnabled(false);
            mFbLogin.setClickable(false);
        } else {
            mFbLogin.setAlpha(1);
            mFbLogin.setEnabled(true);
            mFbLogin.setClickable(true);
        }
    }

    private void setBirthday() {

        String birthday;
        // The birthday arrives as a numeric timestamp in string form, or null when the user has
        // none.
        String timestamp = mResponseUserInfo.getUserDetail().getBirthday();
        if (timestamp == null) {
            birthday = getString(R.string.no_birthday);
            mTvBirthday.setVisibility(View.INVISIBLE);
        } else {
            birthday = BirthdayUtil.getBirthday(timestamp);
            // Long.valueOf throws NumberFormatException if the string is not a whole number.
            setYearsOld(Long.valueOf(timestamp));
            mTvBirthday.setVisibility(View.VISIBLE);
        }
        mTvBirthday.setText(birthday);
        // Runs last, so the privacy flag overrides the visibility set above. For example, a null
        // birthday with the flag set to true makes the placeholder text visible again.
        if (mResponseUserInfo.getUserDetail().getUserPrivacyBean() != null) {
            mTvBirthday.setVisibility(!mResponseUserInfo.getUserDetail().getUserPrivacyBean().isBirthday() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void setYearsOld(long timestamp) {

        Date nowDate = BirthdayUtil.getNowDate();
        Date birthdayDate = BirthdayUtil.getDateFromTimestamp(timestamp);
        // A negative difference skips the age text entirely.
        int yearInt = BirthdayUtil.getDiffYears(birthdayDate, nowDate);
        if (yearInt >= 0) {
            mTvYearOld.setVisibility(View.GONE);
            // Builds the age, a space, then the y_o string, for example 25, a space, and that
            // resource.
            mTvYearOld.setText(String.valueOf(yearInt) + " " + getString(R.string.y_o));
        }
    }

    private void setUserName() {
        String userName;
        String firstName = mResponseUserInfo.getUserDetail().getFirstName();
        String lastName = "";
        // A null first name shows the placeholder. Otherwise the result is the first name followed
        // by a space, because lastName is always empty here.
        if (firstName == null) userName = getString(R.string.no_user_name);
        else userName = firstName + " " + lastName;

        mTvName.setText(userName);
    }

    private void setCurrentTab() {
        // Posting with a 1 ms delay runs the selection on a later turn of the current thread's
        // message loop, after uiInit has returned, rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(mCurrentIndex);
            }
        }, 1);

    }


    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * Sends the user back to the screen named by mFrom. The value "mathen" is matched exactly as
     * written, and any unknown or empty value opens MyProfileFragment.
     */
    private void onBackClick() {
        // Skips navigation when the fragment is no longer attached, since the activity cast would
        // fail without an activity.
        if(isAdded()) {

            switch (mFrom) {
                case "chat":
                    ((Navigation) getActivity()).replaceFragment(FragmentChat.newInstance());
                    break;

                case "live_event":
                    ((Navigation) getActivity()).replaceFragment(LiveEventFragment.newInstance());
                    break;

                case "mega_meet":
                    ((Navigation) getActivity()).replaceFragment(MegaMeetAcceptListFragment.newInstance());
                    break;

                case "contacts":
                    ((Navigation) getActivity()).replaceFragment(FragmentContacts.newInstance());
                    break;
                case "mathen":
                    ((Navigation) getActivity()).replaceFragment(MatchenFragment.newInstance());
                    break;

                default:
                    ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
                    break;
            }
        }
    }


    /*
    * Add tabs on Material Tabs
    * */
    public void addTabs(String... arrayTitle) {
        // Each title becomes one tab with this fragment as listener, so the order of the arguments
        // sets the tab positions.
        for (String anArrayTitle : arrayTitle) {
            mTabHost.addTab(mTabHost.newTab()
                    .setText(anArrayTitle)
                    .setTabListener(this));
        }
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // Moving the pager fires onPageSelected, which selects the same tab again and keeps both
        // controls on one position.
        mPager.setCurrentItem(tab.getPosition());
    }


    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }


    /**
     * Wraps the address from getFacebookPageURL in an ACTION_VIEW intent. onClick starts it with
     * startActivity.
     */
    public static Intent getOpenFacebookIntent(Context context, long id) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = getFacebookPageURL(context, id);
        intent.setData(Uri.parse(url));
        return intent;
    }

    public static String getFacebookPageURL(Context context, long userFaceBookId) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL + userFaceBookId;
            } else { //older versions of fb app
                return "fb://profile/" + userFaceBookId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL + userFaceBookId; //normal web url
        }
    }
}
