/*
 * Stand-in for the app's REST server: likes and friends. A like is
 * kept in the liker's "likedUsers"; when the liked user liked back, both become friends ("friends"
 * of each, the list the chat shows). The seed's "likes" (pairs of e-mails of users who liked each
 * other) go through the same rule at start. A like ("meet") costs a man a free meet
 * ("freeMeets.freeMeets"), else a paid one ("meet", unless unlimited); women meet for nothing.
 * The liked user gets a push of the meet, or of the match; a liker whose balance changed, one of it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class LikeArea implements Area {

    /** A balance of this many meets or MegaMeets is unlimited: nothing is spent. */
    static final int UNLIMITED = 1000;

    private final Store store;

    LikeArea(Store store) {
        this.store = store;
        JsonArray likes = store.seed.getAsJsonArray("likes");
        for (JsonElement pair : likes == null ? new JsonArray() : likes) {
            JsonObject one = store.userByEmail(pair.getAsJsonArray().get(0).getAsString());
            JsonObject other = store.userByEmail(pair.getAsJsonArray().get(1).getAsString());
            like(one, other);
            like(other, one);
        }
    }

    @Override
    public void register(Router router) {
        router.post("/api/users/{me}/like/{userId}", this::likeUser);
        router.delete("/api/users/{me}/remove-friend/{friendId}", this::removeFriend);
        router.delete("/api/users/{me}/unlike/{userId}", this::unlike);
    }

    /** The user's list under the key, made when missing. */
    static JsonArray list(JsonObject user, String key) {
        if (!user.has(key) || !user.get(key).isJsonArray()) {
            user.add(key, new JsonArray());
        }
        return user.getAsJsonArray(key);
    }

    /** Keeps the like; true when the other user liked back, which makes both friends. */
    static boolean like(JsonObject me, JsonObject user) {
        JsonPrimitive myId = new JsonPrimitive(Store.id(me));
        JsonPrimitive userId = new JsonPrimitive(Store.id(user));
        if (!list(me, "likedUsers").contains(userId)) {
            list(me, "likedUsers").add(userId);
        }
        if (!list(user, "likedUsers").contains(myId)) {
            return false;
        }
        if (!list(me, "friends").contains(userId)) {
            list(me, "friends").add(userId);
            list(user, "friends").add(myId);
        }
        return true;
    }

    /** {friend}: true when this like made a match. */
    private Reply likeUser(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject user = store.user(request.path.get("userId"));
        if (user == null || user == me) {
            return Reply.error(404, "No user " + request.path.get("userId") + " to like");
        }
        JsonObject before = PushArea.balance(me);
        if (!spendMeet(me)) {
            return Reply.error(402, "No meets left");
        }
        JsonObject balance = PushArea.balance(me);
        if (!balance.equals(before)) {
            store.push(Store.id(me), balance);
        }
        boolean match = like(me, user);
        store.push(Store.id(user), match ? PushArea.push("match", "friend", Store.id(me)) : PushArea.push("meet", null, null));
        JsonObject json = new JsonObject();
        json.addProperty("friend", match);
        return Reply.json(json);
    }

    /** Spends a man's free meet, else a paid one; false when he has none. */
    private static boolean spendMeet(JsonObject user) {
        if ("FEMALE".equals(Store.str(user.getAsJsonObject("userDetail"), "gender"))) {
            return true;
        }
        JsonObject free = user.getAsJsonObject("freeMeets");
        if (free.get("freeMeets").getAsInt() > 0) {
            free.addProperty("freeMeets", free.get("freeMeets").getAsInt() - 1);
        } else if (user.get("meet").getAsInt() >= UNLIMITED) {
            return true;
        } else if (user.get("meet").getAsInt() > 0) {
            user.addProperty("meet", user.get("meet").getAsInt() - 1);
        } else {
            return false;
        }
        return true;
    }

    /** "No thanks": takes back the caller's like; replies with the caller. */
    private Reply unlike(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        list(me, "likedUsers").remove(new JsonPrimitive(request.path.get("userId")));
        return Reply.json(me);
    }

    /** Ends the friendship and both likes; replies {friend: false}. */
    private Reply removeFriend(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject friend = store.user(request.path.get("friendId"));
        JsonPrimitive myId = new JsonPrimitive(Store.id(me));
        JsonPrimitive friendId = new JsonPrimitive(request.path.get("friendId"));
        if (friend == null || !list(me, "friends").remove(friendId)) {
            return Reply.error(404, "No friend " + friendId.getAsString());
        }
        list(friend, "friends").remove(myId);
        list(me, "likedUsers").remove(friendId);
        list(friend, "likedUsers").remove(myId);
        JsonObject json = new JsonObject();
        json.addProperty("friend", false);
        return Reply.json(json);
    }
}
