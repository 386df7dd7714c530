/*
 * Connects meeting-room reservations to the DingTalk calendar REST API over HttpURLConnection.
 * Each public request stores the room's region in a shared static field and starts a new thread,
 * whose result reaches the listener through a handler on the main looper. Reads post a room
 * schedule query, then fetch and cache each event's details before turning the rows into
 * DingTalkEventResource objects. Writes create, overwrite or release events and then queue a local
 * database write. Every calendar call goes through callApi, which adds a cached app token shared
 * by all instances under TOKEN_LOCK, while two bounded static maps for details and organizers are
 * shared between reads and writes.
 */
package rs.brivirio.tiger.Calendar.DingTalk;

import static rs.brivirio.tiger.Calendar.DingTalk.DingTalkEventResource.optStringOrNull;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.DingTalk.DingTalkEventResource.RoomTarget;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.Checks;
import unnamed.NetworkResponseException;

/**
 * Calendar integration with the DingTalk Calendar OpenAPI v1.0.
 *
 * Auth:
 *   An app-level access token is requested (POST /v1.0/oauth2/accessToken)
 *   with the AppKey/AppSecret stored as the preference values client_id and
 *   client_secret. The token is cached until five minutes before it expires
 *   and is refreshed once when a call is rejected as unauthorized.
 *
 * Regions:
 *   - DINGTALK rooms: https://api.dingtalk.com
 *   - DINGTALK_INTL rooms: https://api.dingtalk.io
 *
 * Operation mapping:
 *   insert     -> create event + add room
 *   cancel     -> remove room (+ delete event when operator == organizer)
 *   update     -> overwrite event
 *   fetching   -> meetingRooms/schedules/query + per-event details
 *                 (cached in DETAIL_CACHE)
 *   pagination -> not supported
 */
public class DingTalkCalendarIntentService extends ExternalCalendarIntentService<DingTalkEventResource> {
    private static final String TAG = DingTalkCalendarIntentService.class.getSimpleName();

    private static final String BASE_URL_CN = "https://api.dingtalk.com";
    private static final String BASE_URL_INTL = "https://api.dingtalk.io";

    private static final String PATH_ACCESS_TOKEN = "/v1.0/oauth2/accessToken";

    /**
     * Header that carries the token from getAccessToken; http adds it only when a token is passed,
     * so the token request itself goes without it.
     */
    private static final String HEADER_ACCESS_TOKEN = "x-acs-dingtalk-access-token";

    private static final String CALENDAR_PRIMARY = "primary";

    /**
     * Applied separately as connect and read timeout in http; a timeout surfaces as an IOException
     * in the caller's catch block.
     */
    private static final int HTTP_TIMEOUT_MS = 15_000;
    /**
     * A cached token is treated as expired this long before its real expiry; with expireIn 7200 s
     * it is reused for 6900 s and then replaced.
     */
    private static final long TOKEN_SAFETY_MARGIN_MS = 5 * 60 * 1000L;
    /**
     * How long fetched event details are served from DETAIL_CACHE before the GET is repeated.
     */
    private static final long DETAIL_TTL_MS = 10 * 60 * 1000L;
    /**
     * Shorter lifetime for cached null details, so events whose details could not be read are
     * retried after five minutes instead of ten.
     */
    private static final long NEGATIVE_DETAIL_TTL_MS = 5 * 60 * 1000L;
    /**
     * Upper bound on the queried window; getReservations moves timeMax back to timeMin plus this
     * many days.
     */
    private static final int MAX_QUERY_DAYS = 90;

    /** RFC3339 with second precision; DateTimeFormatter is thread-safe. */
    private static final DateTimeFormatter ISO_UTC =
            ISODateTimeFormat.dateTimeNoMillis().withZone(DateTimeZone.UTC);

    // ----- Cached access token (single, app-level credential) -----
    private static final Object TOKEN_LOCK = new Object();
    /**
     * The cached* fields are static, so one token serves every instance; they are read and written
     * only inside synchronized (TOKEN_LOCK) in getAccessToken.
     */
    private static String cachedToken;
    /**
     * Absolute expiry in epoch millis, computed as now plus expireIn seconds times 1000.
     */
    private static long cachedTokenExpiry;
    /**
     * Region the token was issued for; a request for the other region fetches a new token and
     * overwrites this one.
     */
    private static Room.Type cachedTokenType;

    /**
     * AppKey the cached token was issued for; a different AppKey forces a
     * new token.
     */
    private static String cachedTokenAppKey;

    /**
     * In-memory caches of per-event details and organizers, keyed by event
     * id. A map is cleared once it holds more than MAX_CACHE_ENTRIES entries.
     */
    private static final int MAX_CACHE_ENTRIES = 1000;
    /**
     * Values keep the fetch time next to the detail, and a null detail is a remembered failure;
     * entries go away through the removal in insertReservationImpl or a putBounded clear.
     */
    private static final ConcurrentHashMap<String, CachedDetail> DETAIL_CACHE =
            new ConcurrentHashMap<>();
    /**
     * Event id to organizer id. It is filled from schedule rows and after createBooking, read by
     * insertReservationImpl to pick whose calendar path an update or cancel uses, and emptied per
     * event by cancelBooking.
     */
    private static final ConcurrentHashMap<String, String> ORGANIZER_BY_EVENT =
            new ConcurrentHashMap<>();

    /**
     * Room type of the most recent request, used by {@link #getApiUrl()} /
     * {@link #getTokenUrl()}, which take no room. Defaults to DINGTALK.
     */
    private static volatile Room.Type lastRoomType = Room.Type.DINGTALK;

    /**
     * Bound to the main looper so listener callbacks run on the main thread while the HTTP work
     * runs on the threads started in getReservations and insertReservation.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    public DingTalkCalendarIntentService() {
        super(TAG);
    }

    // -----------------------------------------------------------------------
    // Abstract implementations
    // -----------------------------------------------------------------------

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public String getDateFormat() {
        // Pattern handed to the base class; the schedule query body uses ISO_UTC instead.
        return "yyyy-MM-dd'T'HH:mm:ssZZ";
    }

    @Override
    public String getApiUrl() {
        // The region comes from lastRoomType, so the result follows the latest getReservations or
        // insertReservation call made by any instance.
        return getBaseUrl(lastRoomType) + "/v1.0/calendar/";
    }

    @Override
    public String getTokenUrl() {
        return getBaseUrl(lastRoomType) + PATH_ACCESS_TOKEN;
    }

    /**
     * Does nothing, so the listener never gets a callback on this path.
     */
    @Override
    public void getReservationsWithPagination(OAuthToken token, Room room, String paginationToken,
                                              IReservationPaginationResponseListener reservationResponseListener) {
        // Not supported.
    }

    // -----------------------------------------------------------------------
    // getReservations
    // -----------------------------------------------------------------------

    @Override
    public void getReservations(Room room, DateTime timeMin, DateTime timeMax,
                                IReservationResponseListener listener) {
        // Set before the thread starts so that getApiUrl and getTokenUrl match this room's region.
        lastRoomType = room.getType();
        AppLogger.info(TAG, "Fetching DingTalk reservations for room: [%s]", room.toString());

        // A null bound falls back to now minus the configured look-back hours; a null timeMax
        // falls back to now plus the look-ahead days.
        if (timeMin == null) {
            timeMin = new DateTime().minusHours(
                    App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS).intValue());
        }
        if (timeMax == null) {
            timeMax = new DateTime().plusDays(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS));
        }
        // Example: with timeMin at now minus 2 hours and a 120-day look-ahead, timeMax is clamped
        // to timeMin plus 90 days.
        if (timeMax.isAfter(timeMin.plusDays(MAX_QUERY_DAYS))) {
            timeMax = timeMin.plusDays(MAX_QUERY_DAYS);
        }

        // Effectively final copies are needed because timeMin and timeMax were reassigned above,
        // and the lambda can only capture effectively final values.
        DateTime queryStart = timeMin;
        DateTime queryEnd = timeMax;
        // The method returns at once; the listener hears back later through mainThreadHandler.
        new Thread(() -> fetchReservations(room, queryStart, queryEnd, listener)).start();
    }

    private void fetchReservations(Room room, DateTime timeMin, DateTime timeMax,
                                   IReservationResponseListener listener) {
        try {
            Room.Type roomType = room.getType();
            // The exchange id yields the DingTalk room id and the union id of the operator under
            // whose user path the calls run.
            RoomTarget target = RoomTarget.parse(room.getExchangeId());

            // Schedule query for exactly one room, with both bounds printed by ISO_UTC in UTC at
            // second precision.
            JSONObject queryBody = new JSONObject();
            queryBody.put("roomIds", new JSONArray().put(target.roomId));
            queryBody.put("startTime", ISO_UTC.print(timeMin));
            queryBody.put("endTime", ISO_UTC.print(timeMax));

            JSONObject response = callApi("POST", roomSchedulePath(target.operatorUnionId),
                    queryBody, roomType);

            // An empty array, when nothing matches, ends in a success with zero reservations; a
            // per-room error in the response throws instead.
            JSONArray scheduleItems = findScheduleItems(response, target.roomId);

            List<DingTalkEventResource> events = new ArrayList<>();
            // Tracks the event ids already seen in this response so that buildLocalId can tell
            // repeats apart.
            Set<String> seenLocalIds = new HashSet<>();
            String deviceType = deviceInfo.getDeviceType();

            for (int i = 0; i < scheduleItems.length(); i++) {
                JSONObject scheduleRow = scheduleItems.optJSONObject(i);
                // Rows that are not objects or that lack an eventId are skipped without error.
                if (scheduleRow == null) continue;
                String eventId = optStringOrNull(scheduleRow, "eventId");
                if (eventId == null) continue;

                JSONObject organizer = scheduleRow.optJSONObject("organizer");
                String organizerId = organizer != null ? optStringOrNull(organizer, "id") : null;
                if (organizerId != null) {
                    // Remember the organizer so a later update or cancel of this
                    // event targets the organizer's calendar, not the operator's.
                    putBounded(ORGANIZER_BY_EVENT, eventId, organizerId);
                }

                JSONObject entity = new JSONObject();
                entity.put("eventId", eventId);
                entity.put("localId", buildLocalId(eventId, scheduleRow, seenLocalIds));
                // A row without a status is treated as BUSY.
                entity.put("freeBusyStatus", scheduleRow.optString("status", "BUSY"));
                if (organizerId != null) entity.put("organizerId", organizerId);

                JSONObject start = scheduleRow.optJSONObject("start");
                JSONObject end = scheduleRow.optJSONObject("end");
                if (start != null) entity.put("start", start);
                if (end != null) entity.put("end", end);

                // Details are read from the organizer's calendar when the row names one, otherwise
                // from the operator's.
                String organizerForDetail = organizerId != null ? organizerId : target.operatorUnionId;
                // Makes one GET per event unless DETAIL_CACHE holds a fresh entry, so a long
                // schedule can mean many sequential calls on this thread.
                JSONObject detail = getEventDetail(eventId, organizerForDetail, roomType);
                // A null detail leaves the entity without a detail key; the event is still built
                // from the row alone.
                if (detail != null) {
                    entity.put("detail", detail);
                }

                DingTalkEventResource event = new DingTalkEventResource(entity, room);
                // Devices of type overview-screen keep every event; other devices keep only events
                // for which isUpcoming is true.
                if (deviceType.equals("overview-screen") || event.isUpcoming()) {
                    events.add(event);
                }
            }

            // The conversion to Reservation objects runs on this worker thread before the result
            // is posted.
            List<Reservation> reservations = externalCalendarResourceToReservation(events);
            ApiStatsManager.recordExternalCalendarCall("dingtalk", true);
            AppLogger.info(TAG, "Fetched %d DingTalk reservations for room %s",
                    reservations.size(), room.getName());
            mainThreadHandler.post(() -> listener.success(reservations));

        } catch (Exception e) {
            AppLogger.error(TAG, "Error fetching DingTalk reservations: %s", e.getMessage());
            ApiStatsManager.recordExternalCalendarCall("dingtalk", false);
            // Guarded separately so that a failure inside handleRoomError is only logged and the
            // listener still receives the original exception.
            try {
                handleRoomError(e, room);
            } catch (Exception e2) {
                AppLogger.error(TAG, "Error handling room error: %s", e2.getMessage());
            }
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    /**
     * Extract the schedule items array for a single room from the API
     * response. DingTalk returns {@code scheduleInformation[]} keyed by
     * roomId; we only query one room, so the first entry with a matching
     * roomId (or without a roomId) is used.
     */
    private JSONArray findScheduleItems(JSONObject response, String expectedRoomId)
            throws NetworkResponseException {
        // A missing scheduleInformation gives an empty array, not an error.
        JSONArray schedules = response.optJSONArray("scheduleInformation");
        if (schedules == null) return new JSONArray();
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject item = schedules.optJSONObject(i);
            if (item == null) continue;
            String roomId = optStringOrNull(item, "roomId");
            // Entries for other rooms are skipped; an entry with no roomId is accepted as this
            // room's.
            if (roomId != null && !roomId.equals(expectedRoomId)) continue;
            String error = optStringOrNull(item, "error");
            if (error != null) {
                // Only the first accepted entry is examined; its error text becomes a
                // NetworkResponseException that fetchReservations reports through listener.error.
                throw new NetworkResponseException("DingTalk room " + expectedRoomId + ": " + error);
            }
            JSONArray items = item.optJSONArray("scheduleItems");
            return items != null ? items : new JSONArray();
        }
        return new JSONArray();
    }

    /**
     * Derive a localId. The first occurrence of an eventId uses the plain
     * eventId; later occurrences of the same eventId in the same response
     * get "~" plus the start millis (or System.nanoTime() when the start
     * can't be parsed) appended.
     */
    private String buildLocalId(String eventId, JSONObject scheduleRow, Set<String> seen) {
        // Set.add returns false for a repeat, so only the first row of an event keeps the bare id.
        if (seen.add(eventId)) return eventId;
        JSONObject start = scheduleRow.optJSONObject("start");
        BaseDateTime startTime = DingTalkEventResource.parseDingTalkTime(start);
        // Example: eventId e1 seen twice with a start at 3600000 ms gives e1, then e1~3600000;
        // without a parsable start, the nanoTime value makes the id differ on every fetch.
        long millis = startTime != null ? startTime.getMillis() : System.nanoTime();
        return eventId + "~" + millis;
    }

    // -----------------------------------------------------------------------
    // insertReservation
    // -----------------------------------------------------------------------

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
        AppLogger.info(TAG, "Inserting DingTalk reservation: [%s]", reservation.toString());
        // Recorded before the thread starts, as in getReservations, so that getApiUrl reflects
        // this booking's region.
        lastRoomType = reservation.getRoom().getType();
        new Thread(() -> insertReservationImpl(reservation, listener)).start();
    }

    /** Creates, updates or cancels the booking on a worker thread. */
    private void insertReservationImpl(Reservation reservation, IReservationResponseListener listener) {
        try {
            Room room = reservation.getRoom();
            Room.Type roomType = room.getType();
            RoomTarget target = RoomTarget.parse(room.getExchangeId());

            List<Reservation> listOfReservations = new ArrayList<>();

            // A reservation without an id has never been booked and is created; any id means an
            // existing event to overwrite or release.
            if (reservation.getId() == null) {
                // Fresh insert
                createBooking(reservation, target, roomType);
                DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL,
                        () -> saveReservationRecord(reservation));
            } else {
                // Turns the local id back into the DingTalk event id, which is used in the API
                // paths and as the key of both caches.
                String remoteId = DingTalkEventResource.toRemoteEventId(Reservation.getOriginalId(reservation.getId()));

                // Falls back to the operator when this process has not seen the event's organizer,
                // for example after a restart emptied the static map.
                String organizerId = ORGANIZER_BY_EVENT.containsKey(remoteId)
                        ? ORGANIZER_BY_EVENT.get(remoteId) : target.operatorUnionId;

                // State 2 releases the booking unless the reservation started
                // more than a minute ago; everything else overwrites the event.
                boolean cancel = reservation.getState() == 2;
                // Example: a start 90 seconds ago gives 90000 > 60000, so cannotModify is true; a
                // null start never sets it.
                boolean cannotModify = reservation.getStartDateInGMT() != null
                        && (System.currentTimeMillis() - reservation.getStartDateInGMT().getTime()) > 60_000L;

                // State 2 with a start at most a minute ago releases the room. State 2 with an
                // older start falls through to the overwrite without the free-room check, and any
                // other state overwrites after that check.
                if (cancel && !cannotModify) {
                    cancelBooking(remoteId, organizerId, target, roomType);
                    DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL,
                            () -> deleteReservationRecord(reservation));
                } else {
                    if (!cancel) {
                        throwErrorIfRoomIsNotFree(reservation);
                    }
                    updateBookingDetails(remoteId, organizerId, reservation, target, roomType);
                    DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL,
                            () -> updateReservationRecord(reservation));
                }

                // Bust detail cache so the next getReservations sees fresh data.
                DETAIL_CACHE.remove(remoteId);
            }

            // For an insert, the reservation now carries the id set by createBooking.
            listOfReservations.add(reservation);
            ApiStatsManager.recordExternalCalendarCall("dingtalk", true);
            // Posted once the remote change has gone through; the local record write has been
            // handed to DatabaseExecutor by this point.
            mainThreadHandler.post(() -> listener.success(listOfReservations));

        } catch (Exception e) {
            AppLogger.error(TAG, "Error inserting DingTalk reservation: %s", e.getMessage());
            ApiStatsManager.recordExternalCalendarCall("dingtalk", false);
            // Any failure reaches the listener, including the room-taken IllegalStateException
            // from createBooking. No local record write is queued, because the DatabaseExecutor
            // calls come after the API calls that threw.
            mainThreadHandler.post(() -> listener.error(e));
        }
    }

    // -----------------------------------------------------------------------
    // Local reservation records
    // -----------------------------------------------------------------------

    private void deleteReservationRecord(Reservation reservation) {
        // Queued only after a successful cancelBooking.
        getHelper().getDaoObject(Reservation.class).delete(reservation);
    }

    private void saveReservationRecord(Reservation reservation) {
        // Queued after createBooking has set the reservation's new id.
        getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
    }

    private void updateReservationRecord(Reservation reservation) {
        getHelper().getDaoObject(Reservation.class).createOrUpdate(reservation);
    }

    // -----------------------------------------------------------------------
    // Booking orchestration
    // -----------------------------------------------------------------------

    /**
     * Check the room is free, create the DingTalk event, then attach the
     * room. The event is deleted again if the room can't be attached.
     */
    private void createBooking(Reservation reservation, RoomTarget target, Room.Type roomType)
            throws IOException, SQLException, JSONException, NetworkResponseException {
        // 1) Fail early if the room is already taken.
        throwErrorIfRoomIsNotFree(reservation);

        // 2) Reject invalid or zero-length intervals with a precise message.
        if (reservation.getStartDateInGMT() == null
                || reservation.getEndDateInGMT() == null
                || !reservation.getEndDateInGMT().after(reservation.getStartDateInGMT())) {
            // Checked after the free-room test; a missing or non-positive interval, such as an end
            // equal to the start, stops before any API call.
            Checks.fail("Invalid reservation time interval");
            return;
        }

        // 3) Create the event at the operator's calendar so they become the
        //    organizer.
        DingTalkEventResource resource = new DingTalkEventResource(reservation);
        // The body is built from the reservation by DingTalkEventResource, the same way
        // updateBookingDetails builds its body.
        JSONObject body = resource.getExternalEntity();
        // Posting to the operator's primary calendar makes the operator the organizer, which
        // cancelBooking later checks before deleting an event.
        JSONObject response = callApi("POST", eventsPath(target.operatorUnionId), body, roomType);
        String eventId = optStringOrNull(response, "id");
        if (eventId == null) {
            throw new NetworkResponseException("DingTalk did not return an event id");
        }

        // 4) Attach the room. If this fails we clean up the event so we don't
        //    leave an orphan on the operator's calendar.
        try {
            JSONObject roomBody = new JSONObject();
            JSONArray rooms = new JSONArray();
            rooms.put(new JSONObject().put("roomId", target.roomId));
            roomBody.put("meetingRoomsToAdd", rooms);
            JSONObject addResp = callApi("POST", eventPath(target.operatorUnionId, eventId) + "/meetingRooms",
                    roomBody, roomType);
            // A missing result field counts as success, while a present one must be true; so {}
            // passes and {"result":false} fails.
            boolean ok = !addResp.has("result") || addResp.optBoolean("result", false);
            if (!ok) {
                throw new NetworkResponseException("DingTalk refused the room booking");
            }
        } catch (Exception e) {
            AppLogger.warn(TAG, "Room booking failed, deleting event %s: %s", eventId, e.getMessage());
            try {
                // Rolls back the event just created; a failure here is only logged, so the
                // original error is the one rethrown.
                callApi("DELETE", eventPath(target.operatorUnionId, eventId), null, roomType);
            } catch (Exception e2) {
                AppLogger.error(TAG, "Could not delete orphan DingTalk event %s: %s", eventId, e2.getMessage());
            }
            // The room-taken error code becomes an IllegalStateException with a readable message;
            // every other error is rethrown unchanged.
            if (e instanceof DingTalkApiException
                    && "meetingRoomNotAvailable".equals(((DingTalkApiException) e).errorCode)) {
                throw new IllegalStateException("The room is already booked for this time", e);
            }
            throw e;
        }

        // 5) Remember the operator as organizer and store the new id.
        putBounded(ORGANIZER_BY_EVENT, eventId, target.operatorUnionId);
        // The local id combines the event id and the room id; insertReservationImpl later recovers
        // the event id through getOriginalId and toRemoteEventId.
        reservation.setId(Reservation.generateId(eventId, reservation.getRoom().getId()));
        AppLogger.info(TAG, "DingTalk event %s created and room %s booked", eventId, target.roomId);
    }

    /**
     * Release the room from the DingTalk event, and delete the event as
     * well when the operator is its organizer.
     */
    private void cancelBooking(String eventId, String organizerId,
                               RoomTarget target, Room.Type roomType)
            throws IOException, JSONException, NetworkResponseException {
        // Release the room booking first; the event itself is only deleted below.
        JSONObject roomBody = new JSONObject();
        // The removal uses the organizer's calendar path and the room id taken from this room's
        // exchange id.
        JSONArray rooms = new JSONArray();
        rooms.put(new JSONObject().put("roomId", target.roomId));
        roomBody.put("meetingRoomsToRemove", rooms);
        callApi("POST", eventPath(organizerId, eventId) + "/meetingRooms/batchRemove",
                roomBody, roomType);
        AppLogger.info(TAG, "Room %s removed from DingTalk event %s", target.roomId, eventId);

        // Only an event organized by the operator is deleted; for anyone else's event, the
        // operator only releases the room.
        if (target.operatorUnionId.equals(organizerId)) {
            try {
                callApi("DELETE", eventPath(organizerId, eventId), null, roomType);
                AppLogger.info(TAG, "DingTalk event %s deleted", eventId);
            } catch (Exception e) {
                // Room already released; a failed delete is only logged.
                AppLogger.warn(TAG, "Room released but event %s could not be deleted: %s",
                        eventId, e.getMessage());
            }
        }

        // Reached only when the batch removal succeeded; an exception there leaves the organizer
        // entry in place.
        ORGANIZER_BY_EVENT.remove(eventId);
    }

    /**
     * Overwrite the DingTalk event with the reservation's current data.
     * The room booking stays attached.
     */
    private void updateBookingDetails(String eventId, String organizerId, Reservation reservation,
                                      RoomTarget target, Room.Type roomType)
            throws IOException, JSONException, NetworkResponseException {
        DingTalkEventResource resource = new DingTalkEventResource(reservation);
        JSONObject body = resource.getExternalEntity();
        // PUT on the organizer's calendar path, with a body built the same way as createBooking's
        // first POST.
        callApi("PUT", eventPath(organizerId, eventId), body, roomType);
        AppLogger.info(TAG, "DingTalk event %s updated", eventId);
    }

    // -----------------------------------------------------------------------
    // HTTP + auth
    // -----------------------------------------------------------------------

    private String getAccessToken(Room.Type roomType, boolean forceRefresh)
            throws IOException, JSONException, NetworkResponseException {
        // The lock covers the whole check-and-fetch, so concurrent callers wait for one token
        // request instead of each fetching their own.
        synchronized (TOKEN_LOCK) {
            // Credentials are read on every call, so a changed AppKey in preferences takes effect
            // on the next request.
            String key = getPreferenceStore().getValue("client_id");
            String sec = getPreferenceStore().getValue("client_secret");
            // Blank or missing credentials fail before any network call.
            if (key == null || key.trim().isEmpty() || sec == null || sec.trim().isEmpty()) {
                throw new IllegalStateException("DingTalk AppKey/AppSecret are not configured");
            }
            // Serve cached if a token for the same AppKey is still valid (minus safety margin).
            if (!forceRefresh
                    && cachedToken != null
                    && cachedTokenType == roomType
                    && key.equals(cachedTokenAppKey)
                    && System.currentTimeMillis() < cachedTokenExpiry - TOKEN_SAFETY_MARGIN_MS) {
                return cachedToken;
            }

            JSONObject body = new JSONObject()
                    .put("appKey", key)
                    .put("appSecret", sec);
            String url = getBaseUrl(roomType) + PATH_ACCESS_TOKEN;
            // Sent without a token header, because http skips the header when the token is null.
            HttpResult result = http("POST", url, null, body.toString());
            if (result.code < 200 || result.code >= 300) {
                throw DingTalkApiException.from("POST", PATH_ACCESS_TOKEN, result);
            }
            JSONObject json = new JSONObject(result.body);
            String token = optStringOrNull(json, "accessToken");
            if (token == null) {
                throw new NetworkResponseException("DingTalk access token missing in response");
            }
            // A response without expireIn is taken as 7200 seconds.
            long expiresIn = json.optLong("expireIn", 7200L);
            cachedToken = token;
            cachedTokenExpiry = System.currentTimeMillis() + expiresIn * 1000L;
            cachedTokenType = roomType;
            cachedTokenAppKey = key;
            AppLogger.info(TAG, "DingTalk access token obtained, valid for %d s", expiresIn);
            return cachedToken;
        }
    }

    /**
     * Perform an HTTP call with JSON body/response. Refreshes the token and
     * retries exactly once on an auth error. All non-2xx responses are
     * thrown as {@link DingTalkApiException}.
     */
    private JSONObject callApi(String method, String path, JSONObject body, Room.Type roomType)
            throws IOException, JSONException, NetworkResponseException {
        // The region picks the host: DINGTALK_INTL goes to the .io host, and everything else to
        // the .com host.
        String url = getBaseUrl(roomType) + path;

        String requestBody = body != null ? body.toString() : null;
        // Tries the cached token first; a second token request only happens after isAuthError.
        HttpResult result = http(method, url, getAccessToken(roomType, false), requestBody);
        if (isAuthError(result)) {
            AppLogger.info(TAG, "DingTalk token rejected, refreshing and retrying once");
            // Exactly one retry with a forced new token; a second auth failure falls through to
            // the status check and is thrown.
            result = http(method, url, getAccessToken(roomType, true), requestBody);
        }
        if (result.code < 200 || result.code >= 300) {
            throw DingTalkApiException.from(method, path, result);
        }
        // Bodies that are not a JSON object (e.g. empty) yield an empty object.
        String trimmed = result.body.trim();
        // Only the first character is checked, so a body that starts with { but is not valid JSON
        // throws JSONException.
        return trimmed.startsWith("{") ? new JSONObject(trimmed) : new JSONObject();
    }

    private HttpResult http(String method, String url, String token, String body)
            throws IOException {
        // Opens a fresh connection for each request; the disconnect in finally releases it on both
        // success and error.
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null) conn.setRequestProperty(HEADER_ACCESS_TOKEN, token);
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The fixed length is the UTF-8 byte count, not the character count, so bodies
                // with non-ASCII text send the right Content-Length.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(bytes);
                }
            }
            int code = conn.getResponseCode();
            // Status 400 and above is read from the error stream so that DingTalk's error JSON
            // reaches DingTalkApiException; a null stream yields an empty body.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String responseBody = is != null ? readFully(is) : "";
            return new HttpResult(code, responseBody);
        } finally {
            conn.disconnect();
        }
    }

    private boolean isAuthError(HttpResult r) {
        // HTTP 401, or a body code equal to InvalidAuthentication or containing AccessToken under
        // any status, counts as a rejected token.
        if (r.code == 401) return true;
        String code = DingTalkApiException.extract(r.body, "code");
        return code != null && (code.equals("InvalidAuthentication") || code.contains("AccessToken"));
    }

    private static String readFully(InputStream is) throws IOException {
        // Both streams are closed by try-with-resources, and the bytes are decoded as UTF-8 only
        // after the whole response has been read.
        try (InputStream input = is; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    // -----------------------------------------------------------------------
    // URL helpers
    // -----------------------------------------------------------------------

    private static String getBaseUrl(Room.Type roomType) {
        // Any type other than DINGTALK_INTL, including null, maps to the .com host.
        return roomType == Room.Type.DINGTALK_INTL ? BASE_URL_INTL : BASE_URL_CN;
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        // URLEncoder encodes spaces as "+"; path segments need "%20".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    private static String eventsPath(String userId) throws UnsupportedEncodingException {
        // Every event path targets the user's primary calendar.
        return "/v1.0/calendar/users/" + enc(userId) + "/calendars/" + CALENDAR_PRIMARY + "/events";
    }

    private static String eventPath(String userId, String eventId)
            throws UnsupportedEncodingException {
        return eventsPath(userId) + "/" + enc(eventId);
    }

    private static String roomSchedulePath(String operatorUnionId)
            throws UnsupportedEncodingException {
        // The schedule query runs under the operator's user path, unlike detail reads, which may
        // use the organizer's.
        return "/v1.0/calendar/users/" + enc(operatorUnionId) + "/meetingRooms/schedules/query";
    }

    // -----------------------------------------------------------------------
    // Event details (with cache)
    // -----------------------------------------------------------------------

    /**
     * Returns the event's details, cached by event id: fetched details for
     * DETAIL_TTL_MS, failed lookups (cached as null) for
     * NEGATIVE_DETAIL_TTL_MS. Returns null when no details are available.
     */
    private JSONObject getEventDetail(String eventId, String organizerId, Room.Type roomType) {
        long now = System.currentTimeMillis();
        CachedDetail cached = DETAIL_CACHE.get(eventId);
        if (cached != null) {
            // Example: a null entry stored 6 minutes ago is past the 5-minute negative lifetime
            // and is fetched again, while a detail stored 6 minutes ago is still returned.
            long ttl = cached.detail == null ? NEGATIVE_DETAIL_TTL_MS : DETAIL_TTL_MS;
            if (now - cached.fetchedAt < ttl) {
                return cached.detail;
            }
        }
        try {
            JSONObject detail = callApi("GET", eventPath(organizerId, eventId),
                    null, roomType);
            // The cache time is taken from before the request started.
            putBounded(DETAIL_CACHE, eventId, new CachedDetail(detail, now));
            return detail;
        } catch (DingTalkApiException e) {
            // An event that no longer exists is reported as cancelled.
            if ("instanceNotExist".equalsIgnoreCase(e.errorCode)) {
                try {
                    JSONObject sentinel = new JSONObject().put("status", "cancelled");
                    putBounded(DETAIL_CACHE, eventId, new CachedDetail(sentinel, now));
                    return sentinel;
                } catch (JSONException ignored) {
                    return null;
                }
            }
            // Reached after callApi has already retried with a new token.
            if (e.httpCode == 401) {
                // Auth failures are not cached.
                return null;
            }
            AppLogger.warn(TAG, "No details for DingTalk event %s (private or no permission): %s",
                    eventId, e.getMessage());
            // Other API errors are remembered as null for NEGATIVE_DETAIL_TTL_MS, so the event is
            // not requested again on every fetch.
            putBounded(DETAIL_CACHE, eventId, new CachedDetail(null, now));
            return null;
        } catch (Exception e) {
            // Other failures are not cached, so the next call retries.
            AppLogger.warn(TAG, "Fetching details of DingTalk event %s failed: %s", eventId, e.getMessage());
            // Network and parse failures return null without caching, so the next fetch tries
            // again.
            return null;
        }
    }

    /**
     * Puts into the map, clearing it first once it holds more than
     * MAX_CACHE_ENTRIES entries.
     */
    private static <V> void putBounded(ConcurrentHashMap<String, V> map, String key, V value) {
        // Example: a map with 1001 entries is emptied and then holds only the new key.
        if (map.size() > MAX_CACHE_ENTRIES) {
            map.clear();
        }
        map.put(key, value);
    }

    private static final class CachedDetail {
        /**
         * Null marks a failed lookup; getEventDetail reads it to pick the shorter lifetime.
         */
        final JSONObject detail;
        final long fetchedAt;
        CachedDetail(JSONObject detail, long fetchedAt) {
            this.detail = detail;
            this.fetchedAt = fetchedAt;
        }
    }

    // -----------------------------------------------------------------------
    // Shared HTTP holder + exceptions
    // -----------------------------------------------------------------------

    private static final class HttpResult {
        final int code;
        final String body;
        HttpResult(int code, String body) {
            this.code = code;
            // A null body becomes an empty string, so callApi's trim and extract need no null
            // checks.
            this.body = body == null ? "" : body;
        }
    }

    /** Parsed DingTalk error envelope: `{ code, message }`. */
    public static class DingTalkApiException extends NetworkResponseException {
        /**
         * The HTTP status, which getEventDetail uses to single out 401 failures.
         */
        public final int httpCode;
        /**
         * The code field of the error body, or null when the body is not JSON or has no code.
         */
        public final String errorCode;

        public DingTalkApiException(String message, int httpCode, String errorCode) {
            super(message);
            this.httpCode = httpCode;
            this.errorCode = errorCode;
        }

        public static DingTalkApiException from(String method, String path, HttpResult result) {
            String errorCode = extract(result.body, "code");
            String message = extract(result.body, "message");
            // Without a message in the body, a generic text is built, for example DingTalk GET
            // /v1.0/calendar/... failed with HTTP 500.
            if (message == null) {
                message = "DingTalk " + method + " " + path + " failed with HTTP " + result.code;
            }
            return new DingTalkApiException(message, result.code, errorCode);
        }

        public static String extract(String body, String key) {
            try {
                // Any parse failure, including an empty body, yields null rather than an
                // exception.
                return optStringOrNull(new JSONObject(body), key);
            } catch (Exception ignored) {
                return null;
            }
        }
    }
}
