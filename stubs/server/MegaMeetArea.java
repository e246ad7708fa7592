/*
 * Stand-in for the app's REST server: MegaMeets and blocking. A sent
 * MegaMeet costs one of the sender's "megaMeet" (none when unlimited) and waits in the receiver's "receivedMegaMeets"
 * as {"<senderId>": "<message>"} (one per sender) until it is accepted (both become friends),
 * rejected or blocked; the receiver gets a push of it, the sender one of its acceptance and of a
 * balance that changed. A block
 * puts the other user in "blockedUsers". Seed key "meets" gives the seeded users their balances,
 * one-way likes and MegaMeets, by e-mail.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;

final class MegaMeetArea implements Area {

    private final Store store;

    MegaMeetArea(Store store) {
        this.store = store;
        JsonObject seed = store.seed.getAsJsonObject("meets");
        if (seed != null) {
            for (Map.Entry<String, JsonElement> balances : seed.getAsJsonObject("balances").entrySet()) {
                for (Map.Entry<String, JsonElement> balance : balances.getValue().getAsJsonObject().entrySet()) {
                    seeded(balances.getKey()).add(balance.getKey(), balance.getValue());
                }
            }
            for (JsonElement pair : seed.getAsJsonArray("likes")) {
                LikeArea.list(seeded(pair, 0), "likedUsers").add(Store.id(seeded(pair, 1)));
            }
            for (JsonElement megaMeet : seed.getAsJsonArray("megaMeets")) {
                JsonArray meet = megaMeet.getAsJsonArray();
                receive(seeded(meet, 1), Store.id(seeded(meet, 0)), meet.get(2).getAsString());
            }
        }
    }

    /** The user with this id; 404 otherwise. */
    private JsonObject other(String id) {
        JsonObject user = store.user(id);
        if (user == null) {
            throw Reply.error(404, "No user " + id).halt();
        }
        return user;
    }

    private JsonObject seeded(String email) {
        return store.userByEmail(email);
    }

    private JsonObject seeded(JsonElement emails, int index) {
        return seeded(emails.getAsJsonArray().get(index).getAsString());
    }

    @Override
    public void register(Router router) {
        router.post("/api/users/{me}/mega-meet", this::send);
        router.post("/api/users/{me}/accept-mega-meet/{userId}", this::accept);
        router.delete("/api/users/{me}/reject-mega-meet/{userId}", this::reject);
        router.delete("/api/users/{me}/block-mega-meet/{userId}", this::block);
    }

    private static void receive(JsonObject receiver, String senderId, String message) {
        drop(receiver, senderId);
        JsonObject megaMeet = new JsonObject();
        megaMeet.addProperty(senderId, message);
        LikeArea.list(receiver, "receivedMegaMeets").add(megaMeet);
    }

    /** Removes the MegaMeet of senderId from the receiver's; false when there was none. */
    private static boolean drop(JsonObject receiver, String senderId) {
        boolean found = false;
        for (Iterator<JsonElement> it = LikeArea.list(receiver, "receivedMegaMeets").iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().has(senderId)) {
                it.remove();
                found = true;
            }
        }
        return found;
    }

    /** Body {receiver, data}; 402 when the sender has no MegaMeets left. Replies with the sender. */
    private Reply send(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject body = request.jsonObject();
        JsonObject receiver = other(Store.str(body, "receiver"));
        String message = Store.str(body, "data");
        if (message == null || message.trim().isEmpty()) {
            return Reply.error(400, "The message is empty");
        }
        int megaMeets = me.get("megaMeet").getAsInt();
        if (megaMeets <= 0) {
            return Reply.error(402, "No MegaMeets left");
        }
        if (megaMeets < LikeArea.UNLIMITED) {
            me.addProperty("megaMeet", megaMeets - 1);
            store.push(Store.id(me), PushArea.balance(me));
        }
        receive(receiver, Store.id(me), message);
        JsonObject push = PushArea.push("megaMeet", "user", Store.id(me));
        push.addProperty("data", message);
        store.push(Store.id(receiver), push);
        return Reply.json(me);
    }

    /** The MegaMeet from userId is accepted: both become friends. 404 when there is none. */
    private Reply accept(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject sender = other(request.path.get("userId"));
        if (!drop(me, Store.id(sender))) {
            return Reply.error(404, "No MegaMeet from " + Store.id(sender));
        }
        LikeArea.like(me, sender);
        LikeArea.like(sender, me);
        JsonObject push = PushArea.push("acceptedMegaMeet", "userId", Store.id(me));
        push.addProperty("user", Store.id(me));
        store.push(Store.id(sender), push);
        return Reply.json(me);
    }

    private Reply reject(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        String sender = Store.id(other(request.path.get("userId")));
        return drop(me, sender) ? Reply.json(me) : Reply.error(404, "No MegaMeet from " + sender);
    }

    /** Blocks userId (a MegaMeet sender or any single): drops their MegaMeet; replies with the caller. */
    private Reply block(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        String other = Store.id(other(request.path.get("userId")));
        drop(me, other);
        JsonArray blocked = LikeArea.list(me, "blockedUsers");
        if (!blocked.contains(new JsonPrimitive(other))) {
            blocked.add(other);
        }
        return Reply.json(me);
    }
}
