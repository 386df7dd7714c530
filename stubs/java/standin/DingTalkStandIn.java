/*
 * Answers DingTalk calendar calls from the shared event store. The token call checks appKey and
 * appSecret and issues a new token each time, and every other call must carry the latest one in
 * x-acs-dingtalk-access-token. serve dispatches on path suffix and method, and keeps each event's
 * rooms and organizer in two side maps, which book also fills.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the DingTalk OpenAPI v1.0 (api.dingtalk.com), which is not reachable here: the app
 * access token (AppKey/AppSecret), a meeting room's schedule, event details, event create,
 * overwrite and delete in a user's primary calendar, and adding or removing meeting rooms, over the
 * shared event store. A room booked by an overlapping event is refused as meetingRoomNotAvailable;
 * a token other than the current one gets 401 InvalidAuthentication.
 */
public class DingTalkStandIn extends CalendarStandIn {
    public final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    public final Map<String, String> organizers = new ConcurrentHashMap<>();
    public volatile String appSecret = "secret";

    @Override
    protected void route(HttpExchange exchange, String method, String path, String body) throws Exception {
        if (path.equals("/v1.0/oauth2/accessToken")) {
            JSONObject in = new JSONObject(body);
            if (!clientId.equals(in.optString("appKey")) || !appSecret.equals(in.optString("appSecret"))) {
                send(exchange, 400, "application/json", "{\"code\":\"invalidClientIdOrSecret\",\"message\":\"bad app\"}");
                return;
            }
            accessToken = "dt-" + tokenGrants.incrementAndGet();
            send(exchange, 200, "application/json", new JSONObject().put("accessToken", accessToken).put("expireIn", 7200).toString());
        } else if (accessToken == null || !accessToken.equals(exchange.getRequestHeaders().getFirst("x-acs-dingtalk-access-token"))) {
            send(exchange, 401, "application/json", "{\"code\":\"InvalidAuthentication\",\"message\":\"token is not valid\"}");
        } else {
            serve(exchange, method, path, null, body);
        }
    }

    /** /v1.0/calendar/users/{user}/(meetingRooms/schedules/query | calendars/primary/events[/{id}[/meetingRooms[/batchRemove]]]) */
    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        String[] parts = path.split("/");
        String user = parts[4];
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (path.endsWith("/meetingRooms/schedules/query")) {
            // Only the first of roomIds is answered, with a single scheduleInformation entry; the
            // DingTalk API takes several room ids and returns an entry for each.
            String room = in.getJSONArray("roomIds").getString(0);
            JSONArray items = new JSONArray();
            for (Event event : between(OffsetDateTime.parse(in.getString("startTime")).toInstant(), OffsetDateTime.parse(in.getString("endTime")).toInstant())) {
                if (rooms.getOrDefault(event.id, Set.of()).contains(room)) {
                    items.put(new JSONObject().put("eventId", event.id).put("status", "BUSY").put("start", time(event.start)).put("end", time(event.end))
                            .put("organizer", new JSONObject().put("id", organizers.get(event.id))));
                }
            }
            JSONObject schedule = new JSONObject().put("roomId", room).put("scheduleItems", items);
            send(exchange, 200, "application/json", new JSONObject().put("scheduleInformation", new JSONArray().put(schedule)).toString());
            return;
        }
        String eventId = parts.length > 8 ? parts[8] : null;
        Event event = eventId == null ? new Event() : events.get(eventId);
        if (event == null || (eventId != null && !user.equals(organizers.get(eventId)))) {
            send(exchange, 404, "application/json", "{\"code\":\"instanceNotExist\",\"message\":\"event not found\"}");
        } else if (path.endsWith("/meetingRooms")) {
            // Only the first room in meetingRoomsToAdd is added, where the DingTalk API takes a
            // list.
            String room = in.getJSONArray("meetingRoomsToAdd").getJSONObject(0).getString("roomId");
            for (Event other : between(event.start, event.end)) {
                if (other != event && rooms.getOrDefault(other.id, Set.of()).contains(room)) {
                    send(exchange, 400, "application/json", "{\"code\":\"meetingRoomNotAvailable\",\"message\":\"room is booked\"}");
                    return;
                }
            }
            rooms.computeIfAbsent(eventId, k -> ConcurrentHashMap.newKeySet()).add(room);
            send(exchange, 200, "application/json", "{\"result\":true}");
        } else if (path.endsWith("/meetingRooms/batchRemove")) {
            rooms.getOrDefault(eventId, ConcurrentHashMap.newKeySet()).remove(in.getJSONArray("meetingRoomsToRemove").getJSONObject(0).getString("roomId"));
            send(exchange, 200, "application/json", "{\"result\":true}");
        } else if (method.equals("DELETE")) {
            events.remove(eventId);
            rooms.remove(eventId);
            send(exchange, 200, "application/json", null);
        } else if (method.equals("GET")) {
            send(exchange, 200, "application/json", json(event).toString());
        } else {
            event.title = in.optString("summary", null);
            event.description = in.optString("description", null);
            event.start = OffsetDateTime.parse(in.getJSONObject("start").getString("dateTime")).toInstant();
            event.end = OffsetDateTime.parse(in.getJSONObject("end").getString("dateTime")).toInstant();
            store(event);
            organizers.putIfAbsent(event.id, user);
            send(exchange, 200, "application/json", json(event).toString());
        }
    }

    /** An event of the user's calendar, booked in the given room. */
    public Event book(String user, String room, String title, Instant start, Instant end) {
        Event event = add(title, start, end);
        organizers.put(event.id, user);
        rooms.computeIfAbsent(event.id, k -> ConcurrentHashMap.newKeySet()).add(room);
        return event;
    }

    private static JSONObject time(Instant instant) throws Exception {
        return new JSONObject().put("dateTime", instant.toString()).put("timeZone", "UTC");
    }

    private JSONObject json(Event event) throws Exception {
        return new JSONObject().put("id", event.id).put("summary", event.title).put("description", event.description == null ? "" : event.description)
                .put("status", event.status).put("start", time(event.start)).put("end", time(event.end))
                .put("organizer", new JSONObject().put("id", organizers.get(event.id)).put("displayName", organizers.get(event.id)));
    }
}
