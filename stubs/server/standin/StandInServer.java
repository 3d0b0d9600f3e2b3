// Stand-in for the app's content server, its sign-in and its upload server, started in-process by
// the tests and by the start command. One HTTP server on 127.0.0.1:18024 (the app's server_url)
// answers the paths ServerDataProxy and UploadTask use from Store, loaded from seed.json, and serves
// the placeholder media in media/ and the uploaded files.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    public static final int PORT = 18024;
    /** The address the answers point back at: media, uploaded files, upload and check URLs. */
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private static HttpServer server;
    private static Store store;

    private record Answer(int status, String type, byte[] body, String cookie) {
    }

    private StandInServer() {
    }

    /** Starts the server once per JVM; when it already runs, reloads its store from the seed. */
    public static void start() {
        inSharedCopy("start");
    }

    /** Reloads the store from the seed: submissions, uploads and issued tokens are gone. */
    public static void reset() {
        inSharedCopy("reset");
    }

    /** Stops answering until the next start(), as an unreachable server. */
    public static void stop() {
        inSharedCopy("stop");
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stand-in servers listening at " + BASE);
    }

    // Robolectric loads this class again in every sandbox. The server and its store live in the
    // copy the system class loader holds, so every sandbox reaches the same ones.
    private static void inSharedCopy(String action) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() != system) {
            try {
                Class.forName(StandInServer.class.getName(), true, system).getMethod(action).invoke(null);
                return;
            } catch (ClassNotFoundException e) {
                // not on the system class path: this copy serves
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        synchronized (StandInServer.class) {
            if (action.equals("stop")) {
                if (server != null) {
                    server.stop(0);
                    server = null;
                }
                return;
            }
            store = Store.load();
            if (action.equals("start") && server == null) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                } catch (IOException e) {
                    throw new IllegalStateException("Port " + PORT + " is taken by another process", e);
                }
                server.createContext("/", StandInServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "stand-in server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Answer answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (StandInServer.class) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(), body);
            }
        } catch (Store.Refused refused) {
            answer = refusal(path, refused.status, refused.getMessage());
        } catch (NumberFormatException e) {
            answer = refusal(path, 400, "Nieprawidłowa liczba: " + e.getMessage());
        } catch (RuntimeException e) {
            answer = refusal(path, 500, String.valueOf(e));
        }
        if (answer.cookie() != null) {
            exchange.getResponseHeaders().add("Set-Cookie", answer.cookie());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type());
        exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body());
        }
    }

    private static Answer route(String method, URI uri, Headers headers, byte[] body) throws IOException {
        String path = uri.getPath().substring(1);
        Map<String, List<String>> query = Forms.urlEncoded(uri.getRawQuery());
        boolean get = method.equals("GET"), post = method.equals("POST");
        Matcher m;
        // content
        if (get && path.equals("api/homepage")) {
            return json(store.homePage());
        }
        if (get && path.equals("api/categories")) {
            return json(store.categories());
        }
        if (get && path.equals("api/news")) {
            return json(store.newsList(number(query, "categoryId", 0), number(query, "page", 1), number(query, "limit", 30)));
        }
        if (get && (m = match("api/news/(\\d+)", path)) != null) {
            return json(store.newsDetail(Integer.parseInt(m.group(1))));
        }
        if (get && (m = match("api/galleries/(\\d+)", path)) != null) {
            return json(store.gallery(m.group(1)));
        }
        if (get && path.equals("api/hottopics")) {
            return json(store.hotTopicsList(number(query, "page", 1)));
        }
        if (get && (m = match("api/hottopics/(\\d+)", path)) != null) {
            return json(store.hotTopicDetail(Integer.parseInt(m.group(1)), number(query, "page", 1)));
        }
        if (get && (m = match("api/hottopics/(\\d+)/materials", path)) != null) {
            return json(store.hotTopicMaterials(Integer.parseInt(m.group(1)), number(query, "page", 1)));
        }
        if (get && (m = match("api/materials/(\\d+)", path)) != null) {
            return json(store.articleEntryDetails(Integer.parseInt(m.group(1))));
        }
        if (get && (m = match("api/users/(\\d+)/profile", path)) != null) {
            return json(store.profile(m.group(1), first(query, "token")));
        }
        if (get && path.equals("api/privacypolicy")) {
            return json(store.privacyPolicy());
        }
        // sign-in
        if (post && path.equals("api/login/token")) {
            return json(store.accessToken(first(form(body), "code")));
        }
        if (post && path.equals("api/login")) {
            return json(store.login(first(form(body), "accessToken")));
        }
        // submissions
        if (post && (m = match("api/(opinions|images|videos)", path)) != null) {
            return json(store.submit(m.group(1), form(body)));
        }
        // upload server
        if (get && path.equals("api/uploadData")) {
            return json(store.uploadData(first(query, "fileType"), first(query, "extension")));
        }
        if (post && path.equals("upload/file")) {
            String session = store.uploadFile(Forms.multipart(body, headers.getFirst("Content-Type")));
            return new Answer(200, TEXT, "OK".getBytes(StandardCharsets.UTF_8), Store.COOKIE + "=" + session + "; Path=/; HttpOnly");
        }
        if (post && path.equals("upload/check")) {
            Forms.Part token = Forms.multipart(body, headers.getFirst("Content-Type")).get("token");
            JsonNode check = store.uploadCheck(token == null ? null : token.text(), headers.getFirst("Cookie"));
            return new Answer(200, "text/javascript; charset=utf-8", ("callback(" + check + ")").getBytes(StandardCharsets.UTF_8), null);
        }
        // files
        if (get && (m = match("uploads/(\\d+)\\.\\w+", path)) != null) {
            Store.Upload upload = store.file(Long.parseLong(m.group(1)));
            return new Answer(200, contentType(upload.name), upload.data, null);
        }
        if (get && (m = match("media/([\\w-]+\\.\\w+)", path)) != null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("media/" + m.group(1))) {
                if (in != null) {
                    return new Answer(200, contentType(m.group(1)), in.readAllBytes(), null);
                }
            }
        }
        throw new Store.Refused(404, "Nie ma takiej ścieżki: /" + path);
    }

    /** The upload server answers its refusals in plain text, the content server in JSON. */
    private static Answer refusal(String path, int status, String message) {
        if (path.startsWith("upload/") || path.equals("api/uploadData")) {
            return new Answer(status, TEXT, message.getBytes(StandardCharsets.UTF_8), null);
        }
        JsonNode error = Store.JSON.createObjectNode().put("status", "error").put("message", message);
        return new Answer(status, JSON, error.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    static String contentType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static Answer json(JsonNode node) throws IOException {
        return new Answer(200, JSON, Store.JSON.writeValueAsBytes(node), null);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, List<String>> form(byte[] body) {
        return Forms.urlEncoded(new String(body, StandardCharsets.UTF_8));
    }

    private static String first(Map<String, List<String>> values, String name) {
        List<String> list = values.get(name);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static int number(Map<String, List<String>> values, String name, int otherwise) {
        String value = first(values, name);
        return value == null ? otherwise : Integer.parseInt(value);
    }
}
