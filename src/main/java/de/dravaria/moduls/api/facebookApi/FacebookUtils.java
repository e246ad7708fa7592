/*
 * Treats the user as logged into Facebook whenever any current access token exists, regardless of
 * expiry.
 */
package de.dravaria.moduls.api.facebookApi;

import com.facebook.AccessToken;

public class FacebookUtils {
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }
}
