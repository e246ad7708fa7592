/*
 * Runs Facebook login through the Facebook SDK in three modes chosen by the constructor. With a
 * device ID and dialog callback, a successful login fetches the /me profile, checks the device ID
 * with the server and then registers the user. With a UserInfo listener, it only hands back the
 * raw /me JSON. With an AuthorizeCallBack nothing is wired until registerCallback() is called,
 * after which login reports just the Facebook user ID. signIn() starts the login, and the host
 * activity must pass its results to onActivityResult so the CallbackManager fires the registered
 * callback.
 */
package de.dravaria.moduls.aout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import de.dravaria.R;
import de.dravaria.moduls.aout.model.UserInfoFromServerFB;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.aouthFromFaceBook.RegistrationWithFacebook;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.clubs.model.DeviceIdStatus;
import de.dravaria.utils.SettingsHelper;

import java.util.Arrays;
import java.util.List;

public class FaceBook {

    private Activity mContext;

    /**
     * Stays null after the AuthorizeCallBack constructor until registerCallback() creates it,
     * which is why onActivityResult checks it.
     */
    private CallbackManager mCallbackManager;

    /**
     * Only the first constructor sets this; it is sent to the device check and to registration.
     */
    private String mDeviceId;

    /**
     * Each callback field is set by exactly one constructor and stays null otherwise, hence the
     * null checks before each use.
     */
    private UserInfo mUserInfoCallback;

    private AuthorizeCallBack mCallBack;

    private DialogCallback mDialogCallback;


    public FaceBook(Activity context, String deviceId, DialogCallback dialogCallback) {
        mDeviceId = deviceId;
        mContext = context;
        mDialogCallback = dialogCallback;
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                signIn(loginResult, false);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    public FaceBook(Activity context, UserInfo userInfo) {
        mUserInfoCallback = userInfo;
        mContext = context;
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                signInUserInfo();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    public FaceBook(Activity context, AuthorizeCallBack callBack) {
        mCallBack = callBack;
        mContext = context;
    }

    /**
     * Asks /me for the listed profile fields with the current access token and parses the JSON
     * into UserInfoFromServerFB. With withoutServer false it continues to the server device check;
     * with true it reports only the Facebook ID to mCallBack. A response without a JSON body ends
     * the flow silently.
     */
    private void signIn(final LoginResult loginResult, final boolean withoutServer) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,birthday,name,email,about,gender,last_name,first_name");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {

                        Log.d("FaceBook", "toString " + response.toString());
                        Gson gson = new Gson();
                        if (response.getJSONObject() != null) {
                            UserInfoFromServerFB userInfoFromServerFB = gson.fromJson(response.getJSONObject().toString(), UserInfoFromServerFB.class);
                            if (!withoutServer)
                                checkDeviceId(userInfoFromServerFB, response, loginResult, userInfoFromServerFB.getEmail());
                            else if (mCallBack != null)
                                mCallBack.onSingIn(userInfoFromServerFB.getId());
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Runs before any registration. A failed request ends the flow with a message to the user.
     * Exceptions from checkRegistration are printed and swallowed.
     */
    private void checkDeviceId(final UserInfoFromServerFB userInfoFromServerFB, final GraphResponse response, final LoginResult loginResult, final String email) {
        AsyncClient client = new AsyncClient(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String answer, Throwable error, int type) {
                Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(String answer) {
                try {
                    checkRegistration(userInfoFromServerFB, response, loginResult, email, answer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The server answer is parsed as DeviceIdStatus in checkRegistration.
        client.getWithBaseToken("/api/users/checkDeviceId/" + mDeviceId);

    }

    /**
     * Registers when the device is free, or when it is busy but held by the same email as this
     * Facebook account; a device held by another username only triggers onDeviceBusy. A null email
     * makes equals throw, which the caller catches and prints.
     */
    private void checkRegistration(UserInfoFromServerFB userInfoFromServerFB, final GraphResponse response, LoginResult loginResult, final String email, String answer) throws Exception {
        Gson gson = new Gson();
        DeviceIdStatus deviceIdStatus = gson.fromJson(answer, DeviceIdStatus.class);
        if (deviceIdStatus.isBusy()) {
            if (email.equals(deviceIdStatus.getUsername()))
                startRegistration(userInfoFromServerFB, response, loginResult);
            else if (mDialogCallback != null)
                mDialogCallback.onDeviceBusy();
        } else
            startRegistration(userInfoFromServerFB, response, loginResult);

    }

    /**
     * Saves the Facebook token and the raw /me JSON through SettingsHelper, then hands the device
     * ID, the token and the parsed profile to RegistrationWithFacebook.
     */
    private void startRegistration(UserInfoFromServerFB userInfoFromServerFB, final GraphResponse response, LoginResult loginResult) {
        SettingsHelper mSettingsHelper = new SettingsHelper(mContext);
        mSettingsHelper.setFaceBookToken(loginResult.getAccessToken().getToken());
        mSettingsHelper.setUserInfoFromServerFB(response.getJSONObject().toString());
        RegistrationWithFacebook registrationWithFacebook = new RegistrationWithFacebook(mContext);
        registrationWithFacebook.get(mDeviceId, loginResult.getAccessToken().getToken(), userInfoFromServerFB);

    }

    /**
     * Same /me request as signIn, but passes on the unparsed JSON string; nothing is delivered if
     * the body or the listener is null.
     */
    private void signInUserInfo() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,birthday,name,email,about,gender,last_name,first_name");
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.d("FaceBook", "toString " + response.toString());
                        if (response.getJSONObject() != null && mUserInfoCallback != null)
                            mUserInfoCallback.onSingIn(response.getJSONObject().toString());
                    }
                });
        request.executeAsync();
    }

    /**
     * Needed after the AuthorizeCallBack constructor, which creates no CallbackManager; it routes
     * logins to the ID-only path, and calling it again replaces the manager.
     */
    public void registerCallback() {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                signIn(loginResult, true);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

    }

    /**
     * Must be called from the host activity's onActivityResult; otherwise the login callbacks
     * never run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null)
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void signIn() {
        // Web login is the default, and the loop switches to the native app flow once an installed
        // package name contains the Facebook app's package ID.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        List<ApplicationInfo> packages =
                mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.contains("com.facebook.katana")) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
                break;
            }

        }
        // The login result arrives later through onActivityResult and the registered callback.
        LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList(
                "user_photos", "public_profile", "user_friends", "email", "user_events"));
    }

    /**
     * Called when the device is already held by a different username.
     */
    public interface DialogCallback {
        void onDeviceBusy();
    }

    /**
     * Receives the numeric Facebook user ID from the ID-only login path.
     */
    public interface AuthorizeCallBack {
        void onSingIn(final long userFbID);
    }

    /**
     * Receives the raw /me JSON string.
     */
    public interface UserInfo {
        void onSingIn(final String userInfo);
    }

}
