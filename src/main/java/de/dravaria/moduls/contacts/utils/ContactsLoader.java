/*
 * Fetches the details of a list of friends one after another on an AsyncTask and hands the
 * collected Friend objects to a callback on the main thread. LoaderTask walks the ids, and
 * loadResponse issues one request per id through SyncClient. setFriendResponse then parses the
 * JSON into the Friend that loadResponse returns. The callback sits in one field shared by every
 * task this loader starts, so a later loadFriendsResponse call redirects tasks still running.
 */
package de.dravaria.moduls.contacts.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.dravaria.moduls.api.SyncClient;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.moduls.contacts.model.Friend;
import de.dravaria.moduls.contacts.model.FriendResponse;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoader {

    public interface OnLoadingComplected {
        void onComplected(List<Friend> items);
    }

    private OnLoadingComplected mCallBack;

    String TAG = getClass().getName();


    public void loadFriendsResponse(Context context, String requestId, List<String> requestIds, OnLoadingComplected callback) {
        mCallBack = callback;
        LoaderTask loader = new LoaderTask(context, requestId, requestIds);
        loader.execute();
    }

    class LoaderTask extends AsyncTask<Void, Void, Void> {

        private List<Friend> items;
        private List<String> ids;
        private Context context;
        private String userId;

        public LoaderTask(Context context, String requestId, List<String> requestIds) {
            // contacts ID's
            ids = requestIds;
            this.context = context;
            // user ID
            this.userId = requestId;
            items = new ArrayList<>();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Requests run in sequence. An exception from any of them ends the loop, and the
                // friends gathered so far are still delivered.
                for (int i = 0; i < ids.size(); i++) {
                    Friend friend = loadResponse(context, userId, ids.get(i));
                    // Added only when the request succeeded; a failed one leaves the Friend
                    // without an id.
                    if (friend.getId() != null) {
                        items.add(friend);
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
            // Runs on the main thread. The list may be empty, for example when every request
            // failed.
            mCallBack.onComplected(items);
        }
    }

    /**
     * Returns the same Friend that the success callback fills. Its fields are set only if that
     * callback has run by the time getWithUserTokenSync returns; otherwise it comes back blank and
     * the loop drops it for lacking an id.
     */
    private Friend loadResponse(Context context, String requestId, final String contactId) throws InterruptedException {
        final Friend result = new Friend();

        SyncClient client = new SyncClient<>(context, new ResponseCallbackUseString() {
            @Override
            public void error(String responseString, Throwable throwable, int statusCode) {
                // Errors are only logged; nothing is retried here.
                Log.d(TAG, responseString);
            }

            @Override
            public void success(String response) {
                setFriendResponse(result, response, contactId);
            }
        });

        client.getWithUserTokenSync("/api/users/" + requestId + "/friend/" + contactId);

        return result;
    }

    private void setFriendResponse(Friend result, String response, String contactId) {
        try {
            Gson gson = new Gson();
            // Gson maps the body onto FriendResponse. The id comes from the requested contactId,
            // not from the body.
            FriendResponse fr = gson.fromJson(response, FriendResponse.class);

            result.setImages(fr.getImages());
            // The id is set second, so a body without a user detail still gives a Friend with an
            // id and images, which the loop keeps. An unparsable or empty body throws before this
            // line and leaves no id.
            result.setId(contactId);
            result.setName(fr.getUserDetail().getFirstName());
            result.setBirthday(fr.getUserDetail().getBirthday());
            // The party count is the number of event attendee entries in the user detail.
            result.setParty(fr.getUserDetail().getEventAttendees().size());
            result.setLastName(fr.getUserDetail().getLastName());
            result.setStatus(fr.getUserDetail().isStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
