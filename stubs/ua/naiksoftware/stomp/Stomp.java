// Stand-in for the STOMP client library's Stomp (ua.naiksoftware.stomp): makes a STOMP client that
// talks over Java-WebSocket, the only transport here (the class argument names it).
package ua.naiksoftware.stomp;

import ua.naiksoftware.stomp.client.StompClient;

public class Stomp {

    public static StompClient over(Class transport, String url) {
        return new StompClient(url);
    }
}
