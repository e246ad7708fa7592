/*
 * Stand-in for Facebook's web sign-in (m.facebook.com/.../dialog/oauth) and Graph API
 * (graph.facebook.com), which can't be had: a plain service on the server stand-in, under
 * /facebook/... and /graph/... (FacebookHosts sends the SDK's connections there). Its test
 * identities, with profile, photos and events, come from server/facebook.json; event times are
 * hours from the server's start. The sign-in dialog signs in the identity whose e-mail the user
 * gives (parameter email; the first one without it) and answers with the redirect the SDK reads
 * (access token, expiry, granted scopes, signed_request with the user id). Pictures are solid
 * squares in the colours of the data file.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class GraphArea implements Area {

    private static final long HOUR = 60 * 60 * 1000L;
    private static final long TOKEN_SECONDS = 60L * 24 * 60 * 60;

    private final JsonObject data;
    private final long start = System.currentTimeMillis();
    /** Colour of each picture by the id of its object (user, photo, event). */
    private final Map<String, String> pictures = new HashMap<>();
    /** The identities the sign-in dialog has issued access tokens for, and when the tokens end. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, Long> tokenEnds = new HashMap<>();

    GraphArea() {
        try (InputStream in = GraphArea.class.getResourceAsStream("facebook.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            pictures.put(Store.id(user.getAsJsonObject()), Store.str(user.getAsJsonObject(), "picture"));
            for (String list : new String[]{"photos", "events"}) {
                for (JsonElement item : user.getAsJsonObject().getAsJsonArray(list)) {
                    pictures.put(Store.id(item.getAsJsonObject()), Store.str(item.getAsJsonObject(), "picture"));
                }
            }
        }
    }

    @Override
    public void register(Router router) {
        router.get("/facebook/{version}/dialog/oauth", this::signIn);
        router.get("/graph/{version}/me", request -> Reply.json(fields(me(request), request.param("fields"))));
        router.get("/graph/{version}/{id}/picture", this::picture);
        router.get("/graph/{version}/me/photos/uploaded", request -> Reply.json(page(request, "photos", "photos/uploaded", photo -> fields(photo, "id"))));
        router.get("/graph/{version}/me/events", request -> Reply.json(page(request, "events", "events", this::event)));
        router.get("/graph/pictures/{id}", this::pictureFile);
    }

    /** The Facebook profile an access token was issued for, or null when it is unknown or ended. */
    JsonObject user(String accessToken) {
        Long end = accessToken == null ? null : tokenEnds.get(accessToken);
        return end != null && end > System.currentTimeMillis() ? tokens.get(accessToken) : null;
    }

    private static Reply graphError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", code == 190 ? "OAuthException" : "GraphMethodException");
        error.addProperty("code", code);
        JsonObject json = new JsonObject();
        json.add("error", error);
        return Reply.json(400, json);
    }

    private JsonObject me(Request request) {
        JsonObject me = user(request.param("access_token"));
        if (me == null) {
            throw graphError(190, "Invalid OAuth access token.").halt();
        }
        return me;
    }

    /** The named fields of an object (id and name when none are named) that it has. */
    private static JsonObject fields(JsonObject object, String names) {
        JsonObject json = new JsonObject();
        for (String name : (names == null ? "id,name" : names).split(",")) {
            if (object.has(name.trim())) {
                json.add(name.trim(), object.get(name.trim()).deepCopy());
            }
        }
        return json;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * The sign-in dialog: the identity grants what the app asks for, and the dialog redirects to
     * redirect_uri with the token in the fragment.
     */
    private Reply signIn(Request request) throws Exception {
        if (!Store.str(data, "appId").equals(request.param("client_id"))) {
            return graphError(101, "Invalid application ID");
        }
        JsonObject user = null;
        for (JsonElement each : data.getAsJsonArray("users")) {
            if (user == null && (request.param("email") == null || request.param("email").equals(Store.str(each.getAsJsonObject(), "email")))) {
                user = each.getAsJsonObject();
            }
        }
        if (user == null) {
            return graphError(100, "No account with e-mail " + request.param("email"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        tokenEnds.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        JsonObject payload = new JsonObject();
        payload.addProperty("algorithm", "HMAC-SHA256");
        payload.addProperty("issued_at", System.currentTimeMillis() / 1000);
        payload.addProperty("user_id", Store.id(user));
        byte[] payloadBytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Store.str(data, "appSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signedRequest = base64.encodeToString(mac.doFinal(payloadBytes)) + "." + base64.encodeToString(payloadBytes);
        String scope = request.param("scope") == null ? "public_profile" : request.param("scope");
        String state = request.param("state");
        return Reply.redirect(request.param("redirect_uri") + "#access_token=" + token
                + "&expires_in=" + TOKEN_SECONDS + "&granted_scopes=" + encode(scope) + "&denied_scopes="
                + "&signed_request=" + encode(signedRequest) + (state == null ? "" : "&state=" + encode(state)));
    }

    /** Where a picture of the object can be fetched (redirect=false answers with its address). */
    private Reply picture(Request request) {
        JsonObject me = me(request);
        String id = request.path.get("id").equals("me") ? Store.id(me) : request.path.get("id");
        if (!pictures.containsKey(id) || !"false".equals(request.param("redirect"))) {
            return graphError(100, "Unsupported get request for object " + id);
        }
        JsonObject picture = new JsonObject();
        picture.addProperty("url", "http://" + request.host + "/graph/pictures/" + id);
        picture.addProperty("is_silhouette", false);
        JsonObject json = new JsonObject();
        json.add("data", picture);
        return Reply.json(json);
    }

    private Reply pictureFile(Request request) throws IOException {
        String colour = pictures.get(request.path.get("id"));
        if (colour == null) {
            return graphError(100, "No picture");
        }
        BufferedImage image = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 320; y++) {
                image.setRGB(x, y, Color.decode(colour).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }

    /** An event as Graph gives it, its times as "yyyy-MM-dd'T'HH:mm:ssZ". */
    private JsonObject event(JsonObject item) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        JsonObject event = fields(item, "id,name,description,place");
        event.addProperty("start_time", format.format(new Date(start + (long) (item.get("startHours").getAsDouble() * HOUR))));
        if (item.has("endHours")) {
            event.addProperty("end_time", format.format(new Date(start + (long) (item.get("endHours").getAsDouble() * HOUR))));
        }
        return event;
    }

    /**
     * A page of one of the identity's lists (edge /me/{edge}): limit items (the data file's
     * pageSize by default) after the one whose id is the cursor "after"; paging holds the page's
     * cursors, and next when more follow.
     */
    private JsonObject page(Request request, String list, String edge, Function<JsonObject, JsonObject> view) {
        JsonArray all = me(request).getAsJsonArray(list);
        int limit = request.param("limit") == null ? data.get("pageSize").getAsInt() : Integer.parseInt(request.param("limit"));
        int from = 0;
        while (request.param("after") != null && from < all.size() && !Store.id(all.get(from++).getAsJsonObject()).equals(request.param("after"))) {
            // skips up to and past the cursor
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + limit); i++) {
            page.add(view.apply(all.get(i).getAsJsonObject()));
        }
        JsonObject json = new JsonObject();
        json.add("data", page);
        if (page.size() > 0) {
            String after = Store.id(page.get(page.size() - 1).getAsJsonObject());
            JsonObject cursors = new JsonObject();
            cursors.addProperty("before", Store.id(page.get(0).getAsJsonObject()));
            cursors.addProperty("after", after);
            JsonObject paging = new JsonObject();
            paging.add("cursors", cursors);
            if (from + limit < all.size()) {
                paging.addProperty("next", "http://" + request.host + "/graph/" + request.path.get("version") + "/me/" + edge
                        + "?access_token=" + request.param("access_token") + "&limit=" + limit + "&after=" + after);
            }
            json.add("paging", paging);
        }
        return json;
    }
}
