/*
 * Reports the user's online state to the server with a PUT to that user's online-status endpoint,
 * sent with the user token through AsyncClient. The callback only delegates to the default
 * ResponseCallback handling.
 */
package de.dravaria.moduls.api.aouth.utils;

import android.content.Context;

import de.dravaria.moduls.api.AsyncClient;
import de.dravaria.moduls.api.aouth.model.UserStatus;
import de.dravaria.moduls.api.interfaces.ResponseCallback;
import de.dravaria.utils.SettingsHelper;

public class AuthManager {

    public static void updateOnlineStatus(Context context, boolean isOnline) throws Exception {
        // Built by concatenation, so for isOnline true the body is { "online": true}.
        String json = "{ \"online\": " + isOnline + "}";
        ResponseCallback<UserStatus> handler = new ResponseCallback<UserStatus>() {
            @Override
            public Class<UserStatus> getNameClass() {
                return UserStatus.class;
            }

            @Override
            public UserStatus success(UserStatus object) {
                return super.success(object);
            }

            @Override
            public String error(String responseString, Throwable throwable, int statusCode) {
                return super.error(responseString, throwable, statusCode);
            }
        };
        // The user id comes from SettingsHelper, so an id of 42 gives /api/users/42/online-status.
        String url = "/api/users/" + new SettingsHelper(context).getId() + "/online-status";

        new AsyncClient<>(context, handler).putWithUserToken(url, json);
    }
}
