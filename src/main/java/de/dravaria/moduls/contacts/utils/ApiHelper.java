/*
 * Removes a friend of the signed-in user on the server with an authorized DELETE and reports the
 * outcome through OnCompletedListener. Any error response is handed to RefreshToken. When that
 * refresh succeeds, the whole deleteFriend call starts again; when it fails, the listener's
 * onError runs.
 */
package de.dravaria.moduls.contacts.utils;

import android.content.Context;
import android.util.Log;

import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.SettingsHelper;

public class ApiHelper {

    private String TAG = "ApiHelper";
    private Context mContext;

    public interface OnCompletedListener {
        void onCompleted();

        void onError();
    }

    public ApiHelper(Context context) {
        mContext = context;
    }


    public void deleteFriend(final String userFriendId, final OnCompletedListener listener) {


        // Each attempt builds its own AsyncClient, so the retry after a refresh repeats the full
        // request and reports to the same listener.
        AsyncClient client = new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                // refresh token
                RefreshToken.refresh(mContext, responseString, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        // call again
                        deleteFriend(userFriendId, listener);
                    }

                    @Override
                    public void refreshError() {
                        listener.onError();
                    }
                });
            }

            @Override
            public void success(String response) {
                listener.onCompleted();
                Log.d(TAG, response);

            }
        });

        // The path joins the stored own user id with the friend's id:
        // "/api/users/<ownId>/remove-friend/<friendId>".
        client.deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/remove-friend/" + userFriendId);
    }
}
