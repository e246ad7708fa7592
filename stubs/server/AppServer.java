/*
 * Stand-in for the app's REST server (ConstantURL.SERVER), which can't be had: a small working
 * replacement on the JDK's HTTP server. State lives in memory (Store), seeded from server/seed.json
 * (client credentials, the template of a new account, a demo user). Each area class registers its
 * endpoints with the Router; to add endpoints, add a route in the area's register(), or write a
 * new Area and list it in start(). Run: java -cp <classes>:<gson jar> server.AppServer [port]
 */
package server;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class AppServer {

    private final HttpServer http;
    private final Store store;

    private AppServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server with fresh seeded state on the port (0 = a free port). */
    public static AppServer start(int port) {
        try (InputStream in = AppServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("server/seed.json is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            Store store = new Store(JsonParser.parseReader(reader).getAsJsonObject());
            Router router = new Router(store);
            for (Area area : new Area[]{new AuthArea(store), new UserArea(store), new MessageArea(store), new ClubArea(store), new PushArea(store),
                    new LikeArea(store), new MegaMeetArea(store), new SupportArea()}) {
                area.register(router);
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", router);
            http.start();
            return new AppServer(http, store);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
    }

    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }
}
