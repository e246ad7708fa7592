/*
 * Marks or unmarks a place as a favourite on the server: addToFavo sends an authenticated POST to
 * /api/places/{id}/like and removeFavo a DELETE to /api/places/{id}/unlike. On an error each hands
 * the error text to RefreshToken and, when that reports success, calls itself again with the same
 * id; responses are only logged.
 */
package de.dravaria.moduls.favolocations.utils;

import android.content.Context;
import android.util.Log;

import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.RefreshToken;
import de.dravaria.moduls.api.interfaces.ResponseCallbackUseString;

public class ApiHelper {
    private String TAG = "ApiHelper";

    private Context mContext;

    public ApiHelper(Context context) {
        mContext = context;

    }

    public void addToFavo(final String id) {
        AsyncClient client = new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String error, Throwable throwable, int statusCode) {
                RefreshToken.refresh(mContext, error, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        // Each retry builds a fresh client, so an error after a successful refresh
                        // starts another refresh cycle.
                        addToFavo(id);
                    }

                    @Override
                    public void refreshError() {
                        Log.d(TAG, error);
                    }
                });
            }

            @Override
            public void success(String json) {
                Log.d(TAG, json);
            }


        });

        // Returns at once; the outcome arrives only through the callbacks above.
        client.postWithUserToken("/api/places/" + id + "/like");
    }

    public void removeFavo(final String id) {
        AsyncClient client = new AsyncClient<>(mContext, new ResponseCallbackUseString() {
            @Override
            public void error(String error, Throwable throwable, int statusCode) {
                RefreshToken.refresh(mContext, error, new RefreshToken.RefreshTokenCallback() {
                    @Override
                    public void refreshDone() {
                        // Same retry scheme as addToFavo; if refreshing fails, the unlike is
                        // dropped without logging.
                        removeFavo(id);
                    }

                    @Override
                    public void refreshError() {

                    }
                });
            }

            @Override
            public void success(String json) {
                Log.d(TAG, json);
            }


        });

        client.deleteWithUserToken("/api/places/" + id + "/unlike");
    }


}
