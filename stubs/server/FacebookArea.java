/*
 * Stand-in for the app's REST server: sign-up and sign-in with Facebook and
 * the import of Facebook events into the clubs' places and events (ClubArea). The
 * Facebook access token the app sends is checked with the Facebook stand-in (GraphArea): it must
 * belong to the Facebook user the account is for. The Facebook stand-in is served by the same
 * server, so its routes are registered here too.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class FacebookArea implements Area {

    private final Store store;
    private final ClubArea clubs;
    private final GraphArea facebook = new GraphArea();

    FacebookArea(Store store, ClubArea clubs) {
        this.store = store;
        this.clubs = clubs;
    }

    @Override
    public void register(Router router) {
        facebook.register(router);
        router.post("/api/register/facebook", this::register);
        router.post("/api/oauth/facebook", this::token);
        router.post("/api/events", this::importEvents);
        router.post("/api/events/by-event-id/{eventId}/upload-image", this::eventImage);
    }

    /** The id of the Facebook user whose access token this is, or null. */
    private String facebookId(String accessToken) {
        return Store.id(facebook.user(accessToken));
    }

    private static String facebookIdOf(JsonObject user) {
        return Store.str(user.getAsJsonObject("userDetail"), "facebookId");
    }

    /**
     * Body {email, deviceUDID, userDetail{firstName, lastName, gender, facebookId}}; replies with
     * the new user, or 409 when the e-mail or the Facebook account is known. The account gets a
     * random password: it signs in through Facebook.
     */
    private Reply register(Request request) {
        request.requireBaseToken();
        JsonObject body = request.jsonObject();
        String email = Store.str(body, "email");
        String id = facebookId(request.param("accessToken"));
        if (id == null || !body.has("userDetail") || !id.equals(facebookIdOf(body))) {
            return Reply.error(401, "The Facebook access token is not the user's");
        }
        if (email == null || email.isEmpty()) {
            return Reply.error(400, "E-mail is required");
        }
        for (JsonObject user : store.users()) {
            if (id.equals(facebookIdOf(user)) || email.equalsIgnoreCase(Store.str(user, "email"))) {
                return Reply.error(409, "The Facebook account or e-mail " + email + " is already registered");
            }
        }
        JsonObject account = body.deepCopy();
        account.addProperty("password", UUID.randomUUID().toString());
        return Reply.json(store.register(account));
    }

    /** Form username (the e-mail), accessToken: tokens when the account is that Facebook user's. */
    private Reply token(Request request) {
        JsonObject user = store.userByEmail(request.param("username"));
        String id = facebookId(request.param("accessToken"));
        if (user == null || id == null || !id.equals(facebookIdOf(user))) {
            return Reply.oauthError(401, "invalid_grant", "No account of this Facebook user");
        }
        return AuthArea.tokenReply(store.issueToken(user));
    }

    /**
     * Body [{eventId, name, description, startTime, endTime, location{latitude, longitude, name,
     * locationId}}]: stores the events not known yet, with their places when those are new (a
     * Facebook place brings no address); replies with the events it stored.
     */
    private Reply importEvents(Request request) {
        request.user();
        if (!request.json().isJsonArray()) {
            return Reply.error(400, "A JSON array of events is required");
        }
        JsonArray stored = new JsonArray();
        for (JsonElement element : request.json().getAsJsonArray()) {
            JsonObject sent = element.getAsJsonObject();
            String id = Store.str(sent, "eventId");
            if (id == null || clubs.events.containsKey(id)) {
                continue;
            }
            JsonObject location = sent.getAsJsonObject("location");
            String locationId = Store.str(location, "locationId");
            if (locationId != null && !clubs.places.containsKey(locationId)) {
                JsonObject place = new JsonObject();
                place.addProperty("locationId", locationId);
                place.add("name", location.get("name"));
                place.addProperty("address", "");
                place.addProperty("latitude", location.get("latitude").getAsDouble());
                place.addProperty("longitude", location.get("longitude").getAsDouble());
                clubs.places.put(locationId, place);
            }
            JsonObject event = new JsonObject();
            event.addProperty("id", id);
            event.addProperty("eventId", id);
            event.addProperty("locationId", locationId);
            event.add("nameEvent", sent.get("name"));
            event.add("description", sent.get("description"));
            event.add("startDate", sent.get("startTime"));
            event.add("endDate", sent.get("endTime"));
            clubs.events.put(id, event);
            stored.add(event);
        }
        return Reply.json(stored);
    }

    /** Stores the multipart part "image" as the event's picture; replies with the event. */
    private Reply eventImage(Request request) {
        request.user();
        JsonObject event = clubs.events.get(request.path.get("eventId"));
        Request.Part image = request.files.get("image");
        if (event == null) {
            return Reply.error(404, "No event " + request.path.get("eventId"));
        }
        if (image == null) {
            return Reply.error(400, "Multipart part image is required");
        }
        store.putImage("event/" + request.path.get("eventId"), image.type, image.bytes);
        return Reply.json(event);
    }
}
