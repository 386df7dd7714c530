/*
 * Converts between DingTalk calendar event JSON and the app's Reservation model for one room.
 * Incoming events pass through constructFromExternalEntity, which reads ids, times, free/busy and
 * cancellation status and the author, then lets a stored local reservation's state override the
 * remote status. Outgoing changes pass through constructFromReservation, then getExternalEntity,
 * which builds the request body with times in the device's default zone. Both paths fill the same
 * instance fields, and getReservation maps those fields back to a Reservation. RoomTarget packs a
 * DingTalk room id and operator union id into one room identifier string and unpacks it again.
 */
package rs.brivirio.tiger.Calendar.DingTalk;

import java.util.List;

import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.Checks;

public class DingTalkEventResource extends ExternalCalendarResource<JSONObject, String> {

    private static final String TAG = DingTalkEventResource.class.getSimpleName();
    /**
     * Used whenever a time object has no timeZone or names an id Joda cannot resolve.
     */
    private static final String DINGTALK_DEFAULT_TIME_ZONE = "Asia/Shanghai";

    static final String KEY_EVENT_ID = "eventId";
    static final String KEY_DETAIL = "detail";
    static final String KEY_START = "start";
    static final String KEY_END = "end";
    static final String KEY_FREE_BUSY_STATUS = "freeBusyStatus";
    static final String KEY_LOCAL_ID = "localId";
    static final String KEY_ORGANIZER_ID = "organizerId";
    /**
     * toRemoteEventId cuts local ids at the first occurrence of this separator to recover the id
     * sent back to DingTalk.
     */
    static final String LOCAL_ID_SEPARATOR = "~";

    static final String FREE_BUSY_BUSY = "BUSY";
    static final String FREE_BUSY_TENTATIVE = "TENTATIVE";

    static final String JSON_ID = "id";
    static final String JSON_SUMMARY = "summary";
    static final String JSON_ORGANIZER = "organizer";
    static final String JSON_DISPLAY_NAME = "displayName";
    static final String JSON_DESCRIPTION = "description";
    static final String JSON_STATUS = "status";
    static final String EVENT_STATUS_CANCELLED = "cancelled";
    static final String JSON_IS_ALL_DAY = "isAllDay";
    static final String JSON_DATE = "date";
    static final String JSON_DATE_TIME = "dateTime";
    static final String JSON_TIME_ZONE = "timeZone";

    /**
     * These three strings are the only values `status` takes, and the two state mapping methods
     * translate them to local states 1, 2 and 0.
     */
    private static final String STATE_DINGTALK_APPROVED = "confirmed";
    private static final String STATE_DINGTALK_CANCELLED = "cancelled";
    private static final String STATE_DINGTALK_PENDING = "tentative";

    /**
     * The parser accepts ISO strings with or without offset and millis, while the printer always
     * writes seconds and an offset but no millis.
     */
    private static final DateTimeFormatter ISO_PARSER = ISODateTimeFormat.dateTimeParser();
    private static final DateTimeFormatter ISO_PRINTER = ISODateTimeFormat.dateTimeNoMillis();

    private String id;
    private String status;
    private String summary;
    private String description;
    private DateTime startDate;
    private DateTime endDate;
    private String author;
    /**
     * Set by both construction paths; getReservation calls room.getType(), so it must be non-null
     * before that call.
     */
    private Room room;

    public static class RoomTarget {
        private static final String TAG_DINGTALK = "dingtalk";
        private static final String DELIMITER = "_#and#_";

        public final String roomId;
        public final String operatorUnionId;

        private RoomTarget(String roomId, String operatorUnionId) {
            this.roomId = roomId;
            this.operatorUnionId = operatorUnionId;
        }

        /**
         * For example, compose("r1", "u9") gives "dingtalk_#and#_r1_#and#_u9", which parse splits
         * back into its three parts.
         */
        public static String compose(String roomId, String operatorUnionId) {
            return TAG_DINGTALK + DELIMITER + roomId
                    + DELIMITER + operatorUnionId;
        }

        public static RoomTarget parse(String exchangeId) {
            if (exchangeId == null || exchangeId.isEmpty()) {
                Checks.report("Room has no DingTalk identifier set (exchangeId is empty)");
                return null;
            }
            // The delimiter contains no regex metacharacters, so split matches it literally; an id
            // that itself contains the delimiter yields more than three parts and is rejected
            // below.
            String[] parts = exchangeId.split(DELIMITER);
            if (parts.length != 3 || !TAG_DINGTALK.equals(parts[0])
                    || parts[1].isEmpty() || parts[2].isEmpty()) {
                Checks.report("Invalid DingTalk room identifier: " + exchangeId
                        + " (expected dingtalk_#and#_{roomId}_#and#_{operatorUnionId})");
                return null;
            }
            return new RoomTarget(parts[1], parts[2]);
        }

        @Override
        public String toString() {
            return "RoomTarget{" + "roomId=" + '\'' + roomId + '\'' +
                    ", operatorUnionId=" + '\'' + operatorUnionId + '\'' +
                    '}';
        }
    }

    /**
     * Missing keys, JSON nulls and empty strings all come back as null, so callers need only one
     * null check.
     */
    public static String optStringOrNull(JSONObject object, String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        String value = object.optString(key, null);
        return (value == null || value.isEmpty()) ? null : value;
    }

    /**
     * dateTime takes priority over date. For example, a dateTime of 09:00 with no offset and no
     * timeZone is read as Asia/Shanghai time and returned as 01:00 UTC.
     */
    public static DateTime parseDingTalkTime(JSONObject timeObject) {
        if (timeObject == null) {
            return null;
        }
        DateTimeZone zone = safeZone(optStringOrNull(timeObject, JSON_TIME_ZONE));
        String isoDateTime = optStringOrNull(timeObject, JSON_DATE_TIME);
        try {
            if (isoDateTime != null) {
                // An explicit offset in the string fixes the instant; the zone only applies when
                // the string has no offset, and the result is then moved to UTC.
                return ISO_PARSER.withZone(zone).parseDateTime(isoDateTime)
                        .withZone(DateTimeZone.UTC);
            }
            String allDayDate = optStringOrNull(timeObject, JSON_DATE);
            if (allDayDate != null) {
                // An all-day date becomes midnight in the zone, so midnight in Shanghai turns into
                // 16:00 UTC on the previous day.
                return LocalDate.parse(allDayDate)
                        .toDateTimeAtStartOfDay(zone)
                        .withZone(DateTimeZone.UTC);
            }
        } catch (Exception e) {
            // Any parse failure is logged and falls through to null, the same result as a time
            // object with neither field.
            AppLogger.e(TAG, "Unable to parse DingTalk time %s : %s", timeObject.toString(), e.getMessage());
        }
        return null;
    }

    private static DateTimeZone safeZone(String timeZoneId) {
        if (timeZoneId == null || timeZoneId.isEmpty()) {
            return DateTimeZone.forID(DINGTALK_DEFAULT_TIME_ZONE);
        }
        try {
            // forID throws IllegalArgumentException for ids it does not know, which sends the
            // lookup to the default zone below.
            return DateTimeZone.forID(timeZoneId);
        } catch (IllegalArgumentException e) {
            AppLogger.w(TAG, "Unrecognized DingTalk time zone '%s', falling back to %s",
                    timeZoneId, DINGTALK_DEFAULT_TIME_ZONE);
            return DateTimeZone.forID(DINGTALK_DEFAULT_TIME_ZONE);
        }
    }

    public DingTalkEventResource(JSONObject object, Room room) throws JSONException {
        super(object, room);
    }

    public DingTalkEventResource(Reservation reservation) {
        super(reservation);
    }

    public static String toRemoteEventId(String eventId) {
        if (eventId == null) {
            return null;
        }
        int separatorIndex = eventId.indexOf(LOCAL_ID_SEPARATOR);
        // For example, "abc~1" gives "abc"; a separator at index 0, or no separator at all, keeps
        // the whole string, so "~x" stays "~x".
        return separatorIndex > 0 ? eventId.substring(0, separatorIndex) : eventId;
    }

    @Override
    public void constructFromExternalEntity(JSONObject calendarEvent, Room room) {

        // localId is preferred, and eventId is only read when localId is missing or empty.
        String eventId = optStringOrNull(calendarEvent, KEY_LOCAL_ID);
        if (eventId == null) {
            eventId = optStringOrNull(calendarEvent, KEY_EVENT_ID);
        }
        // room.getId() is dereferenced here, so room must be non-null; this combined id is also
        // the key for the database lookup further down.
        id = Reservation.generateId(eventId, room.getId());

        startDate = parseDingTalkTime(calendarEvent.optJSONObject(KEY_START));
        endDate = parseDingTalkTime(calendarEvent.optJSONObject(KEY_END));

        String freeBusyStatus = optStringOrNull(calendarEvent, KEY_FREE_BUSY_STATUS);
        // Any value other than TENTATIVE, including a missing one, counts as approved, and a
        // cancelled status in detail can still override it.
        status = FREE_BUSY_TENTATIVE.equalsIgnoreCase(freeBusyStatus)
                ? STATE_DINGTALK_PENDING : STATE_DINGTALK_APPROVED;

        JSONObject detail = calendarEvent.optJSONObject(KEY_DETAIL);
        if (detail != null) {

            // Top-level start and end win, and detail only fills in whichever of them is still
            // null.
            if (startDate == null) {
                startDate = parseDingTalkTime(detail.optJSONObject(KEY_START));
            }
            if (endDate == null) {
                endDate = parseDingTalkTime(detail.optJSONObject(KEY_END));
            }

            if (EVENT_STATUS_CANCELLED.equalsIgnoreCase(optStringOrNull(detail, JSON_STATUS))) {
                status = STATE_DINGTALK_CANCELLED;
            }

            summary = optStringOrNull(detail, JSON_SUMMARY);
            // Description splits the text into body and author; with no author the organizer's
            // display name is used, and the "No Author" marker leaves author null.
            Description parsedDescription = new Description(detail.optString(JSON_DESCRIPTION, ""));
            description = parsedDescription.getDescription();

            if (parsedDescription.getAuthor() == null) {
                JSONObject organizer = detail.optJSONObject(JSON_ORGANIZER);
                if (organizer != null) {
                    author = optStringOrNull(organizer, JSON_DISPLAY_NAME);
                }
            } else if (!parsedDescription.getAuthor().equals("No Author")) {
                author = parsedDescription.getAuthor();
            }
        } else {
            // Without detail, summary, description and author stay null, so the event carries only
            // its times and status.
            AppLogger.d(TAG, "No event details for [%s] - showing as busy only", eventId);
        }

        // A blank description falls back to the summary when that is non-blank.
        if (description == null || description.trim().isEmpty()) {
            if (summary != null && !summary.trim().isEmpty()) {
                description = summary;
            }
        }

        // A remote cancellation always stands. Otherwise a stored reservation whose state is not 2
        // supplies the status, so local pending or approved wins over the remote free/busy value.
        // Database errors are swallowed and leave the remote status in place.
        if (!STATE_DINGTALK_CANCELLED.equals(status)) {
            try {
                List<Reservation> existingReservation = Utils.getDatabaseHelper(App.getContext())
                        .getDaoObject(Reservation.class).queryForEq("id", id);
                if (!existingReservation.isEmpty()
                        && existingReservation.get(0).getState() != 2) {
                    status = localStateToRemoteState(existingReservation.get(0).getState());
                }
            } catch (Exception ignored) {
            }
        }

        this.room = room;
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        this.id = reservation.getId();
        this.description = reservation.getDescription();
        this.summary = reservation.getName();
        this.status = localStateToRemoteState(reservation.getState());
        this.author = reservation.getAuthor();
        // Missing GMT dates stay null, but getExternalEntity dereferences both dates, so a
        // reservation with either missing cannot be sent.
        this.startDate = reservation.getStartDateInGMT() != null
                ? new DateTime(reservation.getStartDateInGMT(), DateTimeZone.UTC) : null;
        this.endDate = reservation.getEndDateInGMT() != null
                ? new DateTime(reservation.getEndDateInGMT(), DateTimeZone.UTC) : null;
        this.room = reservation.getRoom();
    }

    @Override
    public JSONObject getExternalEntity() throws JSONException {

        // A cancelled meeting that is already under way is ended now instead
        if (STATE_DINGTALK_CANCELLED.equals(status) && startDate != null
                && System.currentTimeMillis() - startDate.getMillis() > DateUtils.MINUTE_IN_MILLIS) {
            // This mutates the object, so a later getReservation on it reports state 1 and an end
            // time of now.
            status = STATE_DINGTALK_APPROVED;
            endDate = new DateTime(DateTimeZone.UTC);
        }

        // The subject is the summary, else the non-blank description, else "Meeting".
        String subjectAndBody = summary;
        if (subjectAndBody == null || subjectAndBody.trim().isEmpty()) {
            subjectAndBody = (description != null && !description.trim().isEmpty())
                    ? description : "Meeting";
        }

        DateTimeZone localZone = DateTimeZone.getDefault();
        JSONObject requestBody = new JSONObject();

        if (id != null) {
            // The stored id goes through Reservation.getOriginalId and is then cut at "~"; with no
            // id, the body has no id field.
            String remoteId = toRemoteEventId(Reservation.getOriginalId(id));
            if (remoteId != null) {
                requestBody.put(JSON_ID, remoteId);
            }
        }
        requestBody.put(JSON_SUMMARY, subjectAndBody);
        requestBody.put(JSON_DESCRIPTION, Description.createCombinedDescription(description, author));
        // Always sent as a timed event, even when it was read from an all-day date.
        requestBody.put(JSON_IS_ALL_DAY, false);

        JSONObject start = new JSONObject();
        // Times are written in the device's default zone together with that zone's id, so the
        // receiving side gets the same instant.
        start.put(JSON_DATE_TIME, ISO_PRINTER.print(startDate.withZone(localZone)));
        start.put(JSON_TIME_ZONE, localZone.getID());
        requestBody.put(KEY_START, start);

        JSONObject end = new JSONObject();
        end.put(JSON_DATE_TIME, ISO_PRINTER.print(endDate.withZone(localZone)));
        end.put(JSON_TIME_ZONE, localZone.getID());
        requestBody.put(KEY_END, end);

        return requestBody;
    }

    @Override
    public Reservation getReservation() {
        Reservation reservation = new Reservation();
        reservation.setId(id);
        reservation.setName(summary);
        reservation.setDescription(description);
        reservation.setAuthor(author);
        if (startDate != null) {
            reservation.setStartDateInGMT(startDate.toDate());
        }
        if (endDate != null) {
            reservation.setEndDateInGMT(endDate.toDate());
        }
        // A null status maps to 1 here.
        reservation.setState(remoteStateToLocalState(status));
        reservation.setRoom(room);
        // room must be non-null, or this throws NullPointerException.
        reservation.setType(room.getType());
        return reservation;
    }

    @Override
    public boolean isUpcoming() {
        // An unknown end time counts as not upcoming.
        return endDate != null && endDate.isAfter(DateTime.now(DateTimeZone.UTC));
    }

    @Override
    public String localStateToRemoteState(int state) {
        switch (state) {
            case 1:
                return STATE_DINGTALK_APPROVED;
            case 0:
                return STATE_DINGTALK_PENDING;
            case 2:
                return STATE_DINGTALK_CANCELLED;
            default:
                // An unknown state is reported and yields null; in constructFromReservation that
                // leaves status null, which remoteStateToLocalState maps back to 1.
                Checks.report("Unhandled reservation state: " + state);
                return null;
        }
    }

    @Override
    public Integer remoteStateToLocalState(String state) {
        if (state == null) {
            return 1;
        }
        // Matching ignores case, and unknown strings count as approved.
        switch (state.toLowerCase()) {
            case STATE_DINGTALK_CANCELLED:
                return 2;
            case STATE_DINGTALK_PENDING:
                return 0;
            case STATE_DINGTALK_APPROVED:
            default:
                return 1;
        }
    }
}
