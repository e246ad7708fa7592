/*
 * Extracts the server's "message" text from a JSON response body.
 */
package de.dravaria.moduls.api.request;

import org.json.JSONObject;

public class MessageHelper {

    public static String getServerMessage(String responseString) {
        String message;
        // Any failure, such as a body that is not JSON or has no "message" string, yields the
        // fixed fallback text instead.
        try {
            JSONObject json = new JSONObject(responseString);
            message = json.getString("message");
        } catch (Exception e) {
            message = String.valueOf("Internal server error.");
        }
        return message;
    }
}
