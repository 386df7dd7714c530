/*
 * Answers list, insert and update of events with less than Google's API: pageToken is a plain list
 * index, maxResults must be given, only timed events with start and end dateTime are read, and any
 * other query parameter is ignored.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Google Calendar API v3 and Google's OAuth token endpoint, which are not
 * reachable here: lists a calendar's events in pages (maxResults, pageToken), inserts (POST) and
 * updates (PUT) events; an update to status "cancelled" removes the event from lists.
 */
public class GoogleCalendarStandIn extends CalendarStandIn {
    public String calendarName = "Meeting room";

    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        String[] parts = path.split("/events");
        String eventId = parts.length > 1 ? parts[1].replace("/", "") : "";
        if (method.equals("GET")) {
            List<Event> list = between(Instant.parse(query.get("timeMin")), Instant.parse(query.get("timeMax")));
            int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
            int to = Math.min(list.size(), from + Math.min(pageSize, Integer.parseInt(query.get("maxResults"))));
            JSONObject page = new JSONObject().put("summary", calendarName).put("items", new JSONArray());
            for (Event event : list.subList(from, to)) page.getJSONArray("items").put(json(event));
            if (to < list.size()) page.put("nextPageToken", String.valueOf(to));
            send(exchange, 200, "application/json", page.toString());
            return;
        }
        JSONObject in = new JSONObject(body);
        Event event = method.equals("POST") ? new Event() : events.get(eventId);
        if (event == null) {
            send(exchange, 404, "application/json", "{\"error\":{\"code\":404}}");
            return;
        }
        event.title = in.optString("summary", null);
        event.description = in.optString("description", null);
        event.status = in.optString("status", "confirmed");
        event.start = OffsetDateTime.parse(in.getJSONObject("start").getString("dateTime")).toInstant();
        event.end = OffsetDateTime.parse(in.getJSONObject("end").getString("dateTime")).toInstant();
        store(event);
        send(exchange, 200, "application/json", json(event).toString());
    }

    private static JSONObject json(Event event) throws Exception {
        return new JSONObject().put("id", event.id).put("status", event.status).put("summary", event.title)
                .put("description", event.description)
                .put("start", new JSONObject().put("dateTime", event.start.toString()))
                .put("end", new JSONObject().put("dateTime", event.end.toString()));
    }
}
