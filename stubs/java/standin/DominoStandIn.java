package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for an HCL Domino server's Calendar REST API on one room mail file
 * ({mailFile}/api/calendar/events), which is not reachable here: events in a window
 * (since/before), create (201 with Location), read, replace (PUT) and delete, over the shared
 * event store, behind Basic auth. Another mail file answers 404.
 */
public class DominoStandIn extends CalendarStandIn {
    public volatile String mailFile = "mail/room-a.nsf";
    public volatile String user = "svc";
    public volatile String password = "pw";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + exchange.getRequestURI());
        String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        try {
            if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"domino\"");
                send(exchange, 401, "application/json", "{\"code\":401,\"text\":\"Unauthorized\"}");
            } else if (!path.startsWith("/" + mailFile + "/api/calendar/events")) {
                send(exchange, 404, "application/json", "{\"code\":404,\"text\":\"Database not found\"}");
            } else {
                serve(exchange, method, path.substring(("/" + mailFile + "/api/calendar/events").length()).replaceFirst("^/", ""),
                        query(exchange.getRequestURI().getRawQuery()), body);
            }
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** path is the event id, empty for the collection. */
    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        JSONArray out = new JSONArray();
        if (path.isEmpty() && method.equals("GET")) {
            for (Event event : between(Instant.parse(query.get("since")), Instant.parse(query.get("before")))) out.put(json(event));
        } else if (path.isEmpty() && method.equals("POST")) {
            Event event = read(new JSONObject(body).getJSONArray("events").getJSONObject(0), new Event());
            store(event);
            exchange.getResponseHeaders().set("Location", exchange.getRequestURI().getPath() + "/" + event.id);
            send(exchange, 201, "application/json", null);
            return;
        } else if (!events.containsKey(path)) {
            send(exchange, 404, "application/json", "{\"code\":404,\"text\":\"Event not found\"}");
            return;
        } else if (method.equals("DELETE")) {
            events.remove(path);
            send(exchange, 200, "application/json", null);
            return;
        } else if (method.equals("PUT")) {
            read(new JSONObject(body).getJSONArray("events").getJSONObject(0), events.get(path));
        } else {
            out.put(json(events.get(path)));
        }
        send(exchange, 200, "application/json", new JSONObject().put("events", out).toString());
    }

    private static Event read(JSONObject in, Event event) throws Exception {
        event.title = in.optString("summary", null);
        event.description = in.optString("description", null);
        event.start = time(in.getJSONObject("start"));
        event.end = time(in.getJSONObject("end"));
        return event;
    }

    private static Instant time(JSONObject value) throws Exception {
        return LocalDateTime.parse(value.getString("date") + "T" + value.getString("time")).toInstant(ZoneOffset.UTC);
    }

    private static JSONObject time(Instant instant) throws Exception {
        LocalDateTime utc = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
        return new JSONObject().put("date", utc.toLocalDate().toString())
                .put("time", DateTimeFormatter.ofPattern("HH:mm:ss").format(utc)).put("utc", true);
    }

    private static JSONObject json(Event event) throws Exception {
        return new JSONObject().put("id", event.id).put("summary", event.title).put("description", event.description == null ? "" : event.description)
                .put("status", event.status).put("start", time(event.start)).put("end", time(event.end));
    }
}
