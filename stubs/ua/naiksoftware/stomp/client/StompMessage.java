// Stand-in for the STOMP client library's StompMessage (ua.naiksoftware.stomp.client): one STOMP 1.2
// frame (command, headers, body), written to and read from its text form.
package ua.naiksoftware.stomp.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {

    final String command;
    final Map<String, String> headers;
    private final String payload;

    StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    /** The frame as sent: command, escaped headers, blank line, body, NUL. */
    String compile() {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            frame.append(escape(header.getKey())).append(':').append(escape(header.getValue())).append('\n');
        }
        return frame.append('\n').append(payload == null ? "" : payload).append('\0').toString();
    }

    /** Reads one frame without its NUL; blank lines before the command (heart-beats) are skipped. */
    static StompMessage parse(String frame) {
        String[] parts = frame.replaceFirst("^[\r\n]+", "").split("\r?\n\r?\n", 2);
        String[] lines = parts[0].split("\r?\n");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            String name = unescape(lines[i].substring(0, colon));
            if (!headers.containsKey(name)) headers.put(name, unescape(lines[i].substring(colon + 1)));
        }
        return new StompMessage(lines[0], headers, parts.length > 1 ? parts[1] : "");
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c == 'c' ? ':' : c;
            }
            out.append(c);
        }
        return out.toString();
    }
}
