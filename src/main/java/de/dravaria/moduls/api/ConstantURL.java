package de.dravaria.moduls.api;

/**
 * Addresses of the app's server. The setting dravaria.server (a system property) points them at the
 * server to use; without it the server on this machine's port 8080 is used.
 */
public class ConstantURL {
    public static final String SERVER = System.getProperty("dravaria.server", "http://localhost:8080");

    /**
     * The chat's STOMP endpoint: the server's host on the next port.
     */
    public static final String CHAT = SERVER.replaceFirst("^http", "ws")
            .replaceFirst(":(\\d+)$", "") + ":" + (Integer.parseInt(SERVER.replaceFirst(".*:", "")) + 1) + "/chat";

    /**
     * The app's client credentials, sent where no user is signed in yet.
     */
    public static final String TOKEN = "Basic ZHJhdmFyaWEtYW5kcm9pZDpkcmF2YXJpYS1zZWNyZXQ=";
}
