/*
 * Serves Domino calls from the shared event store after checking Basic credentials, built from
 * user and password, on every request. Free/busy and reservation-document paths are routed before
 * the mail-file check, so only calendar event paths must name mailFile. Each create or replace
 * runs invite, which clears the room's answer and then sets accepted or declined by looking for
 * another accepted overlap. roomStatus therefore drives the room attendee in json, the busy times
 * and the reservation documents alike. Meetings seeded by reserve carry a chair and are left out
 * of the mail file's event list.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for an HCL Domino server's Calendar REST API on one room mail file
 * ({mailFile}/api/calendar/events), which is not reachable here: events in a window
 * (since/before), create (201 with Location), read, replace (PUT) and delete, over the shared
 * event store, behind Basic auth. Another mail file answers 404. For Rooms and Resources it also
 * plays the room: a meeting inviting the room's address is accepted when no other accepted
 * meeting overlaps it and declined otherwise, the answer showing in the room attendee's status;
 * free/busy (/api/freebusy/busytime) gives the accepted meetings' times, and the reservations
 * database ({reservationsDb}/api/data/documents) one Reservation document per accepted meeting.
 */
public class DominoStandIn extends CalendarStandIn {
    public volatile String mailFile = "mail/room-a.nsf";
    public volatile String user = "svc";
    public volatile String password = "pw";
    public volatile String roomName = "Room A";
    public volatile String roomAddress = "room-a@example.test";
    public volatile String reservationsDb = "rooms.nsf";
    /** Meeting id to the room's answer ("accepted" or "declined"). */
    public final Map<String, String> roomStatus = new ConcurrentHashMap<>();
    /** Chair of meetings booked by others, which are not in the mail file. */
    private final Map<String, String> chair = new ConcurrentHashMap<>();

    @Override
    protected void route(HttpExchange exchange, String method, String path, String body) throws Exception {
        String basic = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"domino\"");
            send(exchange, 401, "application/json", "{\"code\":401,\"text\":\"Unauthorized\"}");
        } else if (path.equals("/api/freebusy/busytime")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONArray busy = new JSONArray();
            for (Event event : between(Instant.parse(query.get("since")), Instant.parse(query.get("until")))) {
                if (roomName.equals(query.get("name")) && "accepted".equals(roomStatus.get(event.id))) {
                    busy.put(new JSONObject().put("start", time(event.start)).put("end", time(event.end)));
                }
            }
            send(exchange, 200, "application/json", new JSONObject().put("busyTimes", busy).toString());
        } else if (path.startsWith("/" + reservationsDb + "/api/data/documents")) {
            documents(exchange, path.substring(("/" + reservationsDb + "/api/data/documents").length()),
                    query(exchange.getRequestURI().getRawQuery()));
        } else if (!path.startsWith("/" + mailFile + "/api/calendar/events")) {
            send(exchange, 404, "application/json", "{\"code\":404,\"text\":\"Database not found\"}");
        } else {
            serve(exchange, method, path.substring(("/" + mailFile + "/api/calendar/events").length()).replaceFirst("^/", ""),
                    query(exchange.getRequestURI().getRawQuery()), body);
        }
    }

    /** path is the event id, empty for the collection. */
    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        JSONArray out = new JSONArray();
        if (path.isEmpty() && method.equals("GET")) {
            for (Event event : between(Instant.parse(query.get("since")), Instant.parse(query.get("before")))) {
                if (!chair.containsKey(event.id)) out.put(json(event));
            }
        } else if (path.isEmpty() && method.equals("POST")) {
            JSONObject in = new JSONObject(body).getJSONArray("events").getJSONObject(0);
            Event event = store(read(in, new Event()));
            invite(event, in);
            exchange.getResponseHeaders().set("Location", exchange.getRequestURI().getPath() + "/" + event.id);
            send(exchange, 201, "application/json", null);
            return;
        } else if (!events.containsKey(path)) {
            send(exchange, 404, "application/json", "{\"code\":404,\"text\":\"Event not found\"}");
            return;
        } else if (method.equals("DELETE")) {
            events.remove(path);
            roomStatus.remove(path);
            send(exchange, 200, "application/json", null);
            return;
        } else if (method.equals("PUT")) {
            JSONObject in = new JSONObject(body).getJSONArray("events").getJSONObject(0);
            invite(read(in, events.get(path)), in);
        } else {
            out.put(json(events.get(path)));
        }
        send(exchange, 200, "application/json", new JSONObject().put("events", out).toString());
    }

    /** A meeting by someone else, already accepted by the room. */
    public Event reserve(String title, String organizer, Instant start, Instant end) {
        Event event = add(title, start, end);
        roomStatus.put(event.id, "accepted");
        chair.put(event.id, "CN=" + organizer + "/O=Example");
        return event;
    }

    /** The room answers a meeting that invites it; a meeting without it frees the room. */
    private void invite(Event meeting, JSONObject in) throws Exception {
        JSONArray attendees = in.optJSONArray("attendees");
        roomStatus.remove(meeting.id);
        for (int i = 0; attendees != null && i < attendees.length(); i++) {
            if (roomAddress.equals(attendees.getJSONObject(i).optString("email"))) {
                boolean free = true;
                for (Event other : between(meeting.start, meeting.end)) {
                    free &= other == meeting || !"accepted".equals(roomStatus.get(other.id));
                }
                roomStatus.put(meeting.id, free ? "accepted" : "declined");
            }
        }
    }

    /** The reservations database: a search for the room's documents, or one document by unid. */
    private void documents(HttpExchange exchange, String path, Map<String, String> query) throws Exception {
        JSONArray out = new JSONArray();
        // Only a search of exactly this form that names roomName lists documents; any other search
        // gets an empty array here, where Domino would run it as a full-text query.
        Matcher m = Pattern.compile("\\[Form\\]=Reservation AND \\[ResourceName\\]=\"([^\"]*)\"").matcher(query.getOrDefault("search", ""));
        String unid = path.replaceFirst("^/unid/", "");
        for (Event event : between(Instant.EPOCH, Instant.MAX)) {
            if (!"accepted".equals(roomStatus.get(event.id))) continue;
            if (path.isEmpty() && m.matches() && m.group(1).equals(roomName)) {
                out.put(new JSONObject().put("@unid", "R" + event.id).put("@modified", event.start + "/" + event.end));
            } else if (unid.equals("R" + event.id)) {
                send(exchange, 200, "application/json", new JSONObject().put("@unid", unid).put("Form", "Reservation")
                        .put("ResourceName", roomName).put("StartDateTime", event.start.toString()).put("EndDateTime", event.end.toString())
                        .put("Purpose", event.title).put("Chair", new JSONArray().put(chair.getOrDefault(event.id, "CN=" + user + "/O=Example"))).toString());
                return;
            }
        }
        send(exchange, path.isEmpty() ? 200 : 404, "application/json", out.toString());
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

    private JSONObject json(Event event) throws Exception {
        JSONObject out = new JSONObject().put("id", event.id).put("summary", event.title).put("description", event.description == null ? "" : event.description)
                .put("status", event.status).put("start", time(event.start)).put("end", time(event.end));
        if (roomStatus.containsKey(event.id)) {
            out.put("x-lotus-room", new JSONObject().put("data", roomName)).put("attendees", new JSONArray().put(new JSONObject()
                    .put("role", "req-participant").put("userType", "room").put("status", roomStatus.get(event.id)).put("email", roomAddress)));
        }
        return out;
    }
}
