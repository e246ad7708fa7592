// Stand-in for the STOMP client library's StompClient (ua.naiksoftware.stomp.client): STOMP 1.2 over
// a Java-WebSocket connection. connect() sends CONNECT; once CONNECTED arrives every requested topic
// is subscribed (the destination doubles as the subscription id) and each MESSAGE is emitted to the
// observers of its subscription, on the socket's thread.
package ua.naiksoftware.stomp.client;

import android.util.Log;

import org.java_websocket.client.DefaultSSLWebSocketClientFactory;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import rx.Observable;
import rx.subjects.PublishSubject;

public class StompClient {

    private static final String TAG = "StompClient";
    private final URI uri;
    private final Map<String, PublishSubject<StompMessage>> topics = new HashMap<>();
    private final StringBuilder received = new StringBuilder();
    private WebSocketClient socket;
    private volatile boolean connected;

    public StompClient(String url) {
        uri = URI.create(url);
    }

    /** Emits the MESSAGE frames of this destination; it is subscribed now or as soon as connected. */
    public synchronized Observable<StompMessage> topic(String destination) {
        PublishSubject<StompMessage> subject = topics.get(destination);
        if (subject == null) {
            subject = PublishSubject.create();
            topics.put(destination, subject);
            if (connected) subscribe(destination);
        }
        return subject;
    }

    public void connect() {
        socket = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send(frame("CONNECT", "accept-version", "1.1,1.2", "host", uri.getHost()));
            }

            @Override
            public void onMessage(String text) {
                received.append(text);
                int end;
                while ((end = received.indexOf("\0")) >= 0) {
                    String frame = received.substring(0, end);
                    received.delete(0, end + 1);
                    if (!frame.trim().isEmpty()) handle(StompMessage.parse(frame));
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                connected = false;
            }

            @Override
            public void onError(Exception e) {
                Log.w(TAG, "STOMP socket error", e);
            }
        };
        if ("wss".equals(uri.getScheme())) {
            try {
                socket.setWebSocketFactory(new DefaultSSLWebSocketClientFactory(SSLContext.getDefault()));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        socket.connect();
    }

    public void disconnect() {
        if (connected) socket.send(frame("DISCONNECT"));
        connected = false;
        socket.close();
    }

    public boolean isConnected() {
        return connected;
    }

    private synchronized void handle(StompMessage message) {
        if ("CONNECTED".equals(message.command)) {
            connected = true;
            for (String destination : topics.keySet()) subscribe(destination);
        } else if ("MESSAGE".equals(message.command)) {
            // MESSAGE frames are routed by their subscription header, which finds the subject only
            // because subscribe sends the destination as the id; the real library gives each
            // subscription a random UUID and keeps its own map from that id to the topic.
            PublishSubject<StompMessage> subject = topics.get(message.headers.get("subscription"));
            if (subject != null) subject.onNext(message);
        } else if ("ERROR".equals(message.command)) {
            Log.w(TAG, "STOMP error: " + message.headers.get("message") + " " + message.getPayload());
        }
    }

    private void subscribe(String destination) {
        socket.send(frame("SUBSCRIBE", "id", destination, "destination", destination));
    }

    private static String frame(String command, String... headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < headers.length; i += 2) map.put(headers[i], headers[i + 1]);
        return new StompMessage(command, map, null).compile();
    }
}
