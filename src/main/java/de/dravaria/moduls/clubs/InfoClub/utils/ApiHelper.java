/*
 * Sends event check-in, check-out and attendee add/remove requests for the signed-in user, whose
 * id is read from settings each time a request is built. Each method issues one asynchronous
 * request carrying the user token and logs the response on success. On any error the response is
 * handed to RefreshToken.refresh, and when the refresh reports done the same method runs again
 * with the same arguments. A request therefore repeats as long as errors are followed by
 * successful refreshes. The overloads that take an ApiHelperListener report success, or report
 * error only when the refresh fails; the others ignore refresh failures.
 */
package de.dravaria.moduls.clubs.InfoClub.utils;

import android.content.Context;
import android.util.Log;

import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.SettingsHelper;

public class ApiHelper {
    /**
     * Used to build every client, every refresh call and every SettingsHelper.
     */
    private Context mContext;
    private String TAG = "ApiHelper";

    public ApiHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Posts to "/api/events/{event_id}/check-in/{userId}"; event_id is final so that the retry
     * inside refreshDone can reuse it.
     */
    public void checkInUser(final String event_id) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                // statusCode and error are not inspected; whether a retry happens is left entirely
                // to RefreshToken.refresh.
                RefreshToken.refresh(mContext, response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        // Re-enters this method, which builds a fresh client and reads the user id
                        // again.
                        checkInUser(event_id);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                Log.d(TAG, response);
            }
        }).postWithUserToken("/api/events/" + event_id + "/check-in/" + new SettingsHelper(mContext).getId());
    }

    /**
     * Mirrors checkInUser, using the check-out path.
     */
    public void checkOutUser(final String event_id) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                RefreshToken.refresh(mContext, response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        checkOutUser(event_id);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                Log.d(TAG, response);
            }
        }).postWithUserToken("/api/events/" + event_id + "/check-out/" + new SettingsHelper(mContext).getId());
    }

    /**
     * Posts to "/api/users/{userId}/event-attendees/{event_id}", the same path deleteAttendeeUser
     * sends a DELETE to; the caller is told nothing of the outcome.
     */
    public void attendeesUser(final String event_id) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                RefreshToken.refresh(mContext, response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        attendeesUser(event_id);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                Log.d(TAG, response);
            }
        }).postWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/event-attendees/" + event_id);
    }
    /**
     * Sends the same request as attendeesUser(String); the listener is passed into the retry, so a
     * single outcome is reported across refreshes.
     */
    public void attendeesUser(final String event_id, final ApiHelperListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                RefreshToken.refresh(mContext, response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        attendeesUser(event_id, listener);
                    }

                    @Override
                    public void refreshError() {
                        // A failed request by itself never reaches listener.error; only a failed
                        // refresh does.
                        listener.error();
                    }
                });
            }

            @Override
            public void success(String response) {
                listener.success();
                Log.d(TAG, response);
            }
        }).postWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/event-attendees/" + event_id);
    }

    /**
     * Sends a DELETE to the attendee path that attendeesUser posts to, without reporting the
     * result.
     */
    public void deleteAttendeeUser(final String event_id) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                RefreshToken.refresh(mContext, response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        deleteAttendeeUser(event_id);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String response) {
                Log.d(TAG, response);
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/event-attendees/" + event_id);
    }

    /**
     * Listener variant of the delete; success is reported after the response is logged, and a
     * failed refresh maps to listener.error.
     */
    public void deleteAttendeeUser(final String event_id, final ApiHelperListener listener) {
        new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String response, Throwable error, int statusCode) {
                RefreshToken.refresh(mContext, response, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        deleteAttendeeUser(event_id, listener);
                    }

                    @Override
                    public void refreshError() {
                        listener.error();
                    }
                });
            }

            @Override
            public void success(String response) {
                Log.d(TAG, response);
                listener.success();
            }
        }).deleteWithUserToken("/api/users/" + new SettingsHelper(mContext).getId() + "/event-attendees/" + event_id);
    }

    /**
     * Callers get no response body or status, only which of the two outcomes ended the request.
     */
    public interface ApiHelperListener {
        void success();

        void error();
    }
}
