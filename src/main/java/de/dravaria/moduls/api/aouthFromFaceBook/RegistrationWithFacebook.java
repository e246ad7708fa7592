/*
 * Registers a Facebook user on the server by posting a JSON body built from the Facebook profile,
 * then obtains API tokens through FacebookAuth. The handler field reads the profile and Facebook
 * token that get stores in fields, so it depends on get having set them first. A 409 response
 * leads to the same token request as a success does.
 */
package de.dravaria.moduls.api.aouthFromFaceBook;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

import de.dravaria.moduls.aout.model.UserInfoFromServerFB;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.ConstantURL;
import de.dravaria.moduls.api.aouthFromFaceBook.model.ResponseDataFB;
import de.dravaria.moduls.api.aouthFromFaceBook.model.ResponseUserInfo;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.utils.SettingsHelper;

public class RegistrationWithFacebook {


    private Context mContext;
    private AsyncHttpClient mClient;
    private String TAG = this.getClass().getName();
    private SettingsHelper settingsHelper;
    private UserInfoFromServerFB mUserInfoFromServerFB;
    private String mFaceBookAccessToken;


    public RegistrationWithFacebook(Context context) {
        mContext = context;
        mClient = new AsyncHttpClient();
        PersistentCookieStore mCookieStore = new PersistentCookieStore(context);
        settingsHelper = new SettingsHelper(context);

        mCookieStore.clear();
        mClient.setCookieStore(mCookieStore);
    }


    /**
     * Stores the email and Facebook id in SettingsHelper before sending, because FacebookAuth
     * later reads that email as its username. Gender is upper-cased, so "male" becomes "MALE", and
     * getGender must not return null.
     */
    public void get(String deviceId, String faceBookAccessToken, UserInfoFromServerFB userInfoFromServerFB) {
        mUserInfoFromServerFB = userInfoFromServerFB;
        mFaceBookAccessToken = faceBookAccessToken;
        // The Facebook token travels as a query parameter, while the profile goes in the JSON
        // body.
        String url = "/api/register/facebook?accessToken=" + faceBookAccessToken;
        mClient.setTimeout(12000);
        mClient.addHeader("Authorization", ConstantURL.TOKEN);
        ResponseDataFB registrationData = new ResponseDataFB();
        registrationData.setEmail(userInfoFromServerFB.getEmail());
        registrationData.setDeviceUDID(deviceId);
        ResponseDataFB.UserDetailEntity userDetailEntity = new ResponseDataFB.UserDetailEntity();
        userDetailEntity.setFirstName(userInfoFromServerFB.getFirst_name());
        userDetailEntity.setLastName(userInfoFromServerFB.getLast_name());
        userDetailEntity.setGender(userInfoFromServerFB.getGender().toUpperCase());
        userDetailEntity.setFacebookId(userInfoFromServerFB.getId());
        registrationData.setUserDetail(userDetailEntity);
        settingsHelper.setEmail(userInfoFromServerFB.getEmail());
        settingsHelper.setFacebookId(userInfoFromServerFB.getId());
        Gson gson = new Gson();

        String json = gson.toJson(registrationData);


        // postWithBaseToken sends the JSON, and handler receives the outcome in either success or
        // error.
        new AsyncClient<ResponseUserInfo>(mContext, handler).postWithBaseToken(url, json);

    }


    /**
     * Created together with the instance and shared by every get call on it, so it uses whatever
     * profile and token get stored last.
     */
    ResponseCallback<ResponseUserInfo> handler = new ResponseCallback<ResponseUserInfo>() {
        @Override
        public Class<ResponseUserInfo> getNameClass() {
            return ResponseUserInfo.class;
        }

        @Override
        public ResponseUserInfo success(ResponseUserInfo object) {
            FacebookAuth facebookAuth = new FacebookAuth(mContext, mUserInfoFromServerFB);
            // get API token
            facebookAuth.get(mFaceBookAccessToken);
            return super.success(object);
        }

        @Override
        public String error(String responseString, Throwable throwable, int statusCode) {
            // Status 409 is handled like a success by requesting tokens; any other error only
            // falls through to the default handling.
            if (statusCode == 409) {                // если пользователь с таким лого в соц сети есть на нашем сервере
                FacebookAuth facebookAuth = new FacebookAuth(mContext, mUserInfoFromServerFB);
                // get API token
                facebookAuth.get(mFaceBookAccessToken);

            }
            return super.error(responseString, throwable, statusCode);
        }
    };


}
