// Stand-in for the badge validation server (auth_validation_url, 18107 in the resources), which is
// not here: an HTTP server on 127.0.0.1 that keeps the tags it was told to grant and every request
// body it was sent, and answers status "success" for a granted tag_uid, "denied" otherwise.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationStandIn implements AutoCloseable {
    private final HttpServer server;
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    public ValidationStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/auth/validate", exchange -> {
            byte[] reply;
            try {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                requests.add(request);
                reply = new JSONObject().put("status", granted.contains(request.optString("tag_uid")) ? "success" : "denied")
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

    /** Lets the tag through from now on. */
    public void grant(String tagUid) {
        granted.add(tagUid);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
