/*
 * Stand-in for the outside servers that the app's background jobs call, which are not served
 * here: the update server (app update lists and APKs), the firmware server, the licence server
 * (which always refuses), the language server, the theme server (zip packages with
 * Last-Modified) and the event log collector. One instance listens on one port of 127.0.0.1 and
 * answers from the files it holds and the posts it took.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JobServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Long> modified = new ConcurrentHashMap<>();
    /** Bodies of the posts taken, in order. */
    public final List<String> posts = new CopyOnWriteArrayList<>();
    private final boolean licence;

    private JobServer(int port, boolean licence) throws IOException {
        this.licence = licence;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A file server (update, firmware, language, theme) that also takes posts (event log). */
    public static JobServer files(int port) throws IOException {
        return new JobServer(port, false);
    }

    /** The licence server: it takes each check and refuses it. */
    public static JobServer licence(int port) throws IOException {
        return new JobServer(port, true);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Holds body at path; a lastModified above 0 is sent as Last-Modified. */
    public JobServer put(String path, byte[] body, long lastModified) {
        files.put(path, body);
        if (lastModified > 0) {
            modified.put(path, lastModified);
        }
        return this;
    }

    public JobServer put(String path, String body) {
        return put(path, body.getBytes(StandardCharsets.UTF_8), 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(body);
            send(exchange, 200, "application/json", licence ? refusal(body) : accepted(body));
            return;
        }
        byte[] body = files.get(path);
        if (body == null) {
            send(exchange, 404, "text/plain", ("not held: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Long date = modified.get(path);
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(date)));
        }
        send(exchange, 200, path.endsWith(".zip") || path.endsWith(".apk") ? "application/octet-stream"
                : "application/json", body);
    }

    /** The licence server's answer: no licence is valid, whatever device asks. */
    private static byte[] refusal(String body) {
        try {
            String device = body.isEmpty() ? "" : new JSONObject(body).optString("mac_address");
            return new JSONObject().put("success", false).put("data", "").put("company", 0)
                    .put("error", "No valid licence for " + device).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return "{\"success\":false,\"data\":\"\",\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8);
        }
    }

    /** The event log collector's answer: the events it took. */
    private static byte[] accepted(String body) {
        try {
            return new JSONArray(body).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return "[]".getBytes(StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
