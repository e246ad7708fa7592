/*
 * Stand-in for the app's REST server: the /api/messages area and the typing state /api/chat.
 * Messages are JsonObjects in the shape of the app's ResponseMassagesModel, kept in Store.messages;
 * each new or changed message is pushed to the chat sockets of its sender and receiver
 * (/user/queue/message), a typing state to the receiver's (/user/queue/status); a new message also
 * goes to the receiver's devices as the push "newMessage".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MessageArea implements Area {

    private final Store store;
    private final ChatSocket chat;
    /** When a user cleared the conversation with a friend, keyed "userId friendId". */
    private final Map<String, Long> clearedOn = new HashMap<>();

    MessageArea(Store store, ChatSocket chat) {
        this.store = store;
        this.chat = chat;
    }

    @Override
    public void register(Router router) {
        router.get("/api/messages/incoming", this::incoming);
        router.get("/api/messages/last", this::last);
        router.get("/api/messages", this::between);
        router.post("/api/messages/send-message", this::send);
        router.post("/api/messages/upload-message-image", this::uploadImage);
        router.get("/api/messages/download-message-image", this::downloadImage);
        router.put("/api/messages/change-status", this::changeStatus);
        router.put("/api/messages/response-message", this::respond);
        router.put("/api/messages/edit-message", this::edit);
        router.delete("/api/messages/delete-message", this::delete);
        router.delete("/api/messages/delete-history", this::deleteHistory);
        router.post("/api/chat", this::typing);
    }

    /** Messages to the signed-in user that they have not read yet. */
    private Reply incoming(Request request) {
        String me = Store.id(request.user());
        JsonArray unread = new JsonArray();
        for (JsonObject message : store.messages) {
            if (me.equals(Store.str(message, "receiver")) && !"READED".equals(Store.str(message, "status"))) {
                unread.add(message);
            }
        }
        return Reply.json(unread);
    }

    /** The messages between me and the friend, oldest first, without those I cleared. */
    private List<JsonObject> conversation(String me, String friend) {
        long cleared = clearedOn.getOrDefault(me + " " + friend, -1L);
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : store.messages) {
            String sender = Store.str(message, "sender");
            String receiver = Store.str(message, "receiver");
            if ((me.equals(sender) && friend.equals(receiver) || me.equals(receiver) && friend.equals(sender))
                    && message.get("sentDate").getAsLong() > cleared) {
                messages.add(message);
            }
        }
        return messages;
    }

    /** The newest message between the signed-in user and friendId; 404 when there is none. */
    private Reply last(Request request) {
        String me = Store.id(request.user());
        String friend = request.param("friendId");
        if (friend == null) {
            return Reply.error(400, "friendId is required");
        }
        List<JsonObject> messages = conversation(me, friend);
        return messages.isEmpty() ? Reply.error(404, "No messages with " + friend) : Reply.json(messages.get(messages.size() - 1));
    }

    /** The messages with receiver (the friend) sent from startDate to endDate (ms). */
    private Reply between(Request request) {
        String me = Store.id(request.user());
        String friend = request.param("receiver");
        if (friend == null) {
            return Reply.error(400, "receiver is required");
        }
        long start = Long.parseLong(request.param("startDate") == null ? "0" : request.param("startDate"));
        long end = Long.parseLong(request.param("endDate") == null ? String.valueOf(Long.MAX_VALUE) : request.param("endDate"));
        JsonArray found = new JsonArray();
        for (JsonObject message : conversation(me, friend)) {
            long sent = message.get("sentDate").getAsLong();
            if (sent >= start && sent <= end) {
                found.add(message);
            }
        }
        return Reply.json(found);
    }

    /** Body {receiver, messageType, data}; the signed-in user sends it to a friend. */
    private Reply send(Request request) {
        JsonObject me = request.user();
        JsonObject body = request.jsonObject();
        String receiver = Store.str(body, "receiver");
        if (receiver == null || !LikeArea.list(me, "friends").contains(new JsonPrimitive(receiver))) {
            return Reply.error(403, "Messages go only to friends");
        }
        if (Store.str(body, "data") == null) {
            return Reply.error(400, "data is required");
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", store.newId());
        message.addProperty("sender", Store.id(me));
        message.addProperty("receiver", receiver);
        message.addProperty("status", "SENT");
        message.addProperty("sentDate", System.currentTimeMillis());
        message.addProperty("readDate", 0);
        message.addProperty("receivedDate", 0);
        message.addProperty("edited", 0);
        message.addProperty("messageType", Store.str(body, "messageType") == null ? "MESSAGE" : Store.str(body, "messageType"));
        message.addProperty("data", Store.str(body, "data"));
        store.messages.add(message);
        JsonObject push = new JsonObject();
        push.addProperty("type", "newMessage");
        push.addProperty("message", message.toString());
        store.push(receiver, push);
        return pushed(message);
    }

    /** The message of the messageId parameter, in which the signed-in user is the given side. */
    private JsonObject message(Request request, String side) {
        String me = Store.id(request.user());
        for (JsonObject message : store.messages) {
            if (Store.str(message, "id").equals(request.param("messageId"))) {
                if (side == null ? !me.equals(Store.str(message, "sender")) && !me.equals(Store.str(message, "receiver"))
                        : !me.equals(Store.str(message, side))) {
                    throw Reply.error(403, "Access is denied").halt();
                }
                return message;
            }
        }
        throw Reply.error(404, "No message " + request.param("messageId")).halt();
    }

    /** My message, which may change until it is deleted. */
    private JsonObject ownUndeleted(Request request) {
        JsonObject message = message(request, "sender");
        if ("DELETED".equals(Store.str(message, "status"))) {
            throw Reply.error(409, "The message was deleted").halt();
        }
        return message;
    }

    /** Pushes the message to its sender's and receiver's sockets and replies with it. */
    private Reply pushed(JsonObject message) {
        chat.push(Store.str(message, "sender"), "/user/queue/message", message);
        chat.push(Store.str(message, "receiver"), "/user/queue/message", message);
        return Reply.json(message);
    }

    /** Multipart messageId and image: the picture of my IMAGE message. */
    private Reply uploadImage(Request request) {
        JsonObject message = message(request, "sender");
        Request.Part image = request.files.get("image");
        if (image == null) {
            return Reply.error(400, "Multipart part image is required");
        }
        store.putImage("message/" + Store.id(message), image.type, image.bytes);
        return pushed(message);
    }

    private Reply downloadImage(Request request) {
        Store.Image image = store.image("message/" + Store.id(message(request, null)));
        if (image == null) {
            return Reply.error(404, "No image");
        }
        return Reply.bytes(image.type == null ? "application/octet-stream" : image.type, image.bytes);
    }

    /** Form messageId, messageStatus, changeTime: the receiver marks the message (READED). */
    private Reply changeStatus(Request request) {
        JsonObject message = message(request, "receiver");
        String status = request.param("messageStatus");
        if (status == null) {
            return Reply.error(400, "messageStatus is required");
        }
        message.addProperty("status", status);
        if ("READED".equals(status)) {
            message.addProperty("readDate", Long.parseLong(request.param("changeTime")));
        }
        return pushed(message);
    }

    /** Form messageId, response (a smiley key), timeResponse: the receiver's reaction. */
    private Reply respond(Request request) {
        JsonObject message = message(request, "receiver");
        message.addProperty("responseData", request.param("response"));
        message.addProperty("responseDate", request.param("timeResponse"));
        return pushed(message);
    }

    /** Form messageId, message: the new text of my message. */
    private Reply edit(Request request) {
        JsonObject message = ownUndeleted(request);
        if (request.param("message") == null) {
            return Reply.error(400, "message is required");
        }
        message.addProperty("data", request.param("message"));
        message.addProperty("status", "EDITED");
        message.addProperty("edited", System.currentTimeMillis());
        return pushed(message);
    }

    private Reply delete(Request request) {
        JsonObject message = ownUndeleted(request);
        message.addProperty("status", "DELETED");
        return pushed(message);
    }

    /** Clears the conversation with receiverId for the signed-in user only. */
    private Reply deleteHistory(Request request) {
        String me = Store.id(request.user());
        String friend = request.param("receiverId");
        if (friend == null) {
            return Reply.error(400, "receiverId is required");
        }
        long now = System.currentTimeMillis();
        clearedOn.put(me + " " + friend, now);
        JsonObject json = new JsonObject();
        json.addProperty("receiverId", friend);
        json.addProperty("clearedOn", now);
        return Reply.json(json);
    }

    /** Body {receiver, isTyping}: relayed, with me as sender, to the receiver's sockets. */
    private Reply typing(Request request) {
        JsonObject me = request.user();
        JsonObject body = request.jsonObject();
        if (Store.str(body, "receiver") == null || !body.has("isTyping")) {
            return Reply.error(400, "receiver and isTyping are required");
        }
        JsonObject status = new JsonObject();
        status.addProperty("sender", Store.id(me));
        status.addProperty("receiver", Store.str(body, "receiver"));
        status.addProperty("isTyping", body.get("isTyping").getAsBoolean());
        chat.push(Store.str(body, "receiver"), "/user/queue/status", status);
        return Reply.json(status);
    }
}
