/*
 * Stand-in for the app's REST server: meets between users (APP-MAP 3.2 U6, U17, U18). A like is
 * kept in the liker's "likedUsers"; a like answering one the other way makes both users friends
 * ("friends" on both sides). The other user gets a push of the meet or the match. A meet costs a
 * man a free meet ("freeMeets.freeMeets"), else a paid one ("meet"); women meet for nothing.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class LikeArea implements Area {

    private final Store store;

    LikeArea(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.post("/api/users/{me}/like/{userId}", this::like);
        router.delete("/api/users/{me}/unlike/{userId}", this::unlike);
        router.delete("/api/users/{me}/remove-friend/{id}", this::removeFriend);
    }

    /** The user with this id; 404 otherwise. */
    static JsonObject other(Store store, String id) {
        JsonObject user = store.user(id);
        if (user == null) {
            throw Reply.error(404, "No user " + id).halt();
        }
        return user;
    }

    /** The user's array field, made when missing. */
    static JsonArray array(JsonObject user, String field) {
        if (!user.has(field) || !user.get(field).isJsonArray()) {
            user.add(field, new JsonArray());
        }
        return user.getAsJsonArray(field);
    }

    static void befriend(JsonObject a, JsonObject b) {
        for (JsonObject[] pair : new JsonObject[][]{{a, b}, {b, a}}) {
            JsonArray friends = array(pair[0], "friends");
            JsonPrimitive id = new JsonPrimitive(Store.id(pair[1]));
            if (!friends.contains(id)) {
                friends.add(id);
            }
        }
    }

    /** Spends a man's free meet, else a paid one; false when he has none. */
    private static boolean spendMeet(JsonObject user) {
        if ("FEMALE".equals(Store.str(user.getAsJsonObject("userDetail"), "gender"))) {
            return true;
        }
        JsonObject free = user.getAsJsonObject("freeMeets");
        if (free.get("freeMeets").getAsInt() > 0) {
            free.addProperty("freeMeets", free.get("freeMeets").getAsInt() - 1);
        } else if (user.get("meet").getAsInt() > 0) {
            user.addProperty("meet", user.get("meet").getAsInt() - 1);
        } else {
            return false;
        }
        return true;
    }

    /** {"friend": true} when the other user liked the caller before (a match), else false. */
    private Reply like(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject other = other(store, request.path.get("userId"));
        if (!spendMeet(me)) {
            return Reply.error(402, "No meets left");
        }
        boolean match = array(other, "likedUsers").remove(new JsonPrimitive(Store.id(me)));
        store.push(Store.id(other), match ? PushArea.push("match", "friend", Store.id(me)) : PushArea.push("meet", null, null));
        if (match) {
            befriend(me, other);
        } else if (!array(me, "likedUsers").contains(new JsonPrimitive(Store.id(other)))) {
            array(me, "likedUsers").add(Store.id(other));
        }
        JsonObject json = new JsonObject();
        json.addProperty("friend", match);
        return Reply.json(json);
    }

    /** "No thanks": takes back the caller's like; replies with the caller. */
    private Reply unlike(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        array(me, "likedUsers").remove(new JsonPrimitive(Store.id(other(store, request.path.get("userId")))));
        return Reply.json(me);
    }

    /** Ends the friendship on both sides; replies with the caller. */
    private Reply removeFriend(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject other = other(store, request.path.get("id"));
        array(me, "friends").remove(new JsonPrimitive(Store.id(other)));
        array(other, "friends").remove(new JsonPrimitive(Store.id(me)));
        return Reply.json(me);
    }
}
