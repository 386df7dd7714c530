/*
 * Converts room bookings between local Reservation objects and the JSON event objects of a Domino
 * shared database, in both directions. One constructor takes a remote JSON event and its room, the
 * other a local Reservation and a resource UNID; both hand their input to the superclass.
 * constructFromExternalEntity fills the shared fields from JSON and constructFromReservation fills
 * them from a Reservation. getExternalEntity and getReservation then read those same fields back
 * out, and the two state methods translate between the remote status strings and the integer
 * states 0, 1 and 2.
 */
package rs.brivirio.tiger.Calendar.Domino;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.Strings;
import unnamed.ExceptionFactory;
import unnamed.AppLogger;

/**
 * Represents Domino Shared Database Event.
 */
public class DominoSharedDbEventResource extends ExternalCalendarResource<JSONObject, String> {

    /**
     * Used as the tag for both warning logs and created exceptions.
     */
    private static final String TAG = DominoSharedDbEventResource.class.getSimpleName();

    // State strings known from Domino Shared DB
    private static final String STATE_DOMINO_APPROVED = "CONFIRMED";
    private static final String STATE_DOMINO_PENDING = "PENDING";
    private static final String STATE_DOMINO_CANCELLED = "CANCELLED";

    // JSON fields used in Domino Shared DB payloads
    private static final String FIELD_ORGANIZER = "Chair";
    private static final String FIELD_SUBJECT = "Subject";
    private static final String FIELD_STATUS = "ReservationStatus";
    private static final String FIELD_START_DATETIME = "StartDateTime";
    private static final String FIELD_END_DATETIME = "EndDateTime";
    /**
     * Remote document id; it is combined with the room id to form this resource's id.
     */
    private static final String FIELD_UNID = "@unid";
    private static final String FIELD_ROOM_NAME = "RoomName";

    /**
     * Composite id built by Reservation.generateId; getExternalEntity asks
     * Reservation.getOriginalId for the remote UNID part.
     */
    private String id;
    private String summary;
    private String description;
    private String author;
    private String status;
    private DateTime startDate;
    private DateTime endDate;
    private Room room;
    /**
     * Set only by the Reservation constructor, and written to the payload only when non-null.
     */
    private String resourceUnid;

    public DominoSharedDbEventResource(JSONObject event, Room room) throws JSONException {
        super(event, room);
    }

    /**
     * Parses an ISO-8601 date/time and converts it to UTC.
     *
     * @param raw date/time text
     * @return parsed DateTime, or null if the text could not be parsed
     */
    private DateTime parseGenericIsoDateTime(String raw) {
        // The generic parser accepts ISO text with or without a time or offset, and withZone keeps
        // the instant while re-expressing it, so 10:00+02:00 becomes 08:00 UTC.
        try {
            return ISODateTimeFormat.dateTimeParser().parseDateTime(raw).withZone(DateTimeZone.UTC);
        } catch (IllegalArgumentException e) {
            // Returning null leaves the date field null, and getReservation then skips setting
            // that date.
            AppLogger.warn(TAG, "Could not parse Domino shared-DB date '%s': %s", raw, e.getMessage());
            return null;
        }
    }


    public DominoSharedDbEventResource(Reservation reservation, String resourceUnid) {
        super(reservation);
        this.resourceUnid = resourceUnid;
    }

    @Override
    public void constructFromExternalEntity(JSONObject event, Room room) {

        // Handle possible empty / null ID fields
        this.id = Reservation.generateId(event.optString(FIELD_UNID, null), room.getId());

        // Get description and author from combined Subject field from Domino Shared DB
        Description description = new Description(event.optString(FIELD_SUBJECT, ""));

        // Description splits the combined Subject text into description and author; a missing
        // Subject is parsed as empty text.
        this.description = description.getDescription();
        // Summary keeps the whole raw Subject, or null when the field is missing.
        this.summary = event.optString(FIELD_SUBJECT, null);

        // If parsed description is empty, fall back to summary/subject
        if (this.description == null || this.description.trim().isEmpty()) {
            if (this.summary != null && !this.summary.trim().isEmpty()) {
                this.description = this.summary;
            }
        }

        // A payload without a status is treated as confirmed.
        this.status = event.optString(FIELD_STATUS, STATE_DOMINO_APPROVED);

        String startDateRaw = event.optString(FIELD_START_DATETIME, null);
        String endDateRaw = event.optString(FIELD_END_DATETIME, null);

        // Missing date fields are not parsed, so the matching date stays null.
        if (startDateRaw != null) {
            startDate = parseGenericIsoDateTime(startDateRaw);
        }

        if (endDateRaw != null) {
            endDate = parseGenericIsoDateTime(endDateRaw);
        }

        // When Subject carried no author, the Chair field is used; when it carried "No Author",
        // author is left unset.
        if (description.getAuthor() == null) {         // author not part of the description
            this.author = event.optString(FIELD_ORGANIZER, null);
        } else if (!description.getAuthor().equals("No Author")) { // author part of the description
            this.author = description.getAuthor();
        }

        this.room = room;
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        this.id = reservation.getId();
        this.description = reservation.getDescription();
        this.summary = reservation.getName();
        // Throws for any local state other than 0, 1 or 2.
        this.status = localStateToRemoteState(reservation.getState());
        this.author = reservation.getAuthor();

        // Dates are kept in UTC
        this.startDate = new DateTime(reservation.getStartDateInGMT(), DateTimeZone.UTC);
        this.endDate = new DateTime(reservation.getEndDateInGMT(), DateTimeZone.UTC);

        this.room = reservation.getRoom();
    }

    @Override
    public JSONObject getExternalEntity() throws JSONException {
        JSONObject object = new JSONObject();

        // If this resource already has a UNID backing it (i.e. remote was read), just put it back
        String originalId = Reservation.getOriginalId(id);
        // A null or empty original id means no remote document is known yet, so @unid is left out
        // of the payload.
        if (originalId != null && !originalId.isEmpty()) {
            object.put(FIELD_UNID, originalId);
        }

        String subject = summary;
        // Subject falls back in order: summary, then description, then the literal "Meeting".
        if (subject == null || subject.trim().isEmpty()) {
            // fallback to something meaningful
            if (description != null && !description.trim().isEmpty()) {
                subject = description;
            } else {
                subject = "Meeting";
            }
        }

        object.put(FIELD_SUBJECT, subject);
        // A missing room is sent as an empty room name.
        object.put(FIELD_ROOM_NAME, room != null ? room.getName() : "");
        object.put(FIELD_STATUS, status);

        // ISO-8601 in UTC
        object.put(FIELD_START_DATETIME, startDate.withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTime()));
        object.put(FIELD_END_DATETIME, endDate.withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTime()));

        // include chair in payload if available
        if (author != null) {
            object.put(FIELD_ORGANIZER, author);
        }

        // include Resource UNID (if present) so connector knows which resource (room) to book
        if (resourceUnid != null) {
            // This key is written here only and never read by constructFromExternalEntity.
            object.put("Resource", resourceUnid);
        }

        return object;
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

        // Unknown or null status strings map to state 1.
        reservation.setState(remoteStateToLocalState(status));
        reservation.setRoom(room);
        // Every reservation built here is typed DOMINO, whichever constructor created the
        // resource.
        reservation.setType(Room.Type.DOMINO);

        return reservation;
    }

    @Override
    public boolean isUpcoming() {
        // Compares the end instant with the current time, so the result is true only while the
        // event has not ended.
        DateTime endDateTime = new DateTime(endDate);
        DateTime nowDateTime = new DateTime();
        return (endDateTime.isAfter(nowDateTime));
    }

    @Override
    public String localStateToRemoteState(int localState) {
        // Local states map as 0 pending, 1 confirmed, 2 cancelled; any other value raises an
        // exception built by ExceptionFactory.
        switch (localState) {
            case 1:
                return STATE_DOMINO_APPROVED;
            case 2:
                return STATE_DOMINO_CANCELLED;
            case 0:
                return STATE_DOMINO_PENDING;
            default:
                String message = Strings.format(localState, "Unhandled event state: ");
                throw ExceptionFactory.create(TAG, "IllegalArgumentException : %s", new Object[]{message}, message);
        }
    }

    @Override
    public Integer remoteStateToLocalState(String remoteState) {
        if (remoteState == null) {
            return 1; // defaults to approved
        }

        // Matching is case-insensitive, so "pending" gives 0; any unmatched string gives 1.
        switch (remoteState.toUpperCase()) {
            case STATE_DOMINO_CANCELLED:
                return 2;
            case STATE_DOMINO_PENDING:
                return 0;
            case STATE_DOMINO_APPROVED:
                return 1;
            default:
                return 1; // defaults to approved
        }
    }

    @Override
    public String toString() {
        String newline = "\n";
        // Calls isUpcoming, so the printed text depends on the current time.
        return "id: " + id + newline +
                "summary: " + summary + newline +
                "description: " + description + newline +
                "author: " + author + newline +
                "status: " + status + newline +
                "startDate: " + startDate + newline +
                "endDate: " + endDate + newline +
                "isUpComing: " + isUpcoming() + newline +
                "room: " + (room == null ? "null" : room.getName());
    }
}
