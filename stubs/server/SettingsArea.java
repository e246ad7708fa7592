/*
 * Stand-in for the app's REST server: unblocking a user. Blocked users are the
 * ids in the user's "blockedUsers"; the reply is the user, or 404 when the other was not blocked.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class SettingsArea implements Area {

    @Override
    public void register(Router router) {
        router.delete("/api/users/{me}/unblock/{userId}", request -> {
            JsonObject me = request.self(request.path.get("me"));
            String other = request.path.get("userId");
            return me.getAsJsonArray("blockedUsers").remove(new JsonPrimitive(other))
                    ? Reply.json(me) : Reply.error(404, "User " + other + " is not blocked");
        });
    }
}
