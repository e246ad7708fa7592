/*
 * Stand-in for the app's REST server: the /api/users area. Users are JsonObjects in
 * the shape of the app's ResponseUserInfo; the profile image is kept in the Store under "profile/<id>".
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserArea implements Area {

    /** userDetail fields the server keeps; other endpoints change them, never PUT /api/users/{id}. */
    private static final String[] SERVER_DETAIL_FIELDS = {"status", "checkInEvent", "favouriteLocations", "eventAttendees"};

    private final Store store;

    UserArea(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.get("/api/users/{id}", this::getUser);
        router.put("/api/users/{id}", this::putUser);
        router.post("/api/users/{id}/change-profile-image", this::changeProfileImage);
        router.get("/api/users/{id}/profile-image", this::profileImage);
        router.get("/api/users/{id}/profile-image-thumbnail", this::profileImage);
        router.get("/api/users/{me}/friend/{id}", this::friend);
        router.put("/api/users/{me}/online-status", this::onlineStatus);
    }

    private JsonObject existing(String id) {
        JsonObject user = store.user(id);
        if (user == null) {
            throw Reply.error(404, "No user " + id).halt();
        }
        return user;
    }

    /** What others see of a user: id, userDetail (without a birthday they hide) and images. */
    static JsonObject publicView(JsonObject user) {
        JsonObject view = new JsonObject();
        view.addProperty("id", Store.id(user));
        view.add("userDetail", user.get("userDetail").deepCopy());
        JsonObject privacy = view.getAsJsonObject("userDetail").getAsJsonObject("userPrivacyBean");
        if (privacy != null && privacy.has("birthday") && !privacy.get("birthday").getAsBoolean()) {
            view.getAsJsonObject("userDetail").remove("birthday");
        }
        view.add("images", user.get("images").deepCopy());
        return view;
    }

    private Reply getUser(Request request) {
        JsonObject me = request.user();
        JsonObject user = existing(request.path.get("id"));
        return Reply.json(user == me ? user : publicView(user));
    }

    /** Takes the sent userDetail (keeping the server's fields) and replies with the stored user. */
    private Reply putUser(Request request) {
        JsonObject user = request.self(request.path.get("id"));
        JsonObject sent = request.jsonObject();
        if (!sent.has("userDetail") || !sent.get("userDetail").isJsonObject()) {
            return Reply.error(400, "userDetail is required");
        }
        JsonObject detail = sent.getAsJsonObject("userDetail").deepCopy();
        JsonObject old = user.getAsJsonObject("userDetail");
        for (String field : SERVER_DETAIL_FIELDS) {
            detail.remove(field);
            if (old.has(field)) {
                detail.add(field, old.get(field));
            }
        }
        user.add("userDetail", detail);
        user.addProperty("updatedOn", System.currentTimeMillis());
        return Reply.json(user);
    }

    /** Stores the multipart part "image"; replies with the user (the app needs a non-empty body). */
    private Reply changeProfileImage(Request request) {
        JsonObject user = request.self(request.path.get("id"));
        Request.Part image = request.files.get("image");
        if (image == null) {
            return Reply.error(400, "Multipart part image is required");
        }
        store.putImage("profile/" + Store.id(user), image.type, image.bytes);
        AlbumArea.addAvatar(store, user, store.image("profile/" + Store.id(user)));
        user.addProperty("updatedOn", System.currentTimeMillis());
        return Reply.json(user);
    }

    /** The profile image; the thumbnail is the same image (the app scales it). */
    private Reply profileImage(Request request) {
        request.user();
        Store.Image image = store.image("profile/" + request.path.get("id"));
        if (image == null) {
            return Reply.error(404, "No profile image");
        }
        return Reply.bytes(image.type == null ? "application/octet-stream" : image.type, image.bytes);
    }

    /** The other user's public view with the caller's own balances (the app stores those). */
    private Reply friend(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        JsonObject view = publicView(existing(request.path.get("id")));
        for (String field : new String[]{"meet", "megaMeet", "freeMeets"}) {
            view.add(field, me.get(field).deepCopy());
        }
        return Reply.json(view);
    }

    /** Body {online}; kept in userDetail.status, replied as {online}. A change is pushed to each friend. */
    private Reply onlineStatus(Request request) {
        JsonObject user = request.self(request.path.get("me"));
        JsonObject sent = request.jsonObject();
        if (!sent.has("online")) {
            return Reply.error(400, "online is required");
        }
        boolean online = sent.get("online").getAsBoolean();
        JsonElement was = user.getAsJsonObject("userDetail").get("status");
        user.getAsJsonObject("userDetail").addProperty("status", online);
        if (was == null || was.isJsonNull() || was.getAsBoolean() != online) {
            JsonObject push = PushArea.push("friendStatus", "userId", Store.id(user));
            push.addProperty("status", online);
            for (JsonElement friend : LikeArea.list(user, "friends")) {
                store.push(friend.getAsString(), push);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("online", online);
        return Reply.json(json);
    }
}
