/*
 * Walks a new user through first-time profile setup. Creating the view opens a gender dialog. Its
 * final callback opens a sought-gender dialog, whose own final callback fetches the account from
 * /api/oauth/user. Only then is the DefaultRegistrationNew form built and filled, with a Facebook
 * picture if the arguments carry Facebook data. The form calls back through the listener methods
 * here for the dialogs, the birthday, the photo choice and submit. Submitting may upload the
 * chosen image first, then copies gender, sought gender and birthday into the fetched
 * ResponseUserInfo, PUTs it to /api/users/{id} and hands over to LoadingFragment. Each of the
 * three AsyncClient calls passes failures to RefreshToken and runs again when it reports a
 * refresh.
 */
package de.dravaria.moduls.aout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.aout.dialog.DialogsAouth;
import de.dravaria.moduls.aout.model.UserInfoFromServerFB;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.UploadImageToServer;
import de.dravaria.moduls.api.aouthFromFaceBook.FacebookAuth;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.moduls.startscreen.LoadingFragment;
import de.dravaria.utils.BirthdayUtil;
import de.dravaria.utils.CameraUtil;
import de.dravaria.utils.DataUtils;
import de.dravaria.utils.KeyBoardHelper;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.DefaultRegistrationNew;
import de.dravaria.view.Dialogs;
import de.dravaria.view.progress.ProgressView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

public class RegistrationFragmentNew extends Fragment implements DefaultRegistrationNew.ListenerDefaultRegistrationNew {

    /**
     * Request codes handed to CameraUtil when a pick starts and compared in onActivityResult to
     * tell camera and gallery results apart, so the two values must stay distinct.
     */
    private static int CAMERA_REQUEST = 1011;
    private static int GALLERY_REQUEST = 1111;
    private View mRootView;
    private CameraUtil mCameraUtil;
    private DefaultRegistrationNew mDefaultRegistration;
    /**
     * Facebook account data read from the arguments. When it is non-null, submit skips the image
     * upload.
     */
    private UserInfoFromServerFB mUserInfoFromServerFB;
    /**
     * Account fetched by setUserInfo. Every later step reads its id and detail, so it must be set
     * before the form exists. It is also the body that updateUserData sends.
     */
    private ResponseUserInfo mResponseUserInfo;
    private LinearLayout root;
    /**
     * Filled from the fetched account when the form is built, and passed to the Facebook image
     * upload.
     */
    private String mUserId = "";
    ProgressView mProgressView;
    /**
     * Chosen values, "MALE" or "FEMALE". They stay empty strings until a dialog choice sets them,
     * and setUserModel copies them into the model on submit.
     */
    private String gender = "";
    private String genderSearch = "";
    /**
     * Birthday timestamp, taken from the server or the date picker. It is used only to compute the
     * age that is shown.
     */
    long mBirthday;

    public static Fragment newInstance() {
        return new RegistrationFragmentNew();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.screen_login_fragment, container, false);
        // Setup runs only while the fragment is attached, because CameraUtil, ProgressView and the
        // dialogs need the activity or context.
        if (isAdded()) {
            mCameraUtil = new CameraUtil(getActivity());
            mProgressView = new ProgressView(getContext());
            uiInit();
        }
        return mRootView;
    }

    private void uiInit() {
        genderDialog();
    }

    private void genderDialog() {
        // Each finalMetod moves on to the next step, so the steps are chained: gender, then sought
        // gender, then the account fetch.
        DialogsAouth.selectGender(getActivity(), new DialogsAouth.NewRegistrationListener() {
            @Override
            public void male() {
                gender = "MALE";
            }

            @Override
            public void female() {
                gender = "FEMALE";
            }

            @Override
            public void finalMetod() {
                selectSearchDialog();
            }
        });
    }

    private void selectSearchDialog() {
        DialogsAouth.selectSearchGender(getActivity(), new DialogsAouth.NewRegistrationListener() {
            @Override
            public void male() {
                genderSearch = "MALE";

            }

            @Override
            public void female() {
                genderSearch = "FEMALE";

            }

            @Override
            public void finalMetod() {
                setUserInfo();
            }
        });
    }

    private void setDataFromFaceBook() {
        // With Facebook data in the arguments, the picture is fetched through UploadImageToServer
        // and the Facebook gender is preselected. In every other case the form loads the existing
        // profile image for the account id.
        if (getArguments() != null) {
            mUserInfoFromServerFB = (UserInfoFromServerFB) getArguments().getSerializable(FacebookAuth.TAG_USER_INFO_FROM_SERVER_FB);
            if (mUserInfoFromServerFB != null) {
                mProgressView.show();
                UploadImageToServer.load(getActivity(), new UploadImageToServer.LoadImageFromFaceBookListener() {

                    @Override
                    public void done(final File path) {
                        // View updates are posted to the UI thread, and they are skipped once the
                        // fragment has no activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressView.hide();
                                    // A null file leaves the form's picture unchanged, and a null
                                    // or empty Facebook gender leaves the selection alone.
                                    if (path != null) {
                                        mDefaultRegistration.setBigIcon(path);
                                    }
                                    if (mUserInfoFromServerFB.getGender() != null && !mUserInfoFromServerFB.getGender().isEmpty()) {
                                        mDefaultRegistration.setGenderSelect(mUserInfoFromServerFB.getGender());
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void error() {
                        mProgressView.hide();
                    }
                }, mUserId);
            } else {
                mDefaultRegistration.getProfileImage(mResponseUserInfo.getId());
            }
        } else {
            mDefaultRegistration.getProfileImage(mResponseUserInfo.getId());
        }
    }

    @Override
    public void submit() {
        mProgressView.show();
        RequestParams params = new RequestParams();
        try {
            // If the form's image file is named after the account id, or Facebook data is present,
            // no image is uploaded and only the user data goes out. Otherwise the file is posted
            // to change-profile-image, and the data follows on success. For example, an id "42"
            // and a file named "42" send only the PUT. The FileNotFoundException thrown by
            // params.put is caught below.
            if (mDefaultRegistration.getImageFile().getName().equals(mResponseUserInfo.getId()) || mUserInfoFromServerFB != null) {
                setUserModel();
                updateUserData();
            } else {
                params.put("image", mDefaultRegistration.getImageFile());
                new AsyncClient<>(getContext(), new ResponseCallbackUseString() {
                    @Override
                    public void error(String responseString, Throwable throwable, int statusCode) {
                        Log.d("mDefaultRegistration", "mDefaultRegistration");
                        // After a token refresh the upload runs again; any other failure ends the
                        // progress, so the user can try again.
                        RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                            @Override
                            public void refreshDone() {
                                submit();
                            }

                            @Override
                            public void refreshError() {
                                mProgressView.hide();
                            }
                        });
                    }

                    @Override
                    public void success(String response) {
                        setUserModel();
                        updateUserData();
                    }
                }).postWithUserToken("/api/users/" + mResponseUserInfo.getId() + "/change-profile-image", params);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dialogSearchType() {
        DialogsAouth.selectSearchGender(getActivity(), new DialogsAouth.NewRegistrationListener() {
            @Override
            public void male() {
                genderSearch = "MALE";
            }

            @Override
            public void female() {
                genderSearch = "FEMALE";
            }

            @Override
            public void finalMetod() {
                // Writes the choice straight into both the model and the form. setUserModel writes
                // genderSearch again on submit, so the model and the form stay in step.
                mResponseUserInfo.getUserDetail().setMeetType(genderSearch);
                mDefaultRegistration.setMeetType(genderSearch);
            }
        });
    }

    @Override
    public void dialogGender() {
        DialogsAouth.selectGender(getActivity(), new DialogsAouth.NewRegistrationListener() {
            @Override
            public void male() {
                gender = "MALE";
            }

            @Override
            public void female() {
                gender = "FEMALE";
            }

            @Override
            public void finalMetod() {
                mResponseUserInfo.getUserDetail().setGender(gender);
                mDefaultRegistration.setGender(gender);
            }
        });
    }

    /**
     * Runs right before every PUT, so the model carries the latest choices. The form's birthday
     * timestamp is stored as a decimal string.
     */
    private void setUserModel() {
        mResponseUserInfo.getUserDetail().setGender(gender);
        mResponseUserInfo.getUserDetail().setMeetType(genderSearch);
        mResponseUserInfo.getUserDetail().setBirthday(String.valueOf(mDefaultRegistration.getBirthday()));
    }

    @Override
    public void selectImages(View v) {
        showPopapMenuSelectPhoto(v);
    }

    @Override
    public void selectBirthday() {
        try {
            changeBirthday();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeBirthday() throws Exception {
        Dialogs.getDateDialog(getActivity(), new Dialogs.OnDatePicketListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DataUtils turns the picked date into a timestamp. The timestamp is stored on the
                // form, then read back to fill the age label.
                mDefaultRegistration.setBirthday(DataUtils.getDateTimestamp(year, monthOfYear, dayOfMonth));
                mBirthday = mDefaultRegistration.getBirthday();
                mDefaultRegistration.setYearOld(String.valueOf(getYearsOld(mBirthday)));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored. A camera result needs CameraUtil's stored photo path and
        // is resized before the form shows it. A gallery result resolves the returned URI to a
        // file path.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                if (mCameraUtil.getPhotoPath() != null) {
                    mCameraUtil.getResizedImage(getActivity(), new CameraUtil.ImageTarget() {
                        @Override
                        public void onResourceReady(String path) {
                            mDefaultRegistration.setImage(path);
                        }
                    });

                }
            } else if (requestCode == GALLERY_REQUEST) {
                if (data.getData() != null) {

                    mDefaultRegistration.setImage(CameraUtil.getPath(getActivity(),data.getData()));
                }
            }
        }
    }

    private void showPopapMenuSelectPhoto(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.getMenuInflater()
                .inflate(R.menu.photo_select_messages, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // item1 opens the gallery and item2 the camera, and any other item does nothing.
                // Returning true marks the click as handled.
                switch (item.getItemId()) {
                    case R.id.item1: {
                        mCameraUtil.getPhotoFromGallery(GALLERY_REQUEST);
                        break;
                    }
                    case R.id.item2: {
                        mCameraUtil.getPhotoFromCamera(CAMERA_REQUEST);
                        break;
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Sends the whole model as JSON to /api/users/{id}.
     */
    private void updateUserData() {
        new AsyncClient<>(getActivity(), new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                Log.d("TAG", responseString);
                // After a token refresh the data is sent again; any other failure ends the
                // progress, so the user can try again.
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        updateUserData();
                    }

                    @Override
                    public void refreshError() {
                        mProgressView.hide();
                    }
                });
            }

            @Override
            public void success(String response) {
                // The result is ignored if the fragment was detached in the meantime. Otherwise
                // the first-login flag and the account id are saved, the keyboard is hidden, and
                // MainActivity switches to LoadingFragment. The cast requires MainActivity as the
                // host.
                if (isAdded()) {
                    mProgressView.hide();
                    new SettingsHelper(getContext()).setIsFirstLogin(true);
                    new SettingsHelper(getContext()).setId(mResponseUserInfo.getId());
                    KeyBoardHelper.hide(getActivity());
                    ((MainActivity) getActivity()).startFragment(LoadingFragment.newInstance());
                }
            }
        }).putWithUserToken("/api/users/" + mResponseUserInfo.getId(), new Gson().toJson(mResponseUserInfo));
    }

    /**
     * Fetches the current account, and calls itself again after a token refresh.
     */
    final void setUserInfo() {
        mProgressView.show();
        new AsyncClient<>(getContext(), new ResponseCallback<ResponseUserInfo>() {
            @Override
            public String error(String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(getContext(), responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        setUserInfo();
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
            public ResponseUserInfo success(ResponseUserInfo response) {
                if (isAdded()) {
                    mResponseUserInfo = response;
                    // The form is built only on the first successful fetch. Later calls only
                    // replace mResponseUserInfo.
                    if (mDefaultRegistration == null) {
                        mUserId = mResponseUserInfo.getId();
                        mDefaultRegistration = new DefaultRegistrationNew(getActivity());
                        mDefaultRegistration.setListenerDefaultLRegistration(RegistrationFragmentNew.this);
                        root = mRootView.findViewById(R.id.root);
                        root.addView(mDefaultRegistration);
                        mDefaultRegistration.setMeetType(genderSearch);
                        mDefaultRegistration.setGender(gender);
                        // The age shows once the account has a birthday, else once one is picked.
                        if (mResponseUserInfo.getUserDetail().getBirthday() != null && !mResponseUserInfo.getUserDetail().getBirthday().isEmpty()) {
                            // The server birthday must be a numeric timestamp string, or
                            // Long.parseLong throws NumberFormatException.
                            mBirthday = Long.parseLong(mResponseUserInfo.getUserDetail().getBirthday());
                            mDefaultRegistration.setYearOld(String.valueOf(getYearsOld(mBirthday)));
                        }
                        setDataFromFaceBook();
                    }
                    mProgressView.hide();
                }
                return super.success(response);
            }
        }).getWithUserToken("/api/oauth/user");
    }

    /**
     * Counts whole years between the birthday and now using BirthdayUtil, clamped at 0, so a
     * birthday in the future shows an age of 0.
     */
    private int getYearsOld(long birthdayTimestamp) {
        Date nowDate = BirthdayUtil.getNowDate();
        Date birthdayDate = BirthdayUtil.getDateFromTimestamp(birthdayTimestamp);
        int diffYears = BirthdayUtil.getDiffYears(birthdayDate, nowDate);
        if (diffYears < 0) diffYears = 0;
        return diffYears;
    }
}
