package rs.brivirio.tiger.Calendar.Domino;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;

/**
 * Translator between a Domino event JSON object and the internal
 * {@link Reservation} model.
 *
 * <h3>Inbound JSON shape</h3>
 *
 * Two variants flow through this class:
 *
 * <pre>
 * // Event:
 * {
 *   "id":           "...",
 *   "recurrenceId": "...",                  // optional, appended to the id
 *   "summary":      "Weekly sync",
 *   "description":  "...",
 *   "status":       "confirmed",
 *   "class":        "PUBLIC",
 *   "organizer":    {"email": "organizer@example.example"},
 *   "start":        {"date":"2026-04-02","time":"09:00:00","utc":true},
 *   "end":          {"date":"2026-04-02","time":"10:00:00","utc":true}
 * }
 *
 * // Busy block (no "id" field):
 * {
 *   "summary":    "No Subject",
 *   "bookingId":  "anything-stable-or-empty",
 *   "organizer":  "organizer@example.example",
 *   "start":      {...},  "end": {...}
 * }
 * </pre>
 *
 * The busy-block shape vs the event shape is chosen purely by presence of
 * the {@code "id"} field.
 *
 * <h3>Date parsing</h3>
 *
 * <ol>
 *   <li>If {@code tzid} is present and recognized, the date and time are
 *       read in that zone.</li>
 *   <li>Otherwise they are read as UTC; a warning is logged when the
 *       {@code tzid} is unrecognized or neither {@code tzid} nor
 *       {@code utc:true} is given.</li>
 *   <li>The resulting {@link DateTime} is always stored in UTC.</li>
 * </ol>
 *
 * <h3>Outbound JSON shape</h3>
 *
 * {@link #getExternalEntity()} always writes dates in UTC with
 * {@code utc:true} set.
 */
public class DominoCalendarEventResource extends ExternalCalendarResource<JSONObject, String> {

    static final String BUSY_BLOCK_ID_PREFIX = "busy-";

    private static final String TAG = DominoCalendarEventResource.class.getSimpleName();

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm:ss");

    // -------------------------------------------------------------------------
    // Remote status values. Unknown values map to the approved local state.
    // -------------------------------------------------------------------------
    private static final String STATE_APPROVED = "confirmed";
    private static final String STATE_PENDING = "tentative";
    private static final String STATE_CANCELLED = "cancelled";

    private String id;
    private String summary;
    private String description;
    private String author;
    private String status;
    private DateTime startDate;
    private DateTime endDate;
    private Room room;

    public DominoCalendarEventResource(JSONObject event, Room room) throws JSONException {
        super(event, room);
    }

    public DominoCalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    // -------------------------------------------------------------------------
    // Constructors — inbound translation
    // -------------------------------------------------------------------------

    /**
     * Busy-block interpreter: used when {@code event} has no {@code "id"}
     * field and therefore carries only a start, an end, a summary and an
     * organizer. Start and end must already be parsed.
     */
    private void constructFromBusyBlock(JSONObject event, Room room) {
        String bookingId = event.optString("bookingId", "");
        String uniqueId;
        if (bookingId.isEmpty()) {
            // Without a booking id the key is built from the interval. For example, start 1000 ms
            // and end 2000 ms give "busy-1000-2000". Two blocks with the same start and end in one
            // room therefore get the same id. A missing date leaves its part empty, as in
            // "busy--2000".
            uniqueId = BUSY_BLOCK_ID_PREFIX + (startDate == null ? "" : startDate.getMillis())
                    + "-" + (endDate == null ? "" : endDate.getMillis());
        } else {
            uniqueId = bookingId;
        }

        this.id = Reservation.generateId(uniqueId, room.getId());
        this.summary = event.optString("summary", "");
        this.description = this.summary;

        // An empty organizer is stored as no author.
        String organizer = event.optString("organizer", "");
        this.author = organizer.isEmpty() ? null : organizer;

        // Busy blocks carry no status and are always treated as approved.
        this.status = STATE_APPROVED;
    }

    /**
     * Full-event interpreter: reads id, summary, description, status, author
     * and visibility class. Start and end are read by
     * {@link #constructFromExternalEntity}.
     */
    private void constructFromEvent(JSONObject event, Room room) {
        String id = event.optString("id", null);
        String recurrenceId = event.optString("recurrenceId", "");

        // The recurrence id is appended only when an event id exists, so "abc" and "r1" give
        // "abc/r1".
        if (id != null && !recurrenceId.isEmpty()) {
            // Recurring instance: append the recurrence id to the event id.
            id = TextJoiner.join(id, "/", recurrenceId);
        }
        this.id = Reservation.generateId(id, room.getId());

        Description d = new Description(event.optString("description", ""));
        this.description = d.getDescription();
        this.summary = event.optString("summary", null);

        // A blank description is filled from the summary so the reservation shows some text. A
        // blank summary leaves the description as read.
        if (this.description == null || this.description.trim().isEmpty()) {
            if (this.summary != null && !this.summary.trim().isEmpty()) {
                this.description = this.summary;
            }
        }

        // The raw remote value is kept, and remoteStateToLocalState later lowercases it and maps
        // unknown values to approved.
        this.status = event.optString("status", STATE_APPROVED);

        // Author precedence: embedded description author tag > organizer.email > null.
        if (d.getAuthor() == null) {
            JSONObject organizer = event.optJSONObject("organizer");
            this.author = organizer == null ? null : organizer.optString("email", null);
        } else if (!d.getAuthor().equals("No Author")) {
            this.author = d.getAuthor();
        }

        // Hide the content of private and confidential events.
        String visibility = event.optString("class", "PUBLIC");
        // The match is case-insensitive. This runs after the summary-to-description fallback, so
        // both fields end up empty, while id, author, status and dates are kept.
        if (visibility.equalsIgnoreCase("PRIVATE") || visibility.equalsIgnoreCase("CONFIDENTIAL")) {
            this.summary = "";
            this.description = "";
        }
    }

    /**
     * Date parser: takes either
     * <ul>
     *   <li>{@code {"date", "time", "utc":true}}</li>
     *   <li>{@code {"date", "time", "tzid":"<tz id>"}}</li>
     *   <li>{@code {"date", "time"}} only, read as UTC</li>
     * </ul>
     *
     * <p>A missing {@code time} defaults to midnight. A missing {@code date}
     * logs a warning and returns {@code null}; an unrecognized {@code tzid}
     * logs a warning and falls back to UTC.
     */
    private DateTime parseDominoDateTime(JSONObject dateObj) {
        String date = dateObj.optString("date", null);
        // A missing time means midnight, so a date-only value becomes 00:00 in the chosen zone.
        String time = dateObj.optString("time", "00:00:00");
        if (date == null) {
            AppLogger.warn(TAG, "Domino date object missing 'date' field: %s", dateObj.toString());
            return null;
        }

        String tzid = dateObj.optString("tzid", null);
        DateTimeZone zone;
        // An empty tzid counts as absent and falls through to the utc check.
        if (tzid != null && !tzid.isEmpty()) {
            try {
                // Joda throws IllegalArgumentException for an unknown zone id, and that is turned
                // into the UTC fallback below.
                zone = DateTimeZone.forID(tzid);
            } catch (IllegalArgumentException stale) {
                AppLogger.warn(TAG, "Unrecognized Domino tzid '%s' in %s - falling back to UTC, time may be wrong",
                        tzid, dateObj.toString());
                zone = DateTimeZone.UTC;
            }
        } else if (!dateObj.optBoolean("utc", false)) {
            AppLogger.warn(TAG, "Domino date object has neither utc:true nor tzid (floating time?): %s - reading as UTC",
                    dateObj.toString());
            zone = DateTimeZone.UTC;
        } else {
            zone = DateTimeZone.UTC;
        }

        // The date and time are read as local time in the chosen zone and then moved to UTC. For
        // example, 2026-04-02 09:00:00 in Europe/Berlin (UTC+2 in April) becomes 07:00:00 UTC.
        // Text not matching the pattern makes parseDateTime throw, and that is not caught here.
        DateTime parsed = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss")
                .withZone(zone)
                .parseDateTime(new StringBuilder(date).append("T").append(time).toString());
        return parsed.withZone(DateTimeZone.UTC);
    }

    /**
     * Inverse of {@link #parseDominoDateTime(JSONObject)}. Always emits
     * {@code {"date", "time", "utc":true}} in UTC.
     */
    private JSONObject toDominoDateTime(DateTime value) throws JSONException {
        JSONObject obj = new JSONObject();
        DateTime utc = value.withZone(DateTimeZone.UTC);
        obj.put("date", DATE_FORMATTER.print(utc));
        obj.put("time", TIME_FORMATTER.print(utc));
        obj.put("utc", true);
        return obj;
    }

    // -------------------------------------------------------------------------
    // Overridden template methods
    // -------------------------------------------------------------------------

    @Override
    public void constructFromExternalEntity(JSONObject event, Room room) {
        JSONObject start = event.optJSONObject("start");
        JSONObject end = event.optJSONObject("end");

        if (start != null) {
            this.startDate = parseDominoDateTime(start);
        }
        if (end != null) {
            this.endDate = parseDominoDateTime(end);
        }

        this.room = room;

        // The dates are parsed above, before either interpreter runs, because the busy-block id is
        // built from them. The presence of "id" alone picks the interpreter, and a missing start
        // or end leaves that date null.
        if (!event.has("id")) {
            constructFromBusyBlock(event, room);
            return;
        }
        constructFromEvent(event, room);
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        this.id = reservation.getId();
        this.description = reservation.getDescription();
        this.summary = reservation.getName();
        // This throws for a state outside 0 to 2, so such a reservation cannot be translated.
        this.status = localStateToRemoteState(reservation.getState());
        this.author = reservation.getAuthor();
        this.startDate = new DateTime(reservation.getStartDateInGMT(), DateTimeZone.UTC);
        this.endDate = new DateTime(reservation.getEndDateInGMT(), DateTimeZone.UTC);
        this.room = reservation.getRoom();
    }

    public DateTime getEndDate() {
        return this.endDate;
    }

    /**
     * Outbound JSON payload. Dates are always UTC with {@code utc:true}.
     */
    @Override
    public JSONObject getExternalEntity() throws JSONException {
        JSONObject event = new JSONObject();

        // Send the event id without the recurrence suffix.
        String originalId = Reservation.getOriginalId(id);
        if (originalId != null && !originalId.isEmpty()) {
            // Only the text before the first '/' is sent, which drops the recurrence suffix added
            // on import, so "abc/r1" becomes "abc". An id that itself contains '/' is cut at that
            // point too.
            event.put("id", originalId.split("/")[0]);
        }

        String summaryOut = this.summary;
        // A blank summary falls back to the description and then to "Meeting", so the summary sent
        // is never blank.
        if (summaryOut == null || summaryOut.trim().isEmpty()) {
            if (this.description != null && !this.description.trim().isEmpty()) {
                summaryOut = this.description;
            } else {
                summaryOut = "Meeting";
            }
        }
        event.put("summary", summaryOut);
        // The author is folded into the description text, since the outbound object has no
        // separate author field.
        event.put("description", Description.createCombinedDescription(this.description, this.author));
        event.put("location", room != null ? room.getName() : "");
        event.put("status", this.status);
        event.put("start", toDominoDateTime(this.startDate));
        event.put("end", toDominoDateTime(this.endDate));
        return event;
    }

    @Override
    public Reservation getReservation() {
        Reservation reservation = new Reservation();
        reservation.setId(this.id);
        reservation.setName(this.summary);
        reservation.setDescription(this.description);
        reservation.setAuthor(this.author);
        if (this.startDate != null) {
            reservation.setStartDateInGMT(this.startDate.toDate());
        }
        if (this.endDate != null) {
            reservation.setEndDateInGMT(this.endDate.toDate());
        }
        reservation.setState(remoteStateToLocalState(this.status));
        reservation.setRoom(this.room);
        reservation.setType(Room.Type.DOMINO);
        return reservation;
    }

    public DateTime getStartDate() {
        return this.startDate;
    }

    @Override
    public boolean isUpcoming() {
        // This uses the end, so an event already in progress still counts as upcoming.
        return new DateTime(endDate).isAfter(new DateTime());
    }

    // -------------------------------------------------------------------------
    // State mapping
    // -------------------------------------------------------------------------

    @Override
    public String localStateToRemoteState(int localState) {
        // Local states are 0 pending, 1 approved and 2 cancelled. Any other value throws here,
        // while the inverse maps unknown text to approved.
        switch (localState) {
            case 0:
                return STATE_PENDING;
            case 1:
                return STATE_APPROVED;
            case 2:
                return STATE_CANCELLED;
            default: {
                String msg = TextJoiner.concat(localState, "Unhandled event state: ");
                throw StringBuilderUtils.exception(TAG, "IllegalArgumentException : %s", new Object[]{msg}, msg);
            }
        }
    }

    /**
     * Inverse of {@link #localStateToRemoteState(int)}; {@code null} and
     * unknown values map to the approved state.
     */
    @Override
    public Integer remoteStateToLocalState(String remoteState) {
        if (remoteState == null) {
            return 1;
        }
        // The value is lowercased so "CONFIRMED" and "confirmed" map alike.
        switch (remoteState.toLowerCase()) {
            case STATE_PENDING:
                return 0;
            case STATE_APPROVED:
                return 1;
            case STATE_CANCELLED:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public String toString() {
        // isUpcoming reads the clock, so the same object can print differently over time.
        return "id: " + this.id
                + "\nsummary: " + this.summary
                + "\ndescription: " + this.description
                + "\nauthor: " + this.author
                + "\nstatus: " + this.status
                + "\nstartDate: " + this.startDate
                + "\nendDate: " + this.endDate
                + "\nisUpComing: " + this.isUpcoming()
                + "\nroom: " + (room == null ? "null" : room.getName());
    }
}
