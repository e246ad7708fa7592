/*
 * Builds the settings screen. It loads the user's profile from "/api/oauth/user", shows it in two
 * checkboxes, a meet-type spinner and Facebook and Instagram rows, and sends each change back by
 * PUTting the whole model as JSON to "/api/users/{id}". The model mResponseUserInfo is the state
 * all handlers share: it comes from a cached JSON file or the server, and each successful PUT
 * replaces it and rewrites the cache. Handlers that need it return early while it is null. Failed
 * requests go through RefreshToken.refresh and are resent once refreshDone fires. Logout clears
 * local stores and restarts MainActivity in a fresh task.
 */
package de.dravaria.moduls.settings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import de.dravaria.FragmentTemplate;
import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.activitys.Navigation;
import de.dravaria.moduls.aout.FaceBook;
import de.dravaria.moduls.aout.fragments.FragmentDialogWebView;
import de.dravaria.moduls.aout.model.UserInfoFromServerFB;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.aouth.utils.AuthManager;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.api.userInfo.model.UserPrivacyBean;
import de.dravaria.moduls.chats.model.ResponseMassagesModelSugar;
import de.dravaria.moduls.instagram.InstagramApp;
import de.dravaria.moduls.instagram.InstagramHelper;
import de.dravaria.moduls.instagram.UserInstagramm;
import de.dravaria.moduls.meet.model.MatchenRemovedUser;
import de.dravaria.moduls.profil.MyProfileFragment;
import de.dravaria.moduls.services.TimeService;
import de.dravaria.moduls.test.TestPushFragment;
import de.dravaria.utils.ConnectionHelper;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.CircleAnimatedCheckBox;
import de.dravaria.view.Dialogs;
import de.dravaria.view.FrontTextView;
import de.dravaria.view.progress.ProgressView;

/**
 * Implements FaceBook.UserInfo, so the FaceBook helper reports a completed sign-in through
 * onSingIn. The fragment is also the click listener for the settings rows, which onClick
 * dispatches by view id.
 */
public class SettingsFragment extends FragmentTemplate implements FaceBook.UserInfo {
    /**
     * Used by the checkbox listener through its no-argument isInternetConnected; other code builds
     * its own ConnectionHelper and passes a Context.
     */
    ConnectionHelper mConnectionHelper = new ConnectionHelper();
    private CheckBox mUseFakeGps, mCheckShowAge;
    private FrontTextView mAddInstagramm;
    private FrontTextView mAddFaceBook;
    private CircleAnimatedCheckBox mCheckInstagramm, mCheckFaceBook;
    private ProgressView mProgressView;
    private View mFacebookItem;
    private SettingsHelper mSettingsHelper;
    private Spinner mSpinner;
    private Tracker mTracker;

    private FaceBook faceBook;
    private InstagramHelper mInstagramHelper;

    /**
     * The profile model that every row reads and every PUT sends. It is null until the cache file
     * or the server response fills it.
     */
    private ResponseUserInfo mResponseUserInfo;

    /**
     * Stores the Facebook user info under R.string.tag_user_info_from_server_fb. onSingIn writes
     * it, and initFaceBook reads the name from it.
     */
    private UserSharedPreferences<UserInfoFromServerFB> mUserInfoFromServerFBUserSharedPreferences = new UserSharedPreferences<>();

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public int layoutId() {
        return R.layout.screen_settings;
    }

    /**
     * Wires the views to their handlers, starts the profile load and then fills the model from the
     * cache file.
     */
    @Override
    public void uiInit(View root) {
        mCheckShowAge = root.findViewById(R.id.check_show_age);
        Global application = (Global) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mSettingsHelper = new SettingsHelper(getContext());

        Log.d(TAG, "access token " + mSettingsHelper.getTokenType());
        Log.d(TAG, "" + mSettingsHelper.isCheckFakeLocations());
        mUseFakeGps = root.findViewById(R.id.check_mock_location);
        // The listener is attached before the stored value is applied. So when the stored value is
        // true, setChecked(true) fires mListener, and if online that writes the same true back to
        // SettingsHelper.
        mUseFakeGps.setOnCheckedChangeListener(mListener);
        mCheckShowAge.setOnCheckedChangeListener(mListener);
        if (mSettingsHelper.isCheckFakeLocations()) {
            mUseFakeGps.setChecked(true);
        } else {
            mUseFakeGps.setChecked(false);
        }
        // Shown by setUserInfo while the profile loads and hidden by initUserProfile or by any
        // success or refresh failure.
        mProgressView = new ProgressView(getContext());

        mAddInstagramm = root.findViewById(R.id.mAddInstagramm);
        mAddFaceBook = root.findViewById(R.id.mAddFaceBook);
        mCheckInstagramm = root.findViewById(R.id.mCheckInstagramm);
        mCheckFaceBook = root.findViewById(R.id.mCheckFaceBook);

        // The helper receives this fragment as its callback. onActivityResult forwards results to
        // it, so it must exist before any Facebook sign-in starts.
        faceBook = new FaceBook(getActivity(), this);
        root.findViewById(R.id.log_out).setOnClickListener(this);
        root.findViewById(R.id.mInstagramItem).setOnClickListener(this);
        root.findViewById(R.id.show_age).setOnClickListener(this);
        // The show_age and check_mock rows only call performClick on their checkboxes (see
        // onClick), so the row and the box share one listener path.
        root.findViewById(R.id.check_mock).setOnClickListener(this);
        root.findViewById(R.id.block_users_list).setOnClickListener(this);
        mFacebookItem = root.findViewById(R.id.mFacebookItem);
        mFacebookItem.setOnClickListener(this);

        root.findViewById(R.id.send_support).setOnClickListener(this);


        LinearLayout mTestPushButton = mRootView.findViewById(R.id.test_push);
        mTestPushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Navigation) getActivity()).replaceFragment(new TestPushFragment());
            }
        });


        // setUserInfo requests the profile from the server. getUserInfo then fills the model and
        // the spinner from the cached JSON file, which updateUserInfo rewrites after each
        // successful PUT.
        initMeetSpinner(root);
        setUserInfo();
        root.findViewById(R.id.agb).setOnClickListener(this);
        root.findViewById(R.id.agb2).setOnClickListener(this);

        getUserInfo();
    }

    /**
     * Removes any fragment tagged "dialog" so only one web view dialog is on screen. Adding the
     * transaction to the back stack lets Back reverse it. The URL comes from a string resource
     * chosen in onClick.
     */
    private void showDialog(String url) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        FragmentDialogWebView newFragment = FragmentDialogWebView.newInstance(url);

        newFragment.show(ft, "dialog");

    }

    /**
     * Does nothing while offline: the box still toggles, but nothing is stored or sent. Ids other
     * than the two known boxes only show a toast.
     */
    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mConnectionHelper.isInternetConnected())
                switch (buttonView.getId()) {
                    case R.id.check_mock_location:
                        mSettingsHelper.setCheckFakeLocations(isChecked);
                        break;
                    case R.id.check_show_age:
                        // Before the profile has loaded there is no model to change.
                        if (mResponseUserInfo == null) {
                            break;
                        }
                        // A profile without privacy settings gets a new bean with all three flags
                        // true before birthday is overwritten. The PUT then carries name and
                        // nickname as true.
                        if (mResponseUserInfo.getUserDetail().getUserPrivacyBean() == null) {
                            UserPrivacyBean userPrivacyBean = new UserPrivacyBean();
                            userPrivacyBean.setBirthday(true);
                            userPrivacyBean.setName(true);
                            userPrivacyBean.setNickName(true);
                            mResponseUserInfo.getUserDetail().setUserPrivacyBean(userPrivacyBean);
                        }
                        // The birthday flag is what the "show age" box controls. updateUserInfo
                        // sends the whole model, not just this flag.
                        mResponseUserInfo.getUserDetail().getUserPrivacyBean().setBirthday(isChecked);
                        updateUserInfo();
                        break;
                    default:
                        Toast.makeText(getContext(), "setCheckFakeLocations", Toast.LENGTH_SHORT).show();
                }
        }
    };

    /**
     * Fills the spinner from R.array.gender. Selections are written into the model and PUT through
     * updateUserInfo.
     */
    private void initMeetSpinner(View root) {
        mSpinner = root.findViewById(R.id.sp_meet);
        ArrayAdapter<CharSequence> mAdapter = ArrayAdapter.createFromResource(getContext(), R.array.gender,
                R.layout.spinner_item);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions must match the order of R.array.gender: 0 is MALE, 1 is FEMALE. Other
                // positions do nothing. The spinner's own first selection, and one that only shows
                // the loaded model's choice, send nothing.
                if (mResponseUserInfo == null || (position == 0 ? "MALE" : "FEMALE").equals(mResponseUserInfo.getUserDetail().getMeetType())) {
                    return;
                }
                // Offline, the spinner shows the new choice, but neither the model nor the server
                // changes.
                if (new ConnectionHelper().isInternetConnected(getContext()))
                    switch (position) {
                        case 0:
                            // The analytics event is sent before the model changes. setMeetType
                            // only edits the local model, and updateUserInfo then sends it.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Search MALE")
                                    .setAction("Click")
                                    .build());
                            setMeetType("MALE");
                            updateUserInfo();
                            break;
                        case 1:
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Search FEMALE")
                                    .setAction("Click")
                                    .build());
                            setMeetType("FEMALE");
                            updateUserInfo();
                            break;
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Setting the spinner selection fires onItemSelected, which sends nothing for the model's own
     * choice. Any exception, for example while the model is not loaded yet, is printed and ignored.
     */
    private void getMeetType() {
        try {
            // A meet type other than MALE or FEMALE leaves the spinner at its current position.
            if (mResponseUserInfo.getUserDetail().getMeetType().equals("MALE")) {
                mSpinner.setSelection(0);
            } else if (mResponseUserInfo.getUserDetail().getMeetType().equals("FEMALE")) {
                mSpinner.setSelection(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the local model. The caller must call updateUserInfo to reach the server. A
     * null model throws, which is printed and ignored.
     */
    private void setMeetType(String meetType) {
        try {
            mResponseUserInfo.getUserDetail().setMeetType(meetType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets only the Instagram row. The model's instagramId is left as it is.
     */
    private void setEmptyAcauntInstagram() {
        mCheckInstagramm.setChecked(false);
        mAddInstagramm.setText(R.string.add_instagramm_account);
    }

    /**
     * Clears both the row and the model's facebookId (0 means not linked, as initFaceBook and
     * faceBookLogIn test). Nothing is sent from here, and it needs a non-null model.
     */
    private void setEmptyAccountFacebook() {
        mCheckFaceBook.setChecked(false);
        mResponseUserInfo.getUserDetail().setFacebookId(0L);
        mFacebookItem.setBackgroundResource(R.drawable.gallery_button);
        mAddFaceBook.setText(R.string.add_facebook_account);
    }

    /**
     * Marks the row as linked without a name, for profiles that carry a facebookId but have no
     * current Facebook access token.
     */
    private void setFullAccountFacebook() {
        mCheckFaceBook.setChecked(true);
        mAddFaceBook.setText(R.string.facebook);
    }

    /**
     * Chooses one of three row states. With a current access token, the row shows the stored first
     * and last name joined by a space, but only when stored Facebook info exists. Otherwise a
     * nonzero facebookId in the profile marks the row as linked, and anything else resets it. The
     * click listener is removed for accounts that signed in through Facebook.
     */
    private void initFaceBook() {
        final SettingsFragment fragment = this;
        UserInfoFromServerFB userInfoFromServerFB = mUserInfoFromServerFBUserSharedPreferences.getModel(R.string.tag_user_info_from_server_fb, UserInfoFromServerFB.class);
        String nameUser = "";
        if (userInfoFromServerFB != null) {
            nameUser = userInfoFromServerFB.getFirst_name() + " " + userInfoFromServerFB.getLast_name();
        }
        if (AccessToken.getCurrentAccessToken() != null) {
            if (!nameUser.isEmpty()) {
                mCheckFaceBook.setChecked(true);
                mAddFaceBook.setText(nameUser);
                mFacebookItem.setBackgroundResource(R.color.bg_settings);
            }
            mSettingsHelper.isFacebookAuth();
            // accounts signed in through Facebook cannot unlink it here
            mFacebookItem.setOnClickListener(mSettingsHelper.isFacebookAuth() ? null : fragment);

        } else if (mResponseUserInfo.getUserDetail().getFacebookId() != 0) {
            setFullAccountFacebook();
            mFacebookItem.setOnClickListener(mSettingsHelper.isFacebookAuth() ? null : fragment);
        } else {
            setEmptyAccountFacebook();
        }
    }

    /**
     * Runs only while attached. It builds the Instagram helper, whose OAuth success fetches the
     * Instagram user; failures are ignored. A null or empty instagramId counts as not linked for
     * the row.
     */
    private void initInstagram() {
        if (isAdded()) {
            mInstagramHelper = new InstagramHelper(this, new InstagramApp.OAuthAuthenticationListener() {


                @Override
                public void onSuccess() {
                    getDataFromInstagram();
                }

                @Override
                public void onFail(String error) {
                }
            });
            // The helper is created before this check. instagramLogIn can start a login only after
            // this method has run.
            if (mResponseUserInfo.getUserDetail().getInstagramId() != null && !mResponseUserInfo.getUserDetail().getInstagramId().isEmpty()) {
                mAddInstagramm.setText(mResponseUserInfo.getUserDetail().getInstagramId());
                mCheckInstagramm.setChecked(true);
            } else {
                mAddInstagramm.setText(R.string.add_instagramm_account);
                mCheckInstagramm.setChecked(false);
            }
        }


    }

    /**
     * The callback ignores the data string. getUsername reads the Instagram user that
     * SettingsHelper stored and PUTs its username, and setInstagrammUserName then updates the row.
     */
    private void getDataFromInstagram() {
        mInstagramHelper.getUserInfo(getContext(), new InstagramHelper.InstagrammListener() {
            @Override
            public void done(String data) {
                getUsername();
                setInstagrammUserName();
            }
        });
    }

    /**
     * Copies the stored Instagram username into the model's instagramId and sends it. If no
     * Instagram user is stored, nothing changes.
     */
    private void getUsername() {
        UserInstagramm userInstagramm = mSettingsHelper.getUserInstagramm();
        if (userInstagramm != null) {
            mResponseUserInfo.getUserDetail().setInstagramId(mSettingsHelper.getUserInstagramm().getData().getUsername());
            updateUserInfo();
            mCheckInstagramm.setChecked(true);
        }
    }

    /**
     * Hides the right icon. The back icon goes to onClick, where it toggles the menu instead of
     * leaving the screen.
     */
    @Override
    public void toolBarInit(View toolbar) {
        toolbar.findViewById(R.id.IconRight).setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.back_id).setOnClickListener(this);
        TextView title = toolbar.findViewById(R.id.title);
        title.setText(R.string.settings);
    }

    /**
     * Replaces this screen with a new MyProfileFragment instead of popping the back stack.
     */
    @Override
    public void onBackPressed() {
        ((Navigation) getActivity()).
                replaceFragment(MyProfileFragment.newInstance());

    }

    /**
     * Parses the Facebook response, links its id in the model, PUTs it and saves the info before
     * initFaceBook runs, because initFaceBook reads the saved name. Any exception, such as a parse
     * failure or a null model, is swallowed and skips the remaining steps.
     */
    @Override
    public void onSingIn(String response) {
        try {
            UserInfoFromServerFB userInfoFromServerFB = new Gson().fromJson(response, UserInfoFromServerFB.class);
            mResponseUserInfo.getUserDetail().setFacebookId(userInfoFromServerFB.getId());
            updateUserInfo();
            mUserInfoFromServerFBUserSharedPreferences.setModel(R.string.tag_user_info_from_server_fb, userInfoFromServerFB);
            initFaceBook();
        } catch (Exception e) {
        }

    }

    /**
     * Forwards every result to the FaceBook helper so a started sign-in can finish and reach
     * onSingIn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        faceBook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exceptions are printed and ignored. onClick calls this before logOut, while the stored
     * credentials still exist.
     */
    private void setUserOffline() {
        try {
            AuthManager.updateOnlineStatus(getActivity(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears SettingsHelper data, logs out of Facebook and, if its helper exists, Instagram. It
     * then deletes stored chat messages and removed-match records, resets saved scroll positions
     * and the tab index, cancels notifications, disconnects the socket and stops TimeService. Only
     * then does it start MainActivity. NEW_TASK together with CLEAR_TASK discards the existing
     * activities in the task, so Back cannot return here.
     */
    private void logOut() {

        SettingsHelper helper = new SettingsHelper(getContext());
        helper.clearAll();
        LoginManager.getInstance().logOut();
        if (mInstagramHelper != null) {
            mInstagramHelper.Logout();
        }
        if (mSettingsHelper != null) {
            mSettingsHelper.removeUserInstagramm();
        }
        ResponseMassagesModelSugar.deleteAll(ResponseMassagesModelSugar.class);
        MatchenRemovedUser.deleteAll(MatchenRemovedUser.class);
        Global.savedStateAppSingleton.setScrollPositionInmainScreen(0);
        Global.savedStateAppSingleton.setScrollPositionUserInfoList(0);
        Global.mCurrentTabIndex=0;
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Global.getGlobal().mSocketListener.disconnect();
        getActivity().stopService(new Intent(getContext(), TimeService.class));
        startActivity(intent);
    }

    private void faceBookLogIn() {
        // Before the profile has loaded there is no model to link or unlink.
        if (mResponseUserInfo == null) {
            return;
        }
        // Accounts that signed in through Facebook get no action here. The unbraced if governs the
        // whole if-else chain below.
        if (!mSettingsHelper.isFacebookAuth())

            if (AccessToken.getCurrentAccessToken() != null && !mAddFaceBook.getText().equals(getString(R.string.add_facebook_account))) {
                Dialogs.logoutFaceBookDialog(getContext(), new Dialogs.DialogCallback() {
                    @Override
                    public void onPositiveButton() {
                        LoginManager.getInstance().logOut();
                        setEmptyAccountFacebook();
                        removeFaceBookAcc();
                    }

                    @Override
                    public void onNegativeButton() {

                    }
                });
            } else if (mResponseUserInfo.getUserDetail().getFacebookId() != 0) {
                Dialogs.logoutFaceBookDialog(getContext(), new Dialogs.DialogCallback() {
                    @Override
                    public void onPositiveButton() {
                        LoginManager.getInstance().logOut();
                        mResponseUserInfo.getUserDetail().setFacebookId(0L);
                        removeFaceBookAcc();
                        updateUserInfo();
                    }

                    @Override
                    public void onNegativeButton() {

                    }
                });

            } else {

                // Not linked, so a sign-in starts. Its result arrives through onActivityResult and
                // then onSingIn.
                faceBook.signIn();
            }
    }

    /**
     * A non-null instagramId opens the unlink dialog. Otherwise a login starts if initInstagram
     * has built the helper.
     */
    private void instagramLogIn(View v) {
        if (mResponseUserInfo == null) {
            return;
        }
        if (mResponseUserInfo.getUserDetail().getInstagramId() != null) {
            Dialogs.logoutInstagramDialog(v.getContext(), new Dialogs.DialogCallback() {
                @Override
                public void onPositiveButton() {
                    // The helper exists only after initInstagram has run while the fragment was
                    // attached.
                    if (mInstagramHelper != null) {
                        mInstagramHelper.Logout();
                    }
                    // The stored Instagram user is removed as well, so a later getUsername cannot
                    // restore the old username.
                    mSettingsHelper.removeUserInstagramm();
                    mResponseUserInfo.getUserDetail().setInstagramId(null);
                    setEmptyAcauntInstagram();
                    updateUserInfo();
                }

                @Override
                public void onNegativeButton() {

                }
            });

        } else {
            if (mInstagramHelper != null) {
                mInstagramHelper.Login();
            }
        }
    }

    /**
     * Dispatches row and toolbar clicks by view id. Rows that change the profile log an analytics
     * event before acting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_age:
                mCheckShowAge.performClick();

                break;
            case R.id.agb:
                showDialog(getContext().getString(R.string.datenschutzerklarung));
                break;
            case R.id.agb2:
                showDialog(getContext().getString(R.string.agb));

                break;

            case R.id.back_id:
                toggleMenu();
                break;
            case R.id.block_users_list:
                // add blocked users list.
                ((Navigation) getActivity()).replaceFragment(BlockListFragment.newInstance());
                break;
            case R.id.check_mock:
                mUseFakeGps.performClick();
                break;
            case R.id.log_out:
                // Marks the user offline first, while credentials still exist; logOut then clears
                // them and restarts the app. The analytics event is sent last.
                setUserOffline();
                logOut();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Logout")
                        .setAction("Click")
                        .build());
                break;

            case R.id.mFacebookItem:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Add FaceBook account")
                        .setAction("Click")
                        .build());
                faceBookLogIn();
                break;
            case R.id.mInstagramItem:
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Add Instagram account")
                        .setAction("Click")
                        .build());
                instagramLogIn(view);
                break;
            case R.id.send_support:
                Dialogs.supportMessageSettings(getActivity(), new Dialogs.DialogSuppoortCallback() {
                    @Override
                    public void onDialog(String messages) {
                        // The support text is the user-id label, the stored user id, the message
                        // label and the typed text, separated by spaces.
                        sendSupportMessage(getString(R.string.support_id_user_text) + " " + mSettingsHelper.getId() + " " + getString(R.string.message_support) + " " + messages);

                    }
                });
                break;
        }
    }

    /**
     * POSTs the text as form parameter "message" to the user's send-support-message endpoint. Both
     * the response and any error are ignored, so the user gets no feedback.
     */
    public void sendSupportMessage(String message) {
        RequestParams params = new RequestParams();
        params.put("message", message);

        AsyncClient<String> asyncClient = new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void success(String response) {
            }

            @Override
            public void error(String errorResponse, Throwable throwable, int statusCode) {

            }
        });
        asyncClient.postWithUserToken("/api/users/" + new SettingsHelper(getActivity()).getId() + "/send-support-message", params);
    }

    /**
     * PUTs the whole model as JSON to "/api/users/{id}". On success while attached, it hides the
     * progress view, caches the server's response, replaces the model with it and refreshes the
     * age box. On error it refreshes the token and resends on refreshDone with the model as it is
     * then; on refreshError it only hides the progress view.
     */
    private void updateUserInfo() {

        AsyncClient<String> asyncClient = new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void success(String response) {
                if (isAdded()) {
                    mProgressView.hide();
                    if (mResponseUserInfo != null) {
                        mResponseUserInfo = null;
                    }
                    // The response is written to the cache file before parsing, so getUserInfo
                    // later loads what the server returned rather than what was sent.
                    new SaveJsonToFile<ResponseUserInfo>(getContext()).writeData(response, ResponseUserInfo.class);
                    mResponseUserInfo = new Gson().fromJson(response, ResponseUserInfo.class);
                    showAge();
                }
            }

            @Override
            public void error(String errorResponse, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        updateUserInfo();
                    }

                    @Override
                    public void refreshError() {
                        mProgressView.hide();
                    }
                });
            }
        });


        asyncClient.putWithUserToken("/api/users/" + mSettingsHelper.getId(), new Gson().toJson(mResponseUserInfo));
    }


    /**
     * Leaves the box unchanged when the profile has no privacy settings. It needs a non-null
     * model.
     */
    public void showAge() {
        if (mResponseUserInfo.getUserDetail().getUserPrivacyBean() != null) {
            mCheckShowAge.setChecked(mResponseUserInfo.getUserDetail().getUserPrivacyBean().isBirthday());
        }
    }

    /**
     * Sends the same PUT as updateUserInfo, but success only resets the Facebook row: neither the
     * model nor the cache is replaced. After a token refresh, the resend goes through
     * updateUserInfo.
     */
    private void removeFaceBookAcc() {

        AsyncClient<String> asyncClient = new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void success(String response) {
                if (isAdded()) {
                    setEmptyAccountFacebook();
                }

            }

            @Override
            public void error(String errorResponse, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), errorResponse, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        updateUserInfo();
                    }

                    @Override
                    public void refreshError() {
                        mProgressView.hide();
                    }
                });
            }
        });

        asyncClient.putWithUserToken("/api/users/" + mSettingsHelper.getId(), new Gson().toJson(mResponseUserInfo));
    }

    /**
     * A null instagramId unchecks the row but keeps its current text.
     */
    private void setInstagrammUserName() {
        if (mResponseUserInfo.getUserDetail().getInstagramId() != null) {
            mAddInstagramm.setText(mResponseUserInfo.getUserDetail().getInstagramId());
            mCheckInstagramm.setChecked(true);
        } else {
            mCheckInstagramm.setChecked(false);

        }
    }

    /**
     * Loads only when online. Offline, no progress is shown and handlers rely on the cached model,
     * if any. The response is parsed into ResponseUserInfo and handed to initUserProfile. Errors
     * refresh the token and repeat the whole load on refreshDone.
     */
    private void setUserInfo() {
        if (new ConnectionHelper().isInternetConnected(getContext())) {

            mProgressView.show();
            AsyncClient<ResponseUserInfo> asyncClient = new AsyncClient<ResponseUserInfo>(getContext(), new ResponseCallback<ResponseUserInfo>() {
                @Override
                public Class<ResponseUserInfo> getNameClass() {
                    return ResponseUserInfo.class;
                }

                @Override
                public ResponseUserInfo success(ResponseUserInfo response) {
                    initUserProfile(response);
                    return super.success(response);
                }

                @Override
                public String error(String errorResponse, Throwable throwable, int statusCode) {
                    RefreshToken.refresh(getContext(), errorResponse, new RefreshToken.RefreshTokenCallback() {
                        @Override
                        public void refreshDone() {
                            setUserInfo();
                        }

                        @Override
                        public void refreshError() {
                            mProgressView.hide();
                        }
                    });
                    return super.error(errorResponse, throwable, statusCode);
                }
            });

            asyncClient.getWithUserToken("/api/oauth/user");
        }
    }

    /**
     * The model is assigned first because each following step reads it. getMeetType runs last, and
     * onItemSelected ignores the selection it sets because it matches the model.
     */
    private void initUserProfile(ResponseUserInfo response) {
        mProgressView.hide();
        mResponseUserInfo = response;
        initFaceBook();
        showAge();
        initInstagram();
        setInstagrammUserName();
        getMeetType();
    }

    /**
     * Runs only while attached. Filling the model from the cache lets the spinner and row handlers
     * work before the server responds, but only the spinner is updated here. Read or parse errors
     * are logged by their message.
     */
    private void getUserInfo() {
        if (isAdded()) {
            try {
                SaveJsonToFile<ResponseUserInfo> saveJsonToFile = new SaveJsonToFile<>(getContext());
                String json = saveJsonToFile.getJson(ResponseUserInfo.class);
                if (json != null && !json.isEmpty()) {
                    Gson gson = new Gson();
                    mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);
                    getMeetType();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

    }

}
