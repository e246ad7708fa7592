/*
 * Exchanges a Facebook access token for the app server's OAuth tokens and stores them with a
 * Facebook-login flag. It then records an analytics event, saves the Facebook profile data and
 * opens either the loading screen or the registration screen, based on DetectUserInfo.
 * RegistrationWithFacebook builds it once its registration call succeeds or returns 409. It reads
 * the email that RegistrationWithFacebook stored in SettingsHelper beforehand. The context must be
 * a MainActivity, since the success path casts it both for DetectUserInfo and for fragment
 * navigation.
 */
package de.dravaria.moduls.api.aouthFromFaceBook;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.activitys.MainActivity;
import de.dravaria.moduls.aout.fragments.RegistrationFragmentNew;
import de.dravaria.moduls.aout.model.UserInfoFromServerFB;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.DetectUserInfo;
import de.dravaria.moduls.startscreen.LoadingFragment;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.utils.UserSharedPreferences;
import de.dravaria.view.progress.ProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth {


    private Context mContext;
    private AsyncHttpClient mClient;
    private SettingsHelper mSettingsHelper;
    private ProgressView mProgressView;
    private UserInfoFromServerFB mUserInfoFromServerFB;
    /**
     * Bundle key under which the Facebook profile is passed to RegistrationFragmentNew.
     */
    public static String TAG_USER_INFO_FROM_SERVER_FB = "tag_user_info_from_server_fb";


    /**
     * Checks only the Facebook SDK's current token, not the server tokens kept in SettingsHelper.
     */
    public static boolean isLogIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }


    /**
     * Package-private, so instances are created within this package. Cookies are cleared before
     * the store is attached, so the token exchange starts without earlier session cookies.
     */
    FacebookAuth(Context context, UserInfoFromServerFB userInfoFromServerFB) {
        mProgressView = new ProgressView(context);
        mContext = context;
        mUserInfoFromServerFB = userInfoFromServerFB;
        mClient = new AsyncHttpClient();
        PersistentCookieStore mCookieStore = new PersistentCookieStore(context);
        mSettingsHelper = new SettingsHelper(context);

        mCookieStore.clear();
        mClient.setCookieStore(mCookieStore);
    }

    /**
     * Posts the stored email as username and the Facebook token as accessToken, with a 12-second
     * timeout. Unlike Auth.get, no Authorization header is added on this client.
     */
    public void get(String faceBookAccessToken) {
        mProgressView.show();

        String Url = ConstantURL.SERVER + "/api/oauth/facebook";

        RequestParams rq = new RequestParams();
        // Read from SettingsHelper rather than passed in, so setEmail must have run first, as it
        // does in RegistrationWithFacebook.get.
        rq.put("username", mSettingsHelper.getEmail());
        rq.put("accessToken", faceBookAccessToken);


        mClient.setTimeout(12000);
        mClient.post(Url, rq, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response.has("access_token") && response.has("refresh_token") && response.has("token_type")) {
                        mSettingsHelper.setAccessToken(response.getString("access_token"));
                        mSettingsHelper.setRefreshToken(response.getString("refresh_token"));
                        mSettingsHelper.setTokenType(response.getString("token_type"));
                        // Marks the stored session as a Facebook login, alongside the three tokens
                        // just saved.
                        mSettingsHelper.setFacebookAuth(true);
                        Tracker mTracker = ((Global) mContext.getApplicationContext()).getDefaultTracker();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Auth FaceBook")
                                .setAction("Click")
                                .build());

                        // The profile is persisted here and also handed to the registration
                        // fragment below, so the preferences copy and the fragment argument both
                        // hold it.
                        new UserSharedPreferences<UserInfoFromServerFB>().setModel(R.string.tag_user_info_from_server_fb, mUserInfoFromServerFB);
                        new DetectUserInfo((MainActivity) mContext).detectUserInfo(new DetectUserInfo.DetectUserInfoListener() {
                            @Override
                            public void detect(boolean isFullINfo) {
                                mProgressView.hide();
                                if (isFullINfo) {
                                    ((MainActivity) mContext).startFragmentAllowingStateLoss(LoadingFragment.newInstance());
                                } else {
                                    RegistrationFragmentNew fragmentNew = new RegistrationFragmentNew();
                                    Bundle bundle = new Bundle();
                                    // putSerializable requires UserInfoFromServerFB to be
                                    // Serializable; it is stored under the key
                                    // TAG_USER_INFO_FROM_SERVER_FB.
                                    bundle.putSerializable(TAG_USER_INFO_FROM_SERVER_FB, mUserInfoFromServerFB);
                                    fragmentNew.setArguments(bundle);
                                    ((MainActivity) mContext).startFragmentAllowingStateLoss(fragmentNew);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // loopj calls one of the three onFailure overloads depending on how the error body
            // parses: as a JSON object, a JSON array or plain text. Every overload hides the
            // progress view, but only this JSON-object one shows the server-error toast for status
            // 400 or above.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mProgressView.hide();
                if (statusCode >= 400) {
                    Toast.makeText(mContext, "Server internal error!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                mProgressView.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                mProgressView.hide();
            }
        });
    }
}
