/*
 * Turns MegaMeetResponse entries into User items on a background AsyncTask. For each entry it
 * fetches /api/users/{userId} through SyncClient, parses it with Gson and copies the entry's user
 * id and message onto the new User. The list, in input order, reaches the listener on the main
 * thread in onPostExecute. No token is passed here, so SyncClient's two-argument call is used.
 */
package de.dravaria.moduls.meet.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.meet.model.MathenUserResponse;
import de.dravaria.moduls.meet.model.MegaMeetResponse;
import de.dravaria.moduls.meet.model.User;

import java.util.ArrayList;
import java.util.List;

public class MegaMeetsLoader {
    private OnLoadingComplected mCallBack;

    public interface OnLoadingComplected {
        void onComplected(List<User> items);
    }

    /**
     * The listener is kept in a field and read when the task completes, so a second load started
     * before the first finishes sends both results to the newer listener.
     */
    public void loadMeetsResponse(Context context, String userId, List<MegaMeetResponse> data, OnLoadingComplected listener) {
        mCallBack = listener;
        new LoaderTask(context, userId, data).execute();
    }

    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private List<MegaMeetResponse> data;
        private List<User> items;
        private String userId;

        LoaderTask(Context context, String userId, List<MegaMeetResponse> data) {
            this.data = data;
            this.context = context;
            this.userId = userId;
            items = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A thrown exception stops the loop; entries handled so far are still delivered.
            try {
                for (int i = 0; i < data.size(); i++) {
                    MathenUserResponse response = loadResponse(context, userId, data.get(i).getUserId());
                    User item = new User();
                    item.setUserResponse(response);
                    item.setId(data.get(i).getUserId());
                    item.setMessage(data.get(i).getMessage());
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

    private MathenUserResponse loadResponse(Context context, String myId, String id) {
        // Filled by the callback and read right after the call returns; null comes back when the
        // request reports an error or Gson fails, and the User keeps that null.
        final MathenUserResponse[] response = {null};

        new SyncClient<>(context, new ResponseCallbackUseString() {
            @Override
            public void success(String responseData) {
                try {
                    Gson gson = new Gson();
                    response[0] = gson.fromJson(responseData, MathenUserResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(String errorResponse, Throwable e, int statusCode) {
                Log.d("MegaMeetsLoader error", errorResponse);
            }
        }).getWithUserTokenSync("/api/users/" + id);

        return response[0];
    }
}
