/*
 * Stand-in for the app's REST server: the /api/messages area (APP-MAP 3.6). Messages are
 * JsonObjects in the shape of APP-MAP 4.5, kept in Store.messages.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class MessageArea implements Area {

    private final Store store;

    MessageArea(Store store) {
        this.store = store;
    }

    @Override
    public void register(Router router) {
        router.get("/api/messages/incoming", this::incoming);
        router.get("/api/messages/last", this::last);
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

    /** The newest message between the signed-in user and friendId; 404 when there is none. */
    private Reply last(Request request) {
        String me = Store.id(request.user());
        String friend = request.param("friendId");
        if (friend == null) {
            return Reply.error(400, "friendId is required");
        }
        JsonObject last = null;
        for (JsonObject message : store.messages) {
            String sender = Store.str(message, "sender");
            String receiver = Store.str(message, "receiver");
            if (me.equals(sender) && friend.equals(receiver) || me.equals(receiver) && friend.equals(sender)) {
                last = message;
            }
        }
        return last == null ? Reply.error(404, "No messages with " + friend) : Reply.json(last);
    }
}
