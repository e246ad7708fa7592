/*
 * Stand-in for the app's chat server: a STOMP 1.2 endpoint over WebSocket (Java-WebSocket's
 * WebSocketServer), at /chat on the REST port + 1. The handshake must carry ?access_token= of a
 * signed-in user; the client CONNECTs and SUBSCRIBEs, and the areas push JSON to a user's
 * destinations (/user/queue/message, /user/queue/status), sent as MESSAGE frames to each socket of
 * that user that subscribed them.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatSocket extends WebSocketServer {

    /** One signed-in socket: its user and its subscriptions (destination to subscription id). */
    private static final class Session {
        final String userId;
        final Map<String, String> subscriptions = new ConcurrentHashMap<>();

        Session(String userId) {
            this.userId = userId;
        }
    }

    private final Store store;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong messageIds = new AtomicLong();

    ChatSocket(Store store, InetSocketAddress address) {
        super(address);
        this.store = store;
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        Matcher token = Pattern.compile("[?&]access_token=([^&]*)").matcher(handshake.getResourceDescriptor());
        JsonObject user = token.find() ? store.userByAccessToken(token.group(1)) : null;
        if (!handshake.getResourceDescriptor().startsWith("/chat") || user == null) {
            socket.close(CloseFrame.POLICY_VALIDATION, "Invalid or expired access token");
            return;
        }
        sessions.put(socket, new Session(Store.id(user)));
    }

    /** Reads the client's frames (NUL-terminated; a text may hold several) and answers them. */
    @Override
    public void onMessage(WebSocket socket, String text) {
        Session session = sessions.get(socket);
        for (String frame : text.split("\0")) {
            String[] lines = frame.replaceFirst("^[\r\n]+", "").split("\r?\n");
            if (session == null || lines[0].isEmpty()) {
                continue;
            }
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length && lines[i].contains(":"); i++) {
                headers.putIfAbsent(lines[i].substring(0, lines[i].indexOf(':')), lines[i].substring(lines[i].indexOf(':') + 1));
            }
            if (lines[0].equals("CONNECT") || lines[0].equals("STOMP")) {
                socket.send("CONNECTED\nversion:1.2\n\n\0");
            } else if (lines[0].equals("SUBSCRIBE") && headers.containsKey("destination")) {
                session.subscriptions.put(headers.get("destination"), headers.getOrDefault("id", headers.get("destination")));
            } else if (lines[0].equals("UNSUBSCRIBE")) {
                session.subscriptions.values().remove(headers.get("id"));
            } else if (lines[0].equals("DISCONNECT")) {
                socket.close();
            }
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        sessions.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }

    /** Sends the JSON to the user's sockets that subscribed this destination. */
    void push(String userId, String destination, JsonElement json) {
        for (Map.Entry<WebSocket, Session> entry : sessions.entrySet()) {
            String subscription = entry.getValue().subscriptions.get(destination);
            if (entry.getValue().userId.equals(userId) && subscription != null && entry.getKey().isOpen()) {
                entry.getKey().send("MESSAGE\ndestination:" + destination + "\nsubscription:" + subscription
                        + "\nmessage-id:" + messageIds.incrementAndGet() + "\ncontent-type:application/json\n\n"
                        + new Gson().toJson(json) + "\0");
            }
        }
    }
}
