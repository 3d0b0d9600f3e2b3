// Stand-in for the app's content server, its sign-in and its upload server, started by the tests
// and by the start command (see StandInServer): reading of query strings, url-encoded forms and
// multipart/form-data bodies.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Forms {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final byte[] CRLF = {'\r', '\n'}, HEAD_END = {'\r', '\n', '\r', '\n'};

    /** One part of a multipart body: a file (with its name) or a text field. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private Forms() {
    }

    /** name=value&... (a query string or an url-encoded form) to the values of each name. */
    static Map<String, List<String>> urlEncoded(String raw) {
        Map<String, List<String>> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return values;
    }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            throw new Store.Refused(400, "To nie jest multipart/form-data");
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int from = at + delimiter.length + CRLF.length;
            int next = indexOf(body, delimiter, from);
            int headEnd = indexOf(body, HEAD_END, from);
            // the closing delimiter ("--" after the boundary) has no part after it
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
            if (name.find()) {
                byte[] data = Arrays.copyOfRange(body, headEnd + HEAD_END.length, next - CRLF.length);
                parts.put(name.group(1), new Part(filename.find() ? filename.group(1) : null, data));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] wanted, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - wanted.length; i++) {
            for (int j = 0; j < wanted.length; j++) {
                if (data[i + j] != wanted[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
