/*
 * Stand-in for the app's REST server: unblocking a user (APP-MAP 3.2 U23). Blocked users are the
 * ids in the user's "blockedUsers".
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class SettingsArea implements Area {

    @Override
    public void register(Router router) {
        router.delete("/api/users/{me}/unblock/{userId}", this::unblock);
    }

    /** Replies with the user; 404 when the other user was not blocked. */
    private Reply unblock(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        if (!me.getAsJsonArray("blockedUsers").remove(new JsonPrimitive(request.path.get("userId")))) {
            return Reply.error(404, "User " + request.path.get("userId") + " is not blocked");
        }
        return Reply.json(me);
    }
}
