/*
 * Registers a new account by posting a JSON body to the server's register endpoint. On success it
 * saves the returned credentials, records an analytics event and logs in with the same email and
 * password. The constructor prepares one HTTP client with an emptied persistent cookie store, and
 * every get call reuses that client. The application object must be a Global, since the success
 * path casts to it.
 */
package de.dravaria.moduls.api.regestration;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import de.dravaria.Global;
import de.dravaria.R;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.aouth.Auth;
import de.dravaria.moduls.api.regestration.model.SendDataRegistration;
import de.dravaria.utils.SettingsHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration {

    private AsyncHttpClient mClient;
    private Activity mContext;
    private String TAG = this.getClass().getName();
    private SettingsHelper mSettingsHelper;

    public Registration(Activity context) {
        mClient = new AsyncHttpClient();
        mContext = context;
        // The store is cleared before being attached, so cookies left from an earlier session are
        // not sent with the registration request.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        mSettingsHelper = new SettingsHelper(context);
        myCookieStore.clear();
        mClient.setCookieStore(myCookieStore);
    }


    public void get(final String email, final String password, String name, String lastName, String deviceID) {
        String uri = ConstantURL.SERVER + "/api/register";
        // Twelve seconds, applied to the shared client on every call.
        mClient.setTimeout(12000);
        SendDataRegistration model = new SendDataRegistration();
        SendDataRegistration.UserDetailEntity userDetail = new SendDataRegistration.UserDetailEntity();
        userDetail.setFirstName(name);
        userDetail.setLastName(lastName);
        model.setDeviceUDID(deviceID);
        model.setPassword(password);
        model.setEmail(email);
        model.setUserDetail(userDetail);

        Gson gson = new Gson();
        try {
            String json = gson.toJson(model);
            // Every Java platform must support UTF-8, so the catch below is not expected to run.
            ByteArrayEntity entity = new ByteArrayEntity(json.getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // ConstantURL.TOKEN is added as a client-wide header, so later requests from this same
            // client carry it too.
            mClient.addHeader("Authorization", ConstantURL.TOKEN);
            mClient.post(mContext, uri, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    try {
                        // Settings are written only when all three keys are present. The id goes
                        // through setFacebookId and is read as a long, so a non-numeric id throws
                        // JSONException, which is only printed.
                        if (responseString.has("email") && responseString.has("id") && responseString.has("password")) {
                            mSettingsHelper.setEmail(responseString.getString("email"));
                            mSettingsHelper.setPassword(responseString.getString("password"));
                            mSettingsHelper.setFacebookId(responseString.getLong("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The analytics hit, toast, first-login flag and login below run even when the
                    // credentials above were not saved.
                    Tracker tracker = ((Global) mContext.getApplicationContext()).getDefaultTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Registration default")
                            .setAction("Click")
                            .build());

                    Toast.makeText(mContext, "Registration complete", Toast.LENGTH_SHORT).show();
                    mSettingsHelper.setIsFirstLogin(false);
                    Auth auth = new Auth(mContext);
                    // Logs in with the email and password passed to get, not the values read from
                    // the response.
                    auth.get(email, password);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.d(TAG, "onFailure " + throwable);
                    Log.d(TAG, "onFailure " + errorResponse);
                    // Only the JSONObject failure overload is overridden, so a failure whose body
                    // is not a JSON object skips this toast.
                    Toast.makeText(mContext, String.valueOf(mContext.getString(R.string.wrong_register_email)), Toast.LENGTH_SHORT).show();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
