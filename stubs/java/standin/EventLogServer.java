package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the event log collector (EVENT_LOG_SEND_URL, http://127.0.0.1:18106/event_log),
 * which is not served here: it keeps every event the app posts (a JSON array per request) and
 * answers with the array it stored.
 */
public final class EventLogServer {
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public EventLogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18106), 0);
        server.createContext("/event_log", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            int status = 200;
            try {
                JSONArray posted = new JSONArray(body);
                for (int i = 0; i < posted.length(); i++) {
                    events.add(posted.getJSONObject(i).toString());
                }
                answer = posted.toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                status = 400;
                answer = new byte[0];
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
