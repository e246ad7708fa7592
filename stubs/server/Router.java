/*
 * Stand-in for the app's REST server: maps "METHOD /path/{param}" templates to handlers. When
 * several templates fit a path, the one with the most literal segments wins. Handlers run one at
 * a time under the Store's lock.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Router implements HttpHandler {

    interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.parts = segments(template);
            this.handler = handler;
        }

        int literals() {
            int count = 0;
            for (String part : parts) {
                count += part.startsWith("{") ? 0 : 1;
            }
            return count;
        }

        /** The path parameters when this route fits, else null. */
        Map<String, String> match(String method, String[] path) throws UnsupportedEncodingException {
            if (!this.method.equals(method) || parts.length != path.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), URLDecoder.decode(path[i], "UTF-8"));
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    private static String[] segments(String path) {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }

    void get(String template, Handler handler) {
        routes.add(new Route("GET", template, handler));
    }

    void post(String template, Handler handler) {
        routes.add(new Route("POST", template, handler));
    }

    void put(String template, Handler handler) {
        routes.add(new Route("PUT", template, handler));
    }

    void patch(String template, Handler handler) {
        routes.add(new Route("PATCH", template, handler));
    }

    void delete(String template, Handler handler) {
        routes.add(new Route("DELETE", template, handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Reply.Halt halt) {
            reply = halt.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        reply.send(exchange);
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String[] path = segments(exchange.getRequestURI().getRawPath());
        Route best = null;
        Map<String, String> params = null;
        for (Route route : routes) {
            Map<String, String> found = route.match(exchange.getRequestMethod(), path);
            if (found != null && (best == null || route.literals() > best.literals())) {
                best = route;
                params = found;
            }
        }
        if (best == null) {
            return Reply.error(404, "No endpoint " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        }
        Request request = new Request(exchange, params, store);
        synchronized (store) {
            return best.handler.handle(request);
        }
    }
}
