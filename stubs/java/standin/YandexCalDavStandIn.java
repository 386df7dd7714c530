/*
 * Answers free/busy POSTs to an outbox path from the stored events and stores or removes the one
 * event named by a path's last segment on PUT or DELETE, reading only SUMMARY, DTSTART and DTEND
 * as UTC basic-format times.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Yandex's CalDAV server, which is not reachable here: free/busy queries POSTed to an
 * organizer's outbox (VFREEBUSY answered from the stored events), and PUT / DELETE of one .ics
 * event in the organizer's calendar. Requests carry "Authorization: OAuth <token>".
 */
public class YandexCalDavStandIn extends CalendarStandIn {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");

    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        if (path.endsWith("/outbox/")) {
            StringBuilder periods = new StringBuilder();
            for (Event event : between(time(field(body, "DTSTART")), time(field(body, "DTEND")))) {
                periods.append(periods.length() == 0 ? "" : ",").append(format(event.start)).append('/').append(format(event.end));
            }
            // The reply is a bare text/calendar VFREEBUSY, whereas a CalDAV scheduling outbox POST
            // (RFC 6638) answers with a schedule-response XML body holding one entry per
            // recipient.
            send(exchange, 200, "text/calendar", "BEGIN:VCALENDAR\r\nMETHOD:REPLY\r\nBEGIN:VFREEBUSY\r\n"
                    + (periods.length() == 0 ? "" : "FREEBUSY;FBTYPE=BUSY:" + periods + "\r\n") + "END:VFREEBUSY\r\nEND:VCALENDAR\r\n");
            return;
        }
        String uid = path.substring(path.lastIndexOf('/') + 1).replace(".ics", "");
        if (method.equals("DELETE")) {
            send(exchange, events.remove(uid) == null ? 404 : 204, null, null);
            return;
        }
        Event event = new Event();
        event.id = uid;
        event.title = field(body, "SUMMARY");
        event.start = time(field(body, "DTSTART"));
        event.end = time(field(body, "DTEND"));
        int code = events.containsKey(uid) ? 204 : 201;
        store(event);
        send(exchange, code, null, null);
    }

    private static String field(String ics, String name) {
        Matcher matcher = Pattern.compile("(?m)^" + name + "[^:\\r\\n]*:([^\\r\\n]*)").matcher(ics);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static Instant time(String value) {
        return LocalDateTime.parse(value, FORMAT).toInstant(ZoneOffset.UTC);
    }

    private static String format(Instant instant) {
        return FORMAT.format(LocalDateTime.ofInstant(instant, ZoneOffset.UTC));
    }
}
