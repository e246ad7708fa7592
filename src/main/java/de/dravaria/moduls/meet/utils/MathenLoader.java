/*
 * Builds User items from a list of ids on a background AsyncTask. For each id, in order, it
 * fetches /api/users/{id} through SyncClient with the given authorization token, parses the body
 * with Gson into a MathenUserResponse and wraps it with the id. The finished list reaches the
 * listener on the main thread in onPostExecute.
 */
package de.dravaria.moduls.meet.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.meet.model.MathenUserResponse;
import de.dravaria.moduls.meet.model.User;

import java.util.ArrayList;
import java.util.List;

public class MathenLoader {
    private OnLoadingComplected mCallBack;
    private String mAuthorizationToken;

    public interface OnLoadingComplected {
        void onComplected(List<User> items);
    }

    /**
     * Listener and token go into fields that the task reads later, so a second call before the
     * first task finishes replaces both for that task too. AsyncTask.execute must be called on the
     * main thread.
     */
    public void loadMeetsResponse(Context context, String userId, List<String> data, OnLoadingComplected listener, String authorizationToken) {
        mCallBack = listener;
        mAuthorizationToken = authorizationToken;
        new LoaderTask(context, userId, data).execute();
    }

    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private List<String> ids;
        private List<User> items;
        private String userId;

        LoaderTask(Context context, String userId, List<String> ids) {
            this.ids = ids;
            this.context = context;
            this.userId = userId;
            items = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Any exception ends the loop, but users already added are still delivered, e.g. three
            // ids with a throw on the second give the listener one user.
            try {
                for (int i = 0; i < ids.size(); i++) {
                    MathenUserResponse response = loadResponse(context, userId, ids.get(i));
                    User item = new User();
                    item.setUserResponse(response);
                    item.setId(ids.get(i));
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mCallBack.onComplected(items);
        }


    }

    private MathenUserResponse loadResponse(Context context, String meId, String id) {
        // Logs only whether the token is set, never its value.
        Log.d("MathenUserResponse", "mAuthorizationToken " + (mAuthorizationToken != null ? "set" : "null"));
        // A one-element array lets the anonymous callback store the parsed result; it is read
        // right after the call returns and stays null on an error status or a parse failure, so
        // the User then carries a null response.
        final MathenUserResponse[] response = {null};

        new SyncClient<>(context, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                try {
                    Gson gson = new Gson();
                    response[0] = gson.fromJson(responseData, MathenUserResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("MathenUserResponse", "Exception " + e.getMessage());
                }
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                Log.d("MathenUserResponse", "error " + errorResponse);
            }
        }).getWithUserTokenSync("/api/users/" + id, mAuthorizationToken);

        return response[0];
    }
}
