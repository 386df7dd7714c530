// Stand-in for a CalDAV server (one calendar collection), which is not served: it keeps the
// events PUT into it, answers REPORT calendar-query with those overlapping the time range, deletes
// on DELETE, and asks for basic auth (401) when a request carries no or wrong credentials.
package standin;

import biweekly.Biweekly;
import biweekly.component.VEvent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public final class CalDavStandIn {
    /** uid to the iCalendar text stored for it. */
    public final Map<String, String> events = new ConcurrentHashMap<>();
    public final AtomicInteger unauthorized = new AtomicInteger();
    private final HttpServer server;
    private final String authorization;

    public CalDavStandIn(String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cal/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cal/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            unauthorized.incrementAndGet();
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"cal\"");
            reply(exchange, 401, "");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String uid = path.endsWith(".ics") ? path.substring(path.lastIndexOf('/') + 1, path.length() - 4) : null;
        switch (exchange.getRequestMethod()) {
            case "REPORT":
                reply(exchange, 207, report(body));
                break;
            case "PUT":
                // Only If-None-Match: * is checked here; If-Match is ignored and no ETag is ever
                // sent, whereas CalDAV servers give each calendar resource an ETag and honour
                // If-Match.
                if ("*".equals(exchange.getRequestHeaders().getFirst("If-None-Match")) && events.containsKey(uid)) {
                    reply(exchange, 412, "");
                } else {
                    reply(exchange, events.put(uid, body) == null ? 201 : 204, "");
                }
                break;
            case "DELETE":
                reply(exchange, events.remove(uid) == null ? 404 : 204, "");
                break;
            default:
                reply(exchange, 405, "");
        }
    }

    private String report(String query) {
        // The time range is read by a pattern that needs start before end, and any other filter in
        // the query is ignored; a CalDAV server parses the XML filter instead.
        Matcher range = Pattern.compile("start=\"(\\w+)\" end=\"(\\w+)\"").matcher(query);
        range.find();
        Date from = parse(range.group(1));
        Date to = parse(range.group(2));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<d:multistatus xmlns:d=\"DAV:\" xmlns:c=\"urn:ietf:params:xml:ns:caldav\">");
        for (Map.Entry<String, String> event : events.entrySet()) {
            VEvent vEvent = Biweekly.parse(event.getValue()).first().getEvents().get(0);
            // Only the first VEVENT's DTSTART and DTEND are compared, so recurring events are not
            // expanded and an event without DTEND throws; CalDAV servers match each recurrence
            // instance.
            if (vEvent.getDateStart().getValue().before(to) && vEvent.getDateEnd().getValue().after(from)) {
                xml.append("<d:response><d:href>").append(event.getKey()).append(".ics</d:href><d:propstat><d:prop><c:calendar-data>")
                        .append(event.getValue().replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</c:calendar-data></d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
            }
        }
        return xml.append("</d:multistatus>").toString();
    }

    private static Date parse(String utc) {
        return DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").withZone(DateTimeZone.UTC).parseDateTime(utc).toDate();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
