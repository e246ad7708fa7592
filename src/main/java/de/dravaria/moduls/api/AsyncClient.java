/*
 * Each request method builds a new AsyncHttpClient whose Authorization header comes from one of
 * three places: the stored user token, the app's fixed ConstantURL.TOKEN, or nothing at all for
 * getWithUrl. Each constructor sets exactly one of the three callback fields. deliver and error
 * choose the callback in the same order: string, then list, then object. Each request gets its own
 * TextHttpResponseHandler, which sends successes to deliver and failures to error.
 */
package de.dravaria.moduls.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONObject;

import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.moduls.api.interfaces.ResponseCallbackList;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;
import de.dravaria.utils.SettingsHelper;

/**
 * Asynchronous calls to the app's server. Paths are relative to ConstantURL.SERVER. The answer
 * goes to the callback on the calling thread: a ResponseCallbackList first gets the raw text and
 * then the parsed list, a ResponseCallback the raw text and then the parsed object. A failure, and
 * a success with an empty body, go to error(body, throwable, statusCode).
 */
public class AsyncClient<T> {
    /**
     * The content type sent with JSON bodies.
     */
    private static final String JSON = "application/json";

    private Context mContext;
    /**
     * Exactly one of these three fields is non-null, namely the one matching the constructor that
     * was used.
     */
    private ResponseCallback<T> mCallback;
    private ResponseCallbackList<T> mCallbackList;
    private ResponseCallbackUseString mCallbackString;

    public AsyncClient(Context context, ResponseCallback<T> callback) {
        mContext = context;
        mCallback = callback;
    }

    public AsyncClient(Context context, ResponseCallbackList<T> callback) {
        mContext = context;
        mCallbackList = callback;
    }

    public AsyncClient(Context context, ResponseCallbackUseString callback) {
        mContext = context;
        mCallbackString = callback;
    }

    public void getWithUserToken(String url) {
        // The path is appended to SERVER as it is, so it starts with a slash: "/api/oauth/user"
        // becomes SERVER plus "/api/oauth/user".
        userClient().get(ConstantURL.SERVER + url, handler());
    }

    public void getWithUserToken(String url, RequestParams params) {
        userClient().get(ConstantURL.SERVER + url, params, handler());
    }

    public void getWithBaseToken(String url) {
        baseClient().get(ConstantURL.SERVER + url, handler());
    }

    /**
     * Takes a full address rather than a path and sends no Authorization header.
     */
    public void getWithUrl(String url) {
        new AsyncHttpClient().get(url, handler());
    }

    public void postWithUserToken(String url) {
        userClient().post(ConstantURL.SERVER + url, handler());
    }

    public void postWithUserToken(String url, RequestParams params) {
        userClient().post(ConstantURL.SERVER + url, params, handler());
    }

    public void postWithUserToken(String url, String json) {
        // The JSON text is sent as a UTF-8 entity with the application/json content type.
        userClient().post(mContext, ConstantURL.SERVER + url, entity(json), JSON, handler());
    }

    /**
     * This overload uses the context it is given and an entity the caller has already built.
     */
    public void postWithUserToken(Context context, String url, StringEntity entity) {
        userClient().post(context, ConstantURL.SERVER + url, entity, JSON, handler());
    }

    public void postWithUserTokenUtf8(String url, JSONObject json) {
        // String.valueOf turns a null JSONObject into the text "null", which is then sent as the
        // body.
        userClient().post(mContext, ConstantURL.SERVER + url, entity(String.valueOf(json)), JSON, handler());
    }

    public void postWithUserTokenText(String url, String text) {
        // Sent as UTF-8 plain text rather than JSON.
        userClient().post(mContext, ConstantURL.SERVER + url, new StringEntity(text, "UTF-8"), "text/plain", handler());
    }

    public void postWithBaseToken(String url) {
        baseClient().post(ConstantURL.SERVER + url, handler());
    }

    public void postWithBaseToken(String url, String json) {
        baseClient().post(mContext, ConstantURL.SERVER + url, entity(json), JSON, handler());
    }

    public void putWithUserToken(String url, String json) {
        userClient().put(mContext, ConstantURL.SERVER + url, entity(json), JSON, handler());
    }

    public void putWithUserToken(String url, RequestParams params) {
        userClient().put(ConstantURL.SERVER + url, params, handler());
    }

    public void patchWithUserToken(String url) {
        userClient().patch(ConstantURL.SERVER + url, handler());
    }

    public void deleteWithUserToken(String url) {
        userClient().delete(ConstantURL.SERVER + url, handler());
    }

    public void deleteWithUserToken(String url, RequestParams params) {
        userClient().delete(ConstantURL.SERVER + url, params, handler());
    }

    private AsyncHttpClient userClient() {
        // The token type and access token are read at the time of each call, so a token stored
        // after a refresh is picked up by the next request.
        SettingsHelper settings = new SettingsHelper(mContext);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", settings.getTokenType() + " " + settings.getAccessToken());
        return client;
    }

    private AsyncHttpClient baseClient() {
        // The app's fixed credentials, for calls made where no user is signed in.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", ConstantURL.TOKEN);
        return client;
    }

    /**
     * Package-private so that SyncClient encodes its JSON bodies the same way.
     */
    static StringEntity entity(String json) {
        return new StringEntity(json, "UTF-8");
    }

    private TextHttpResponseHandler handler() {
        return new TextHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                deliver(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A null failure body becomes "", so callbacks never get null from here.
                error(response == null ? "" : response, throwable, statusCode);
            }
        };
    }

    void deliver(int statusCode, String response) {
        // A 2xx reply with no body, such as a 204, goes to error with a null throwable and the
        // success status code. A null throwable therefore does not mean the network failed.
        if (response == null || response.isEmpty()) {
            error("", null, statusCode);
            return;
        }
        try {
            if (mCallbackString != null) {
                mCallbackString.success(response);
            } else if (mCallbackList != null) {
                // Parsing happens before either success call, so malformed JSON reaches error
                // without any success callback having run. getParameterized builds List of
                // getNameClass(), so Gson creates objects of that class rather than maps.
                List<T> list = new Gson().fromJson(response,
                        TypeToken.getParameterized(List.class, mCallbackList.getNameClass()).getType());
                mCallbackList.success(response);
                mCallbackList.success(list);
            } else {
                // Follows the same order as the list case: parse first, then the raw text, then
                // the object.
                T object = new Gson().fromJson(response, mCallback.getNameClass());
                mCallback.success(response);
                mCallback.success(object);
            }
        } catch (com.google.gson.JsonParseException e) {
            error(response, e, statusCode);
        }
    }

    void error(String response, Throwable throwable, int statusCode) {
        // Uses the same precedence as deliver, so a failure reaches the callback that the
        // constructor set.
        if (mCallbackString != null) {
            mCallbackString.error(response, throwable, statusCode);
        } else if (mCallbackList != null) {
            mCallbackList.error(response, throwable, statusCode);
        } else {
            mCallback.error(response, throwable, statusCode);
        }
    }
}
