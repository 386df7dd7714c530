/*
 * Answers calendarView pages, event creation and update with less than Graph: PATCH sets every
 * field from the body rather than only those sent, $top and the Prefer time-zone header are
 * ignored, and sent times need an offset since timeZone is not read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Microsoft Graph's calendar API and the Microsoft identity token endpoint, which are
 * not reachable here: a mailbox's calendarView in pages linked by @odata.nextLink ($skip), event
 * creation (POST) and update (PATCH); times are answered in UTC.
 */
public class GraphCalendarStandIn extends CalendarStandIn {

    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        if (method.equals("GET")) {
            List<Event> list = between(Instant.parse(query.get("startDateTime")), Instant.parse(query.get("endDateTime")));
            int from = query.containsKey("$skip") ? Integer.parseInt(query.get("$skip")) : 0;
            int to = Math.min(list.size(), from + pageSize);
            JSONObject page = new JSONObject().put("value", new JSONArray());
            for (Event event : list.subList(from, to)) page.getJSONArray("value").put(json(event));
            if (to < list.size()) {
                page.put("@odata.nextLink", "https://graph.microsoft.com" + path + "?startDateTime=" + query.get("startDateTime")
                        + "&endDateTime=" + query.get("endDateTime") + "&$skip=" + to);
            }
            send(exchange, 200, "application/json", page.toString());
            return;
        }
        JSONObject in = new JSONObject(body);
        Event event = method.equals("POST") ? new Event() : events.get(path.substring(path.lastIndexOf('/') + 1));
        if (event == null) {
            send(exchange, 404, "application/json", "{\"error\":{\"code\":\"ErrorItemNotFound\"}}");
            return;
        }
        event.title = in.optString("subject", null);
        event.description = in.getJSONObject("body").optString("content", null);
        event.start = OffsetDateTime.parse(in.getJSONObject("start").getString("dateTime")).toInstant();
        event.end = OffsetDateTime.parse(in.getJSONObject("end").getString("dateTime")).toInstant();
        store(event);
        send(exchange, method.equals("POST") ? 201 : 200, "application/json", json(event).toString());
    }

    private static JSONObject json(Event event) throws Exception {
        return new JSONObject().put("id", event.id).put("subject", event.title)
                .put("body", new JSONObject().put("contentType", "text").put("content", event.description))
                .put("start", new JSONObject().put("dateTime", LocalDateTime.ofInstant(event.start, ZoneOffset.UTC).toString()).put("timeZone", "UTC"))
                .put("end", new JSONObject().put("dateTime", LocalDateTime.ofInstant(event.end, ZoneOffset.UTC).toString()).put("timeZone", "UTC"));
    }
}
