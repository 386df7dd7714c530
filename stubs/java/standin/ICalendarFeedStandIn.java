package standin;

import com.sun.net.httpserver.HttpExchange;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a web server publishing a room's iCalendar (.ics) feed, which is not reachable
 * here: the stored events are written out as VEVENTs (with RRULE when recurring); a request whose
 * If-Modified-Since is not older than the last change gets 304 Not Modified. No token is needed.
 */
public class ICalendarFeedStandIn extends CalendarStandIn {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
    public volatile long lastModified = System.currentTimeMillis();
    public int notModified;
    /** Events are written with DURATION in place of DTEND, as some feeds do. */
    public volatile boolean durations;

    @Override
    public Event add(String title, java.time.Instant start, java.time.Instant end) {
        lastModified = System.currentTimeMillis();
        return super.add(title, start, end);
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            serve(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), null, null);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    @Override
    protected void serve(HttpExchange exchange, String method, String path, Map<String, String> query, String body) throws Exception {
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null && new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(since).getTime() / 1000 >= lastModified / 1000) {
            notModified++;
            send(exchange, 304, null, null);
            return;
        }
        StringBuilder ics = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//standin//feed//EN\r\n");
        synchronized (events) {
            for (Event event : events.values()) {
                ics.append("BEGIN:VEVENT\r\nUID:").append(event.id).append("\r\nDTSTAMP:").append(format(event.start))
                        .append("\r\nDTSTART:").append(format(event.start))
                        .append(durations ? "\r\nDURATION:" + java.time.Duration.between(event.start, event.end) : "\r\nDTEND:" + format(event.end))
                        .append("\r\nSUMMARY:").append(event.title).append("\r\n")
                        .append(event.rrule == null ? "" : "RRULE:" + event.rrule + "\r\n").append("END:VEVENT\r\n");
            }
        }
        send(exchange, 200, "text/calendar", ics.append("END:VCALENDAR\r\n").toString());
    }

    private static String format(java.time.Instant instant) {
        return FORMAT.format(LocalDateTime.ofInstant(instant, ZoneOffset.UTC));
    }
}
