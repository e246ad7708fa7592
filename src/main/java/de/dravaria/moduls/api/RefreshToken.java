package de.dravaria.moduls.api;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import de.dravaria.utils.SettingsHelper;

/**
 * Called with the body of every failed call. When the server refused the access token, one refresh
 * grant renews it and refreshDone() lets the caller repeat its call; callers that fail while the
 * refresh runs wait for it. Any other failure, and a failed refresh, end in refreshError().
 */
public class RefreshToken {
    public static boolean isRefresh = false;

    private static final List<RefreshTokenCallback> sWaiting = new ArrayList<>();

    public interface RefreshTokenCallback {
        void refreshDone();

        void refreshError();
    }

    public static void refresh(Context context, String responseBody, RefreshTokenCallback callback) {
        if (responseBody == null || !responseBody.contains("invalid_token")) {
            callback.refreshError();
            return;
        }
        sWaiting.add(callback);
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        final SettingsHelper settings = new SettingsHelper(context);
        RequestParams params = new RequestParams();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", settings.getRefreshToken());
        // A caller on a worker thread (no looper) refreshes on that thread and hears back there.
        AsyncHttpClient client = Looper.myLooper() == null ? new SyncHttpClient() : new AsyncHttpClient();
        client.addHeader("Authorization", ConstantURL.TOKEN);
        client.post(ConstantURL.SERVER + "/oauth/token", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                settings.setAccessToken(response.optString("access_token"));
                settings.setRefreshToken(response.optString("refresh_token"));
                settings.setTokenType(response.optString("token_type"));
                finish(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                finish(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                finish(false);
            }
        });
    }

    private static void finish(boolean done) {
        isRefresh = false;
        List<RefreshTokenCallback> callbacks = new ArrayList<>(sWaiting);
        sWaiting.clear();
        for (RefreshTokenCallback callback : callbacks) {
            if (done) {
                callback.refreshDone();
            } else {
                callback.refreshError();
            }
        }
    }
}
