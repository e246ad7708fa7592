/*
 * Stand-in for the app's REST server: users' photo albums. A user's album is
 * the "images" array of the user (the app's ImagesBean); an image's file is kept in the Store
 * under "album/<image id>" as uploaded, and who likes it here (a new like is pushed to the owner).
 * At most MAX_IMAGES per album.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class AlbumArea implements Area {

    static final int MAX_IMAGES = 7;

    private final Store store;
    /** Image id -> ids of the users who like it. */
    private final Map<String, Set<String>> likers = new HashMap<>();

    AlbumArea(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.get("/api/users/{id}/album-images", this::album);
        router.get("/api/users/{id}/album-image/{imageId}", this::imageFile);
        router.post("/api/users/{me}/add-album-image", this::addImage);
        router.post("/api/users/{me}/add-album-image/{imageId}/upload-file", this::uploadFile);
        router.delete("/api/users/{me}/delete-album-image/{imageId}", this::deleteImage);
        router.patch("/api/users/{me}/change-profile-image-from-album-image/{imageId}", this::makeAvatar);
        router.post("/api/users/{id}/album-image/{imageId}/like", request -> like(request, true));
        router.delete("/api/users/{id}/album-image/{imageId}/unlike", request -> like(request, false));
    }

    /** The profile image sent with change-profile-image also goes into the album, as its avatar, if there is room. */
    static void addAvatar(Store store, JsonObject user, Store.Image file) {
        if (user.getAsJsonArray("images").size() < MAX_IMAGES) {
            JsonObject image = newImage(store, user, new JsonObject());
            store.putImage("album/" + Store.id(image), file.type, file.bytes);
            markAvatar(user, image);
        }
    }

    private static void markAvatar(JsonObject user, JsonObject avatar) {
        for (JsonElement image : user.getAsJsonArray("images")) {
            image.getAsJsonObject().addProperty("isAvatar", image == avatar);
        }
    }

    /** A new album entry {id, title, description, sourceLink, updatedOn, likes, isAvatar, isLiked}. */
    private static JsonObject newImage(Store store, JsonObject user, JsonObject sent) {
        JsonObject image = new JsonObject();
        image.addProperty("id", store.newId());
        for (String field : new String[]{"title", "description", "sourceLink"}) {
            String value = Store.str(sent, field);
            image.addProperty(field, value == null ? "" : value);
        }
        image.addProperty("updatedOn", sent.has("updatedOn") ? sent.get("updatedOn").getAsLong() : System.currentTimeMillis());
        image.addProperty("likes", 0);
        image.addProperty("isAvatar", false);
        image.addProperty("isLiked", false);
        user.getAsJsonArray("images").add(image);
        return image;
    }

    /** The user's album image, or 404. */
    private JsonObject image(JsonObject user, String imageId) {
        for (JsonElement image : user.getAsJsonArray("images")) {
            if (imageId.equals(Store.id(image.getAsJsonObject()))) {
                return image.getAsJsonObject();
            }
        }
        throw Reply.error(404, "No album image " + imageId).halt();
    }

    private JsonObject owner(Request request) {
        JsonObject user = store.user(request.path.get("id"));
        if (user == null) {
            throw Reply.error(404, "No user " + request.path.get("id")).halt();
        }
        return user;
    }

    /** The image as the viewer sees it: isLiked says whether they like it. */
    private JsonObject view(JsonObject image, String viewerId) {
        JsonObject view = image.deepCopy();
        view.addProperty("isLiked", likers.getOrDefault(Store.id(image), new HashSet<>()).contains(viewerId));
        return view;
    }

    private Reply album(Request request) {
        String viewer = Store.id(request.user());
        JsonArray album = new JsonArray();
        for (JsonElement image : owner(request).getAsJsonArray("images")) {
            album.add(view(image.getAsJsonObject(), viewer));
        }
        return Reply.json(album);
    }

    private Reply imageFile(Request request) {
        request.user();
        Store.Image file = store.image("album/" + Store.id(image(owner(request), request.path.get("imageId"))));
        if (file == null) {
            return Reply.error(404, "No file for album image " + request.path.get("imageId"));
        }
        return Reply.bytes(file.type == null ? "application/octet-stream" : file.type, file.bytes);
    }

    /** Body {description, sourceLink, title, updatedOn}; replies with the new entry, its file follows. */
    private Reply addImage(Request request) {
        JsonObject user = request.self(request.path.get("me"));
        if (user.getAsJsonArray("images").size() >= MAX_IMAGES) {
            return Reply.error(400, "Too much images has been uploaded");
        }
        return Reply.json(newImage(store, user, request.jsonObject()));
    }

    /** Multipart part "image", the entry's file; replies with the entry. */
    private Reply uploadFile(Request request) {
        JsonObject image = image(request.self(request.path.get("me")), request.path.get("imageId"));
        Request.Part file = request.files.get("image");
        if (file == null) {
            return Reply.error(400, "Multipart part image is required");
        }
        store.putImage("album/" + Store.id(image), file.type, file.bytes);
        return Reply.json(image);
    }

    /** Replies with the album left. */
    private Reply deleteImage(Request request) {
        JsonObject user = request.self(request.path.get("me"));
        user.getAsJsonArray("images").remove(image(user, request.path.get("imageId")));
        likers.remove(request.path.get("imageId"));
        return Reply.json(user.getAsJsonArray("images"));
    }

    /** The image becomes the profile image and the album's avatar; replies with the user. */
    private Reply makeAvatar(Request request) {
        JsonObject user = request.self(request.path.get("me"));
        JsonObject avatar = image(user, request.path.get("imageId"));
        Store.Image file = store.image("album/" + Store.id(avatar));
        if (file == null) {
            return Reply.error(404, "No file for album image " + Store.id(avatar));
        }
        store.putImage("profile/" + Store.id(user), file.type, file.bytes);
        markAvatar(user, avatar);
        return Reply.json(user);
    }

    /** Replies with the image as the liker now sees it. */
    private Reply like(Request request, boolean like) {
        String viewer = Store.id(request.user());
        JsonObject image = image(owner(request), request.path.get("imageId"));
        Set<String> users = likers.computeIfAbsent(Store.id(image), id -> new HashSet<>());
        if (like) {
            if (users.add(viewer)) {
                store.push(request.path.get("id"), PushArea.push("likeImage", null, null));
            }
        } else {
            users.remove(viewer);
        }
        image.addProperty("likes", users.size());
        return Reply.json(view(image, viewer));
    }
}
