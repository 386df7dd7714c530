/*
 * Reads and writes room reservations on a Domino server for the app's calendar layer.
 * getReservations and insertReservation build a DominoRoomTarget from the room, branch on its
 * mode, report to the listener and record the call in ApiStatsManager; successful writes are
 * stored later through DatabaseExecutor. Every HTTP call ends in doRequest: mail-file and
 * free/busy requests carry Basic auth from the preferences, while REST calls go through
 * restRequest with a bearer token cached in static fields under REST_TOKEN_LOCK. Bookings and
 * changes in the free/busy and REST modes invite the room by address and poll every five seconds
 * for its answer. On a decline, a new booking is deleted and a change is rolled back; anything not
 * yet accepted is stored as pending.
 */
package rs.brivirio.tiger.Calendar.Domino;

import android.os.Build;
import android.text.Html;
import android.util.Base64;

import java.util.concurrent.ConcurrentHashMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.ExceptionThrowers;
import unnamed.TextJoiner;
import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.Checks;
import androidx.core.text.HtmlCompat;

/**
 * Domino calendar integration. A room is read and booked in one of three modes:
 * <p>
 * - mailbox : the room's mail file through /api/calendar/events
 * <p>
 * - RNR : free/busy through /api/freebusy/busytime, filled in with the technical user's own
 * bookings and the reservation documents of the rooms database
 * <p>
 * - REST : the Domino REST API (PIM calendar and query)
 */

public class DominoCalendarIntentService extends ExternalCalendarIntentService<DominoCalendarEventResource> {

    private static final String TAG = DominoCalendarIntentService.class.getSimpleName();
    private static final String FREEBUSY_BUSYTIME_PATH = "/api/freebusy/busytime";
    private static final String CALENDAR_EVENTS_PATH = "/api/calendar/events";
    private static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * Mail-file calendar reads ask for at most this many events in one request and never request a
     * further page. Reaching the limit only produces a warning, so later events in a long window
     * can be absent from the result.
     */
    private static final int CALENDAR_PAGE_SIZE = 200;

    // polling for the room's answer after a booking or a change
    private static final int BOOKING_POLL_ATTEMPTS = 6;
    /**
     * With the attempt count this gives up to six reads, each preceded by a five-second sleep. A
     * booking or change can therefore block its thread for about 30 seconds plus request time
     * before the last status is accepted as the answer.
     */
    private static final int BOOKING_POLL_INTERVAL_MS = 5000;

    // Reservation documents by unid; a document is read again only when its @modified changes
    private static final int RESERVATION_SEARCH_MAX_DOCS = 1000;
    /**
     * Checked once per search, before that search adds entries. When the map holds more than this
     * it is emptied whole rather than trimmed, so between checks it can grow past the limit by up
     * to one search's documents (at most 1000).
     */
    private static final int RESERVATION_CACHE_MAX_SIZE = 5000;
    /**
     * Static and concurrent, so it is shared by every instance of the service and across calls. It
     * is keyed by document unid and read and filled only by fetchReservationDetails.
     */
    private static final Map<String, ReservationDetails> RESERVATION_CACHE = new ConcurrentHashMap<>();

    // Cached REST bearer token of the technical user
    private static final Object REST_TOKEN_LOCK = new Object();
    private static String restToken;
    /**
     * Epoch milliseconds after which the cached token is no longer handed out; set by
     * restAccessToken with a safety margin before the server's stated expiry.
     */
    private static long restTokenExpiresAt;
    /**
     * Cache key of the token: the REST url and the username joined with '|'. Changing either
     * preference makes the next call sign in again instead of reusing the old token.
     */
    private static String restTokenUser;
    /**
     * Subject and internet address taken from the sign-in claims. fetchRestReservationDetails
     * compares the subject with a document's Chair, and restOrganizerEmail hands out the address
     * as the meeting organizer.
     */
    private static String restTokenSubject;
    private static String restTokenEmail;

    public DominoCalendarIntentService() {
        super(TAG);
    }

    @Override
    public String getApiUrl() {
        String host = getPreferenceStore().getValue("domino_host");

        // A missing or empty preference is logged and passed to Checks.throwNullPointer before any
        // normalization is tried.
        if (host == null || host.isEmpty()) {
            String msg = "Global preference Domino host url not found";
            AppLogger.error(TAG, "NullPointerException : %s", msg);
            Checks.throwNullPointer(msg);
        }

        String clean = host.trim().replaceAll("/+$", "");
        return clean.matches("(?i)^https?://.*") ? clean : "https://" + clean;
    }

    @Override
    public String getDateFormat() {
        return null;
    }

    @Override
    public String getTokenUrl() {
        // No token url is supplied; REST mode signs in through restAccessToken, and the other
        // modes use Basic auth.
        return null;
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void getReservations(Room room, DateTime from, DateTime to, IReservationResponseListener listener) {

        try {
            AppLogger.info(TAG, "Fetching reservations from : [%s] to : [%s] for room : [%s]", from, to, room.toString());

            // If either bound is missing, both are replaced: the window then runs from now for the
            // default lookahead in months, whatever the other bound was.
            if (from == null || to == null) {
                from = new DateTime();
                to = new DateTime().plusMonths(App.getIntFromValues(CalendarDefaults.EXCHANGE_DEFAULT_LOOKAHEAD_MONTHS));
            }

            // The room decides the mode. Each fetch helper returns reservations already converted
            // by externalCalendarResourceToReservation, so the listener gets one list whatever the
            // mode.
            DominoRoomTarget target = new DominoRoomTarget(room);
            List<Reservation> reservations;

            if (target.mode == DominoRoomTarget.Mode.RNR) {
                reservations = fetchRnrReservations(target, from, to, room);
            } else if (target.mode == DominoRoomTarget.Mode.REST) {
                reservations = fetchRestReservations(target, from, to, room);
            } else {
                reservations = fetchMailboxReservations(target, from, to, room);
            }

            listener.success(reservations);
            ApiStatsManager.recordExternalCalendarCall("domino", true);
        } catch (DominoNotFoundException e) {
            ApiStatsManager.recordExternalCalendarCall("domino", false);
            try {
                handleRoomError(e, room);
            } catch (SQLException ex) {

                listener.error(ex);
                return;
            }
            listener.error(e);
        } catch (Exception e) {
            ApiStatsManager.recordExternalCalendarCall("domino", false);
            AppLogger.error(TAG, "Fetching reservations failed: %s", e.getMessage());
            listener.error(e);
        }
    }

    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String nextPageToken, IReservationPaginationResponseListener listener) {
        AppLogger.info(TAG, "This shouldn't be used");
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
        try {
            AppLogger.info(TAG, "Inserting reservation : [%s]", reservation.toString());

            // The availability check is called before the branch, so it runs for creation,
            // cancellation and change alike.
            throwErrorIfRoomIsNotFree(reservation);

            DominoRoomTarget target = new DominoRoomTarget(reservation.getRoom());
            List<Reservation> result = new ArrayList<>();

            // A reservation without id is new, state 2 means cancellation, and anything else is a
            // change of an existing booking. Each branch then picks the helper of the room's mode.
            if (reservation.getId() == null) {
                Reservation inserted;
                if (target.mode == DominoRoomTarget.Mode.RNR) {
                    inserted = insertRnrReservation(target, reservation);
                } else if (target.mode == DominoRoomTarget.Mode.REST) {
                    inserted = insertRestReservation(target, reservation);
                } else {
                    inserted = insertMailboxReservation(target, reservation);
                }
                result.add(inserted);
                // Storing the returned reservation is queued on the database executor, so the
                // listener can hear of success before the row is written.
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> persistCreated(this, inserted));
                listener.success(result);
                AppLogger.info(TAG, "Reservation saved successfully : [%s]", reservation);

            } else if (reservation.getState() == 2) {
                if (target.mode == DominoRoomTarget.Mode.RNR) {
                    cancelRnrReservation(target, reservation);
                } else if (target.mode == DominoRoomTarget.Mode.REST) {
                    cancelRestReservation(target, reservation);
                } else {
                    cancelMailboxReservation(target, reservation);
                }
                result.add(reservation);
                // The cancelled reservation is stored as it was passed in, not as read back from
                // Domino, since the cancel helpers return nothing.
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> persistCancelled(this, reservation));
                listener.success(result);
                AppLogger.info(TAG, "Reservation cancelled : [%s]", reservation);

            } else {
                Reservation updated;
                if (target.mode == DominoRoomTarget.Mode.RNR) {
                    updated = updateRnrReservation(target, reservation);
                } else if (target.mode == DominoRoomTarget.Mode.REST) {
                    updated = updateRestReservation(target, reservation);
                } else {
                    updated = updateMailboxReservation(target, reservation);
                }
                result.add(updated);
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL, () -> persistUpdated(this, updated));
                listener.success(result);
                AppLogger.info(TAG, "Reservation updated : [%s]", updated);
            }

            ApiStatsManager.recordExternalCalendarCall("domino", true);
        } catch (Exception e) {
            ApiStatsManager.recordExternalCalendarCall("domino", false);
            AppLogger.error(TAG, "Reservation insertion failed for : [%s] : Error : [%s]", reservation, e.getMessage());
            listener.error(e);
        }
    }

    // region MODE MAILBOX (/mail.box/api)
    //
    // The room's mail file is read and written over HTTP as ordinary events, with the technical
    // user's Basic auth from the global preferences.


    private List<Reservation> fetchMailboxReservations(DominoRoomTarget target, DateTime from, DateTime to, Room room) throws IOException, JSONException, DominoNotFoundException {

        // since and before are UTC strings; with count capped at the page size, a busy window is
        // cut at the server's first page.
        String url = getApiUrl() + "/" + encodePath(target.mailFilePath) + CALENDAR_EVENTS_PATH
                + "?since=" + toUtcString(from)
                + "&before=" + toUtcString(to)
                + "&count=" + CALENDAR_PAGE_SIZE;

        HttpResponse response = doRequest("GET", url, null);

        // A 404 here means the mail file itself is missing. It is raised as
        // DominoNotFoundException so getReservations can report the room; other non-2xx codes go
        // to Checks.throwHttpError.
        if (response.statusCode == 404) {
            throw new DominoNotFoundException("Room database not found: " + target.mailFilePath);
        }
        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino calendar fetch failed, HTTP ", response.statusCode);
        }

        List<DominoCalendarEventResource> resources = new ArrayList<>();
        JSONArray events = parseEvents(response);

        // A full page suggests truncation. It is only logged, and the events received are still
        // returned.
        if (events.length() >= CALENDAR_PAGE_SIZE) {
            AppLogger.warn(TAG, "Domino returned %s events for %s - later events in the window may be missing", events.length(), target.mailFilePath);
        }

        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // Events without a status count as confirmed; only those whose status is "cancelled",
            // in any case, are dropped.
            if (!"cancelled".equalsIgnoreCase(event.optString("status", "confirmed"))) {
                resources.add(new DominoCalendarEventResource(event, room));
            }
        }

        return externalCalendarResourceToReservation(resources);
    }

    private Reservation insertMailboxReservation(DominoRoomTarget target, Reservation reservation) throws IOException, JSONException {

        // The reservation is converted to a Domino event and wrapped in the {"events": [...]}
        // envelope the calendar API takes for creation.
        JSONObject event = new DominoCalendarEventResource(reservation).getExternalEntity();
        JSONObject body = new JSONObject().put("events", new JSONArray().put(event));
        String eventsUrl = getApiUrl() + "/" + encodePath(target.mailFilePath) + CALENDAR_EVENTS_PATH;

        HttpResponse response = doRequest("POST", eventsUrl, body);

        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino event creation failed, HTTP ", response.statusCode);
        }

        JSONArray returned;
        // The preferred result is a fresh GET of the event named in the Location header. Without
        // that header, the POST response body itself is parsed for the created event.
        String id = idFromLocation(response.location);

        if (id != null) {
            HttpResponse read = doRequest("GET", eventsUrl + "/" + urlEncode(id), null);
            if (read.statusCode < 200 || read.statusCode >= 300) {
                Checks.throwHttpError(read.body, "Domino event created but read-back failed, HTTP ", read.statusCode);
            }
            returned = parseEvents(read);
        } else {
            returned = parseEvents(response);
        }

        // An empty result on either path is reported through throwIoException instead of building
        // a reservation from nothing.
        if (returned.length() == 0) {
            ExceptionThrowers.throwIoException("Domino event created but neither a Location header nor the event was returned");
        }

        // The first returned event is converted with the original room attached, so the stored
        // reservation reflects what Domino holds.
        return new DominoCalendarEventResource(returned.getJSONObject(0), reservation.getRoom()).getReservation();
    }

    private Reservation updateMailboxReservation(DominoRoomTarget target, Reservation reservation) throws IOException, JSONException {
        // Update goes through GET + PUT on the event url, with the complete fetched event
        String eventUrl = eventUrl(target.mailFilePath, Reservation.getOriginalId(reservation.getId()));
        // The complete stored event is the base, so fields this code does not set survive the PUT;
        // only start, end, summary and description are overwritten.
        JSONObject event = readEvent(eventUrl);
        JSONObject updateFields = new DominoCalendarEventResource(reservation).getExternalEntity();

        // JSONObject.get throws JSONException if the built entity lacks any of these four keys,
        // which stops the update before anything is sent.
        event.put("start", updateFields.get("start"));
        event.put("end", updateFields.get("end"));
        event.put("summary", updateFields.get("summary"));
        event.put("description", updateFields.get("description"));
        putEvent(eventUrl, event);

        // A second read returns the event as Domino stored it after the PUT, which becomes the
        // updated reservation.
        return new DominoCalendarEventResource(readEvent(eventUrl), reservation.getRoom()).getReservation();
    }

    private void cancelMailboxReservation(DominoRoomTarget target, Reservation reservation) throws IOException {
        String eventUrl = eventUrl(target.mailFilePath, Reservation.getOriginalId(reservation.getId()));
        HttpResponse response = doRequest("DELETE", eventUrl, null);

        // A 404 counts as success because the event is already gone. Any other status of 300 or
        // more is an error; 2xx passes.
        if (response.statusCode >= 300 && response.statusCode != 404) {
            Checks.throwHttpError(response.body, "Domino event cancellation failed, HTTP ", response.statusCode);
        }
    }

    private String eventUrl(String mailFilePath, String eventId) {
        // The mail-file path and the event id are both path-encoded, so slashes in the path stay
        // separators while spaces and other characters are escaped.
        return getApiUrl() + "/" + encodePath(mailFilePath) + CALENDAR_EVENTS_PATH + "/" + encodePath(eventId);
    }

    // endregion

    // region MODE RNR
    //
    // Busy times come from the free/busy endpoint; each busy block is filled in with the technical
    // user's own bookings from the mail file and with the room's reservation documents. Bookings
    // and changes invite the room as an attendee and wait for its answer.

    private static class ReservationDetails {
        final String modified;
        final long start;
        final long end;
        final String purpose;
        final String organizer;
        final String meetingId;

        public ReservationDetails(String modified, long start, long end, String purpose, String organizer, String meetingId) {
            this.modified = modified;
            this.start = start;
            this.end = end;
            this.purpose = purpose;
            this.organizer = organizer;
            this.meetingId = meetingId;
        }
    }

    private List<Reservation> fetchRnrReservations(DominoRoomTarget target, DateTime from, DateTime to, Room room) throws IOException, JSONException {

        // Free/busy is asked for the room by name over the caller's window, with both bounds as
        // UTC strings.
        String freeBusyUrl = getApiUrl() + FREEBUSY_BUSYTIME_PATH
                + "?name=" + urlEncode(target.roomName)
                + "&since=" + toUtcString(from)
                + "&until=" + toUtcString(to);

        HttpResponse response = doRequest("GET", freeBusyUrl, null);

        if (response.statusCode < 200 || response.statusCode >= 300) {
            throw new IOException("Domino free/busy fetch failed for " + target.roomName + ", HTTP "
                    + response.statusCode + ": " + response.body);
        }

        // A body without a busyTimes array is treated as no busy time, giving an empty result.
        JSONArray busyEvents = parseJsonObject(response).optJSONArray("busyTimes");
        List<DominoCalendarEventResource> busy = new ArrayList<>();

        for (int i = 0; busyEvents != null && i < busyEvents.length(); i++) {
            // Example: for a 10:00-12:00 window a 09:00-10:00 block is skipped because its end is
            // not after the window start, while 11:30-13:00 is kept. Blocks whose start or end
            // cannot be read are skipped as well.
            DominoCalendarEventResource candidate = new DominoCalendarEventResource(busyEvents.getJSONObject(i), room);
            // keep only the blocks overlapping the requested window
            if (candidate.getStartDate() == null || candidate.getEndDate() == null
                    || !candidate.getEndDate().isAfter(from) || !candidate.getStartDate().isBefore(to)) {
                continue;
            }
            busy.add(candidate);
        }

        // With nothing busy, the mail-file and reservation-document lookups are skipped entirely.
        if (busy.isEmpty()) {
            return new ArrayList<>();
        }

        // Both lookups catch their own errors and return what they have, so a failure there costs
        // only subjects and organizers, never the busy blocks themselves.
        List<DominoCalendarEventResource> details = fetchOwnRnrBookings(target, from, to, room);
        List<ReservationDetails> reservations = fetchReservationDetails(target);
        List<DominoCalendarEventResource> resources = new ArrayList<>();

        // Each busy block is replaced by its pieces. Bookings or documents that cross a block edge
        // are not placed in any block.
        for (DominoCalendarEventResource busyBlock : busy) {
            resources.addAll(splitBusyBlock(busyBlock, details, reservations, room));
        }

        return externalCalendarResourceToReservation(resources);
    }

    // free/busy returns only bare busy blocks; purpose and chair come from the room's reservation
    // documents. The search yields unid and @modified, and a document is read again only when it
    // is not cached or has changed.
    private List<ReservationDetails> fetchReservationDetails(DominoRoomTarget target) {
        List<ReservationDetails> result = new ArrayList<>();

        // A target that reports no reservation details gets no document lookup at all, and the
        // busy blocks stay bare.
        if (!target.hasReservationDetails()) {
            return result;
        }

        try {
            String collection = getApiUrl() + "/" + encodePath(target.reservationsDbPath) + "/api/data/documents";
            // Double quotes are removed from the room name so it cannot end the quoted term in the
            // search formula.
            String search = "[Form]=Reservation AND [ResourceName]=\"" + target.roomName.replace("\"", "") + "\"";
            String url = collection + "?search=" + urlEncode(search) + "&searchmaxdocs=" + RESERVATION_SEARCH_MAX_DOCS;
            HttpResponse searchResponse = doRequest("GET", url, null);

            if (searchResponse.statusCode < 200 || searchResponse.statusCode >= 300) {
                AppLogger.warn(TAG, "Searching reservations of %s failed, HTTP %s: %s - showing busy time without subjects",
                        target.roomName, searchResponse.statusCode, searchResponse.body);
                return result;
            }

            if (RESERVATION_CACHE.size() > RESERVATION_CACHE_MAX_SIZE) {
                RESERVATION_CACHE.clear();
            }

            JSONArray documents = parseJsonArray(searchResponse);

            for (int i = 0; i < documents.length(); i++) {
                JSONObject document = documents.getJSONObject(i);
                String unid = document.optString("@unid", null);
                if (unid == null) {
                    continue;
                }
                String modified = document.optString("@modified", "");
                ReservationDetails details = RESERVATION_CACHE.get(unid);

                // A cached entry is reused only when its stamp equals the current @modified; a
                // missing @modified compares as an empty string. Otherwise the document is fetched
                // by unid and the cache entry replaced.
                if (details == null || !details.modified.equals(modified)) {
                    HttpResponse unidResponse = doRequest("GET", collection + "/unid/" + urlEncode(unid), null);
                    // A document that cannot be read or has unreadable times is skipped; the rest
                    // of the list still comes back.
                    if (unidResponse.statusCode < 200 || unidResponse.statusCode >= 300) {
                        continue;
                    }
                    details = toReservationDetails(parseJsonObject(unidResponse), modified);
                    if (details == null) {
                        continue;
                    }
                    RESERVATION_CACHE.put(unid, details);
                }

                result.add(details);
            }
        } catch (Exception e) {
            AppLogger.warn(TAG, "Reading reservations of %s failed: %s - showing busy time without subjects",
                    target.roomName, e.getMessage());
        }

        return result;
    }

    private ReservationDetails toReservationDetails(JSONObject document, String modified) {
        try {
            // Times are ISO strings, possibly inside an array. An empty or malformed value makes
            // the Joda parser throw IllegalArgumentException, and the document is dropped by
            // returning null.
            DateTime start = ISODateTimeFormat.dateTimeParser().parseDateTime(firstValue(document, "StartDateTime"));
            DateTime end = ISODateTimeFormat.dateTimeParser().parseDateTime(firstValue(document, "EndDateTime"));

            // Chair is reduced to its common name; meetingId stays null because the RNR path has
            // no meeting to link.
            return new ReservationDetails(
                    modified,
                    start.getMillis(),
                    end.getMillis(),
                    firstValue(document, "Purpose"),
                    commonName(firstValue(document, "Chair")),
                    null);
        } catch (IllegalArgumentException e) {
            AppLogger.warn(TAG, "Reservation document without readable times: %s", e.getMessage());
            return null;
        }
    }

    // the technical user's own bookings in the room, read from the mail file's calendar and
    // matched by the room in the x-lotus-room property
    private List<DominoCalendarEventResource> fetchOwnRnrBookings(DominoRoomTarget target, DateTime from, DateTime to, Room room) {
        List<DominoCalendarEventResource> result = new ArrayList<>();

        try {
            // Same mail-file query as mailbox mode; events are then kept only if their
            // x-lotus-room names this room.
            String url = getApiUrl() + "/" + encodePath(target.mailFilePath) + CALENDAR_EVENTS_PATH
                    + "?since=" + toUtcString(from) + "&before=" + toUtcString(to) + "&count=" + CALENDAR_PAGE_SIZE;
            HttpResponse response = doRequest("GET", url, null);

            // Failure here is not fatal: the caller falls back to bare free/busy blocks plus any
            // reservation documents.
            if (response.statusCode < 200 || response.statusCode >= 300) {
                AppLogger.warn(TAG, "Reading the technical user's bookings failed, HTTP %s - showing free/busy only", response.statusCode);
                return result;
            }

            JSONArray events = parseEvents(response);
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (isEventInRoom(event, target.roomName)) {
                    result.add(new DominoCalendarEventResource(event, room));
                }
            }
        } catch (Exception e) {
            AppLogger.warn(TAG, "Reading the technical user's bookings failed: %s - showing free/busy only", e.getMessage());
        }

        return result;
    }

    private boolean isEventInRoom(JSONObject event, String roomName) {
        // x-lotus-room is an object whose data is either an array of room names or a single
        // string. Names are trimmed and compared ignoring case, and an event without the property
        // never matches.
        JSONObject roomProperty = event.optJSONObject("x-lotus-room");
        if (roomProperty == null) {
            return false;
        }

        JSONArray rooms = roomProperty.optJSONArray("data");
        if (rooms != null) {
            for (int j = 0; j < rooms.length(); j++) {
                if (roomName.equalsIgnoreCase(rooms.optString(j).trim())) {
                    return true;
                }
            }
            return false;
        }

        return roomName.equalsIgnoreCase(roomProperty.optString("data", "").trim());
    }

    // first value of a field that may be stored as an array
    private String firstValue(JSONObject document, String fieldName) {
        // For an array the first element is used, or "" when the array is empty; a missing field
        // also gives "".
        JSONArray values = document.optJSONArray(fieldName);
        if (values != null) {
            return values.length() > 0 ? values.optString(0, "") : "";
        }
        return document.optString(fieldName, "");
    }

    // splits a free/busy block into the own bookings and reservations inside it; the gaps
    // between them stay bare busy blocks
    private List<DominoCalendarEventResource> splitBusyBlock(DominoCalendarEventResource busyBlock, List<DominoCalendarEventResource> details, List<ReservationDetails> reservations, Room room) throws JSONException {

        long blockStart = busyBlock.getStartDate().getMillis();
        long blockEnd = busyBlock.getEndDate().getMillis();
        List<DominoCalendarEventResource> inside = new ArrayList<>();

        // Only own bookings lying wholly inside the block count; one that crosses a block edge is
        // left out here.
        for (DominoCalendarEventResource detail : details) {
            if (detail.getStartDate() != null && detail.getEndDate() != null
                    && detail.getStartDate().getMillis() >= blockStart
                    && detail.getEndDate().getMillis() <= blockEnd) {
                inside.add(detail);
            }
        }

        // Reservation documents fill in only what the own bookings do not already show. Each added
        // one is checked against the growing list, so two documents with equal times also appear
        // once.
        for (ReservationDetails reservation : reservations) {
            if (reservation.start >= blockStart && reservation.end <= blockEnd && !isCovered(reservation, inside)) {
                inside.add(new DominoCalendarEventResource(busyBlockJson(reservation.start, reservation.end,
                        reservation.purpose, reservation.organizer, reservation.meetingId), room));
            }
        }

        // Nothing known falls inside: the block is returned untouched as one bare busy entry.
        if (inside.isEmpty()) {
            return Collections.singletonList(busyBlock);
        }

        Collections.sort(inside, DominoCalendarIntentService::compareByStart);
        List<DominoCalendarEventResource> resources = new ArrayList<>();
        // Example: block 09:00-12:00 holding a document 09:00-09:30 and an own booking
        // 10:00-11:00. The cursor starts at 09:00, so no gap comes before the document; the cursor
        // moves to 09:30, a bare 09:30-10:00 piece is added, then the booking, then a trailing
        // 11:00-12:00 piece: four pieces in all.
        long cursor = blockStart;

        for (DominoCalendarEventResource ownBooking : inside) {

            long ownStart = ownBooking.getStartDate().getMillis();
            if (ownStart > cursor) {
                resources.add(new DominoCalendarEventResource(busyBlockJson(cursor, ownStart, null, null, null), room));
            }
            resources.add(ownBooking);
            // Taking the maximum keeps the cursor from moving back when pieces overlap, so no gap
            // with negative length is ever produced.
            cursor = Math.max(cursor, ownBooking.getEndDate().getMillis());
        }

        // Time after the last piece up to the block end becomes a trailing bare piece; when the
        // last piece ends at the block end, none is added.
        if (cursor < blockEnd) {
            resources.add(new DominoCalendarEventResource(busyBlockJson(cursor, blockEnd, null, null, null), room));
        }

        return resources;
    }

    // a reservation is already shown when an own booking has exactly its times
    private boolean isCovered(ReservationDetails details, List<DominoCalendarEventResource> resources) {
        for (DominoCalendarEventResource resource : resources) {
            // Comparison is on exact epoch milliseconds; a booking that differs by even a minute
            // does not cover the document.
            if (resource.getStartDate().getMillis() == details.start && resource.getEndDate().getMillis() == details.end) {
                return true;
            }
        }
        return false;
    }

    private JSONObject busyBlockJson(long start, long end, String purpose, String organizer, String meetingId) throws JSONException {

        // Builds the minimal event shape the resource class reads: start and end as Domino
        // date/time objects, plus summary, organizer and bookingId only when given, so bare gap
        // pieces carry times alone.
        JSONObject event = new JSONObject()
                .put("start", toDominoDateTime(start))
                .put("end", toDominoDateTime(end));

        if (purpose != null) {
            event.put("summary", purpose);
        }
        if (organizer != null) {
            event.put("organizer", organizer);
        }
        if (meetingId != null) {
            event.put("bookingId", meetingId);
        }

        return event;
    }

    private JSONObject toDominoDateTime(long timeInMillis) throws JSONException {
        // Always written in UTC with utc set to true; an instant of 14:05:09 UTC becomes time
        // "14:05:09" with its UTC date.
        DateTime dateTime = new DateTime(timeInMillis, DateTimeZone.UTC);
        return new JSONObject()
                .put("date", dateTime.toString("yyyy-MM-dd"))
                .put("time", dateTime.toString("HH:mm:ss"))
                .put("utc", true);
    }

    private String commonName(String domino) {
        // "CN=First Last/O=Org" -> "First Last"
        String first = domino.split("/")[0].trim();
        // The CN= prefix is matched ignoring case. A name without it, such as "Room 1/Org", gives
        // its first segment "Room 1", and an empty input gives an empty string.
        if (first.regionMatches(true, 0, "CN=", 0, 3)) {
            return first.substring(3);
        }
        return first;
    }

    private Reservation insertRnrReservation(DominoRoomTarget target, Reservation reservation) throws IOException, InterruptedException, JSONException {

        // Booking needs the room's internet address, because the room is invited as an attendee by
        // email.
        if (!target.isBookable()) {
            ExceptionThrowers.throwIoException("Room " + target.roomName + " has no internet address in Domino and cannot be booked");
        }

        // the technical user books as organizer and chair, the room is invited as a participant
        String technicalUserEmail = getPreferenceStore().getValue("domino_username");
        if (technicalUserEmail == null) {
            technicalUserEmail = "";
        } else {
            technicalUserEmail = technicalUserEmail.trim();
        }
        // Whitespace or a slash marks a hierarchical or display name, which this path refuses. The
        // accepted value becomes both organizer and chair below.
        if (technicalUserEmail.isEmpty() || technicalUserEmail.matches(".*[\\s/].*")) {
            ExceptionThrowers.throwIoException("The Domino username must be the technical user's short name or internet address to book rooms");
        }

        JSONObject event = new DominoCalendarEventResource(reservation).getExternalEntity();
        // location is removed; the room takes part as an attendee with userType room instead,
        // which roomAttendeeStatus later looks for.
        event.remove("location");
        event.put("organizer", new JSONObject().put("email", technicalUserEmail));
        event.put("attendees", new JSONArray()
                .put(new JSONObject()
                        .put("role", "chair")
                        .put("status", "accepted")
                        .put("email", technicalUserEmail))
                .put(new JSONObject()
                        .put("role", "req-participant")
                        .put("userType", "room")
                        .put("status", "needs-action")
                        .put("rsvp", true)
                        .put("email", target.roomAddress)));

        String eventsUrl = getApiUrl() + "/" + encodePath(target.mailFilePath) + CALENDAR_EVENTS_PATH;
        HttpResponse response = doRequest("POST", eventsUrl, new JSONObject().put("events", new JSONArray().put(event)));

        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino meeting creation failed, HTTP ", response.statusCode);
        }

        String id = idFromLocation(response.location);
        if (id == null) { // id not in the Location header, taken from the returned event
            JSONArray returnedEvents = parseEvents(response);
            id = returnedEvents.length() > 0 ? returnedEvents.getJSONObject(0).optString("id", null) : null;
        }
        if (id == null) {
            ExceptionThrowers.throwIoException("Domino meeting created but neither a Location header nor the event was returned");
        }

        String createdEventUrl = eventsUrl + "/" + urlEncode(id);
        // The room answers asynchronously, so the created event is polled; the answer is the room
        // attendee's status at the last read.
        JSONObject created = awaitRoomAnswer(createdEventUrl);
        String answer = roomAttendeeStatus(created);

        // On a decline the created meeting is deleted before the error is raised.
        if ("declined".equalsIgnoreCase(answer)) {
            doRequest("DELETE", createdEventUrl, null);
            ExceptionThrowers.throwIoException("Domino declined the booking - " + target.roomName + " is not available at that time");
        }

        // Accepted bookings keep their state; any other answer, including no answer yet, is stored
        // as pending.
        return toStoredReservation(created, answer, reservation.getRoom(), target);
    }

    private Reservation updateRnrReservation(DominoRoomTarget target, Reservation reservation) throws IOException, InterruptedException, JSONException {
        String eventId = Reservation.getOriginalId(reservation.getId());
        // Missing ids and ids starting with "busy-" are refused before any request is made.
        if (eventId == null || eventId.startsWith("busy-")) {
            ExceptionThrowers.throwIoException("Only meetings booked through TigerMeeting can be changed here");
        }

        String eventUrl = eventUrl(target.mailFilePath, eventId);
        JSONObject existing = readEvent(eventUrl);
        DominoCalendarEventResource existingResource = new DominoCalendarEventResource(existing, reservation.getRoom());
        // The original start and end objects are kept before the event is changed, so a decline
        // can put them back.
        JSONObject originalStart = existing.getJSONObject("start");
        JSONObject originalEnd = existing.getJSONObject("end");
        long newStart = reservation.getStartDateInGMT().getTime();
        long newEnd = reservation.getEndDateInGMT().getTime();
        long oldStart = existingResource.getStartDate().getMillis();
        long oldEnd = existingResource.getEndDate().getMillis();

        // The free/busy check runs only when the new range reaches outside the old one. Example:
        // 10:00-11:00 changed to 10:15-10:45 skips it; changed to 09:30-11:00 it checks
        // 09:30-10:00 only.
        if ((newStart < oldStart || newEnd > oldEnd) && !isRoomFreeForChange(target, reservation.getRoom(), newStart, newEnd, oldStart, oldEnd)) {
            ExceptionThrowers.throwIoException(target.roomName + " is booked by someone else at that time");
        }

        JSONObject updateFields = new DominoCalendarEventResource(reservation).getExternalEntity();
        // Unlike mailbox mode, description is not copied over; only the times and the summary
        // change.
        existing.put("start", updateFields.get("start"));
        existing.put("end", updateFields.get("end"));
        existing.put("summary", updateFields.get("summary"));
        putEvent(eventUrl, existing);

        // After the PUT the room answers again, so the same polling as for creation is used.
        JSONObject afterUpdate = awaitRoomAnswer(eventUrl);
        String answer = roomAttendeeStatus(afterUpdate);

        if ("declined".equalsIgnoreCase(answer)) {
            // the room refused the new time - the original time is written back
            afterUpdate.put("start", originalStart);
            afterUpdate.put("end", originalEnd);
            // The rollback PUT uses the last read event with the old times, so its other fields
            // keep the state Domino returned.
            putEvent(eventUrl, afterUpdate);
            ExceptionThrowers.throwIoException("Domino declined the change - " + target.roomName + " is not available then; the original time is kept");
        }

        return toStoredReservation(afterUpdate, answer, reservation.getRoom(), target);
    }

    private void cancelRnrReservation(DominoRoomTarget target, Reservation reservation) throws IOException {
        String eventId = Reservation.getOriginalId(reservation.getId());
        // Ids beginning with "busy-" are refused here.
        if (eventId != null && eventId.startsWith("busy-")) {
            ExceptionThrowers.throwIoException("Only meetings booked through TigerMeeting can be cancelled here");
            return;
        }

        String eventUrl = eventUrl(target.mailFilePath, eventId);
        HttpResponse response = doRequest("DELETE", eventUrl, null);

        // As in mailbox mode, a 404 is taken as already cancelled.
        if (response.statusCode >= 300 && response.statusCode != 404) {
            Checks.throwHttpError(response.body, "Domino meeting cancellation failed, HTTP ", response.statusCode);
        }
    }

    private JSONObject readEvent(String eventUrl) throws IOException, JSONException {
        // Shared read used by updates and polling: a non-2xx code or an empty event list is an
        // error, otherwise the first event is returned.
        HttpResponse response = doRequest("GET", eventUrl, null);
        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino meeting read failed, HTTP ", response.statusCode);
        }
        JSONArray events = parseEvents(response);
        if (events.length() == 0) {
            ExceptionThrowers.throwIoException("Domino returned no meeting for " + eventUrl);
        }
        return events.getJSONObject(0);
    }

    private JSONObject awaitRoomAnswer(String eventUrl) throws IOException, InterruptedException, JSONException {
        JSONObject event = null;
        // Sleeps before every read, so even an immediate answer costs one interval. After six
        // reads without accepted or declined, the last read event is returned with its pending
        // status.
        for (int attempt = 0; attempt < BOOKING_POLL_ATTEMPTS; attempt++) {
            Thread.sleep(BOOKING_POLL_INTERVAL_MS);
            event = readEvent(eventUrl);
            String answer = roomAttendeeStatus(event);
            if ("accepted".equalsIgnoreCase(answer) || "declined".equalsIgnoreCase(answer)) {
                break;
            }
        }
        return event;
    }

    // checks the time a change adds against the room's busy times
    private boolean isRoomFreeForChange(DominoRoomTarget target, Room room, long start, long end, long oldStart, long oldEnd) throws IOException, JSONException {

        // Free/busy is asked only for the new range, with both bounds converted to UTC strings.
        String url = getApiUrl() + FREEBUSY_BUSYTIME_PATH
                + "?name=" + urlEncode(target.roomName)
                + "&since=" + toUtcString(new DateTime(start, DateTimeZone.UTC))
                + "&until=" + toUtcString(new DateTime(end, DateTimeZone.UTC));

        HttpResponse response = doRequest("GET", url, null);

        if (response.statusCode < 200 || response.statusCode >= 300) {
            throw new IOException("Domino free/busy check failed for " + target.roomName + ", HTTP " + response.statusCode);
        }

        List<long[]> blocks = new ArrayList<>();
        JSONArray busyTimes = parseJsonObject(response).optJSONArray("busyTimes");
        for (int i = 0; busyTimes != null && i < busyTimes.length(); i++) {
            DominoCalendarEventResource busyBlock = new DominoCalendarEventResource(busyTimes.getJSONObject(i), room);
            // Every busy block in the range is passed on. A block lying within the old range, like
            // this meeting's own, cannot match either test in isAddedTimeFree.
            blocks.add(new long[]{busyBlock.getStartDate().getMillis(), busyBlock.getEndDate().getMillis()});
        }

        return isAddedTimeFree(blocks, start, end, oldStart, oldEnd);
    }

    // only the parts the change adds - before the old start and after the old end - have to be free
    private boolean isAddedTimeFree(List<long[]> busyBlocks, long start, long end, long oldStart, long oldEnd) {
        for (long[] block : busyBlocks) {
            // Example: old 10:00-11:00, new 09:30-11:30. Block 09:00-09:45 starts before 10:00 and
            // ends after 09:30, so the added part before is busy and false is returned. Block
            // 11:30-12:00 does not start before 11:30, so merely touching the new end is allowed.
            boolean overlapsAddedBefore = start < oldStart && block[0] < oldStart && block[1] > start;
            boolean overlapsAddedAfter = end > oldEnd && block[0] < end && block[1] > oldEnd;
            if (overlapsAddedBefore || overlapsAddedAfter) {
                return false;
            }
        }
        return true;
    }

    private String roomAttendeeStatus(JSONObject event) {
        JSONArray attendees = event.optJSONArray("attendees");
        for (int i = 0; attendees != null && i < attendees.length(); i++) {
            JSONObject attendee = attendees.optJSONObject(i);
            // Only the first attendee with userType room is read; null means there is no room
            // attendee or it has no status.
            if (attendee != null && "room".equalsIgnoreCase(attendee.optString("userType"))) {
                return attendee.optString("status", null);
            }
        }
        return null;
    }

    private Reservation toStoredReservation(JSONObject event, String status, Room room, DominoRoomTarget target) throws JSONException {
        // The event is converted as given; its state changes only when the answer is not accepted.
        Reservation stored = new DominoCalendarEventResource(event, room).getReservation();
        if (!"accepted".equalsIgnoreCase(status)) {
            // stored as pending until the room answers
            AppLogger.warn(TAG, "Domino has not answered the booking of %s yet - storing it as pending", target.roomName);
            stored.setState(0);
        }
        return stored;
    }

    // endregion

    // region MODE REST (Domino REST API)
    //
    // Bookings are PIM calendar entries of the technical user with the room as a participant;
    // changes update the entry in place with an increased iCal sequence.

    private void cancelRestReservation(DominoRoomTarget target, Reservation reservation) throws IOException, JSONException {
        String eventId = Reservation.getOriginalId(reservation.getId());
        // Missing ids and ids starting with "busy-" are refused before the stored times are read.
        if (eventId == null || eventId.startsWith("busy-")) {
            ExceptionThrowers.throwIoException("Only meetings booked through TigerMeeting can be cancelled here");
        }

        // the room is taken out of the meeting at its stored time first, then the meeting is removed
        long[] times = restEntryTimes(eventId);
        // With false the entry is built without the room participant; putRestEntry sends it with
        // send=true and the raised sequence before the DELETE.
        JSONObject brokenEntry = restCalendarEntry(target, reservation,
                times[0], times[1],
                false);
        putRestEntry(eventId, brokenEntry);

        HttpResponse response = restRequest("DELETE", "/api/pim-v1/calendar/default/" + urlEncode(eventId), null);

        // A 404 on the DELETE counts as already removed; other codes of 300 or more are errors.
        if (response.statusCode >= 300 && response.statusCode != 404) {
            Checks.throwHttpError(response.body, "Domino REST API meeting removal failed, HTTP ", response.statusCode);
        }
    }

    private Reservation insertRestReservation(DominoRoomTarget target, Reservation reservation) throws IOException, InterruptedException, JSONException {

        if (!target.isBookable()) {
            ExceptionThrowers.throwIoException("Room " + target.roomName + " has no internet address in Domino and cannot be booked");
        }

        // Times are taken as GMT epoch milliseconds and used both for the entry and for the stored
        // result.
        long start = reservation.getStartDateInGMT().getTime();
        long end = reservation.getEndDateInGMT().getTime();
        JSONObject entry = restCalendarEntry(target, reservation, start, end, true);
        // The entry is posted to the technical user's default calendar with send=true.
        HttpResponse response = restRequest("POST", "/api/pim-v1/calendar/default?send=true", entry);

        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino REST API meeting creation failed, HTTP ", response.statusCode);
        }

        // The new entry's unid from the response is the id used for polling, updates, deletes and
        // the stored reservation.
        String entryId = parseJsonObject(response).optString("unid", "");
        if (entryId.isEmpty()) {
            ExceptionThrowers.throwIoException("Domino REST API created the meeting but returned no id");
        }

        // REST statuses come from the iCal PARTSTAT, hence the uppercase constants, though the
        // comparisons ignore case.
        String answer = awaitRestRoomAnswer(entryId);

        if ("DECLINED".equalsIgnoreCase(answer)) {
            restRequest("DELETE", "/api/pim-v1/calendar/default/" + urlEncode(entryId), null);
            ExceptionThrowers.throwIoException("Domino declined the booking - " + target.roomName + " is not available at that time");
        }

        // The result is built from the sent title, description and times rather than read back
        // from the server.
        return restStoredReservation(reservation, entryId, entry.getString("title"), entry.optString("description", ""), start, end, answer, target);
    }

    private Reservation updateRestReservation(DominoRoomTarget target, Reservation reservation) throws IOException, InterruptedException, JSONException {
        String entryId = Reservation.getOriginalId(reservation.getId());
        if (entryId == null || entryId.startsWith("busy-")) {
            ExceptionThrowers.throwIoException("Only meetings booked through TigerMeeting can be changed here");
        }

        // Stored times are read first; they decide whether a free check is needed and are the
        // rollback target.
        long[] originalTimes = restEntryTimes(entryId);
        long newStart = reservation.getStartDateInGMT().getTime();
        long newEnd = reservation.getEndDateInGMT().getTime();

        // added time is checked against the room's other bookings first
        if (newStart < originalTimes[0] || newEnd > originalTimes[1]) {
            // The added time is checked against the room's reservation documents in the new range,
            // minus those linked to this meeting, not against free/busy.
            List<long[]> added = otherRestBookings(target, newStart, newEnd, entryId);
            if (!isAddedTimeFree(added, newStart, newEnd, originalTimes[0], originalTimes[1])) {
                ExceptionThrowers.throwIoException(target.roomName + " is booked by someone else at that time");
            }
        }

        // The new entry keeps the room invited, and putRestEntry raises the iCal sequence before
        // the PUT.
        JSONObject entry = restCalendarEntry(target, reservation, newStart, newEnd, true);
        putRestEntry(entryId, entry);

        String answer = awaitRestRoomAnswer(entryId);

        if ("DECLINED".equalsIgnoreCase(answer)) {
            // the room refused the new time - the original time is written back
            JSONObject rollback = restCalendarEntry(target, reservation,
                    originalTimes[0], originalTimes[1],
                    true);
            // The rollback is rebuilt from the changed reservation with only the old times, so
            // title and description stay as requested.
            putRestEntry(entryId, rollback);
            ExceptionThrowers.throwIoException("Domino declined the change - " + target.roomName + " is not available then; the original time is kept");
        }

        return restStoredReservation(reservation, entryId, entry.getString("title"), entry.optString("description", ""), newStart, newEnd, answer, target);
    }

    // REST calendar entry with the technical user as organizer and, if asked for, the room invite
    private JSONObject restCalendarEntry(DominoRoomTarget target, Reservation reservation, long start, long end, boolean withRest) throws IOException, JSONException {
        // The converted reservation supplies summary and description; getString on summary throws
        // JSONException if it is missing.
        JSONObject entry = new DominoCalendarEventResource(reservation).getExternalEntity();

        // restOrganizerEmail may sign in to get the address, so building an entry can itself cause
        // a REST call.
        JSONObject participants = new JSONObject()
                .put("organizer", new JSONObject()
                        .put("@type", "Participant")
                        .put("email", restOrganizerEmail())
                        .put("roles", new JSONObject().put("owner", true).put("chair", true))
                        .put("participationStatus", "accepted"));

        // withRest decides whether the room is a participant; cancellation passes false to take it
        // out before deleting.
        if (withRest) {
            participants.put("room", new JSONObject()
                    .put("@type", "Participant")
                    .put("email", target.roomAddress)
                    .put("kind", "location")
                    .put("roles", new JSONObject().put("attendee", true))
                    .put("expectReply", true)
                    .put("participationStatus", "needs-action"));
        }

        // start is written without offset while timeZone says UTC, matching how restEntryTimes
        // reads it back. Duration is whole minutes, at least one: 90 minutes gives "PT90M", 30
        // seconds gives "PT1M", and 90.5 minutes is cut to "PT90M".
        return new JSONObject()
                .put("title", entry.getString("summary"))
                .put("description", entry.optString("description", ""))
                .put("start", new DateTime(start, DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss"))
                .put("timeZone", "UTC")
                .put("duration", "PT" + Math.max(1, (end - start) / 60000) + "M")
                .put("participants", participants);
    }

    private Reservation restStoredReservation(Reservation reservation, String entryId, String title, String description, long start, long end, String status, DominoRoomTarget target) throws JSONException {
        // The result is put in the same JSON shape as a mail-file event, with the entry id, so
        // DominoCalendarEventResource can convert it.
        JSONObject stored = new JSONObject()
                .put("id", entryId)
                .put("summary", title)
                .put("description", description)
                .put("start", toDominoDateTime(start))
                .put("end", toDominoDateTime(end));

        Reservation result = new DominoCalendarEventResource(stored, reservation.getRoom()).getReservation();

        // Anything but ACCEPTED, including no answer yet, is stored with state 0 as pending.
        if (!"ACCEPTED".equalsIgnoreCase(status)) {
            AppLogger.warn(TAG, "Domino has not answered the booking of %s yet - storing it as pending", target.roomName);
            result.setState(0);
        }

        return result;
    }

    // polls the room attendee's status until the room accepts or declines; the last observed
    // status (null = no answer yet) is returned
    private String awaitRestRoomAnswer(String entryId) throws IOException, InterruptedException, JSONException {
        String status = null;
        for (int attempt = 0; attempt < BOOKING_POLL_ATTEMPTS; attempt++) {
            Thread.sleep(BOOKING_POLL_INTERVAL_MS);
            // Each poll reads the whole iCal of the entry once.
            status = restRoomStatus(entryId);
            if ("ACCEPTED".equalsIgnoreCase(status) || "DECLINED".equalsIgnoreCase(status)) {
                break;
            }
        }
        return status;
    }

    // the room attendee's PARTSTAT from the entry's unfolded iCal
    private String restRoomStatus(String entryId) throws IOException, JSONException {
        // readStream ends every line with "\n", so a folded line arrives as "\n " and the second
        // replace joins it to the line before.
        String vCalendar = restEntryICal(entryId).replace("\r\n ", "").replace("\n ", "");
        // The room attendee needs CUTYPE=ROOM before PARTSTAT among its parameters, since the
        // pattern reads left to right without crossing ':' or a line end. For
        // "ATTENDEE;CUTYPE=ROOM;PARTSTAT=DECLINED:mailto:..." it returns DECLINED; no match gives
        // null.
        Matcher matcher = Pattern.compile("ATTENDEE;[^:\\r\\n]*CUTYPE=ROOM[^:\\r\\n]*PARTSTAT=([A-Z-]+)").matcher(vCalendar);
        return matcher.find() ? matcher.group(1) : null;
    }

    // the entry is sent with the next iCal sequence
    private void putRestEntry(String entryId, JSONObject entry) throws IOException, JSONException {
        // Costs an extra iCal read. With SEQUENCE:3 stored the entry goes out with 4, and with no
        // sequence it goes out with 1. The passed entry is changed in place.
        entry.put("sequence", restEntrySequence(entryId) + 1);
        HttpResponse response = restRequest("PUT", "/api/pim-v1/calendar/default/" + urlEncode(entryId) + "?send=true", entry);
        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino REST API meeting update failed, HTTP ", response.statusCode);
        }
    }

    // the current sequence is read from the entry's iCal
    private int restEntrySequence(String entryId) throws IOException, JSONException {
        String vCalendar = restEntryICal(entryId);
        // The first SEQUENCE match in the calendar text is used; none gives 0.
        Matcher matcher = Pattern.compile("SEQUENCE:(\\d+)").matcher(vCalendar);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    private String restEntryICal(String entryId) throws IOException, JSONException {
        HttpResponse response = restRequest("GET", "/api/pim-v1/vcalendar/default/" + urlEncode(entryId), null);
        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino REST API iCal read failed, HTTP ", response.statusCode);
        }
        // The raw iCal text is returned as read, each line ended with "\n".
        return response.body;
    }

    // start is a local time in the entry's timeZone
    private long[] restEntryTimes(String entryId) throws IOException, JSONException {
        HttpResponse response = restRequest("GET", "/api/pim-v1/calendar/default/" + urlEncode(entryId), null);
        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino REST API meeting read failed, HTTP ", response.statusCode);
        }
        JSONObject entry = parseJsonObject(response);
        DateTimeZone zone;
        try {
            // A missing timeZone reads as UTC; an id Joda does not know is also read as UTC after
            // a warning.
            zone = DateTimeZone.forID(entry.optString("timeZone", "UTC"));
        } catch (IllegalArgumentException e) {
            AppLogger.warn(TAG, "Unrecognized Domino REST API time zone '%s' - reading as UTC", entry.optString("timeZone"));
            zone = DateTimeZone.UTC;
        }
        // start is a local date-time in that zone and the end is start plus the ISO duration:
        // start 09:00 with PT1H30M ends at 10:30, and a missing duration gives zero length.
        DateTime start = LocalDateTime.parse(entry.getString("start")).toDateTime(zone);
        DateTime end = start.plus(Period.parse(entry.optString("duration", "PT0M")));
        return new long[]{start.getMillis(), end.getMillis()};
    }

    private List<long[]> otherRestBookings(DominoRoomTarget target, long from, long to, String ownEntryId) throws IOException, JSONException {
        List<long[]> blocks = new ArrayList<>();
        for (ReservationDetails details : fetchRestReservationDetails(target, from, to)) {
            // Only documents whose meetingId equals this entry are left out; meetingId is set just
            // for the technical user's single-document meetings.
            if (!ownEntryId.equals(details.meetingId)) {
                blocks.add(new long[]{details.start, details.end});
            }
        }
        return blocks;
    }

    private List<Reservation> fetchRestReservations(DominoRoomTarget target, DateTime from, DateTime to, Room room) throws IOException, JSONException {
        List<DominoCalendarEventResource> resources = new ArrayList<>();
        // Each reservation document becomes a busy-block event carrying purpose, organizer and,
        // when known, the meeting id as bookingId.
        for (ReservationDetails details : fetchRestReservationDetails(target, from.getMillis(), to.getMillis())) {
            resources.add(new DominoCalendarEventResource(
                    busyBlockJson(details.start, details.end, details.purpose, details.organizer, details.meetingId),
                    room));
        }
        return externalCalendarResourceToReservation(resources);
    }

    // reservation documents of the room overlapping the range; for a meeting of the technical
    // user with a single reservation, the organizer is taken from the meeting's description
    private List<ReservationDetails> fetchRestReservationDetails(DominoRoomTarget target, long from, long to) throws IOException, JSONException {
        DateTime rangeFrom = new DateTime(from, DateTimeZone.UTC);
        DateTime rangeTo = new DateTime(to, DateTimeZone.UTC);
        // Single quotes are dropped from the room name so it stays inside the quoted literal. The
        // two date bounds keep documents overlapping the range; one ending exactly at the range
        // start is excluded.
        String query = "Form = 'Reservation'"
                + " and ResourceName = '" + target.roomName.replace("'", "") + "'"
                + " and EndDateTime > @dt('" + toUtcString(rangeFrom) + "')"
                + " and StartDateTime < @dt('" + toUtcString(rangeTo) + "')";

        // restQuery goes through restAccessToken, so restTokenSubject reflects the current token
        // before the loop compares against it.
        JSONArray documents = restQuery(target.restScope, query);

        // number of reservation documents per meeting
        Map<String, Integer> meetingIds = new HashMap<>();
        // Documents without ApptUNID are counted under the empty key, which the loop below skips
        // because it needs a non-empty ApptUNID.
        for (int i = 0; i < documents.length(); i++) {
            String meetingId = documents.getJSONObject(i).optString("ApptUNID", "");
            meetingIds.put(meetingId, meetingIds.containsKey(meetingId) ? meetingIds.get(meetingId) + 1 : 1);
        }

        Map<String, String> ownDescriptions = null; // fetched lazily
        List<ReservationDetails> result = new ArrayList<>();

        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            // Times are parsed without a catch here, so an unreadable StartDateTime or EndDateTime
            // ends the whole fetch with an exception.
            long start = ISODateTimeFormat.dateTimeParser().parseDateTime(firstValue(document, "StartDateTime")).getMillis();
            long end = ISODateTimeFormat.dateTimeParser().parseDateTime(firstValue(document, "EndDateTime")).getMillis();

            // Purpose is either an object with content and type or a plain value. Typed html
            // content is turned into plain text, through HtmlCompat on N and later and
            // Html.fromHtml before.
            JSONObject content = document.optJSONObject("Purpose");
            String purpose = content != null ? content.optString("content", "") : firstValue(document, "Purpose");
            if (content != null && content.optString("type", "").contains("html")) {
                purpose = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? HtmlCompat.fromHtml(purpose, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        : Html.fromHtml(purpose)).toString().trim();
            }

            String organizer = commonName(firstValue(document, "Chair"));
            String meetingId = null;
            String apptUnid = document.optString("ApptUNID", "");

            // The organizer is replaced only when the appointment has exactly one reservation
            // document and its Chair matches the signed-in user's common name. For example, two
            // documents for one ApptUNID keep the Chair.
            if (!apptUnid.isEmpty() && meetingIds.get(apptUnid) == 1
                    && restTokenSubject != null
                    && commonName(firstValue(document, "Chair")).equalsIgnoreCase(commonName(restTokenSubject))) {
                // The own-meetings call is made at most once per fetch, and only when some
                // document needs it.
                if (ownDescriptions == null) {
                    ownDescriptions = fetchRestOwnDescriptions(rangeFrom, rangeTo);
                }
                // A missing description gives an empty Description; its author replaces the
                // organizer only when present and not "No Author".
                Description description = new Description(ownDescriptions.containsKey(apptUnid) ? ownDescriptions.get(apptUnid) : "");
                if (description.getAuthor() != null && !description.getAuthor().equals("No Author")) {
                    organizer = description.getAuthor();
                }
                meetingId = apptUnid;
            }

            // Empty modified stamp, since REST results do not go through RESERVATION_CACHE.
            result.add(new ReservationDetails("", start, end, purpose, organizer, meetingId));
        }

        return result;
    }

    // the technical user's own meetings with their descriptions, by uid
    private Map<String, String> fetchRestOwnDescriptions(DateTime from, DateTime to) {
        Map<String, String> result = new HashMap<>();
        try {
            // The default calendar is read for the same UTC range. A failing call leaves the map
            // empty, and callers then keep the Chair as organizer.
            String url = "/api/pim-v1/calendar/default"
                    + "?startdate=" + toUtcString(from)
                    + "&enddate=" + toUtcString(to);
            HttpResponse response = restRequest("GET", url, null);
            if (response.statusCode >= 200 && response.statusCode < 300) {
                JSONArray entries = parseJsonArray(response);
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Entries are keyed by uid and looked up by ApptUNID; a later entry with the
                    // same uid overwrites an earlier one.
                    result.put(entry.optString("uid", ""), entry.optString("description", ""));
                }
            }
        } catch (Exception e) {
            AppLogger.warn(TAG, "Reading the technical user's meetings failed: %s", e.getMessage());
        }
        return result;
    }

    private JSONArray restQuery(String scope, String query) throws IOException, JSONException {
        JSONObject body = new JSONObject()
                .put("query", query)
                .put("mode", "default");
        // scope names the REST data source. The query is executed, and a non-2xx answer becomes an
        // IOException carrying the body.
        String url = "/api/v1/query?dataSource=" + urlEncode(scope) + "&action=execute";
        HttpResponse response = restRequest("POST", url, body);

        if (response.statusCode < 200 || response.statusCode >= 300) {
            throw new IOException("Domino REST API query failed in scope " + scope + ", HTTP "
                    + response.statusCode + ": " + response.body);
        }

        return parseJsonArray(response);
    }

    private HttpResponse restRequest(String method, String path, JSONObject body) throws IOException, JSONException {
        // The first attempt uses the cached token while it is still valid.
        HttpResponse response = doRequest(method, getRestUrl() + path, body, "Bearer " + restAccessToken(false));
        // A 401 triggers one forced sign-in and a single repeat; the second response is returned
        // whatever its status.
        if (response.statusCode == 401) {
            // one retry with a fresh token
            return doRequest(method, getRestUrl() + path, body, "Bearer " + restAccessToken(true));
        }
        return response;
    }

    private String restOrganizerEmail() throws IOException, JSONException {
        restAccessToken(false); // fills restTokenEmail as a side effect

        if (restTokenEmail == null || restTokenEmail.isEmpty()){
            ExceptionThrowers.throwIoException("The technical user has no internet address in the Domino Directory");
        }

        return restTokenEmail;
    }

    private String restAccessToken(boolean forceRefresh) throws IOException, JSONException {
        String username = getPreferenceStore().getValue("domino_username");
        String password = getPreferenceStore().getValue("domino_password");
        // Cache key built from the REST url and username, compared with restTokenUser below.
        String tokenUser = getRestUrl() + "|" + username;

        // Check and sign-in happen under one lock, so concurrent callers with an expired token
        // sign in once and the rest reuse the result.
        synchronized (REST_TOKEN_LOCK) {
            if (!forceRefresh && restToken != null && tokenUser.equals(restTokenUser) && System.currentTimeMillis() < restTokenExpiresAt) {
                return restToken;
            }

            // sign-in is sent without an Authorization header
            JSONObject credentials = new JSONObject().put("username", username).put("password", password);
            HttpResponse response = doRequest("POST", getRestUrl() + "/api/v1/auth", credentials, null);

            if (response.statusCode < 200 || response.statusCode >= 300) {
                throw new IOException("Domino REST API sign-in failed, HTTP " + response.statusCode + ": " + response.body);
            }

            JSONObject result = parseJsonObject(response);
            JSONObject claims = result.optJSONObject("claims");
            restToken = result.getString("bearer");
            // The token is dropped 60 seconds before its stated expiry but kept for at least 60
            // seconds: expSeconds 3600 gives 3540 s, 30 gives 60 s, and a missing value counts as
            // 3600.
            restTokenExpiresAt = System.currentTimeMillis() + Math.max(60, result.optLong("expSeconds", 3600) - 60) * 1000;
            restTokenUser = tokenUser;
            // Subject and email come from the claims object; without it both become null, and
            // restOrganizerEmail then refuses to book.
            restTokenSubject = claims != null ? claims.optString("sub", null) : null;
            restTokenEmail = claims != null ? claims.optString("email", null) : null;

            return restToken;
        }
    }

    private String getRestUrl() {
        String host = getPreferenceStore().getValue("domino_rest_url");

        if (host == null || host.trim().isEmpty()) {
            String msg = "Global preference Domino REST API url not found";
            AppLogger.error(TAG, "NullPointerException : %s", msg);
            Checks.throwNullPointer(msg);
        }

        // Same normalization as getApiUrl: trailing slashes cut, https added only when no scheme
        // is present.
        String clean = host.trim().replaceAll("/+$", "");
        return clean.matches("(?i)^https?://.*") ? clean : "https://" + clean;
    }

    // endregion

    // region shared REST helpers

    private static class DominoNotFoundException extends Exception {
        public DominoNotFoundException(String message) {
            super(message);
        }
    }

    private static class HttpResponse {
        final int statusCode;
        final String body;
        /**
         * Value of the Location header, or null when the response has none; body is never null
         * because doRequest uses an empty string for a missing stream.
         */
        final String location;

        public HttpResponse(int statusCode, String body, String location) {
            this.statusCode = statusCode;
            this.body = body;
            this.location = location;
        }
    }

    // request with the technical user's Basic auth
    private HttpResponse doRequest(String method, String url, JSONObject body) throws IOException {
        // The Basic header is built afresh from the preferences on every call.
        return doRequest(method, url, body, getBasicAuthHeader());
    }

    private HttpResponse doRequest(String method, String url, JSONObject body, String authHeader) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A null header sends the request without authorization, as the REST sign-in needs.
            if (authHeader != null) {
                connection.setRequestProperty("Authorization", authHeader);
            }
            connection.setRequestProperty("Accept", CONTENT_TYPE_JSON);
            // Connect and read each time out after 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
                // The JSON body is sent as UTF-8 with a JSON content type.
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }

            int statusCode = connection.getResponseCode();
            // 2xx bodies come from the input stream, others from the error stream, which can be
            // null; the body is then the empty string.
            InputStream stream = statusCode >= 200 && statusCode < 300
                    ? connection.getInputStream()
                    : connection.getErrorStream();
            String responseBody = stream == null ? "" : readStream(stream);

            AppLogger.info(TAG, "Domino %s %s -> HTTP %s", method, url, statusCode);

            return new HttpResponse(statusCode, responseBody, connection.getHeaderField("Location"));
        } finally {
            if (connection != null) {
                // The connection is closed once the body is read, on success and on failure.
                connection.disconnect();
            }
        }
    }

    private String getBasicAuthHeader() {
        String username = getPreferenceStore().getValue("domino_username");
        String password = getPreferenceStore().getValue("domino_password");

        if (username == null || password == null) {
            String msg = "Missing Domino username or password global preference";
            AppLogger.error(TAG, "NullPointerException : %s", msg);
            Checks.throwNullPointer(msg);
        }

        // Credentials are joined as username:password and Base64-encoded without line breaks, as a
        // single header value requires.
        return "Basic " + Base64.encodeToString(TextJoiner.concat(username, ":", password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private JSONArray parseEvents(HttpResponse response) throws JSONException {
        // An empty body gives an empty array; the body is either a bare array or an object with
        // events, and an object without events also gives an empty array.
        String body = jsonBody(response);
        if (body.isEmpty()) {
            return new JSONArray();
        }

        // either a bare array or {"events": [...]}
        if (body.startsWith("[")) {
            return new JSONArray(body);
        }

        JSONArray events = new JSONObject(body).optJSONArray("events");
        return events == null ? new JSONArray() : events;
    }

    private JSONObject parseJsonObject(HttpResponse response) throws JSONException {
        String body = jsonBody(response);
        // An empty body gives an empty object, so optJSONArray lookups on it yield null rather
        // than failing.
        return body.isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private JSONArray parseJsonArray(HttpResponse response) throws JSONException {
        String body = jsonBody(response);
        return body.isEmpty() ? new JSONArray() : new JSONArray(body);
    }

    private String jsonBody(HttpResponse response) {
        String body = response.body == null ? "" : response.body.trim();
        // A body starting with '<' is taken as an HTML page, such as a login form, and rejected
        // before JSON parsing.
        if (body.startsWith("<")) {
            ExceptionThrowers.throwIoException("Domino returned HTML instead of JSON - Basic authentication must be allowed for HTTPS");
        }
        return body;
    }

    private String toUtcString(DateTime dateTime) {
        // Converts from any zone to UTC and writes a literal Z; 10:00 at +02:00 becomes
        // T08:00:00Z.
        return dateTime.toDateTime(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    private void putEvent(String eventUrl, JSONObject event) throws IOException, JSONException {
        // The event is wrapped in the same {"events": [...]} envelope as for creation.
        HttpResponse response = doRequest("PUT", eventUrl, new JSONObject().put("events", new JSONArray().put(event)));
        if (response.statusCode < 200 || response.statusCode >= 300) {
            Checks.throwHttpError(response.body, "Domino meeting update failed, HTTP ", response.statusCode);
        }
    }

    private String idFromLocation(String location) {
        if (location == null || location.isEmpty()) {
            return null;
        }

        // The query is cut and trailing slashes removed before taking the last path segment; for
        // ".../events/ABC%20D?format=x" the id is "ABC D". A decoding failure keeps the raw
        // segment, and an empty segment gives null.
        String path = location.contains("?") ? location.substring(0, location.indexOf('?')) : location;
        path = path.replaceAll("/+$", "");
        int slash = path.lastIndexOf('/');
        String id = path.substring(slash + 1);

        try {
            id = URLDecoder.decode(id, "UTF-8");
        } catch (Exception ignored) {
        }

        return id.isEmpty() ? null : id;
    }

    private String urlEncode(String value) {
        try {
            // URLEncoder uses form encoding, where a space is '+'; turning '+' into %20 makes the
            // result valid in paths and query values alike. A literal plus is already %2B, so it
            // is unaffected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return value;
        }
    }

    private String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        // Each segment is encoded on its own and rejoined with '/': "mail/room one.nsf" becomes
        // "mail/room%20one.nsf". A leading or trailing slash does not survive the split.
        for (String part : path.split("/")) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(urlEncode(part));
        }
        return sb.toString();
    }

    private String readStream(InputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line breaks, so each line is ended with "\n" again. This keeps
                // iCal lines and their folded continuations apart.
                sb.append(line).append('\n');
            }
        }
        return sb.toString();
    }

    // endregion

    // region database helpers

    public static void persistCreated(DominoCalendarIntentService dominoCalendarIntentService, Reservation reservation) {
        // Runs on the database executor. All three persist helpers call createOrUpdate, so the
        // same call stores new, changed and cancelled rows.
        dominoCalendarIntentService.getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
    }

    public static void persistUpdated(DominoCalendarIntentService dominoCalendarIntentService, Reservation reservationUpdated) {
        dominoCalendarIntentService.getHelper().getDaoObject(Reservation.class).createOrUpdate(reservationUpdated);
    }

    public static void persistCancelled(DominoCalendarIntentService dominoCalendarIntentService, Reservation reservationCancelled) {
        dominoCalendarIntentService.getHelper().getDaoObject(Reservation.class).createOrUpdate(reservationCancelled);
    }

    public static int compareByStart(DominoCalendarEventResource a, DominoCalendarEventResource b) {
        // Orders by start time for sorting the pieces inside a busy block; both resources must
        // have a start.
        return a.getStartDate().compareTo(b.getStartDate());
    }

    // endregion
}
