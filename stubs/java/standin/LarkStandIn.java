package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Lark/Feishu open platform (open.larksuite.com / open.feishu.cn), which is not
 * reachable here: the self-built app's access token, the user-token refresh (authen v1), and a
 * calendar's instance view, event create, patch and delete (calendar v4) over the shared event
 * store. Answers carry Lark's {"code","msg","data"} envelope; a stale user token gets 99991677, an
 * unknown one 99991668, and codes queued in {@link #failures} are answered once each before the call.
 */
public class LarkStandIn extends CalendarStandIn {
    public final Queue<Integer> failures = new ConcurrentLinkedQueue<>();
    public volatile String appSecret = "secret";
    private volatile String appToken;
    private volatile String staleToken;

    /** The current user token runs out: it is answered 99991677 until a refresh. */
    public void expire() {
        staleToken = accessToken;
        accessToken = null;
    }

    @Override
    protected void route(HttpExchange exchange, String method, String path, String body) throws Exception {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        if (path.equals("/open-apis/auth/v3/app_access_token/internal")) {
            if (!clientId.equals(in.optString("app_id")) || !appSecret.equals(in.optString("app_secret"))) {
                answer(exchange, 10014, null);
                return;
            }
            appToken = "app-" + System.nanoTime();
            send(exchange, 200, "application/json", new JSONObject().put("code", 0).put("msg", "ok")
                    .put("app_access_token", appToken).put("expire", 7200).toString());
        } else if (path.equals("/open-apis/authen/v1/refresh_access_token")) {
            if (!auth.equals("Bearer " + appToken) || !refreshToken.equals(in.optString("refresh_token"))) {
                answer(exchange, 20026, null);
                return;
            }
            int n = tokenGrants.incrementAndGet();
            staleToken = accessToken;
            accessToken = "u-access-" + n;
            refreshToken = "u-refresh-" + n;
            answer(exchange, 0, new JSONObject().put("access_token", accessToken).put("refresh_token", refreshToken)
                    .put("token_type", "Bearer").put("expires_in", 7200).put("refresh_expires_in", 2592000));
        } else if (!failures.isEmpty()) {
            answer(exchange, failures.poll(), null);
        } else if (accessToken == null || !auth.equals("Bearer " + accessToken)) {
            answer(exchange, auth.equals("Bearer " + staleToken) ? 99991677 : 99991668, null);
        } else {
            serve(exchange, method, path, query(exchange.getRequestURI().getRawQuery()), body);
        }
    }

    /** /open-apis/calendar/v4/calendars/{calendar}/events[/instance_view | /{event}] */
    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        // The calendar id in the path is dropped here, so every calendar reads and writes the one
        // shared event store. Lark instead keeps each calendar's events apart and refuses an
        // unknown calendar id.
        String tail = path.replaceFirst("^/open-apis/calendar/v4/calendars/[^/]+/events/?", "");
        if (tail.equals("instance_view") && method.equals("GET")) {
            JSONArray items = new JSONArray();
            for (Event event : between(seconds(query.get("start_time")), seconds(query.get("end_time")))) items.put(json(event));
            answer(exchange, 0, new JSONObject().put("items", items));
        } else if (method.equals("DELETE")) {
            answer(exchange, events.remove(tail) == null ? 195100 : 0, null);
        } else if (method.equals("POST") || method.equals("PATCH")) {
            Event event = method.equals("POST") ? new Event() : events.get(tail);
            if (event == null) {
                answer(exchange, 195100, null);
                return;
            }
            JSONObject in = new JSONObject(body);
            event.title = in.optString("summary", event.title);
            event.description = in.optString("description", event.description);
            event.status = in.optString("status", event.status);
            // Only a "timestamp" start or end is read here. An all-day time given as "date", which
            // Lark accepts, throws here on the missing key.
            if (in.has("start_time")) event.start = seconds(in.getJSONObject("start_time").getString("timestamp"));
            if (in.has("end_time")) event.end = seconds(in.getJSONObject("end_time").getString("timestamp"));
            answer(exchange, 0, new JSONObject().put("event", json(store(event))));
        } else {
            send(exchange, 404, "application/json", "{\"code\":404,\"msg\":\"not found\"}");
        }
    }

    private static Instant seconds(String value) {
        return Instant.ofEpochSecond(Long.parseLong(value));
    }

    private static JSONObject json(Event event) throws Exception {
        return new JSONObject().put("event_id", event.id).put("summary", event.title)
                .put("description", event.description == null ? "" : event.description).put("status", event.status)
                .put("start_time", new JSONObject().put("timestamp", String.valueOf(event.start.getEpochSecond())).put("timezone", "UTC"))
                .put("end_time", new JSONObject().put("timestamp", String.valueOf(event.end.getEpochSecond())).put("timezone", "UTC"));
    }

    private static void answer(HttpExchange exchange, int code, JSONObject data) throws IOException {
        JSONObject out = new JSONObject();
        try {
            out.put("code", code).put("msg", code == 0 ? "success" : "error " + code);
            if (data != null) out.put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, code == 0 ? 200 : 400, "application/json", out.toString());
    }
}
