// Stand-in for the access validation server (AUTH_VALIDATION_URL, 127.0.0.1:18107), which is not
// served: it keeps a small table of known codes and the actions each may do (UNLOCK_DOOR,
// SERVICE, BOOKING, CONFIRM), keeps every request body it is sent, and answers
// {"status":"success"} when the body's tag_uid is known for its action, {"status":"error"}
// otherwise.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AuthValidationServer {
    private final Map<String, Set<String>> known = new HashMap<>();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AuthValidationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/auth/validate", exchange -> {
            String status = "error";
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                requests.add(body);
                synchronized (known) {
                    Set<String> actions = known.get(body.optString("tag_uid"));
                    if (actions != null && actions.contains(body.optString("action"))) {
                        status = "success";
                    }
                }
            } catch (Exception e) {
                status = "error";
            }
            byte[] answer = ("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** Makes code known for action. */
    public void allow(String code, String action) {
        synchronized (known) {
            known.computeIfAbsent(code, k -> new HashSet<>()).add(action);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
