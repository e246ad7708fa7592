/*
 * Stand-in for the app's REST server: messages to support, as form "message" or
 * as the raw text body. No one answers them here; they are kept in the sender's
 * "supportMessages" as {message, sentDate}, oldest first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class SupportArea implements Area {

    @Override
    public void register(Router router) {
        router.post("/api/users/{me}/send-support-message", this::send);
    }

    /** Replies with the kept message. */
    private Reply send(Request request) {
        JsonObject me = request.self(request.path.get("me"));
        String text = request.form.containsKey("message") ? request.form.get("message") : request.text();
        if (text.trim().isEmpty()) {
            return Reply.error(400, "The message is empty");
        }
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        message.addProperty("sentDate", System.currentTimeMillis());
        if (!me.has("supportMessages")) {
            me.add("supportMessages", new JsonArray());
        }
        me.getAsJsonArray("supportMessages").add(message);
        return Reply.json(message);
    }
}
