/*
 * Lists stored events between the start and end query times, creates, replaces or deletes the
 * event named by the id after /events/, and answers each event as JSON with GMT dateandtime; the
 * calendar named in the path plays no part.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Zoho Calendar API v1 and Zoho's accounts token endpoint, which are not reachable
 * here: a calendar's events in a time range, event creation (POST), update (PUT) and deletion
 * (DELETE), answered as {"events":[...]} with "dateandtime" in GMT.
 */
public class ZohoCalendarStandIn extends CalendarStandIn {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        String eventId = path.replaceAll(".*/events/?", "");
        JSONObject answer = new JSONObject().put("events", new JSONArray());
        if (method.equals("GET")) {
            for (Event event : between(time(query.get("start")), time(query.get("end")))) answer.getJSONArray("events").put(json(event));
        } else if (method.equals("DELETE")) {
            if (events.remove(eventId) == null) {
                send(exchange, 404, "application/json", "{\"error\":[{\"message\":\"Event not found\"}]}");
                return;
            }
            answer.put("message", "deleted");
        } else {
            JSONObject in = new JSONObject(body);
            Event event = method.equals("POST") ? new Event() : events.get(eventId);
            event.title = in.optString("title", null);
            event.description = in.optString("description", null);
            event.status = in.optString("status", "confirmed");
            event.start = time(in.getJSONObject("dateandtime").getString("start"));
            event.end = time(in.getJSONObject("dateandtime").getString("end"));
            answer.getJSONArray("events").put(json(store(event)));
        }
        send(exchange, 200, "application/json", answer.toString());
    }

    private static Instant time(String value) {
        return LocalDateTime.parse(value, FORMAT).toInstant(ZoneOffset.UTC);
    }

    private static JSONObject json(Event event) throws Exception {
        return new JSONObject().put("uid", event.id).put("title", event.title).put("description", event.description)
                .put("dateandtime", new JSONObject().put("timezone", "GMT")
                        .put("start", FORMAT.format(LocalDateTime.ofInstant(event.start, ZoneOffset.UTC)))
                        .put("end", FORMAT.format(LocalDateTime.ofInstant(event.end, ZoneOffset.UTC))));
    }
}
