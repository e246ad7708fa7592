package de.dravaria.moduls.wanttogo.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.events.EventResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches event info for each id off the main thread and passes the collected list to the
 * callback.
 */
public class EventsLoader {
    private String TAG = getClass().getName();
    private OnLoadingComplected mCallBack;

    public void loadEventsResponse(Context mContext, List<String> ids, OnLoadingComplected cb) {
        mCallBack = cb;
        new LoaderTask(mContext,ids).execute();
    }


    /**
     * Relies on getWithUserTokenSync running the callback before it returns; otherwise the blank
     * default below is returned.
     */
    private EventResponse loadResponse(Context mContext, String id) throws InterruptedException {

        // One-element array so the callback can replace the result. It starts as an empty
        // response, so the error path still returns a non-null object.
        final EventResponse[] result = {new EventResponse()};
        SyncClient syncClient = new SyncClient(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String errorString, Throwable throwable, int statusCode) {
                Log.d(TAG, errorString);
            }

            @Override
            public void success(String successString) {
                result[0] = setEventsResponse(successString);

            }
        });

        syncClient.getWithUserTokenSync("/api/events/info-by-event-id/" + id);

        return result[0];
    }


    /**
     * Parse errors are swallowed and give null.
     */
    private EventResponse setEventsResponse(String successString) {
        EventResponse gsonResponse=null;
        try {
             gsonResponse = new Gson().fromJson(successString, EventResponse.class);
        } catch (Exception ignored) {}
        return gsonResponse;
    }

    class LoaderTask extends AsyncTask<Void, Void, Void> {
        private List<EventResponse> items;
        private Context        context;
        private List<String>   ids;

        /**
         * Loads the event info for each of the given ids in a background thread.
         *
         * @param context Context used for the requests
         * @param ids Event ids
         */
        LoaderTask(Context context, List<String> ids) {
            this.ids = ids;
            this.context = context;
            this.items = new ArrayList<>();
        }

        /**
         * Ids are fetched one after another. The first exception ends the loop, and the callback
         * gets only the items gathered so far. An id whose response does not parse (null) is
         * left out, and the loop goes on.
         */
        @Override protected Void doInBackground(Void... params) {
            try {

                for (int i = 0; i < ids.size(); i++) {
                    EventResponse wntGoResponse = loadResponse(context, ids.get(i));
                    if (wntGoResponse != null) {
                        wntGoResponse.setId(ids.get(i));
                        items.add(wntGoResponse);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. mCallBack is shared, so the latest loadEventsResponse call
            // decides who receives every pending result.
            mCallBack.onComplected(items);
        }
    }

    public  interface OnLoadingComplected {
        void onComplected(List<EventResponse> items);
    }
}
