/*
 * Answers Domino REST calls from the shared event store. /api/v1/auth checks the fixed user and
 * password and issues a new bearer, and every other call must send the latest one. serve handles a
 * DQL query for the room and the PIM calendar's list, read, iCal, delete and write. Each write
 * records the event's sequence and chair, and it sets the room's answer by having free look for
 * another meeting the room has already accepted. reserve seeds such an accepted meeting directly.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Domino REST API (Keep), which is not reachable here: sign-in for a bearer token,
 * the technical user's PIM calendar (create, read, replace, delete, its iCal with SEQUENCE and the
 * room attendee's PARTSTAT), and DQL queries for the room's reservation documents. The room answers
 * an invitation as its resource manager would: ACCEPTED when no other accepted meeting overlaps,
 * DECLINED otherwise; a meeting without the room frees it.
 */
public class DominoRestStandIn extends CalendarStandIn {
    public volatile String user = "svc";
    public volatile String password = "pw";
    public volatile String roomName = "Room A";
    public volatile String roomAddress = "room-a@example.test";
    /** Meeting id to the room's answer, and to its iCal sequence and chair. */
    public final Map<String, String> roomStatus = new ConcurrentHashMap<>();
    private final Map<String, Integer> sequence = new ConcurrentHashMap<>();
    private final Map<String, String> chair = new ConcurrentHashMap<>();

    @Override
    protected void route(HttpExchange exchange, String method, String path, String body) throws Exception {
        JSONObject in = body.isEmpty() || body.startsWith("[") ? new JSONObject() : new JSONObject(body);
        if (path.equals("/api/v1/auth")) {
            if (!user.equals(in.optString("username")) || !password.equals(in.optString("password"))) {
                send(exchange, 401, "application/json", "{\"status\":401,\"message\":\"Invalid credentials\"}");
                return;
            }
            accessToken = "keep-" + tokenGrants.incrementAndGet();
            send(exchange, 200, "application/json", new JSONObject().put("bearer", accessToken).put("expSeconds", 3600)
                    .put("claims", new JSONObject().put("sub", "CN=" + user + "/O=Example").put("email", user + "@example.test")).toString());
        } else if (accessToken == null || !("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "application/json", "{\"status\":401,\"message\":\"Invalid token\"}");
        } else {
            serve(exchange, method, path, query(exchange.getRequestURI().getRawQuery()), body);
        }
    }

    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        if (path.equals("/api/v1/query")) {
            // Only a query of exactly this shape that names roomName yields documents; any other
            // DQL gets an empty array here, where Domino would evaluate it.
            Matcher m = Pattern.compile("ResourceName = '([^']*)' and EndDateTime > @dt\\('([^']*)'\\) and StartDateTime < @dt\\('([^']*)'\\)")
                    .matcher(new JSONObject(body).getString("query"));
            JSONArray docs = new JSONArray();
            if (m.find() && m.group(1).equals(roomName)) {
                for (Event event : between(Instant.parse(m.group(2)), Instant.parse(m.group(3)))) {
                    if ("ACCEPTED".equals(roomStatus.get(event.id))) {
                        docs.put(new JSONObject().put("Form", "Reservation").put("ResourceName", roomName).put("ApptUNID", event.id)
                                .put("StartDateTime", event.start.toString()).put("EndDateTime", event.end.toString())
                                .put("Purpose", event.title).put("Chair", new JSONArray().put(chair.get(event.id))));
                    }
                }
            }
            send(exchange, 200, "application/json", docs.toString());
            return;
        }
        String id = path.replaceFirst("^/api/pim-v1/v?calendar/default/?", "");
        Event event = id.isEmpty() ? new Event() : events.get(id);
        if (event == null) {
            send(exchange, 404, "application/json", "{\"status\":404,\"message\":\"Not found\"}");
        } else if (path.startsWith("/api/pim-v1/vcalendar/")) {
            send(exchange, 200, "text/calendar", "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nUID:" + id + "\r\nSEQUENCE:" + sequence.get(id)
                    + (roomStatus.containsKey(id) ? "\r\nATTENDEE;CUTYPE=ROOM;ROLE=REQ-PARTICIPANT;PARTSTAT=" + roomStatus.get(id) + ":mailto:" + roomAddress : "")
                    + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
        } else if (method.equals("GET") && id.isEmpty()) {
            JSONArray entries = new JSONArray();
            for (Event own : between(Instant.parse(query.get("startdate")), Instant.parse(query.get("enddate")))) {
                entries.put(new JSONObject().put("uid", own.id).put("description", own.description));
            }
            send(exchange, 200, "application/json", entries.toString());
        } else if (method.equals("GET")) {
            send(exchange, 200, "application/json", new JSONObject().put("unid", id).put("title", event.title)
                    .put("start", LocalDateTime.ofInstant(event.start, ZoneOffset.UTC).toString()).put("timeZone", "UTC")
                    .put("duration", Duration.between(event.start, event.end).toString()).toString());
        } else if (method.equals("DELETE")) {
            events.remove(id);
            roomStatus.remove(id);
            send(exchange, 200, "application/json", null);
        } else {
            JSONObject in = new JSONObject(body);
            event.title = in.getString("title");
            event.description = in.optString("description");
            event.start = LocalDateTime.parse(in.getString("start")).toInstant(ZoneOffset.UTC);
            event.end = event.start.plus(Duration.parse(in.getString("duration")));
            store(event);
            sequence.put(event.id, in.optInt("sequence", 0));
            chair.put(event.id, "CN=" + user + "/O=Example");
            JSONObject room = in.getJSONObject("participants").optJSONObject("room");
            if (room == null || !roomAddress.equals(room.optString("email"))) {
                roomStatus.remove(event.id);
            } else {
                roomStatus.put(event.id, free(event) ? "ACCEPTED" : "DECLINED");
            }
            send(exchange, method.equals("POST") ? 201 : 200, "application/json", new JSONObject().put("unid", event.id).toString());
        }
    }

    /** A meeting by someone else, already accepted by the room. */
    public Event reserve(String title, String organizer, Instant start, Instant end) {
        Event event = add(title, start, end);
        roomStatus.put(event.id, "ACCEPTED");
        chair.put(event.id, "CN=" + organizer + "/O=Example");
        sequence.put(event.id, 0);
        return event;
    }

    private boolean free(Event meeting) {
        for (Event other : between(meeting.start, meeting.end)) {
            if (other != meeting && "ACCEPTED".equals(roomStatus.get(other.id))) return false;
        }
        return true;
    }
}
