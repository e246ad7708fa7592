/*
 * Stand-in for the app's REST server: push devices, the developer's test pushes
 * and the test property definition. A device registers its push token for the signed-in
 * user; the app's GCM stand-in fetches the pushes queued for its token. A test push goes to the
 * user the request names, and is about the caller: a match with the caller, a MegaMeet from the
 * caller, the caller (a friend) at their checked-in event, a single checked in, or the given events.
 * The other areas queue pushes where their state changes, e.g. a user's balance.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class PushArea implements Area {

    private final Store store;

    PushArea(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.post("/api/users/{me}/devices", this::addDevice);
        router.get("/api/devices/{token}/pushes", this::pushes);
        router.post("/api/test-push-notification/active-event", this::activeEvent);
        router.post("/api/test-push-notification/check-in-event-friend", this::friendCheckedIn);
        router.post("/api/test-push-notification/check-in-event-interest",
                request -> send(request, "interestUserId", push("checkInInterest", null, null)));
        router.post("/api/test-push-notification/match",
                request -> send(request, "userId", push("match", "friend", Store.id(request.user()))));
        router.post("/api/test-push-notification/mega-meet", this::megaMeet);
        router.post("/api/property-definitions", this::addDefinition);
        router.delete("/api/property-definitions/{id}", this::deleteDefinition);
    }

    /** The user's balance as the app stores it: meets, MegaMeets and free meets. */
    static JsonObject balance(JsonObject user) {
        JsonObject push = push("balance", null, null);
        push.add("meet", user.get("meet"));
        push.add("megaMeet", user.get("megaMeet"));
        push.add("freeMeet", user.getAsJsonObject("freeMeets").get("freeMeets"));
        return push;
    }

    static JsonObject push(String type, String key, String value) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        if (key != null) {
            push.addProperty(key, value);
        }
        return push;
    }

    /** Form token; replies {token}. */
    private Reply addDevice(Request request) {
        JsonObject user = request.self(request.path.get("me"));
        String token = request.param("token");
        if (token == null || token.isEmpty()) {
            return Reply.error(400, "token is required");
        }
        store.addDevice(token, Store.id(user));
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        return Reply.json(json);
    }

    /** The device's queued pushes, each an object of data fields; the token is the device's key. */
    private Reply pushes(Request request) {
        JsonArray json = new JsonArray();
        for (JsonObject push : store.takePushes(request.path.get("token"))) {
            json.add(push);
        }
        return Reply.json(json);
    }

    /** Queues the push for the user named by the parameter; replies with the push. */
    private Reply send(Request request, String userParam, JsonObject push) {
        request.user();
        String userId = request.param(userParam);
        if (store.user(userId) == null) {
            return Reply.error(404, "No user " + userId);
        }
        store.push(userId, push);
        return Reply.json(push);
    }

    /** Body: the JSON array of events, handed on as the push's data. */
    private Reply activeEvent(Request request) {
        JsonElement events = request.json();
        if (!events.isJsonArray()) {
            return Reply.error(400, "A JSON array of events is required");
        }
        return send(request, "userId", push("activeEvent", "data", events.toString()));
    }

    private Reply friendCheckedIn(Request request) {
        JsonObject me = request.user();
        JsonObject push = push("meetMeEvent", "userId", Store.id(me));
        push.addProperty("eventId", Store.str(me.getAsJsonObject("userDetail"), "checkInEvent"));
        return send(request, "friendId", push);
    }

    private Reply megaMeet(Request request) {
        JsonObject push = push("megaMeet", "user", Store.id(request.user()));
        push.addProperty("data", request.param("data"));
        return send(request, "userId", push);
    }

    /** Keeps the definition under a new id, each possible value too; replies with it. */
    private Reply addDefinition(Request request) {
        request.user();
        JsonObject definition = request.jsonObject();
        definition.addProperty("id", store.newId());
        JsonArray values = definition.getAsJsonArray("propertyDefinitionPossibleValues");
        for (JsonElement value : values == null ? new JsonArray() : values) {
            value.getAsJsonObject().addProperty("id", store.newId());
        }
        store.propertyDefinitions.add(definition);
        return Reply.json(definition);
    }

    /** Replies with the deleted definition. */
    private Reply deleteDefinition(Request request) {
        request.user();
        String id = request.path.get("id");
        for (Iterator<JsonElement> it = store.propertyDefinitions.iterator(); it.hasNext(); ) {
            JsonObject definition = it.next().getAsJsonObject();
            if (id.equals(Store.id(definition))) {
                it.remove();
                return Reply.json(definition);
            }
        }
        return Reply.error(404, "No property definition " + id);
    }
}
