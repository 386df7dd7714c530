/*
 * Reads and writes a room's bookings on Yandex through CalDAV. Busy slots come from a VFREEBUSY
 * POST to the organizer's outbox, and events are created or removed with PUT or DELETE on the
 * organizer's events-default collection. Every public path first builds an OAuthToken from stored
 * preferences. The network paths then read the organizer email from preferences and the room email
 * from Room.getGoogleId. Requests are queued on Utils.calendarRequestQueue through Volley. Results
 * reach the caller only through listener callbacks, and each response is counted with
 * ApiStatsManager. YandexCalendarEventResource does the conversion between Yandex text and
 * Reservation objects.
 */
package rs.brivirio.tiger.Calendar.Yandex;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.Checks;
import unnamed.NetworkResponseException;

public class YandexCalendarIntentService
        extends ExternalCalendarIntentService<YandexCalendarEventResource> {

    private static final String TAG       = YandexCalendarIntentService.class.getSimpleName();
    private static final String CALDAV_HOST = "https://caldav.yandex.ru";

    /**
     * Prints DTSTAMP, DTSTART and DTEND of the free/busy request in UTC. The pattern matches
     * getDateFormat.
     */
    private static final DateTimeFormatter ICAL_UTC_FORMAT =
            DateTimeFormat.forPattern("yyyyMMdd'T'HHmmss'Z'").withZone(DateTimeZone.UTC);

    public YandexCalendarIntentService() {
        super(TAG);
    }

    @Override
    public String getApiUrl() { return CALDAV_HOST + "/calendars/"; }

    @Override
    public String getTokenUrl() { return "https://oauth.yandex.ru/token"; }

    @Override
    public String getDateFormat() { return "yyyyMMdd'T'HHmmss'Z'"; }

    @Override
    public String getTag() { return TAG; }

    @Override
    public void getOAuthToken(ITokenResponseListener tokenResponseListener) {
        // No network call is made. The token comes only from the stored access_token and
        // token_type. A missing or blank access token ends in listener.error, and success is not
        // called. A missing token type defaults to "OAuth".
        String accessToken = getPreferenceStore().getValue("access_token");
        String tokenType   = getPreferenceStore().getValue("token_type");

        if (accessToken == null || accessToken.trim().isEmpty()) {
            tokenResponseListener.error(new IllegalStateException(
                    "No Yandex access token stored - was the account ever connected?"));
            return;
        }

        OAuthToken token = new OAuthToken();
        token.setAccessToken(accessToken);
        token.setTokenType(tokenType != null ? tokenType : "OAuth");
        tokenResponseListener.success(token);
    }

    public static String getLogTag() { return TAG; }

    @Override
    public void getReservations(final Room room, final DateTime startDate, final DateTime endDate,
                                final IReservationResponseListener listener) {
        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(OAuthToken token) {
                AppLogger.debug(getLogTag(), "Fetching Yandex free/busy for room: [%s]", room.toString());
                // Null bounds are replaced by a window running from now minus the configured
                // look-back hours to now plus the configured look-ahead days.
                DateTime start = startDate != null
                        ? startDate
                        : new DateTime().minusHours(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS));
                DateTime end = endDate != null
                        ? endDate
                        : new DateTime().plusDays(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS));
                // Only exceptions thrown while building and queueing the request are caught here.
                // Network failures arrive later through the Volley error listener.
                try {
                    fetchFreeBusy(token, room, start, end, listener);
                } catch (Exception e) {
                    listener.error(e);
                }
            }

            @Override
            public void error(Exception e) {
                listener.error(e);
            }
        });
    }

    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String pageToken,
                                              final IReservationPaginationResponseListener listener) {
        // Fetches the default look-back/look-ahead window in a single request and passes null as
        // the next page token, so paging ends after one call.
        DateTime start = new DateTime().minusHours(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS));
        DateTime end   = new DateTime().plusDays(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS));
        try {
            fetchFreeBusy(token, room, start, end, new IReservationResponseListener() {
                @Override public void success(List<Reservation> reservations) {
                    listener.success(reservations, null);
                }
                @Override public void error(Exception e) { listener.error(e); }
            });
        } catch (Exception e) { listener.error(e); }
    }

    private void fetchFreeBusy(OAuthToken token, final Room room, DateTime startDate, DateTime endDate,
                               final IReservationResponseListener listener) {
        // The organizer email is read before the room is checked, so a missing email is reported
        // first. On null, getOrganizerEmail has already called listener.error, and this method
        // just returns.
        String organizerEmail = getOrganizerEmail(listener);
        String roomEmail      = room.getGoogleId();

        if (organizerEmail == null) {
            return;
        }

        if (roomEmail == null || roomEmail.isEmpty()) {
            listener.error(new IllegalStateException(
                    "Room has no Yandex email set (getGoogleId() is empty)"));
            return;
        }

        // Free/busy queries are POSTed to the organizer's scheduling outbox, with the room named
        // as the recipient.
        String freeBusyUrl = CALDAV_HOST + "/calendars/" + organizerEmail + "/outbox/";

        final String freeBusyBody = buildFreeBusyRequest(organizerEmail, roomEmail, startDate, endDate);

        StringRequest request = new StringRequest(Request.Method.POST, freeBusyUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            List<Reservation> reservations = new ArrayList<>();
                            // Each period becomes a Reservation through
                            // YandexCalendarEventResource. If listener.success itself throws, the
                            // catch records a failure and calls listener.error, so a listener may
                            // receive both callbacks.
                            for (String period : parseFreeBusyPeriodsFor(YandexCalendarIntentService.this, response)) {
                                YandexCalendarEventResource slot =
                                        new YandexCalendarEventResource(
                                                YandexCalendarEventResource.YandexExternalEntity.fromFreeBusyPeriod(period),
                                                room);
                                reservations.add(slot.getReservation());
                            }
                            listener.success(reservations);
                            ApiStatsManager.recordExternalCalendarCall("yandex", true);
                        } catch (Exception e) {
                            ApiStatsManager.recordExternalCalendarCall("yandex", false);
                            listener.error(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        ApiStatsManager.recordExternalCalendarCall("yandex", false);
                        listener.error(new NetworkResponseException(
                                "Failed to fetch Yandex free/busy for room: " + roomEmail, error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Originator and Recipient name the organizer and the room as mailto addresses.
                // The Authorization value always uses the "OAuth " scheme with the stored access
                // token.
                headers.put("Authorization", "OAuth " + token.getAccessToken());
                headers.put("Content-Type", "text/calendar; component=VFREEBUSY");
                headers.put("Originator",   "mailto:" + organizerEmail);
                headers.put("Recipient",    "mailto:" + roomEmail);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "text/calendar; component=VFREEBUSY";
            }

            @Override
            public byte[] getBody() {
                // Sends the body as UTF-8 and falls back to the platform default charset only if
                // UTF-8 is reported as unsupported.
                try { return freeBusyBody.getBytes("UTF-8"); }
                catch (UnsupportedEncodingException e) { return freeBusyBody.getBytes(); }
            }
        };

        // The tag lets Volley cancel this service's requests as a group. Caching is off so that
        // each poll reaches the server.
        request.setTag(getTag());
        request.setShouldCache(false);
        Utils.calendarRequestQueue.add(request);
    }

    /**
     * Sends a new UID and the current time as DTSTAMP on every call. The window bounds are
     * converted to UTC first; for example, a start at 12:00 in a +03:00 zone is printed with time
     * 090000Z.
     */
    private String buildFreeBusyRequest(String organizer, String attendee,
                                        DateTime startDate, DateTime endDate) {
        return "BEGIN:VCALENDAR\r\n" +
                "VERSION:2.0\r\n" +
                "METHOD:REQUEST\r\n" +
                "BEGIN:VFREEBUSY\r\n" +
                "UID:" + UUID.randomUUID().toString() + "\r\n" +
                "DTSTAMP:" + ICAL_UTC_FORMAT.print(new DateTime(DateTimeZone.UTC)) + "\r\n" +
                "DTSTART:" + ICAL_UTC_FORMAT.print(startDate.withZone(DateTimeZone.UTC)) + "\r\n" +
                "DTEND:"   + ICAL_UTC_FORMAT.print(endDate.withZone(DateTimeZone.UTC)) + "\r\n" +
                "ORGANIZER:mailto:" + organizer + "\r\n" +
                "ATTENDEE:mailto:" + attendee + "\r\n" +
                "END:VFREEBUSY\r\n" +
                "END:VCALENDAR\r\n";
    }

    /**
     * A static entry point that runs the private parser on the given instance.
     */
    public static List<String> parseFreeBusyPeriodsFor(YandexCalendarIntentService service, String response) {
        return service.extractFreeBusyPeriods(response);
    }

    private List<String> extractFreeBusyPeriods(String response) {
        List<String> periods = new ArrayList<>();
        // Folded lines are joined first. FREEBUSY lines with FBTYPE=BUSY (in any parameter
        // position) or without FBTYPE (busy by default) are read. BUSY-TENTATIVE and
        // BUSY-UNAVAILABLE are not matched. One line may list several comma-separated periods.
        String unfolded = response.replaceAll("\\r?\\n[ \\t]", "");
        // Group 1 is the parameter list, starting with ';' and running up to the first ':'. Group
        // 2 is the value list. For example, "FREEBUSY;FBTYPE=BUSY:A/B,C/D" gives params
        // ";FBTYPE=BUSY" and the periods A/B and C/D.
        Pattern pattern = Pattern.compile("(?im)^FREEBUSY((?:;[^:\\r\\n]*)?):([^\\r\\n]+)");
        Matcher matcher = pattern.matcher(unfolded);
        while (matcher.find()) {
            String params = matcher.group(1).toUpperCase();
            // Params are uppercased before matching. ";FBTYPE=FREE" or ";FBTYPE=BUSY-TENTATIVE" is
            // skipped, while empty params or ";X=1;FBTYPE=BUSY" are kept.
            if (params.contains("FBTYPE=") && !params.matches(".*;FBTYPE=BUSY(;.*)?")) continue;
            for (String period : matcher.group(2).split(",")) {
                if (!period.trim().isEmpty()) periods.add(period.trim());
            }
        }
        return periods;
    }

    @Override
    public void insertReservation(final Reservation reservation, final IReservationResponseListener listener) {
        getOAuthToken(new ITokenResponseListener() {
            @Override
            public void success(OAuthToken token) {
                try {
                    // A declined reservation that has not started (or started within the last minute) is deleted outright
                    boolean isTrueDelete = reservation.getState().intValue() == 2
                            && (reservation.getStartDateInGMT() == null
                            || (System.currentTimeMillis() - reservation.getStartDateInGMT().getTime()) <= (1000 * 60));
                    // For example, a declined reservation that started 30 s ago gives 30000 ≤
                    // 60000 and is deleted. One that started 2 minutes ago gives 120000 and is PUT
                    // again as declined. A start in the future gives a negative difference and is
                    // also deleted. The availability check runs only on writes, and any exception
                    // from it reaches listener.error before a request is sent.
                    if (!isTrueDelete) throwErrorIfRoomIsNotFree(reservation);
                    putOrDeleteEventFor(YandexCalendarIntentService.this, token, reservation, isTrueDelete, listener);
                } catch (Exception e) {
                    listener.error(e);
                }
            }

            @Override
            public void error(Exception e) { listener.error(e); }
        });
    }

    /**
     * A static entry point to the private free/busy fetch for the given service instance.
     */
    public static void fetchFreeBusyFor(YandexCalendarIntentService service, OAuthToken token,
                                        Room room, DateTime start, DateTime end,
                                        IReservationResponseListener listener) {
        service.fetchFreeBusy(token, room, start, end, listener);
    }

    /**
     * Returns null, after a warning and an error to the listener, when no email is stored. Callers
     * build URLs from this value.
     */
    private String getOrganizerEmail(IReservationResponseListener listener) {
        // The stored value is trimmed, and a value made only of whitespace counts as missing.
        String stored = getPreferenceStore().getValue("user_email");
        if (stored == null || stored.trim().isEmpty()) {
            String missing = "No Yandex organizer email stored - was the account ever connected?";
            Checks.warn(missing);
            listener.error(new IllegalStateException(missing));
            return null;
        }
        return stored.trim();
    }

    public static void putOrDeleteEventFor(YandexCalendarIntentService service, OAuthToken token,
                                           final Reservation reservation, final boolean isTrueDelete,
                                           final IReservationResponseListener listener) {
        service.putOrDeleteEvent(token, reservation, isTrueDelete, listener);
    }

    private void putOrDeleteEvent(OAuthToken token, final Reservation reservation,
                                  final boolean isTrueDelete, final IReservationResponseListener listener) {
        String organizerEmail = getOrganizerEmail(listener);
        String roomEmail      = reservation.getRoom().getGoogleId();

        if (organizerEmail == null) {
            return;
        }

        if (roomEmail == null || roomEmail.isEmpty()) {
            listener.error(new IllegalStateException(
                    "Room has no Yandex email set (getGoogleId() is empty)"));
            return;
        }

        final YandexCalendarEventResource eventResource = new YandexCalendarEventResource(reservation);
        // The same uid names the .ics resource in the URL and becomes the reservation's new remote
        // id after a successful PUT. A reservation with no remote id gets a random one.
        final String uid = Reservation.getOriginalId(reservation.getId()) != null
                && !Reservation.getOriginalId(reservation.getId()).isEmpty()
                ? Reservation.getOriginalId(reservation.getId())
                : UUID.randomUUID().toString();

        // The event lives at <uid>.ics inside the organizer's events-default collection. A PUT
        // there creates or replaces it, and a DELETE removes it.
        final String eventUrl = CALDAV_HOST + "/calendars/"
                + organizerEmail + "/events-default/" + uid + ".ics";

        int operation;
        final String body;

        // DELETE carries no body and no Content-Type header. PUT sends a full VCALENDAR with the
        // room as attendee.
        if (isTrueDelete) {
            operation = Request.Method.DELETE;
            body = null;
        } else {
            operation = Request.Method.PUT;
            body = buildIcsBody(eventResource, organizerEmail, roomEmail);
        }

        StringRequest request = new StringRequest(operation, eventUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // After a PUT, the id is rebuilt from uid and room id. After a DELETE,
                            // the id is kept, and the row is still saved with its declined state.
                            if (!isTrueDelete) reservation.setId(Reservation.generateId(uid, reservation.getRoom().getId()));

                            final List<Reservation> reservations = new ArrayList<>();
                            reservations.add(reservation);

                            // The database write runs on DatabaseExecutor and its exceptions are
                            // swallowed. listener.success is called without waiting for the write
                            // to finish.
                            DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> {
                                try {
                                    getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
                                } catch (Exception ignored) {}
                            });

                            listener.success(reservations);
                            ApiStatsManager.recordExternalCalendarCall("yandex", true);
                        } catch (Exception e) {
                            ApiStatsManager.recordExternalCalendarCall("yandex", false);
                            listener.error(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ApiStatsManager.recordExternalCalendarCall("yandex", false);
                        listener.error(new NetworkResponseException(
                                "Failed to " + (isTrueDelete ? "delete" : "insert/modify")
                                        + " Yandex reservation", error));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "OAuth " + token.getAccessToken());
                // Content-Type is sent only when there is a body. getBodyContentType still returns
                // text/calendar for DELETE.
                if (!isTrueDelete) headers.put("Content-Type", "text/calendar");
                return headers;
            }

            @Override
            public String getBodyContentType() { return "text/calendar"; }

            @Override
            public byte[] getBody() {
                // A null body is returned for DELETE.
                if (body == null) return null;
                try { return body.getBytes("UTF-8"); }
                catch (UnsupportedEncodingException e) { return body.getBytes(); }
            }
        };

        request.setTag(getTag());
        request.setShouldCache(false);
        Utils.calendarRequestQueue.add(request);
    }

    private String buildIcsBody(YandexCalendarEventResource resource,
                                String organizerEmail, String roomEmail) {
        // The fragment from getExternalEntity ends in CRLF, so ORGANIZER can follow it directly.
        // The room is added as a required ROOM attendee with PARTSTAT NEEDS-ACTION.
        String vevent = resource.getExternalEntity().icsVeventFragment;
        return "BEGIN:VCALENDAR\r\n" +
                "VERSION:2.0\r\n" +
                "BEGIN:VEVENT\r\n" +
                vevent +
                "ORGANIZER:mailto:" + organizerEmail + "\r\n" +
                "ATTENDEE;CUTYPE=ROOM;ROLE=REQ-PARTICIPANT" +
                ";PARTSTAT=NEEDS-ACTION:mailto:" + roomEmail + "\r\n" +
                "END:VEVENT\r\n" +
                "END:VCALENDAR\r\n";
    }

}
