/*
 * Fetches full place records for a list of place ids off the main thread and reports them to one
 * callback. loadClubsResponse stores the callback and starts a LoaderTask; its doInBackground
 * calls loadResponse for each id in order, each a blocking SyncClient GET to /api/places/{id}, and
 * onPostExecute delivers the collected list on the main thread.
 */
package de.dravaria.moduls.favolocations.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.getPlaces.model.NearbyResponse;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;

import java.util.ArrayList;
import java.util.List;

public class ClubsLoader {
    /**
     * Read by LoaderTask in onPostExecute; each loadClubsResponse call overwrites it.
     */
    private OnLoadingComplected mCallBack;
    private String TAG = getClass().getName();


    public void loadClubsResponse(Context context, List<String> ids, OnLoadingComplected callBack) {
        mCallBack = callBack;
        new LoaderTask(context, ids).execute();
    }

    private class LoaderTask extends AsyncTask<Void, Void, Void> {
        private List<NearbyResponse> items;
        private Context context;
        private List<String> ids;


        LoaderTask(Context context, List<String> ids) {
            this.ids = ids;
            this.context = context;
            items = new ArrayList<>();


        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // Ids are fetched one after another; if a call throws, the loop stops and the
                // callback still receives the responses gathered before that id, possibly an empty
                // list.
                for (int i = 0; i < ids.size(); i++) {
                    items.add(loadResponse(context, ids.get(i)));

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

    private NearbyResponse loadResponse(Context context, String id) throws Exception {
        // A one-element array lets the anonymous callback replace the result; it starts as an
        // empty NearbyResponse, which is what gets returned when the success callback does not
        // run.
        final NearbyResponse[] nearbyResponse = {new NearbyResponse()};
        SyncClient client = new SyncClient<>(context, new ResponseCallbackUseString() {
            @Override
            public void error(String error, Throwable throwable, int statusCode) {

                Log.d(TAG, error);
            }

            @Override
            public void success(String json) {

                Gson gson = new Gson();

                nearbyResponse[0] = gson.fromJson(json, NearbyResponse.class);
            }
        });

        client.getWithUserTokenSync("/api/places/" + id);
        return nearbyResponse[0];
    }

    public interface OnLoadingComplected {
        void onComplected(List<NearbyResponse> nearbyResponses);
    }
}
