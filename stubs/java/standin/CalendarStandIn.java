package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the calendar services' servers (Google Calendar, Microsoft Graph, Zoho Calendar,
 * Yandex CalDAV, an iCalendar feed), which are not reachable here: one in-memory event store with
 * an OAuth refresh-token grant and bearer-token checks, served by the JDK's HttpServer on
 * 127.0.0.1. Each provider's subclass only translates its own wire format to and from the store.
 */
public abstract class CalendarStandIn implements HttpHandler {

    /** One stored event; times are instants, status is "confirmed" or "cancelled". */
    public static final class Event {
        public String id;
        public String title;
        public String description;
        public String status = "confirmed";
        public String rrule;
        public Instant start;
        public Instant end;
    }

    public final Map<String, Event> events = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final AtomicInteger tokenGrants = new AtomicInteger();
    public volatile String clientId = "client";
    public volatile String refreshToken = "refresh-0";
    public volatile String accessToken;
    public int pageSize = 2;
    private final List<HttpServer> servers = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    /** Listens on 127.0.0.1:port (0 for a free one) and returns the port. */
    public int listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
    }

    public Event add(String title, Instant start, Instant end) {
        Event event = new Event();
        event.title = title;
        event.start = start;
        event.end = end;
        return store(event);
    }

    /** Keeps the event, giving it an id when it has none. */
    public Event store(Event event) {
        if (event.id == null) event.id = "ev" + ids.incrementAndGet();
        events.put(event.id, event);
        return event;
    }

    /** Events not cancelled that overlap [from, to), earliest first. */
    public List<Event> between(Instant from, Instant to) {
        List<Event> list = new ArrayList<>();
        synchronized (events) {
            for (Event event : events.values()) {
                if (!"cancelled".equals(event.status) && event.end.isAfter(from) && event.start.isBefore(to)) list.add(event);
            }
        }
        list.sort(Comparator.comparing((Event e) -> e.start));
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + exchange.getRequestURI());
        try {
            route(exchange, method, path, body);
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** Checks the call's credentials and answers it; by default OAuth 2 bearer tokens. */
    protected void route(HttpExchange exchange, String method, String path, String body) throws Exception {
        if (path.endsWith("/token")) {
            grant(exchange, form(body));
        } else if (accessToken == null || !(" " + accessToken).equals(tail(exchange.getRequestHeaders().getFirst("Authorization")))) {
            send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
        } else {
            serve(exchange, method, path, query(exchange.getRequestURI().getRawQuery()), body);
        }
    }

    /** Answers one authorised API call from the store. */
    protected abstract void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception;

    /** The OAuth 2 refresh-token grant: a known client and the current refresh token get a new pair. */
    private void grant(HttpExchange exchange, Map<String, String> form) throws IOException {
        if (!"refresh_token".equals(form.get("grant_type")) || !clientId.equals(form.get("client_id"))
                || !refreshToken.equals(form.get("refresh_token"))) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        int n = tokenGrants.incrementAndGet();
        accessToken = "access-" + n;
        refreshToken = "refresh-" + n;
        send(exchange, 200, "application/json", "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + refreshToken + "\"}");
    }

    private static String tail(String authorization) {
        return authorization == null || authorization.indexOf(' ') < 0 ? null : authorization.substring(authorization.indexOf(' '));
    }

    protected static Map<String, String> form(String encoded) {
        return query(encoded);
    }

    protected static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    protected static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
