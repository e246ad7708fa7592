/*
 * Each call builds a SyncHttpClient with a fresh Authorization header and runs the request on the
 * caller's thread. The reply, decoded as UTF-8, goes to the single string callback. Unlike
 * AsyncClient, an empty success body goes to success and not to error. A null failure body becomes
 * "".
 */
package de.dravaria.moduls.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.SettingsHelper;

/**
 * Blocking calls to the app's server, for worker threads: the callback has run when a method
 * returns. Paths are relative to ConstantURL.SERVER unless the method says otherwise.
 */
public class SyncClient<T> {
    private Context mContext;
    private ResponseCallbackUseString mCallback;

    public SyncClient(Context context, ResponseCallbackUseString callback) {
        mContext = context;
        mCallback = callback;
    }

    public void getWithUserTokenSync(String url) {
        client(userToken()).get(ConstantURL.SERVER + url, handler());
    }

    /**
     * authToken is used as the whole header value, so it must already include the type, for
     * example "Bearer " followed by the token.
     */
    public void getWithUserTokenSync(String url, String authToken) {
        client(authToken).get(ConstantURL.SERVER + url, handler());
    }

    /**
     * The url is used as it is, so it must be a full address.
     */
    public void getWithUserTokenSyncWithoutbaseUrl(String url) {
        client(userToken()).get(url, handler());
    }

    public void postWithUserTokenSync(String url, String json) {
        client(userToken()).post(mContext, ConstantURL.SERVER + url, AsyncClient.entity(json), "application/json", handler());
    }

    public void postWithUserTokenSync(String url, RequestParams params) {
        client(userToken()).post(ConstantURL.SERVER + url, params, handler());
    }

    /**
     * Read on every call, so a token stored after a refresh is used by the next request.
     */
    private String userToken() {
        SettingsHelper settings = new SettingsHelper(mContext);
        return settings.getTokenType() + " " + settings.getAccessToken();
    }

    private SyncHttpClient client(String authorization) {
        SyncHttpClient client = new SyncHttpClient();
        client.addHeader("Authorization", authorization);
        return client;
    }

    private TextHttpResponseHandler handler() {
        return new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                mCallback.success(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                mCallback.error(response == null ? "" : response, throwable, statusCode);
            }
        };
    }
}
