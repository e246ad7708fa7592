/*
 * Lets the signed-in user page through the users who sent them mega meets, one per slider page,
 * and accept, reject, block, or block and report each one. uiInit fetches the list from the server
 * when online, or reads the copy cached in shared preferences. MegaMeetsLoader turns the parsed
 * key/value pairs into User objects, and the result becomes both mMeets and the slider's items,
 * with the gallery refreshed for the selected page. Each action removes the current page from
 * mMeets, rebinds the slider, moves to a valid neighbour and shows the empty-state message once
 * nothing is left. A failed request refreshes the token and then repeats itself.
 */
package de.dravaria.moduls.meet;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.RequestParams;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.meet.model.MegaMeetResponse;
import de.dravaria.moduls.meet.model.User;
import de.dravaria.moduls.meet.utils.ApiHelper;
import de.dravaria.moduls.meet.utils.MegaMeetsLoader;
import de.dravaria.moduls.meet.view.DeleteMeet;
import de.dravaria.moduls.meet.view.MeetGallery;
import de.dravaria.moduls.meet.view.MeetSlider;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.profil.UserProfileFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MegaMeetFragment extends FragmentTemplate {
    /**
     * Bundle key for the top-space flag stored by newInstance(boolean).
     */
    private static String TAG_IS_HIDE_TOP_SPACE = "tag_is_hide_top_space";
    private DeleteMeet mDeleteMeet;
    /**
     * Working list of users; actions remove entries by the slider's current page index, so its
     * order must match the slider's items.
     */
    private List<User> mMeets = new ArrayList<>();
    /**
     * Id and message of the meet to preselect once the list loads; getCurrentIndex needs both to
     * match, ignoring case.
     */
    private String mCurrentId = "";
    private String mCurrentMessage = "";
    /**
     * After uiInit this holds the inverse of the argument and is passed as isHideSpaceTop to every
     * MessageInfoToUserFragment this screen creates.
     */
    private boolean mIsHideTopSapce = false;
    private MeetGallery mMeetGallery;
    private MeetSlider mMeetSlider;
    private LinearLayout mEmptyLayout;
    private RelativeLayout mMainLayout;
    private ProgressView mProgressView;
    private Tracker mTracker;
    /**
     * Keeps the gallery's name, message, counter and photos in step with the page the user swipes
     * to; setItems registers it again on every call.
     */
    private MeetSlider.OnPageChangeListener mSliderListener = new MeetSlider.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setUserInfo(position);
            getUserGallery(position);
        }
    };

    ConnectionHelper mConnectionHelper = new ConnectionHelper();
    UserSharedPreferences<User> mUserSharedPreferences = new UserSharedPreferences<>();
    /**
     * Handles accept and the reject dialog, and does nothing when offline. Each action reads the
     * user of the slider's current page before startSlideAnimation removes that page.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mConnectionHelper.isInternetConnected()) {
                return;
            }
            switch (v.getId()) {
                case R.id.mega_meet: {
                    try {
                        if (new ConnectionHelper().isInternetConnected(getContext())) {
                            // Captured as final before the page is removed, so the completion
                            // callback opens the profile of the accepted user rather than
                            // whichever page is current by then.
                            final String userId = mMeetSlider.getCurrentUser().getId();
                            ApiHelper apiHelper = new ApiHelper(getContext());
                            apiHelper.acceptMegaMeet(userId, new ApiHelper.OnListener() {
                                @Override
                                public void onError(String response) {

                                }

                                // Navigation to the accepted user's profile, tagged with the
                                // "mega_meet" source, happens only after the server confirms the
                                // accept.
                                @Override
                                public void onCompleted() {
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Friend profile open after matchen")
                                            .setAction("Opened")
                                            .build());
                                    ((Navigation) getActivity())
                                            .replaceFragment(UserProfileFragment.newInstance(userId, "mega_meet"));
                                }
                            });
                            // These steps run at once, without waiting for the accept call: the
                            // page is animated away and the stored meets count goes up by one.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Meet")
                                    .setAction("Sanded")
                                    .build());
                            startSlideAnimation(getString(R.string.meet));
                            saveMeetsCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case R.id.delete: {
                    // The dialog offers reject, block, or block and report; each branch acts on
                    // the page current when its button is pressed.
                    Dialogs.rejectUserDialog(getContext(),
                            new Dialogs.RejectDialogCallback() {
                                // Reject sends the request without waiting for a reply and removes
                                // the page with the no_thanks label.
                                @Override
                                public void onRejectButton() {
                                    try {
                                        if (new ConnectionHelper().isInternetConnected(getContext())) {
                                            String userId = mMeetSlider.getCurrentUser().getId();
                                            ApiHelper apiHelper = new ApiHelper(getContext());
                                            apiHelper.rejectMegaMeet(userId);
                                            mTracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Reject")
                                                    .setAction("Sanded")
                                                    .build());
                                            startSlideAnimation(getString(R.string.no_thanks));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Same as reject but calls the block endpoint and sends no
                                // analytics event.
                                @Override
                                public void onBlockButton() {
                                    try {
                                        if (new ConnectionHelper().isInternetConnected(getContext())) {
                                            String userId = mMeetSlider.getCurrentUser().getId();
                                            ApiHelper apiHelper = new ApiHelper(getContext());
                                            apiHelper.blockMegaMeet(userId);
                                            startSlideAnimation(getString(R.string.no_thanks));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Blocking here waits for the report text, and the page is removed
                                // only when the block request succeeds, in removeBlockedUser.
                                @Override
                                public void onBlockAndSupportButton() {
                                    if (new ConnectionHelper().isInternetConnected(getContext())) {
                                        final String useId = mMeetSlider.getCurrentUser().getId();
                                        if (!mConnectionHelper.isInternetConnected()) {
                                            return;
                                        }
                                        Dialogs.createSupportMessage(getActivity(), new Dialogs.DialogSuppoortCallback() {
                                            @Override
                                            public void onDialog(String messages) {
                                                try {
                                                    // The report joins the support_and_abuse string, the
                                                    // user id, the message_support string and the typed
                                                    // text with single spaces.
                                                    sendSupportMessage(getString(R.string.support_and_abuse) + " " + useId + " " + getString(R.string.message_support) + " " + messages);
                                                    // Uses the page current when the dialog is
                                                    // submitted, while the report uses the id read when
                                                    // the button was pressed.
                                                    sendBlockUser(mMeetSlider.getCurrentUser());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }

                                }
                            });
                    break;
                }
            }
        }
    };


    /**
     * Sends DELETE /api/users/{own id}/block-mega-meet/{friend id}. On error the token is
     * refreshed and, if that succeeds, the same request is repeated for the same friend; a failed
     * refresh ends it with no change.
     */
    private void sendBlockUser(final User friend) {
        new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
            @Override
            public void error(final String responseString, Throwable throwable, int statusCode) {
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

            // Drops the page current at this moment; the friend's id is not used to find it.
            @Override
            public void success(String response) {
                try {
                    removeBlockedUser();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(getActivity()).getId() + "/block-mega-meet/" + friend.getId());
    }

    /**
     * Same index handling as startSlideAnimation but with no delete animation; the empty state
     * appears at once, and any exception goes to the caller.
     */
    private void removeBlockedUser() throws Exception {
        int previousIndex =mMeetSlider.getCurrentPage();
        getUserMeets().remove(previousIndex);
        // If the index now equals the slider's item count it is past the end, so slider and index
        // step back one: a count of 2 with index 2 gives index 1.
        if (previousIndex == mMeetSlider.getItems().size()) {
            mMeetSlider.setPreviousIndex();
            previousIndex--;
        }
        setItems(getUserMeets());
        slidePageTo(previousIndex);
        setUserInfo(previousIndex);
        getUserGallery(previousIndex);
        isEmptyUI();
    }

    /**
     * SettingsHelper needs the activity, so the count is left unchanged while the fragment is
     * detached.
     */
    private void saveMeetsCount() {
        if (isAdded()) {
            SettingsHelper settingsHelper = new SettingsHelper(getActivity());
            int meetsCount = settingsHelper.getMeetsCount();
            settingsHelper.setMeetsCount(++meetsCount);
        }
    }

    /**
     * The flag goes into the arguments Bundle, which uiInit reads and inverts.
     */
    public static MegaMeetFragment newInstance(boolean isHideTopSapce) {

        Bundle args = new Bundle();
        MegaMeetFragment fragment = new MegaMeetFragment();
        args.putBoolean(TAG_IS_HIDE_TOP_SPACE, isHideTopSapce);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Preselects the meet with this id and message. They are kept in fields, not arguments, so
     * getArguments() is null and uiInit inverts the default false to true.
     */
    public static MegaMeetFragment newInstance(String id, String message) {

        MegaMeetFragment fragment = new MegaMeetFragment();
        fragment.setCurrentId(id, message);
        return fragment;
    }

    /**
     * POSTs the text as the "message" parameter to the signed-in user's send-support-message
     * endpoint; success and error are both ignored.
     */
    public void sendSupportMessage(final String message) {
        RequestParams params = new RequestParams();
        params.put("message", message);
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {

            }

            @Override
            public void success(String response) {

            }
        }).postWithUserToken("/api/users/"
                + new SettingsHelper(getActivity()).getId() + "/send-support-message", params);
    }

    /**
     * Returns the first index whose id and message both equal the preselection, ignoring case.
     * Gives 0 when nothing matches, when the list is empty, or when a null id or message throws.
     */
    private int getCurrentIndex(List<User> result) {
        try {
            for (int i = 0; i < result.size(); i++) {
                if (result.get(i).getId().equalsIgnoreCase(mCurrentId) && result.get(i).getMessage().equalsIgnoreCase(mCurrentMessage)) {
                    return i;
                }
            }
        }catch (Exception e){
            return 0;
        }
        return 0;
    }

    private void setCurrentId(String id, String message) {
        mCurrentId = id;
        mCurrentMessage = message;
    }

    @Override
    public int layoutId() {
        return R.layout.screen_mega_meet;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_id:
                toggleMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the info fragment with empty text goes in first, so its progress bar shows
     * until setMegaMeetUsers hides the container or another message replaces it.
     */
    @Override
    public void uiInit(View root) {
        if (getArguments() != null) {
            mIsHideTopSapce = getArguments().getBoolean(TAG_IS_HIDE_TOP_SPACE);
        }
        // After inverting, newInstance(true) leaves false, so the info fragment's top space stays
        // visible; newInstance(false) leaves true and hides it.
        mIsHideTopSapce = !mIsHideTopSapce;
        Global application = (Global) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mMeetGallery = root.findViewById(R.id.view3);
        mMeetGallery.initComponent(R.layout.mega_meet_gallery);
        mProgressView = new ProgressView(getContext());
        TextView mUserName = root.findViewById(R.id.user_nick);
        mMainLayout = root.findViewById(R.id.main);
        mEmptyLayout = root.findViewById(R.id.empty_list);
        LinearLayout mMegaMeetButton = root.findViewById(R.id.mega_meet);
        LinearLayout mMeetButton = root.findViewById(R.id.meet);
        mMeetSlider = root.findViewById(R.id.view4);
        mMeetSlider.setUserName(mUserName);
        mDeleteMeet = root.findViewById(R.id.view5);
        // The same listener serves the gallery's delete button and both bottom buttons; its switch
        // acts only on the ids it names.
        mMeetGallery.getDeleteButton().setOnClickListener(mListener);
        mMegaMeetButton.setOnClickListener(mListener);
        mMeetButton.setOnClickListener(mListener);
        // The gallery's open-panel button stays disabled while the delete animation runs.
        mDeleteMeet.addAnimationListener(new DeleteMeet.OnAnimationListener() {
            @Override
            public void onAnimationStart() {
                mMeetGallery.getOpenPanelButton()
                        .setEnabled(false);
            }

            @Override
            public void onAnimationEnd() {
                mMeetGallery.getOpenPanelButton()
                        .setEnabled(true);
            }
        });
        addFragmentInfo(MessageInfoToUserFragment.newInstance("", mIsHideTopSapce), R.id.screen_mega_meet_contener);
        if (new ConnectionHelper().isInternetConnected(getContext())) {
            getMegaMeetFromServer();
        } else {
            // Offline, the list cached by the last successful load is shown; with no cache the
            // no-internet message replaces the loading one.
            List<User> users = mUserSharedPreferences.getList("MegaMeetsUsers", User.class);
            if (users != null) {
                setUserMeets(users);
                setItems(users);
            } else {
                addFragmentInfo(MessageInfoToUserFragment.newInstance(getString(R.string.no_internet), mIsHideTopSapce), R.id.screen_mega_meet_contener);
            }
        }
    }

    private void slidePageTo(int index) {
        mMeetSlider.slidePage(index);
    }

    /**
     * Plays the delete animation for the current page's user with the given label, removes that
     * user from mMeets and rebinds the slider to the shorter list. It then selects the page at the
     * same index, or the one before if the last was removed. Any exception shows the empty-state
     * message instead.
     */
    private void startSlideAnimation(String type) {
        try {
            int previousIndex = mMeetSlider.getCurrentPage();
            // Read before the removal, while the index still points at the user being removed.
            mDeleteMeet.setAnimateImageById(mMeetSlider.getAdapter().getItem(previousIndex).getId());
            mDeleteMeet.setType(type);
            getUserMeets().remove(previousIndex);
            if (previousIndex == mMeetSlider.getItems().size()) {
                mMeetSlider.setPreviousIndex();
                previousIndex--;
            }
            setItems(getUserMeets());
            slidePageTo(previousIndex);
            setUserInfo(previousIndex);
            getUserGallery(previousIndex);
            isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyList();
        }
    }


    @Override
    public void toolBarInit(View toolbar) {
        // INVISIBLE hides the icon but keeps its space in the toolbar layout.
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
        TextView title = toolbar.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.mega_meets));
    }

    /**
     * With no items left, switches to the empty layout after 1500 ms. isAdded is checked inside
     * because the fragment may be detached by then, and errors in the runnable are ignored.
     */
    private void isEmpty() {
        if (mMeetSlider.getItems().isEmpty()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdded()) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mMainLayout.setVisibility(View.GONE);
                            // The container may have been hidden by deleteFragmentInfo, so it is
                            // shown again before the message goes in.
                            mRootView.findViewById(R.id.screen_mega_meet_contener).setVisibility(View.VISIBLE);
                            addFragmentInfo(MessageInfoToUserFragment.newInstance(getString(R.string.empty_mega_meet_is_chekin_on_event),mIsHideTopSapce), R.id.screen_mega_meet_contener);
                        }
                    } catch (Exception e) {

                    }
                }
            }, 1500);
        }
    }

    /**
     * Same switch as isEmpty but immediate, and exceptions reach the caller.
     */
    private void isEmptyUI() throws Exception {
        if (mMeetSlider.getItems().isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mMainLayout.setVisibility(View.GONE);
            mRootView.findViewById(R.id.screen_mega_meet_contener).setVisibility(View.VISIBLE);
            addFragmentInfo(MessageInfoToUserFragment.newInstance(getString(R.string.empty_mega_meet_is_chekin_on_event),mIsHideTopSapce), R.id.screen_mega_meet_contener);
        }
    }

    private void showMainScreen() {
        mProgressView.hide();
        mEmptyLayout.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the container's content synchronously through commitNow; the main and empty layouts
     * keep their visibility.
     */
    private void showEmptyList() {
        try {
            mProgressView.hide();
            addFragmentSynchronously(MessageInfoToUserFragment.newInstance(getString(R.string.empty_mega_meet_is_chekin_on_event),mIsHideTopSapce), R.id.screen_mega_meet_contener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        if (isAdded()) {
            ((Navigation) getActivity()).replaceFragment(MyProfileFragment.newInstance());
        }
    }

    /**
     * Loads the photos of the user at this index of mMeets. Skipped when detached; an out-of-range
     * index is caught and printed.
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
        mMeets = meets;
    }

    /**
     * The counter is one-based: position 0 of 4 items shows "1/4". It reads the slider's items, so
     * they must already be set; a missing user detail is caught and printed.
     */
    private void setUserInfo(int position) {
        try {
            mMeetGallery.setCounter((position + 1) + "/" + String.valueOf(mMeetSlider.getItems().size()));
            mMeetGallery.setUserName(mMeetSlider.getItems()
                    .get(position)
                    .getUserResponse()
                    .getUserDetail()
                    .getFirstName());
            // An empty message falls back to the has_sent_you_a_megameet text.
            if (!mMeetSlider.getItems().get(position).getMessage().isEmpty()) {
                mMeetGallery.setUserMessage(mMeetSlider.getItems().get(position).getMessage());
            } else {
                mMeetGallery.setUserMessage(getResources().getString(R.string.has_sent_you_a_megameet));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the signed-in user's record. On error the token is refreshed and the whole load is
     * repeated; a failed refresh changes nothing here.
     */
    private void getMegaMeetFromServer() {
        try {
            new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
                @Override
                public void error(final String responseString, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            getMegaMeetFromServer();
                        }

                        @Override
                        public void refreshError() {

                        }
                    });
                }

                @Override
                public void success(String response) {
                    // A response that arrives after the fragment is detached is dropped, since the
                    // calls below need the activity.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        setMegaMeetUsers(getMeetData(response));
                    } catch (Exception e) {
                        showEmptyList();
                        e.printStackTrace();
                    }
                }
            }).getWithUserToken("/api/users/" + new SettingsHelper(getContext()).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Flattens "receivedMegaMeets": each key of each object becomes one MegaMeetResponse with its
     * value as a string, so [{"a":"1","b":"2"}] gives (a,1) and (b,2). Throws JSONException when
     * the array is missing.
     */
    private List<MegaMeetResponse> getMeetData(String data) throws JSONException {
        List<MegaMeetResponse> result = new ArrayList<>();
        JSONArray jsonArray = new JSONObject(data).getJSONArray("receivedMegaMeets");
        for (int i = 0; i < jsonArray.length(); i++) {
            Iterator<?> keys = jsonArray.getJSONObject(i)
                    .keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jsonArray.getJSONObject(i)
                        .getString(key);
                result.add(new MegaMeetResponse(key, value));
            }
        }
        return result;
    }

    /**
     * Passes the pairs and the signed-in user's id to MegaMeetsLoader. A non-empty result is
     * cached for offline use, becomes mMeets and the slider's items, selects the preselected meet
     * and hides the info container. A null or empty result shows the empty message.
     */
    private void setMegaMeetUsers(List<MegaMeetResponse> data) {
        try {
            new MegaMeetsLoader().loadMeetsResponse(getContext(), new SettingsHelper(getContext()).getId(),
                    data, new MegaMeetsLoader.OnLoadingComplected() {
                        @Override
                        public void onComplected(List<User> result) {
                            if (result == null || result.isEmpty()) {
                                showEmptyList();
                            } else {
                                mUserSharedPreferences.setList("MegaMeetsUsers", result);
                                setUserMeets(result);
                                setItems(result);
                                // The slider's items must be set first, because setUserInfo reads
                                // them.
                                setUserInfo(getCurrentIndex(result));
                                getUserGallery(getCurrentIndex(result));
                                slidePage(getCurrentIndex(result));
                                showMainScreen();
                                deleteFragmentInfo();
                            }
                        }
                    });
        } catch (Exception e) {
            showEmptyList();
            e.printStackTrace();
        }
    }

    /**
     * Hides the info container; any error is ignored.
     */
    public void deleteFragmentInfo() {
        try {
            mRootView.findViewById(R.id.screen_mega_meet_contener)
                    .setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    private void slidePage(int index) {
        mMeetSlider.slidePage(index);
    }


    private void setItems(List<User> response) {
        try {
            mMeetSlider.setItems(response, true);
            mMeetSlider.addOnPageChangeListener(mSliderListener);
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyList();
        }
    }

    /**
     * commitAllowingStateLoss lets this run after state is saved, for example from the delayed
     * runnable in isEmpty.
     */
    public void addFragmentInfo(Fragment fragment, int id) {
        getChildFragmentManager().beginTransaction()
                .replace(id, fragment)
                .commitAllowingStateLoss();
    }

    public void addFragmentSynchronously(Fragment fragment, int id) {
        getChildFragmentManager().beginTransaction()
                .replace(id, fragment)
                .commitNow();
    }
}
