// Stand-in for the LED controllers that displays serve over HTTP on the device itself (ProDVX,
// Allnet, Mimo, IAdea, Qbic), which are not here: an HTTP server on 127.0.0.1 at the port the
// app's resources name. It keeps, per request path, the last query parameters, body and
// Authorization header it was sent, and answers with that state as JSON, flagged as a success in
// the fields the clients read. A path ending in /token (IAdea's and Qbic's token exchange) issues
// a new access_token and keeps it among the issued ones.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LedControllerServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Map<String, String>> state = new ConcurrentHashMap<>();
    /** The access tokens issued by the token exchange. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public LedControllerServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> values = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    String[] kv = pair.split("=", 2);
                    values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                values.put("body", new String(body, StandardCharsets.UTF_8));
            }
            if (path.endsWith("/token")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                values.put("access_token", token);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null) {
                values.put("authorization", authorization);
            }
            state.put(path, values);
            byte[] reply;
            try {
                JSONObject json = new JSONObject(values);
                reply = json.put("status", "OK").put("success", "true")
                        .put("Response", new JSONObject().put("Success", "true").put("Message", path).toString())
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    /** The last query parameters (and "body") sent to the path, or null when none came yet. */
    public Map<String, String> state(String path) {
        return state.get(path);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
