/*
 * Fetches the current Facebook user's events through an asynchronous Graph API request and hands
 * the Gson-parsed result to a listener. The request uses whichever access token is current at call
 * time. The listener hears back at most once: onCompleted with the parsed object, or onError if
 * parsing throws.
 */
package de.dravaria.moduls.api.facebookApi;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;

import de.dravaria.moduls.api.facebookApi.model.EventsResponse;

@Deprecated
public class FaceBookEvents {
    public static void importEventsFromFaceBook(final OnCompletedListener onCompletedListener) {
        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/events",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            Gson gson = new Gson();
                            // A response without a JSON object makes toString throw, and the catch
                            // below turns that into onError.
                            EventsResponse events = gson.fromJson(response.getJSONObject().toString(), EventsResponse.class);
                            // A null parse result returns without calling either listener method,
                            // so the caller gets no signal.
                            if (events == null) {
                                return;
                            } else {
                                onCompletedListener.onCompleted(events);
                            }
                        } catch (Exception e) {
                            onCompletedListener.onError();
                        }

                    }
                }
        ).executeAsync();
    }

    public interface OnCompletedListener {
        void onCompleted(EventsResponse response);

        void onError();
    }
}
