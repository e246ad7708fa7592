/*
 * Sends the user's profile to the server and reads and writes the locally cached copy of it.
 * updateUserInfo PUTs the given user info as JSON, retries after each successful token refresh,
 * stores the server reply in the cache and reports the outcome through UserUpdateListener. The
 * optional ProgressView is shown at the start of each attempt and hidden when it ends either way.
 * getLocalUserInfo and setLocalUserInfo read and write the same cache a successful update writes.
 */
package de.dravaria.moduls.profil.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;

import de.dravaria.Global;
import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.api.userInfo.model.ResponseUserInfo;
import de.dravaria.utils.SaveJsonToFile;
import de.dravaria.utils.SettingsHelper;
import de.dravaria.view.progress.ProgressView;

public class ProfileUtils {
    private static final String TAG = ProfileUtils.class.getName();
    private ProgressView mProgressView;
    private Context mContext;

    /**
     * progressView may be null, in which case showProgress and hideProgress do nothing.
     */
    public ProfileUtils(Context context, ProgressView progressView) {
        mContext = context;
        mProgressView = progressView;
    }

    /**
     * The path uses the id kept in SettingsHelper, so id 42 gives /api/users/42. On an error the
     * token is refreshed from the error response and the same info and listener are sent again;
     * done follows only after the reply is cached, error only after a failed refresh.
     */
    public void updateUserInfo(final ResponseUserInfo mResponseUserInfo, final UserUpdateListener mUserUpdateListener) {
        showProgress();

        new AsyncClient<ResponseUserInfo>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(final String responseString, Throwable throwable, int statusCode) {
                RefreshToken.refresh(mContext, responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        updateUserInfo(mResponseUserInfo,mUserUpdateListener);
                    }

                    @Override
                    public void refreshError() {
                        Log.d(TAG, String.format("responseString %s", responseString));
                        Toast.makeText(FacebookSdk.getApplicationContext(), "responseString", Toast.LENGTH_LONG).show();
                        mUserUpdateListener.error();
                        hideProgress();
                    }
                });
            }

            @Override
            public void success(String response) {
                // Writes through the global base context while getLocalUserInfo reads with
                // mContext; both name the same ResponseUserInfo class.
                new SaveJsonToFile<ResponseUserInfo>(Global.getGlobal().getBaseContext()).writeData(response, ResponseUserInfo.class);
                hideProgress();
                mUserUpdateListener.done();
            }

        }).putWithUserToken("/api/users/" + new SettingsHelper(mContext).getId(), new Gson().toJson(mResponseUserInfo));
    }


    public void showProgress() {
        if (mProgressView != null)
            mProgressView.show();
    }

    public void hideProgress() {
        if (mProgressView != null)
            mProgressView.hide();
    }

    /**
     * Overwrites the cached user info with the given JSON string, as a successful update does.
     */
    public void setLocalUserInfo(String json) {
        new SaveJsonToFile<ResponseUserInfo>(Global.getGlobal().getBaseContext()).writeData(json, ResponseUserInfo.class);
    }

    /**
     * Returns null when nothing is cached or the cached string is empty; otherwise a freshly
     * parsed object, so edits to it reach the cache only when written back.
     */
    public ResponseUserInfo getLocalUserInfo() {
        ResponseUserInfo mResponseUserInfo = null;
        String json = new SaveJsonToFile<ResponseUserInfo>(mContext).getJson(ResponseUserInfo.class);
        if (json != null && !json.isEmpty()) {
            Gson gson = new Gson();
            mResponseUserInfo = gson.fromJson(json, ResponseUserInfo.class);
        }

        return mResponseUserInfo;
    }

    /**
     * Outcome of updateUserInfo: done after the reply is cached, error after a failed token
     * refresh.
     */
    public interface UserUpdateListener {
        void done();

        void error();
    }
}
