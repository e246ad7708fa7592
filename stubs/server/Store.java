/*
 * Stand-in for the app's REST server: its in-memory state (users, passwords, tokens, images,
 * messages), seeded from server/seed.json. The Router runs every handler while holding this
 * object's lock, so areas may read and change the collections here directly.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class Store {

    static final long ACCESS_TOKEN_MILLIS = 60 * 60 * 1000L;

    /** An access token, good until expiresAt; its refresh token stays good and is kept by a refresh. */
    static final class Token {
        final String access = UUID.randomUUID().toString();
        final String refresh;
        final String userId;
        long expiresAt = System.currentTimeMillis() + ACCESS_TOKEN_MILLIS;

        Token(String refresh, String userId) {
            this.refresh = refresh;
            this.userId = userId;
        }
    }

    static final class Image {
        final String type;
        final byte[] bytes;

        Image(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final String clientAuthorization;
    private final JsonObject newUser;
    /** The whole seed.json, for the areas' own keys. */
    final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> idByEmail = new HashMap<>();
    private final Map<String, String> idByDevice = new HashMap<>();
    private final Map<String, byte[][]> passwords = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Image> images = new HashMap<>();
    /** Chat messages (the app's ResponseMassagesModel), oldest first. */
    final List<JsonObject> messages = new ArrayList<>();
    /** Push tokens of devices (token -> user id), and the pushes each device has yet to fetch. */
    private final Map<String, String> deviceUsers = new HashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    /** Property definitions (the app's UserInfoModel); POST and DELETE /api/property-definitions change them. */
    public final JsonArray propertyDefinitions = new JsonArray();

    Store(JsonObject seed) {
        JsonObject client = seed.getAsJsonObject("client");
        String credentials = str(client, "id") + ":" + str(client, "secret");
        clientAuthorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        newUser = seed.getAsJsonObject("newUser");
        this.seed = seed;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            register(user.getAsJsonObject());
        }
    }

    /** The value of a string field, or null when it is missing or null. */
    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String id(JsonObject user) {
        return str(user, "id");
    }

    synchronized boolean isClientAuthorization(String authorization) {
        return clientAuthorization.equals(authorization);
    }

    /** A new 24-hex id, in the form of the ids the app is given. */
    synchronized String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Creates an account from a registration body {email, password, deviceUDID, userDetail};
     * returns the new user, or null when the e-mail is taken.
     */
    synchronized JsonObject register(JsonObject body) {
        String email = str(body, "email");
        if (userByEmail(email) != null) {
            return null;
        }
        long now = System.currentTimeMillis();
        JsonObject user = newUser.deepCopy();
        String id = newId();
        user.addProperty("id", id);
        user.addProperty("email", email);
        user.addProperty("createdOn", now);
        user.addProperty("updatedOn", now);
        user.addProperty("activeOn", now);
        JsonObject detail = user.getAsJsonObject("userDetail");
        JsonObject sentDetail = body.getAsJsonObject("userDetail");
        if (sentDetail != null) {
            for (Map.Entry<String, JsonElement> field : sentDetail.entrySet()) {
                detail.add(field.getKey(), field.getValue());
            }
        }
        users.put(id, user);
        idByEmail.put(email.toLowerCase(Locale.ROOT), id);
        String device = str(body, "deviceUDID");
        if (device != null && !idByDevice.containsKey(device)) {
            idByDevice.put(device, id);
        }
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        passwords.put(id, new byte[][]{salt, hash(str(body, "password"), salt)});
        return user;
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JsonObject user(String id) {
        return id == null ? null : users.get(id);
    }

    synchronized Collection<JsonObject> users() {
        return users.values();
    }

    synchronized JsonObject userByEmail(String email) {
        return email == null ? null : user(idByEmail.get(email.toLowerCase(Locale.ROOT)));
    }

    /** The account first registered with this device id, or null. */
    synchronized JsonObject userByDevice(String deviceId) {
        return user(idByDevice.get(deviceId));
    }

    /** The user with this e-mail and password, or null. */
    synchronized JsonObject checkPassword(String email, String password) {
        JsonObject user = userByEmail(email);
        if (user == null || password == null) {
            return null;
        }
        byte[][] saltAndHash = passwords.get(id(user));
        return MessageDigest.isEqual(saltAndHash[1], hash(password, saltAndHash[0])) ? user : null;
    }

    synchronized Token issueToken(JsonObject user) {
        user.addProperty("activeOn", System.currentTimeMillis());
        Token token = new Token(UUID.randomUUID().toString(), id(user));
        refreshTokens.put(token.refresh, token.userId);
        accessTokens.put(token.access, token);
        return token;
    }

    /** A new access token for a refresh token (the old access tokens end), or null if unknown. */
    synchronized Token refresh(String refreshToken) {
        String userId = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (userId == null) {
            return null;
        }
        for (Iterator<Token> it = accessTokens.values().iterator(); it.hasNext(); ) {
            if (it.next().refresh.equals(refreshToken)) {
                it.remove();
            }
        }
        Token token = new Token(refreshToken, userId);
        accessTokens.put(token.access, token);
        return token;
    }

    /** The user an access token belongs to, or null when it is unknown or expired. */
    synchronized JsonObject userByAccessToken(String accessToken) {
        Token token = accessTokens.get(accessToken);
        if (token == null || token.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return user(token.userId);
    }

    /** Lets an access token expire now, so the next call with it gets 401 invalid_token. */
    public synchronized void expireAccessToken(String accessToken) {
        Token token = accessTokens.get(accessToken);
        if (token != null) {
            token.expiresAt = System.currentTimeMillis();
        }
    }

    synchronized void putImage(String key, String type, byte[] bytes) {
        images.put(key, new Image(type, bytes));
    }

    synchronized Image image(String key) {
        return images.get(key);
    }

    /** The device with this push token now gets the pushes for this user. */
    synchronized void addDevice(String token, String userId) {
        deviceUsers.put(token, userId);
    }

    /** Queues a push (its data fields) for each device of the user; false when they have none. */
    public synchronized boolean push(String userId, JsonObject data) {
        boolean queued = false;
        for (Map.Entry<String, String> device : deviceUsers.entrySet()) {
            if (device.getValue().equals(userId)) {
                pushes.computeIfAbsent(device.getKey(), token -> new ArrayList<>()).add(data.deepCopy());
                queued = true;
            }
        }
        return queued;
    }

    /** The pushes queued for this device, which leave the queue. */
    synchronized List<JsonObject> takePushes(String token) {
        List<JsonObject> queued = pushes.remove(token);
        return queued == null ? new ArrayList<>() : queued;
    }
}
