/*
 * Stand-in for the app's REST server: clubs (places), their events, favourites, "I want to go"
 * and check-in. Places and events come from the
 * "clubs" key of seed.json, event times as hours from the server's start. What users do is kept
 * in their userDetail: favouriteLocations, eventAttendees (want to go) and checkInEvent; the
 * event's people lists are derived from the users. When asked about an ended event (or a place
 * with one), the stand-in checks its users out and pushes that to each.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ClubArea implements Area {

    private static final long HOUR = 60 * 60 * 1000L;

    private final Store store;
    /** Places by locationId and events by eventId; FacebookArea adds imported ones. */
    final Map<String, JsonObject> places = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    /** How long a non-PRO user's free meets last after a check-in. */
    private final long freeMeetMillis;

    ClubArea(Store store) {
        this.store = store;
        JsonObject clubs = store.seed.getAsJsonObject("clubs");
        freeMeetMillis = clubs.get("freeMeetMinutes").getAsLong() * 60 * 1000L;
        long start = System.currentTimeMillis();
        for (JsonElement element : clubs.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject().deepCopy();
            JsonArray placeEvents = (JsonArray) place.remove("events");
            places.put(Store.str(place, "locationId"), place);
            for (JsonElement eventElement : placeEvents) {
                JsonObject event = eventElement.getAsJsonObject();
                JsonObject stored = new JsonObject();
                stored.addProperty("id", Store.str(event, "eventId"));
                stored.addProperty("eventId", Store.str(event, "eventId"));
                stored.addProperty("locationId", Store.str(place, "locationId"));
                stored.add("nameEvent", event.get("nameEvent"));
                stored.add("description", event.get("description"));
                stored.addProperty("startDate", start + (long) (event.get("startHours").getAsDouble() * HOUR));
                stored.addProperty("endDate", start + (long) (event.get("endHours").getAsDouble() * HOUR));
                events.put(Store.str(event, "eventId"), stored);
            }
        }
    }

    @Override
    public void register(Router router) {
        router.get("/api/places/nearby", this::nearby);
        router.get("/api/places/{id}", request -> Reply.json(placeView(place(request.path.get("id")), request.user())));
        router.get("/api/places/{id}/image", request -> image(request, "place/"));
        router.post("/api/places/{id}/like", request -> favourite(request, true));
        router.delete("/api/places/{id}/unlike", request -> favourite(request, false));
        router.get("/api/events/info-by-event-id/{id}", request -> Reply.json(eventView(event(request.path.get("id")), request.user())));
        router.get("/api/events/{id}/upcoming-users", this::upcomingUsers);
        router.get("/api/events/{id}/download-image", request -> image(request, "event/"));
        router.post("/api/events/{id}/check-in/{userId}", this::checkIn);
        router.post("/api/events/{id}/check-out/{userId}", this::checkOut);
        router.post("/api/users/{me}/event-attendees/{id}", request -> attend(request, true));
        router.delete("/api/users/{me}/event-attendees/{id}", request -> attend(request, false));
        router.get("/api/users/{me}/events-attendees", this::attended);
    }

    private JsonObject place(String id) {
        JsonObject place = places.get(id);
        if (place == null) {
            throw Reply.error(404, "No place " + id).halt();
        }
        return place;
    }

    private JsonObject event(String id) {
        JsonObject event = events.get(id);
        if (event == null) {
            throw Reply.error(404, "No event " + id).halt();
        }
        checkOutIfEnded(event);
        return event;
    }

    /** Checks the users out of the event once it has ended; each gets a push of it. */
    private void checkOutIfEnded(JsonObject event) {
        if (event.get("endDate").getAsLong() > System.currentTimeMillis()) {
            return;
        }
        for (JsonObject user : store.users()) {
            if (checkedIn(user, Store.id(event))) {
                detail(user).add("checkInEvent", JsonNull.INSTANCE);
                store.push(Store.id(user), PushArea.push("checkOutEvent", "eventId", Store.id(event)));
            }
        }
    }

    private static JsonObject detail(JsonObject user) {
        return user.getAsJsonObject("userDetail");
    }

    private static boolean contains(JsonObject object, String key, String value) {
        JsonElement list = object.get(key);
        return list != null && list.isJsonArray() && list.getAsJsonArray().contains(new JsonPrimitive(value));
    }

    /** Adds or removes a value of a string list field of the object. */
    private static void mark(JsonObject object, String key, String value, boolean on) {
        if (!object.has(key) || !object.get(key).isJsonArray()) {
            object.add(key, new JsonArray());
        }
        JsonArray list = object.getAsJsonArray(key);
        list.remove(new JsonPrimitive(value));
        if (on) {
            list.add(value);
        }
    }

    private static boolean isLive(JsonObject event, long now) {
        return event.get("startDate").getAsLong() <= now && now < event.get("endDate").getAsLong();
    }

    private static boolean checkedIn(JsonObject user, String eventId) {
        return eventId.equals(Store.str(detail(user), "checkInEvent"));
    }

    /** The event as the app reads it (EventResponse, EventInfo, EventMatchen), seen by the user me. */
    private JsonObject eventView(JsonObject event, JsonObject me) {
        String id = Store.id(event);
        JsonObject view = event.deepCopy();
        view.addProperty("live", isLive(event, System.currentTimeMillis()));
        view.addProperty("wantToGo", contains(detail(me), "eventAttendees", id));
        view.addProperty("checkIn", checkedIn(me, id));
        int people = 0;
        int friends = 0;
        JsonArray checkInUsers = new JsonArray();
        JsonArray checkInFriends = new JsonArray();
        for (JsonObject user : store.users()) {
            boolean friend = contains(me, "friends", Store.id(user));
            if (contains(detail(user), "eventAttendees", id)) {
                people++;
                friends += friend ? 1 : 0;
            }
            if (checkedIn(user, id)) {
                JsonObject person = new JsonObject();
                person.addProperty("userId", Store.id(user));
                person.add("firstname", detail(user).get("firstName"));
                if (friend) {
                    checkInFriends.add(person.deepCopy());
                }
                person.add("lastname", detail(user).get("lastName"));
                person.add("gender", detail(user).get("gender"));
                person.add("images", user.get("images").deepCopy());
                checkInUsers.add(person);
            }
        }
        view.addProperty("peopleUpcoming", people);
        view.addProperty("friendsUpcoming", friends);
        view.add("checkInUsers", checkInUsers);
        view.add("checkInFriends", checkInFriends);
        return view;
    }

    /**
     * The place as the app reads it (NearbyResponse): activeEvents are live or start later today,
     * eventsUpcoming start after today; ended events are left out.
     */
    private JsonObject placeView(JsonObject place, JsonObject me) {
        long now = System.currentTimeMillis();
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.setTimeInMillis(now);
        endOfToday.set(Calendar.HOUR_OF_DAY, 0);
        endOfToday.set(Calendar.MINUTE, 0);
        endOfToday.set(Calendar.SECOND, 0);
        endOfToday.set(Calendar.MILLISECOND, 0);
        endOfToday.add(Calendar.DAY_OF_MONTH, 1);
        String id = Store.str(place, "locationId");
        JsonObject view = place.deepCopy();
        JsonArray active = new JsonArray();
        JsonArray upcoming = new JsonArray();
        boolean live = false;
        for (JsonObject event : events.values()) {
            if (id.equals(Store.str(event, "locationId"))) {
                checkOutIfEnded(event);
                if (event.get("endDate").getAsLong() > now) {
                    live |= isLive(event, now);
                    (event.get("startDate").getAsLong() < endOfToday.getTimeInMillis() ? active : upcoming).add(eventView(event, me));
                }
            }
        }
        int favourites = 0;
        for (JsonObject user : store.users()) {
            favourites += contains(detail(user), "favouriteLocations", id) ? 1 : 0;
        }
        view.addProperty("favorite", contains(detail(me), "favouriteLocations", id));
        view.addProperty("favoriteCount", favourites);
        view.addProperty("openState", live ? "OPEN" : "CLOSED");
        view.add("activeEvents", active);
        view.add("eventsUpcoming", upcoming);
        return view;
    }

    /** Distance in km between two points on the earth (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Places within distance km of latitude/longitude whose name holds name (when given), nearest first. */
    private Reply nearby(Request request) {
        JsonObject me = request.user();
        double lat;
        double lng;
        double km;
        try {
            lat = Double.parseDouble(request.param("latitude"));
            lng = Double.parseDouble(request.param("longitude"));
            km = Double.parseDouble(request.param("distance"));
        } catch (RuntimeException e) {
            return Reply.error(400, "latitude, longitude and distance must be numbers");
        }
        String name = request.param("name");
        String filter = name == null || name.equals("null") ? "" : name.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places.values()) {
            double d = distance(lat, lng, place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
            if (d <= km && Store.str(place, "name").toLowerCase(Locale.ROOT).contains(filter)) {
                JsonObject view = placeView(place, me);
                view.addProperty("distance", d);
                found.add(view);
            }
        }
        found.sort(Comparator.comparingDouble(place -> place.get("distance").getAsDouble()));
        JsonArray reply = new JsonArray();
        found.forEach(reply::add);
        return Reply.json(reply);
    }

    private Reply image(Request request, String prefix) {
        request.user();
        Store.Image image = store.image(prefix + request.path.get("id"));
        return image == null ? Reply.error(404, "No image") : Reply.bytes(image.type, image.bytes);
    }

    private Reply favourite(Request request, boolean on) {
        JsonObject me = request.user();
        JsonObject place = place(request.path.get("id"));
        mark(detail(me), "favouriteLocations", Store.str(place, "locationId"), on);
        return Reply.json(placeView(place, me));
    }

    /** Users who want to go to the event, as others see them. */
    private Reply upcomingUsers(Request request) {
        request.user();
        String id = Store.id(event(request.path.get("id")));
        JsonArray reply = new JsonArray();
        for (JsonObject user : store.users()) {
            if (contains(detail(user), "eventAttendees", id)) {
                reply.add(UserArea.publicView(user));
            }
        }
        return Reply.json(reply);
    }

    /**
     * Checks the user in to a live event (409 otherwise). A non-PRO user's free meets then run
     * for freeMeetMinutes, unless their timer still runs.
     */
    private Reply checkIn(Request request) {
        JsonObject me = request.self(request.path.get("userId"));
        JsonObject event = event(request.path.get("id"));
        long now = System.currentTimeMillis();
        if (!isLive(event, now)) {
            return Reply.error(409, "The event is not live");
        }
        detail(me).addProperty("checkInEvent", Store.id(event));
        JsonObject freeMeets = me.getAsJsonObject("freeMeets");
        JsonElement timerDown = freeMeets.get("timerDown");
        boolean running = freeMeets.get("timerActive").getAsBoolean() && timerDown != null
                && !timerDown.isJsonNull() && timerDown.getAsLong() > now;
        if (!"PRO".equals(Store.str(me, "userStatus")) && !running) {
            freeMeets.addProperty("timerDown", now + freeMeetMillis);
            freeMeets.addProperty("timerActive", true);
        }
        return Reply.json(eventView(event, me));
    }

    private Reply checkOut(Request request) {
        JsonObject me = request.self(request.path.get("userId"));
        JsonObject event = event(request.path.get("id"));
        if (!checkedIn(me, Store.id(event))) {
            return Reply.error(409, "Not checked in to this event");
        }
        detail(me).add("checkInEvent", JsonNull.INSTANCE);
        return Reply.json(eventView(event, me));
    }

    /** "I want to go" (on) or not any more. */
    private Reply attend(Request request, boolean on) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject event = event(request.path.get("id"));
        mark(detail(me), "eventAttendees", Store.id(event), on);
        return Reply.json(eventView(event, me));
    }

    /** The events the user wants to go to. */
    private Reply attended(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonArray reply = new JsonArray();
        for (JsonElement id : detail(me).getAsJsonArray("eventAttendees")) {
            JsonObject event = events.get(id.getAsString());
            if (event != null) {
                checkOutIfEnded(event);
                reply.add(eventView(event, me));
            }
        }
        return Reply.json(reply);
    }
}
