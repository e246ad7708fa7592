/*
 * Stand-in for the app's REST server: sign-in and sign-up. Tokens come from
 * /oauth/token (password and refresh_token grants, Spring-OAuth style); the other calls here
 * need the client credentials (base token), except /api/oauth/user.
 */
package server;

import com.google.gson.JsonObject;

final class AuthArea implements Area {

    private final Store store;

    AuthArea(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.post("/oauth/token", this::token);
        router.post("/api/register", this::registerUser);
        router.post("/api/oauth/forgot-password", this::forgotPassword);
        router.get("/api/users/checkDeviceId/{deviceId}", this::checkDeviceId);
        router.get("/api/oauth/user", request -> Reply.json(request.user()));
    }

    private Reply token(Request request) {
        request.requireBaseToken();
        String grant = request.param("grant_type");
        Store.Token token;
        if ("password".equals(grant)) {
            JsonObject user = store.checkPassword(request.param("username"), request.param("password"));
            if (user == null) {
                return Reply.oauthError(400, "invalid_grant", "Bad credentials");
            }
            token = store.issueToken(user);
        } else if ("refresh_token".equals(grant)) {
            token = store.refresh(request.param("refresh_token"));
            if (token == null) {
                return Reply.oauthError(400, "invalid_grant", "Invalid refresh token");
            }
        } else {
            return Reply.oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        return tokenReply(token);
    }

    /** The OAuth token reply (also of the Facebook sign-in, FacebookArea). */
    static Reply tokenReply(Store.Token token) {
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token.access);
        json.addProperty("token_type", "bearer");
        json.addProperty("refresh_token", token.refresh);
        json.addProperty("expires_in", (token.expiresAt - System.currentTimeMillis()) / 1000);
        return Reply.json(json);
    }

    /** Replies with the new user (ResponseUserInfo); 409 when the e-mail is taken. */
    private Reply registerUser(Request request) {
        request.requireBaseToken();
        JsonObject body = request.jsonObject();
        String email = Store.str(body, "email");
        if (email == null || email.isEmpty() || Store.str(body, "password") == null) {
            return Reply.error(400, "E-mail and password are required");
        }
        JsonObject user = store.register(body);
        return user == null ? Reply.error(409, "E-mail " + email + " is already registered") : Reply.json(user);
    }

    /** No mail can be sent here; a known e-mail gets an empty 200, an unknown one 404. */
    private Reply forgotPassword(Request request) {
        request.requireBaseToken();
        String email = request.param("email");
        return store.userByEmail(email) != null ? Reply.ok() : Reply.error(404, "No account with e-mail " + email);
    }

    /** {busy, username}: busy when an account was registered on this device, named by its e-mail. */
    private Reply checkDeviceId(Request request) {
        request.requireBaseToken();
        JsonObject owner = store.userByDevice(request.path.get("deviceId"));
        JsonObject json = new JsonObject();
        json.addProperty("busy", owner != null);
        json.addProperty("username", Store.str(owner, "email"));
        return Reply.json(json);
    }
}
