// Stand-in for Instagram's OAuth sign-in and user service (api.instagram.com), which can't be had
// here. Signing in always signs in one test identity and hands out an access token; the user
// service answers the user JSON ({"data":{"username":...}}) for a token that is signed in.
package com.instagram;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstagramService {
    private static final String TEST_USERNAME = "dravaria.tester";
    /** access token -> username */
    private static final Map<String, String> SESSIONS = new HashMap<>();

    public static String authorize() {
        String token = UUID.randomUUID().toString();
        SESSIONS.put(token, TEST_USERNAME);
        return token;
    }

    /** The user JSON for accessToken, or null when that token is not signed in. */
    public static String getUser(String accessToken) {
        String username = SESSIONS.get(accessToken);
        if (username == null) {
            return null;
        }
        try {
            return new JSONObject().put("data", new JSONObject().put("username", username)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void signOut(String accessToken) {
        SESSIONS.remove(accessToken);
    }
}
