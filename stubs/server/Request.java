/*
 * Stand-in for the app's REST server: one HTTP request as a handler sees it (path, query and
 * form parameters, multipart files, the body as text or JSON) and the token checks.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {

    /** A file part of a multipart body. */
    static final class Part {
        final String fileName;
        final String type;
        final byte[] bytes;

        Part(String fileName, String type, byte[] bytes) {
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String method;
    final Map<String, String> path;
    final Map<String, String> query = new HashMap<>();
    final Map<String, String> form = new HashMap<>();
    final Map<String, Part> files = new HashMap<>();
    final byte[] body;
    final String authorization;
    /** The Host header: the address the client reached this server at. */
    final String host;
    private final Store store;

    Request(HttpExchange exchange, Map<String, String> path, Store store) throws IOException {
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.store = store;
        this.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        this.host = exchange.getRequestHeaders().getFirst("Host");
        this.body = readAll(exchange.getRequestBody());
        parsePairs(exchange.getRequestURI().getRawQuery(), query);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(text(), form);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (boundary.find()) {
                parseMultipart(boundary.group(1));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parsePairs(String pairs, Map<String, String> into) throws UnsupportedEncodingException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || body[start] == '-') {
                break;
            }
            int headersEnd = indexOf("\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start + 2, headersEnd - start - 2, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = match(headers, "(?i);\\s*name=\"([^\"]*)\"");
            String fileName = match(headers, "(?i);\\s*filename=\"([^\"]*)\"");
            if (fileName == null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                files.put(name, new Part(fileName, match(headers, "(?im)^content-type:\\s*(\\S+)"), content));
            }
            pos = next + 2;
        }
    }

    private int indexOf(byte[] pattern, int from) {
        outer:
        for (int i = from; i <= body.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (body[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String match(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** A form parameter, else a query parameter (like a servlet's request parameter). */
    String param(String name) {
        // When a name is in both the form and the query, this stub gives the form's value, and for
        // a name repeated in one of them it keeps the last one, since parsePairs overwrites. A
        // servlet's getParameter differs: it gives the first value, and query-string values come
        // before body values.
        return form.containsKey(name) ? form.get(name) : query.get(name);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON (JsonNull when empty); 400 when it is not JSON. */
    JsonElement json() {
        try {
            return body.length == 0 ? JsonNull.INSTANCE : JsonParser.parseString(text());
        } catch (RuntimeException e) {
            throw Reply.error(400, "Body is not JSON: " + e.getMessage()).halt();
        }
    }

    /** The body as a JSON object; 400 otherwise. */
    JsonObject jsonObject() {
        JsonElement json = json();
        if (!json.isJsonObject()) {
            throw Reply.error(400, "A JSON object is required").halt();
        }
        return json.getAsJsonObject();
    }

    /** Requires the app's client credentials (ConstantURL.TOKEN); 401 otherwise. */
    void requireBaseToken() {
        if (!store.isClientAuthorization(authorization)) {
            throw Reply.oauthError(401, "unauthorized", "Full authentication is required to access this resource").halt();
        }
    }

    /** The signed-in user of the "bearer <access token>" header; 401 invalid_token otherwise. */
    JsonObject user() {
        String token = authorization == null ? null : authorization.substring(authorization.indexOf(' ') + 1).trim();
        JsonObject user = store.userByAccessToken(token);
        if (user == null) {
            throw Reply.oauthError(401, "invalid_token", "Invalid or expired access token: " + token).halt();
        }
        return user;
    }

    /** The signed-in user, who must be the one the path names; 403 otherwise. */
    JsonObject self(String id) {
        JsonObject user = user();
        if (!Store.id(user).equals(id)) {
            throw Reply.error(403, "Access is denied").halt();
        }
        return user;
    }
}
