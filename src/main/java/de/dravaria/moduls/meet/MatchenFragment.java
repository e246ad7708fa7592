/*
 * Shows the users checked into the same event as the current user, one per pager page, and lets
 * the user like (meet), mega-meet, reject, or report and block the user on screen. uiInit checks
 * the connection and the stored counts, then getUserInfo loads and saves the account data.
 * setMeetInfo draws the counters, getCheckInEvent fetches the event, and getEventMatches filters
 * its users into the slider. mMeets backs the slider adapter and mCurrentPage tracks the page
 * shown. After a like, reject or block, the current user is removed from mMeets, the adapter is
 * rebuilt and the pager moves to a neighbouring user. The selected page is also kept in
 * Global.savedStateAppSingleton so the screen can reopen at the same position.
 */
package de.dravaria.moduls.meet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.orm.util.NamingHelper;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.events.EventMatchen;
import de.dravaria.moduls.meet.adapter.SliderAdapter;
import de.dravaria.moduls.meet.model.MatchenRemovedUser;
import de.dravaria.moduls.meet.model.MathenUserResponse;
import de.dravaria.moduls.meet.model.MeetUser;
import de.dravaria.moduls.meet.model.User;
import de.dravaria.moduls.meet.newScreens.YourMatchFragment;
import de.dravaria.moduls.meet.utils.ApiHelper;
import de.dravaria.moduls.meet.utils.EventHelper;
import de.dravaria.moduls.meet.view.DeleteMeet;
import de.dravaria.moduls.meet.view.MeetGallery;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.store.StoreFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class MatchenFragment extends FragmentTemplate {
    /**
     * Bundle keys under which startSendMeetFragment passes the event id, shown user's id and first
     * name to SendMeetFragment.
     */
    static String ID_TAG = "user_id";
    static String EVENT_ID_TAG = "check_in_event_id";
    static String NAME_TAG = "name";
    /**
     * Public bundle keys for the current pager page and the adapter's item count, also filled in
     * by startSendMeetFragment.
     */
    public static String TAG_CURRENT_PAGE = "current_page_tag";
    public static String TAG_SIZE = "size_tag";

    private DeleteMeet mDeleteMeet;
    private EventHelper mEventHelper;
    private View mRoot;
    private FrontTextView mMeetText, mMegaMeetText;
    private LinearLayout mMegaMeetButton, mMeetButton;
    private MeetGallery mMeetGallery;
    private RelativeLayout mMainLayout;
    private ProgressView mProgressView;
    private SettingsHelper mSettingsHelper;
    private TextView mTitle;
    private Tracker mTracker;
    private ResponseUserInfo mResponseUserInfo;
    private SliderAdapter mSliderAdapter;
    private ViewPager mSliderPager;
    /**
     * Mirrors the pager position. It is updated by onPageSelected and slidePage, and stepped back
     * by setPreviousIndex when the last user is removed.
     */
    private int mCurrentPage = 0;
    /**
     * Id of the user to open on, set through newInstance(String). getCurrentIndex matches it
     * against the loaded users.
     */
    private String mCurrentId = "";
    /**
     * Filtered users of the event. The slider adapter is built from this list, and like, reject
     * and block remove entries from it.
     */
    private List<User> mMeets = new ArrayList<>();
    /**
     * Set when a page is selected and cleared once the following scroll-state change has refreshed
     * the name, counter and gallery.
     */
    private boolean isPageChanged = false;
    private UserSharedPreferences<User> mUserSharedPreferences = new UserSharedPreferences<>();
    ConnectionHelper mConnectionHelper = new ConnectionHelper();

    /**
     * Opens the screen on the user with this id. If no loaded user matches, getCurrentIndex falls
     * back to the saved pager index.
     */
    public static MatchenFragment newInstance(String id) {
        MatchenFragment fragment = new MatchenFragment();
        fragment.setCurrentId(id);
        return fragment;
    }

    public static MatchenFragment newInstance() {
        return new MatchenFragment();
    }

    /**
     * Posts the message to the support endpoint of the signed-in user's id. Both callbacks are
     * empty, so neither success nor failure changes the screen.
     */
    public void sendSupportMessage(String message) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("message", message);
        AsyncClient asyncClient = new AsyncClient(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void success(String jsonAsString) {

            }

            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {

            }
        });


        asyncClient.postWithUserToken("/api/users/" + new SettingsHelper(getActivity()).getId() + "/send-support-message", requestParams);
    }

    /**
     * Sends a DELETE to the block endpoint for this friend. On success the friend is taken out of
     * the slider by removeBlockedUser. On error the token is refreshed and the same request is
     * sent again, and a failed refresh ends the attempt silently.
     */
    private void sendBlockUser(final User friend) {
        AsyncClient asyncClient = new AsyncClient(getContext(), new ResponseCallbackUseString() {
            @Override
            public void success(String jsonAsString) {
                try {
                    removeBlockedUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        sendBlockUser(friend);

                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }
        });


        asyncClient.deleteWithUserToken("/api/users/" + new SettingsHelper(getActivity()).getId() + "/block-mega-meet/" + friend.getId());
    }

    /**
     * The isAdded check keeps the cast and replace from running once the fragment is detached. A
     * man gets the store variant chosen by isMan.
     */
    private void startStoreFragment() {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(StoreFragment.newInstance(mSettingsHelper.isMan()));
        }
    }

    private void setCurrentId(String id) {
        mCurrentId = id;
    }

    /**
     * Keeps at most one page alive on each side of the visible one, and restores the page saved in
     * Global.savedStateAppSingleton.
     */
    private void initSlider() {
        mSliderPager = mRootView.findViewById(R.id.viewPager);
        mSliderPager.setOffscreenPageLimit(1);
        mSliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(position);
                isPageChanged = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes only after a real page change, so a scroll that settles back on the
                // same page reloads nothing.
                if (isPageChanged) {

                    setUserInfo(mCurrentPage);
                    getUserGallery(mCurrentPage);


                    isPageChanged = false;
                }
            }
        });
        mSliderPager.setCurrentItem(Global.savedStateAppSingleton.getPagerMatchenSlectedIndex());
    }

    public SliderAdapter getAdapter() {
        return mSliderAdapter;
    }

    public List<User> getItems() {
        return mSliderAdapter.getItems();
    }

    /**
     * Reads the account data that setUserInfo(String) saved to file. If that data is missing or
     * the fragment is detached, the old adapter stays in place. Otherwise a fresh SliderAdapter is
     * built on the list, and either the empty-list message is added or the message container is
     * hidden and the main layout shown.
     */
    private void setSliderItems(List<User> items) {
        String json = new SaveJsonToFile<>(Global.getGlobal().getBaseContext()).getJson(ResponseUserInfo.class);
        Gson gson = new Gson();
        mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);

        if (isAdded() && mResponseUserInfo != null) {
            mSliderAdapter = null;
            mSliderAdapter = new SliderAdapter(getContext(), items);
            mSliderPager.setAdapter(mSliderAdapter);
            if (items.isEmpty()) {
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.text_empty_screens), true), R.id.screen_meet_fragment_contener);
            } else {
                hideEmptyScreen();
            }

        }
    }

    private void slidePage(int index) {
        mSliderPager.setCurrentItem(index);
        mCurrentPage = index;
    }

    private int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Moves only the field back by one. Callers decrement their own local index separately so both
     * stay in step.
     */
    private void setPreviousIndex() {
        mCurrentPage--;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_meet;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
                // Resets the saved page so the screen reopens on the first user after leaving
                // through the back button.
                Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(0);
                toggleMenu();
                break;
            case R.id.blockAndSuport:
                if (mConnectionHelper.isInternetConnected()) {
                    // The id is read before the dialog opens, so the support text names the user
                    // on screen when the button was pressed. The block call reads the adapter
                    // again when the dialog returns.
                    final String useId = mSliderAdapter.getItem(mCurrentPage).getId();
                    Dialogs.createSupportMessage(getActivity(), new Dialogs.DialogSuppoortCallback() {
                        @Override
                        public void onDialog(String messages) {
                            try {
                                // Sends the report text and then blocks the user. Blocking removes
                                // the user from the slider once the server confirms.
                                sendSupportMessage(getString(R.string.support_and_abuse) + " " + useId + " " + getString(R.string.message_support) + " " + messages);
                                sendBlockUser(mSliderAdapter.getItem(mCurrentPage));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Loads the signed-in account. On success it runs three steps in order: save the data and
     * counts, draw the counters from those counts, then fetch the event. setMeetInfo relies on
     * mResponseUserInfo set by the first step. An error refreshes the token and retries the whole
     * load.
     */
    private void getUserInfo() {
        AsyncClient asyncClient = new AsyncClient(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void success(String jsonAsString) {
                try {
                    setUserInfo(jsonAsString);
                    setMeetInfo();
                    getCheckInEvent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        getUserInfo();
                    }

                    @Override
                    public void refreshError() {
                    }
                });
            }
        });
        asyncClient.getWithUserToken("/api/oauth/user");
    }

    /**
     * Parses the account JSON and writes it to the file that setSliderItems later reads back. It
     * then copies the meet, mega-meet and free-meet counts into SettingsHelper, where the rest of
     * the screen reads them. A null or empty string does nothing, and any exception shows the
     * empty-screen message instead.
     */
    private void setUserInfo(String jsonAsString) {
        try {
            if (jsonAsString != null && !jsonAsString.isEmpty()) {
                Gson gson = new Gson();
                this.mResponseUserInfo = gson.fromJson(jsonAsString, ResponseUserInfo.class);
                new SaveJsonToFile<>(getContext()).writeData(jsonAsString, ResponseUserInfo.class);
                if (mResponseUserInfo != null) {
                    SettingsHelper settingsHelper = new SettingsHelper(getContext());
                    settingsHelper.setUserMeetsCount(mResponseUserInfo.getMeet());
                    settingsHelper.setUserMegaMeetCount(mResponseUserInfo.getMegaMeet());
                    settingsHelper.setUserFreeMeetCount(mResponseUserInfo.getFreeMeets().getFreeMeets());
                }
            }
        } catch (Exception e) {
            showEmptyScreen();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Disables sliding of the navigation menu while this screen is shown. It throws if the
     * activity is not a Navigation or has no menu, and uiInit ignores that failure.
     */
    private void lockMenu() throws Exception {
        ((Navigation) getActivity()).getMenu().setSlidingEnabled(false);
    }

    @Override
    public void uiInit(View root) {

        mRoot = root;

        mSettingsHelper = new SettingsHelper(getContext());
        mEventHelper = new EventHelper(getContext());
        // Without a connection only the no-internet message is added and none of the views below
        // are looked up.
        if (!new ConnectionHelper().isInternetConnected(getContext())) {
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), true), R.id.screen_meet_fragment_contener);
        } else {

            // A mega-meet count above 1000 gets one message. A count below 1000 with no checked-in
            // event gets another. A count of exactly 1000 passes neither test and reaches the main
            // setup.
            if (mSettingsHelper.getUserMegaMeetCount() > 1000) {
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.matchen_not_unlimited_accaunt), true), R.id.screen_meet_fragment_contener);
            } else if (mSettingsHelper.getUserMegaMeetCount() < 1000 && mEventHelper.getCheckInEvent().isEmpty()) {
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.matchen_unlimited_accaunt_not_chekin_in_event), true), R.id.screen_meet_fragment_contener);
            } else {

                // Checks the stored counts half a second later and may switch to the store. The
                // check reads what SettingsHelper holds at that moment, which getUserInfo updates
                // only when its response arrives.
                mRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        youNeedStartStore();
                    }
                }, 500);

                ImageView img = root.findViewById(R.id.blockAndSuport);
                img.setOnClickListener(this);
                img.setColorFilter(ContextCompat.getColor(getContext(), R.color.shopRed));

                initSlider();
                Global application = (Global) getActivity().getApplication();
                mTracker = application.getDefaultTracker();

                mMeetGallery = root.findViewById(R.id.view3);
                mMeetGallery.initComponent(R.layout.meet_gallery);
                mEventHelper = new EventHelper(getContext());
                mProgressView = new ProgressView(getContext());
                mTitle = root.findViewById(R.id.title);
                mMainLayout = root.findViewById(R.id.main);
                mMegaMeetText  = root.findViewById(R.id.mega_meet_text);
                mMeetText = root.findViewById(R.id.meet_text);
                mMegaMeetButton = root.findViewById(R.id.mega_meet);
                mMeetButton  = root.findViewById(R.id.meet);
                mDeleteMeet = root.findViewById(R.id.view5);
                mMeetGallery = root.findViewById(R.id.view3);
                mMeetGallery.getDeleteButton().setOnClickListener(mListener);
                mMegaMeetButton.setOnClickListener(mListener);
                mMeetButton.setOnClickListener(mListener);
                mTitle.setOnClickListener(mListener);


                // While the delete animation runs, the gallery, reject and both meet buttons are
                // disabled, so a second tap cannot remove another user mid-animation.
                mDeleteMeet.addAnimationListener(new DeleteMeet.OnAnimationListener() {
                    @Override
                    public void onAnimationStart() {
                        mMeetGallery.getOpenPanelButton().setEnabled(false);
                        mMeetGallery.getDeleteButton().setEnabled(false);
                        mMegaMeetButton.setEnabled(false);
                        mMeetButton.setEnabled(false);
                    }

                    @Override
                    public void onAnimationEnd() {
                        mMeetGallery.getOpenPanelButton().setEnabled(true);
                        mMeetGallery.getDeleteButton().setEnabled(true);
                        mMegaMeetButton.setEnabled(true);
                        mMeetButton.setEnabled(true);
                    }
                });


                // Adds a message fragment with an empty text into the container while data loads.
                // hideEmptyScreen hides that container once users arrive.
                addChildFragment(MessageInfoToUserFragment.newInstance("", true), R.id.screen_meet_fragment_contener);
                getUserInfo();
                try {
                    lockMenu();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Adds paid, free and mega-meet counts. For example 0 + 0 + 0 for a man opens the store and
     * returns true, while any positive total or a non-man returns false.
     */
    private boolean youNeedStartStore() {
        SettingsHelper settingsHelper = new SettingsHelper(getContext());
        int count = settingsHelper.getUserMetsCount() + settingsHelper.getUserFreeMeetCount() + settingsHelper.getUserMegaMeetCount();
        try {
            if (settingsHelper.isMan() && count == 0) {
                startStoreFragment();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the meet counter only for a total of paid plus free meets from 1 to 999, and never for
     * a FEMALE account. For example 3 paid and 2 free shows 5, while 1000 or 0 hides it. The
     * mega-meet counter uses the same 1–999 range. It needs mResponseUserInfo to be loaded.
     */
    private void setMeetInfo() throws Exception {
        if (isAdded()) {
            SettingsHelper settingsHelper = new SettingsHelper(getContext());
            int meet = settingsHelper.getUserMetsCount() + settingsHelper.getUserFreeMeetCount();
            int mega_meet = settingsHelper.getUserMegaMeetCount();
            if (meet > 0 && meet < 1000 && !mResponseUserInfo.getUserDetail().getGender().equals("FEMALE")) {
                mMeetText.setVisibility(View.VISIBLE);
                mMeetText.setText(String.valueOf(meet));
            } else {
                mMeetText.setVisibility(View.INVISIBLE);
            }
            if (mega_meet > 0 && mega_meet < 1000) {
                mMegaMeetText.setVisibility(View.VISIBLE);
                mMegaMeetText.setText(String.valueOf(settingsHelper.getUserMegaMeetCount()));
            } else {
                mMegaMeetText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void slidePageTo(int index) {
        slidePage(index);
    }

    /**
     * Removes the user on screen after a like or reject. The animation image is chosen by the
     * user's id before removal, then the user is dropped from mMeets. The adapter is rebuilt and
     * the name, counter, gallery and counters are refreshed for the new page. Any exception, such
     * as an index outside the list, is printed and leaves the screen as it was at that point.
     */
    private void startSlideAnimation(String type) {
        int previousIndex = getCurrentPage();
        try {
            mDeleteMeet.setAnimateImageById(getAdapter().getItem(previousIndex).getId());
            mDeleteMeet.setType(type);
            getUserMeets();
            getUserMeets().remove(previousIndex);
            getUserMeets();
            // Example: three users on page 2, and the adapter's list now holds two. The index
            // equals the size and is stepped back to 1, so the pager lands on the new last user
            // instead of past the end.
            if (previousIndex == getItems().size()) {
                setPreviousIndex();
                --previousIndex;
            }
            setSliderItems(getUserMeets());

            slidePageTo(previousIndex);
            setUserInfo(previousIndex);
            getUserGallery(previousIndex);
            // Shows the empty-list message after a 1500 ms delay. The block path uses isEmptyUI,
            // which shows it at once.
            isEmpty();
            setMeetInfo();



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same removal as startSlideAnimation but without the delete animation. It runs after the
     * server confirms a block.
     */
    private void removeBlockedUser() throws Exception {

        int previousIndex = getCurrentPage();
        getUserMeets().remove(previousIndex);
        if (previousIndex == getItems().size()) {
            setPreviousIndex();
            --previousIndex;
        }
        setSliderItems(getUserMeets());

        slidePageTo(previousIndex);
        setUserInfo(previousIndex);
        getUserGallery(previousIndex);
        isEmptyUI();
        setMeetInfo();

    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final SettingsHelper mSettingsHelper  = new SettingsHelper(getContext());
            switch (view.getId()) {
                case R.id.mega_meet:
                    try {
                        // With mega-meets left and a connection, the send screen opens. When
                        // exactly one is left, a dialog is shown first and the screen opens from
                        // its button. Without a connection nothing happens. With none left, the
                        // dialog's positive button opens the store.
                        int megaMeet = mSettingsHelper.getUserMegaMeetCount();
                        if (megaMeet > 0) {
                            if (new ConnectionHelper().isInternetConnected(getContext())) {
                                if (megaMeet == 1) {
                                    Dialogs.lastMegaMeetEmpty(view.getContext(), new Dialogs.SingleDialogCallback() {
                                        @Override
                                        public void onButtonClick() {
                                            try {
                                                setMeetInfo();
                                                startSendMeetFragment();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else {
                                    setMeetInfo();
                                    startSendMeetFragment();
                                }
                            }
                        } else {
                            Dialogs.megaMeetEmpty(getContext(), new Dialogs.DialogCallback() {
                                @Override
                                public void onPositiveButton() {
                                    startStoreFragment();
                                }

                                @Override
                                public void onNegativeButton() {

                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.meet:
                    try {
                        // A like is allowed when paid plus free meets are above zero, or always
                        // for a FEMALE account. Without a connection the tap does nothing.
                        int count = mSettingsHelper.getUserMetsCount() + mSettingsHelper.getUserFreeMeetCount();
                        if (count > 0 || mResponseUserInfo.getUserDetail().getGender().equals("FEMALE")) {
                            if (new ConnectionHelper().isInternetConnected(getContext())) {
                                final String userId = mSliderAdapter.getItem(mCurrentPage).getId();
                                // ApiHelper reports a mutual match through onMatch, which opens
                                // YourMatchFragment. It reports a completed like through done,
                                // which updates the counters and removes the user.
                                new ApiHelper(getActivity()).addUserLike(userId, new ApiHelper.OnMatchListener() {
                                    @Override
                                    public void onMatch(String matchedUserId) {
                                        startUserMeetFragment(matchedUserId);
                                    }
                                }, new ApiHelper.LikeDoneListener() {
                                    @Override
                                    public void done() {

                                        if (!mResponseUserInfo.getUserDetail().getGender().equals("FEMALE")) {
                                            // Free meets are spent before paid ones. For example 1
                                            // free and 4 paid becomes 0 free and 4 paid, and the
                                            // counter shows 4. FEMALE accounts spend nothing.
                                            if (mSettingsHelper.getUserFreeMeetCount() > 0) {
                                                mSettingsHelper.setUserFreeMeetCount(mSettingsHelper.getUserFreeMeetCount() - 1);
                                            } else {
                                                mSettingsHelper.setUserMeetsCount(mSettingsHelper.getUserMetsCount() - 1);
                                            }

                                        }
                                        mMeetText.setText(String.valueOf(mSettingsHelper.getUserFreeMeetCount() + mSettingsHelper.getUserMetsCount()));


                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("Meet")
                                                .setAction("Send")
                                                .build());
                                        startSlideAnimation("MEET");
                                        // Saves the like locally under this user, the checked-in
                                        // event and the signed-in id. The last filter in
                                        // getEventMatches uses it to hide this user on later loads
                                        // of the same event.
                                        MeetUser meetUser = new MeetUser(userId, "MEET" , mEventHelper.getCheckInEvent(), mSettingsHelper.getId());
                                        meetUser.save();
                                    }
                                });
                            }
                        } else {

                            // In this dialog the store opens from the negative button, whereas the
                            // mega-meet dialog uses the positive one.
                            Dialogs.meetEmpty(getContext(), new Dialogs.DialogCallback() {
                                @Override
                                public void onPositiveButton() {

                                }

                                @Override
                                public void onNegativeButton() {
                                    startStoreFragment();
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.delete:

                    try {
                        if (new ConnectionHelper().isInternetConnected(getContext())) {
                            // The unlike request and the local record use the user on screen
                            // before startSlideAnimation removes it from the list.
                            new ApiHelper(getActivity()).addUserUnlike(mSliderAdapter.getItem(mCurrentPage).getId());
                            // Stores the rejected user with the checked-in event id. The
                            // MatchenRemovedUser filter in getEventMatches then skips this user in
                            // the same event.
                            MatchenRemovedUser matchenRemovedUser = new MatchenRemovedUser();
                            matchenRemovedUser.setUserId(mSliderAdapter.getItem(mCurrentPage).getId());
                            matchenRemovedUser.setEventIds(mEventHelper.getCheckInEvent());
                            matchenRemovedUser.save();
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Reject")
                                    .setAction("Sanded")
                                    .build());
                            startSlideAnimation("NO THANKS");


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Opens the match screen for the matched user with the appear animations. Any failure,
     * including the cast of the context to Navigation, is printed and the screen stays as it is.
     */
    private void startUserMeetFragment(String userId) {
        try {
            if (isAdded()) {
                ((Navigation) getContext()).replaceFragmentAnim(YourMatchFragment.newInstance(userId), R.anim.anim_appear, R.anim.anim_appear_exit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the checked-in event id, the shown user's id and first name, the current page and the
     * adapter's count to SendMeetFragment. The screen is then replaced with it.
     */
    private void startSendMeetFragment() {
        try {
            Fragment fragment = new SendMeetFragment();
            Bundle bundle = new Bundle();
            bundle.putString(MatchenFragment.EVENT_ID_TAG, mEventHelper.getCheckInEvent());
            bundle.putString(MatchenFragment.ID_TAG, mSliderAdapter.getItem(mCurrentPage).getId());
            bundle.putInt(TAG_CURRENT_PAGE, mCurrentPage);
            bundle.putInt(TAG_SIZE, mSliderAdapter.getCount());
            bundle.putString(NAME_TAG, mSliderAdapter.getItem(mCurrentPage).getUserResponse().getUserDetail().getFirstName());
            fragment.setArguments(bundle);

            ((Navigation) getContext()).replaceFragment(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void toolBarInit(View toolbar) {
        // The back button is handled by onClick, which resets the saved page and toggles the menu.
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.menu_matchen);
    }

    /**
     * The handler runs the message on the thread's looper after 1500 ms. isAdded is checked again,
     * since the fragment may have been detached by then.
     */
    private void isEmpty() throws Exception {
        if (mSliderAdapter.getItems().isEmpty()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mRoot.findViewById(R.id.screen_meet_fragment_contener).setVisibility(View.VISIBLE);
                        addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.text_empty_screens), true), R.id.screen_meet_fragment_contener);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Makes the message container visible again, because hideEmptyScreen set it to GONE when users
     * were first loaded.
     */
    private void isEmptyUI() throws Exception {
        if (mSliderAdapter.getItems().isEmpty()) {
            mRoot.findViewById(R.id.screen_meet_fragment_contener).setVisibility(View.VISIBLE);
            addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.text_empty_screens), true), R.id.screen_meet_fragment_contener);
        }
    }

    /**
     * Used when loading fails. It hides the progress view, adds the empty-list message and sets
     * the title to the not-checked-in text.
     */
    private void showEmptyScreen() {
        mProgressView.hide();
        try {
            if (isAdded()) {
                addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.text_empty_screens), true), R.id.screen_meet_fragment_contener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTitle.setText(R.string.dont_check_in);
    }

    @Override
    public void onBackPressed() {
        // Resets the saved page before switching to the profile, so a later visit starts on the
        // first user.
        Global.savedStateAppSingleton.setPagerMatchenSlectedIndex(0);
        ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
    }

    /**
     * Loads into the gallery the user at this position in mMeets. An out-of-range position, for
     * example after the last user is removed, throws inside the try and is only printed.
     */
    private void getUserGallery(int position) {
        try {
            if (isAdded()) {
                mMeetGallery.setItems(getActivity(), getUserMeets().get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<User> getUserMeets() {
        return mMeets;
    }

    private void setUserMeets(List<User> meets) {
        this.mMeets = meets;
    }


    /**
     * The counter is one-based over the adapter's items. For example position 0 of 4 users shows
     * "1/4".
     */
    private void setUserInfo(int position) {
        try {
            mMeetGallery.setCounter((position + 1) + "/" + String.valueOf(getItems().size()));
            mMeetGallery.setUserName(getItems().get(position).getUserResponse().getUserDetail().getFirstName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEventTitle(String title) {
        TextView textView = mRootView.findViewById(R.id.title);
        textView.setText(title);
    }


    /**
     * Requests the info of the event stored as checked-in. A successful response is parsed only
     * while the fragment is attached. An error refreshes the token and retries, and a failed
     * refresh shows the empty screen.
     */
    private void getCheckInEvent() {
        try {
            AsyncClient asyncClient = new AsyncClient(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void success(String jsonAsString) {
                    if (isAdded()) {
                        getEventMatches(jsonAsString);
                    }
                }

                @Override
                public void error(String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getCheckInEvent();
                        }

                        @Override
                        public void refreshError() {
                            showEmptyScreen();
                        }
                    });
                }
            });
            asyncClient.getWithUserToken("/api/events/info-by-event-id/" + mEventHelper.getCheckInEvent());
        } catch (Exception e) {
            showEmptyScreen();
            e.printStackTrace();
        }
    }

    /**
     * Moves the pager and then refreshes the name, counter and gallery for the same position,
     * since setting the page here does not run the deferred refresh in the page listener.
     */
    private void setCurrentUser(int pos) {
        slidePage(pos);
        setUserInfo(pos);
        getUserGallery(pos);

    }

    /**
     * Turns the event's checked-in users into User entries and narrows them to the ones the
     * account may still act on. A user is kept only if their gender equals the account's meet type
     * and they are not the account itself. They must also not be blocked, not a friend, not
     * rejected in this event and not already met in this event by this account. The chain has no
     * scheduler, so all filtering runs on this thread and localItems is complete once subscribe
     * returns.
     */
    private void getEventMatches(final String jsonAsString) {
        try {
            Gson gson = new Gson();
            EventMatchen eventResponse = gson.fromJson(jsonAsString, EventMatchen.class);
            setEventTitle(eventResponse.getNameEvent());
            if (isAdded()) {
                List<User> items = new ArrayList<>();
                for (EventMatchen.CheckInUsersBean checkInUsersBean : eventResponse.getCheckInUsers()) {
                    MathenUserResponse userResponse = new MathenUserResponse();
                    userResponse.pars(checkInUsersBean);

                    User user = new User();
                    user.setId(userResponse.getId());
                    user.setUserResponse(userResponse);
                    items.add(user);
                }

                final List<User> localItems = new ArrayList<>();
                Observable
                        .from(items)
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return user.getUserResponse().getUserDetail().getGender().equals(mResponseUserInfo.getUserDetail().getMeetType());
                            }
                        })
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return !user.getId().equals(mSettingsHelper.getId());
                            }
                        })
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return !mResponseUserInfo.getBlockedUsers().contains(user.getId());
                            }
                        })
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return !mResponseUserInfo.getFriends().contains(user.getId());
                            }
                        })
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                // NamingHelper converts the field names to Sugar ORM column names.
                                // The query finds a rejection saved for this user and the
                                // checked-in event.
                                return  MatchenRemovedUser.find(MatchenRemovedUser.class, new StringBuilder().append(NamingHelper.toSQLNameDefault("userId"))
                                        .append(" = ? and ")
                                        .append(NamingHelper.toSQLNameDefault("eventIds"))
                                        .append(" = ?").toString(), user.getId(), mEventHelper.getCheckInEvent()).isEmpty();
                            }
                        })
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                // Queries the MeetUser rows saved after a like, using the column
                                // names written out directly.
                                return MeetUser.find(MeetUser.class, "user_id = ? and event_id = ? and current_user_id = ?", user.getId() , mEventHelper.getCheckInEvent(), mSettingsHelper.getId()).isEmpty();
                            }
                        })
                        .flatMap(new Func1<User, Observable<User>>() {
                            @Override
                            public Observable<User> call(User user) {
                                return Observable.from(new User[]{user});
                            }
                        })
                        .subscribe(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                localItems.add(user);
                            }
                        });

                // Tests the unfiltered list. When every checked-in user was filtered out,
                // setSliderItems receives an empty list and adds the empty-list message itself.
                // This branch handles an event with no checked-in users at all, by hiding the main
                // layout.
                if (!items.isEmpty()) {
                    // Stores every checked-in user of the event, not only the filtered ones.
                    mUserSharedPreferences.setList("MatchesUsers", items);
                    setUserMeets(localItems);
                    setSliderItems(localItems);
                    // Opens on the user given to newInstance when present, otherwise on the saved
                    // page clamped to the filtered list.
                    setCurrentUser(getCurrentIndex(localItems, mCurrentId));

                } else {
                    mProgressView.hide();
                    mMainLayout.setVisibility(View.INVISIBLE);
                    addChildFragment(MessageInfoToUserFragment.newInstance(getString(R.string.text_empty_screens), true), R.id.screen_meet_fragment_contener);
                }

            }
        } catch (Exception e) {
            showEmptyScreen();
            e.printStackTrace();
        }
    }

    /**
     * Reverses the loading message from uiInit: the message container is removed from layout and
     * the pager area is shown.
     */
    private void hideEmptyScreen() {
        mRoot.findViewById(R.id.screen_meet_fragment_contener).setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception while scanning also falls back to the saved pager index. A saved index from a
     * longer list is brought back to the list's last user.
     */
    private int getCurrentIndex(List<User> result, String currentId) {
        // Ids are compared case-insensitively. The first match wins, so a duplicate id opens on
        // its earliest position.
        try {
            for (int i = 0; result.size() > i; i++) {
                if (result.get(i).getId().equalsIgnoreCase(currentId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            return Math.min(Global.savedStateAppSingleton.getPagerMatchenSlectedIndex(), Math.max(result.size() - 1, 0));
        }
        // Example: saved index 5 and three users gives min(5, 2) = 2. For an empty list, max(-1,
        // 0) makes the bound 0.
        return Math.min(Global.savedStateAppSingleton.getPagerMatchenSlectedIndex(), Math.max(result.size() - 1, 0));

    }

}
