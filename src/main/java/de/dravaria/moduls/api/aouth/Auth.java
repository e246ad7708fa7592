/*
 * Signs a user in with email and password against the server's token endpoint. When the response
 * carries tokens, it stores the credentials and tokens, sends an analytics event and asks
 * DetectUserInfo whether the user's info is complete. That answer decides whether the loading
 * screen or the registration screen opens next. Each instance owns its own HTTP client, whose
 * cookie store is emptied at construction. The context must be a MainActivity because the success
 * path casts it.
 */
package de.dravaria.moduls.api.aouth;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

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
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.DetectUserInfo;
import de.dravaria.moduls.startscreen.LoadingFragment;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.progress.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth {

    private Activity mContext;
    private AsyncHttpClient mClient;
    private String TAG = this.getClass().getName();
    private SettingsHelper settingsHelper;


    /**
     * Clears the persistent cookie store before attaching it, so a login request starts without
     * cookies left from an earlier session.
     */
    public Auth(Activity context) {
        mClient = new AsyncHttpClient();
        mContext = context;
        mProgressView = new ProgressView(context);
        PersistentCookieStore mCookieStore = new PersistentCookieStore(context);
        settingsHelper = new SettingsHelper(context);
        mCookieStore.clear();
        mClient.setCookieStore(mCookieStore);
    }

    private ProgressView mProgressView;

    /**
     * Posts an OAuth password grant as the form fields username, password and grant_type=password,
     * with a 12-second timeout. The progress view shown here is hidden either in the
     * DetectUserInfo callback or in onFailure.
     */
    public void get(String email, String password) {
        mProgressView.show();
        String Url = ConstantURL.SERVER + "/oauth/token";
        RequestParams rq = new RequestParams();
        rq.put("username", String.valueOf(email));
        rq.put("password", String.valueOf(password));
        rq.put("grant_type", "password");
        mClient.setTimeout(12000);
        // addHeader sets the header on the client itself, so it also applies to any later request
        // made by this instance.
        mClient.addHeader("Authorization", ConstantURL.TOKEN);
        mClient.post(Url, rq, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, "responseString " + statusCode);
                try {
                    // Credentials and tokens are stored, and the flow continues, only when all
                    // three keys are present in the response.
                    if (response.has("access_token") && response.has("refresh_token") && response.has("token_type")) {
                        settingsHelper.setEmailLogin(email);
                        settingsHelper.setPasswordLogin(password);
                        settingsHelper.setAccessToken(response.getString("access_token"));
                        settingsHelper.setRefreshToken(response.getString("refresh_token"));
                        settingsHelper.setTokenType(response.getString("token_type"));

                        Tracker mTracker = ((Global) mContext.getApplicationContext()).getDefaultTracker();
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Auth default")
                                .setAction("Click")
                                .build());
                        // A true answer opens LoadingFragment; a false one opens
                        // RegistrationFragmentNew so the profile can be completed.
                        new DetectUserInfo(mContext).detectUserInfo(new DetectUserInfo.DetectUserInfoListener() {
                            @Override
                            public void detect(boolean isFullINfo) {
                                mProgressView.hide();
                                if (isFullINfo) {
                                    ((MainActivity) mContext).startFragment(LoadingFragment.newInstance());
                                } else {
                                    ((MainActivity) mContext).startFragment(new RegistrationFragmentNew());
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // For status 400 or higher the generic server-error toast appears first. The
                // wrong-login toast below is shown on every failure as well, so such a failure
                // produces two toasts.
                if (statusCode >= 400) {
                    Toast.makeText(mContext, "Server internal error!", Toast.LENGTH_SHORT).show();
                }
                mProgressView.hide();
                Log.d(TAG, "onFailure " + errorResponse);
                Toast.makeText(mContext, "" + mContext.getString(R.string.wrong_login), Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
