/*
 * Stand-in for the app's REST server (ConstantURL.SERVER), which can't be had: a small working
 * replacement on the JDK's HTTP server. State lives in memory (Store), seeded from server/seed.json
 * (client credentials, the template of a new account, a demo user). Each area class registers its
 * endpoints with the Router; to add endpoints, add a route in the area's register(), or write a
 * new Area and list it in start(). The chat's STOMP endpoint (ChatSocket) listens on the next port.
 * Run: java -cp <classes>:<gson jar> server.AppServer [port]
 */
package server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class AppServer {

    private final HttpServer http;
    private final ChatSocket chat;
    private final Store store;

    private AppServer(HttpServer http, ChatSocket chat, Store store) {
        this.http = http;
        this.chat = chat;
        this.store = store;
    }

    /** Starts a server with fresh seeded state on the port (0 = a free port), its chat on the next. */
    public static AppServer start(int port) {
        try (InputStream in = AppServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("server/seed.json is not on the class path");
            }
            Store store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            Router router = new Router(store);
            HttpServer http = bind(port);
            int chatPort = http.getAddress().getPort() + 1;
            ChatSocket chat = new ChatSocket(store, new InetSocketAddress(InetAddress.getLoopbackAddress(), chatPort));
            ClubArea clubs = new ClubArea(store);
            for (Area area : new Area[]{new AuthArea(store), new UserArea(store), new MessageArea(store, chat), new LikeArea(store), clubs, new PushArea(store),
                    new SupportArea(), new SettingsArea(), new ProductArea(store), new PropertyArea(store), new AlbumArea(store),
                    new MegaMeetArea(store), new FacebookArea(store, clubs)}) {
                area.register(router);
            }
            http.createContext("/", router);
            http.start();
            chat.start();
            // the chat binds on its own thread: wait until it listens
            for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(10)) {
                try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), chatPort)) {
                    break;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) throw e;
                }
            }
            return new AppServer(http, chat, store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The HTTP server on the port; with port 0, on a free port whose next port is free too. */
    private static HttpServer bind(int port) throws IOException {
        while (true) {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            try (ServerSocket probe = new ServerSocket(http.getAddress().getPort() + 1, 1, InetAddress.getLoopbackAddress())) {
                return http;
            } catch (IOException | IllegalArgumentException e) {
                http.stop(0);
                if (port != 0) throw new IOException("Port " + (port + 1) + " for the chat is not free", e);
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        try {
            chat.stop();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }
}
