/*
 * Parses a token JSON response and stores its access token, refresh token and token type in
 * SettingsHelper.
 */
package de.dravaria.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SaveHelperAcces {
    private String TAG = getClass().getName();
    public void save(String response, SettingsHelper settings) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // All three keys must be present, and if any is missing nothing is stored and the
            // earlier values stay. Invalid JSON is printed and ignored.
            if (
                    jsonObject.has("access_token") &&
                            jsonObject.has("refresh_token") &&
                            jsonObject.has("token_type")) {
                settings.setAccessToken(jsonObject.getString("access_token"));
                settings.setRefreshToken(jsonObject.getString("refresh_token"));
                settings.setTokenType(jsonObject.getString("token_type"));
                Log.d(TAG, "refresh_token saved");
                Log.d(TAG, "access_token saved");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
