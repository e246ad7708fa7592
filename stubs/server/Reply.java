/*
 * Stand-in for the app's REST server: one HTTP reply (status, content type, body). A handler
 * returns it, or ends a request early with `throw reply.halt()`.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Reply {

    /** Carries a reply out of a handler, e.g. a 401 from Request.user(). */
    static final class Halt extends RuntimeException {
        final Reply reply;

        Halt(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    final int status;
    final String type;
    final byte[] body;
    /** The Location header of a redirect, else null. */
    private String location;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json;charset=UTF-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(JsonElement json) {
        return json(200, json);
    }

    /** 200 with an empty body. */
    static Reply ok() {
        return new Reply(200, null, new byte[0]);
    }

    static Reply bytes(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    /** 302 to the location. */
    static Reply redirect(String location) {
        Reply reply = new Reply(302, null, new byte[0]);
        reply.location = location;
        return reply;
    }

    /** {"message": ...}, the error body the app shows to the user. */
    static Reply error(int status, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json(status, json);
    }

    /** {"error": ..., "error_description": ...}, the error body of the OAuth endpoints. */
    static Reply oauthError(int status, String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json(status, json);
    }

    Halt halt() {
        return new Halt(this);
    }

    void send(HttpExchange exchange) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
