/*
 * Converts between Zoho calendar event JSON and the local Reservation model, in both directions.
 * The fields are filled in one of two ways. From JSON, times are parsed in the event's zone and
 * moved to Etc/GMT, an empty description is filled from the title, private events are blanked, a
 * stored reservation's state overrides the remote status, and the author is picked. From a
 * Reservation, the fields are copied over. getExternalEntity writes those fields back as Zoho
 * JSON, and getReservation builds a Reservation of type ZOHO. Local states 0, 1 and 2 pair with
 * tentative, confirmed and cancelled.
 */
package rs.brivirio.tiger.Calendar.Zoho;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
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
import unnamed.TextJoiner;

public class ZohoCalendarEventResource extends ExternalCalendarResource<JSONObject, String> {

    /**
     * Zoho status strings; an absent status in incoming JSON defaults to confirmed.
     */
    private static final String STATE_ZOHO_PENDING = "tentative";
    private static final String STATE_ZOHO_APPROVED = "confirmed";
    private static final String STATE_ZOHO_CANCELLED = "cancelled";

    /**
     * Compact date-time form with no separators; GMT values carry an extra literal Z.
     */
    private static final String SIMPLE_DATE_TIME_PATTERN = "yyyyMMdd'T'HHmmss";

    /**
     * Event state shared by both construct methods and read by getExternalEntity and
     * getReservation; times read from JSON are held in Etc/GMT.
     */
    private String id;
    private String description;
    private String summary;
    private String status;
    private DateTime startDate;
    private DateTime endDate;
    private String author;
    private Room room;

    private static final String TAG = ZohoCalendarEventResource.class.getSimpleName();

    public ZohoCalendarEventResource(JSONObject external, Room room) throws JSONException {

        super(external, room);
    }

    public ZohoCalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    /**
     * Parses Zoho's date time format, which can be in following formats:
     * GMT: 20070209T180200Z
     * Non-GMT: 20070209T180200
     */
    private DateTime parseZohoDateTime(String zohoDateTime, DateTimeZone zone) {
        final DateTimeFormatter formatter;
        // A time with no trailing Z carries no zone, so it is read in the event's own timezone.
        // With a Z, the Z is matched as literal text and the time is read in GMT.
        if (!zohoDateTime.endsWith("Z")) {
            // No zone in the specified time
            formatter = DateTimeFormat.forPattern(SIMPLE_DATE_TIME_PATTERN).withZone(zone);
        } else {
            formatter = DateTimeFormat.forPattern(SIMPLE_DATE_TIME_PATTERN + "'Z'").withZone(DateTimeZone.UTC);
        }
        // Example: 20070209T180200Z reads as 18:02 GMT, while 20070209T180200 with zone
        // Europe/Belgrade reads as 18:02 local, which the caller shifts to 17:02 GMT.
        return formatter.parseDateTime(zohoDateTime);
    }

    @Override
    public void constructFromExternalEntity(JSONObject external, Room room) {
        JSONObject dateAndTime = external.optJSONObject("dateandtime");
        if (dateAndTime != null) {
            String zohoStartTime = dateAndTime.optString("start", null);
            String zohoEndTime = dateAndTime.optString("end", null);
            // A missing timezone defaults to GMT; an unknown id makes forID throw
            // IllegalArgumentException, caught so parsing still goes ahead in GMT.
            String zohoTimeZone = dateAndTime.optString("timezone", "GMT");
            DateTimeZone orgTimeZone;
            try {
                orgTimeZone = DateTimeZone.forID(zohoTimeZone);
            } catch (IllegalArgumentException e) {
                AppLogger.warn(TAG, "Unrecognized Zoho timezone id '%s', falling back to GMT",
                        zohoTimeZone);
                orgTimeZone = DateTimeZone.forID("GMT");
            }
            // Each endpoint is optional; a missing one leaves its field as it was.
            if (zohoStartTime != null) {
                startDate = parseZohoDateTime(zohoStartTime, orgTimeZone)
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            }
            if (zohoEndTime != null) {
                endDate = parseZohoDateTime(zohoEndTime, orgTimeZone)
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            }
        }

        // Description splits the text into body and author suffix; the body becomes the
        // description and the author is used further down.
        Description parsedDescription = new Description(external.optString("description", ""));
        // The local id is derived from the Zoho uid together with the room id; getExternalEntity
        // takes the uid back out with getOriginalId.
        this.id = Reservation.generateId(external.optString("uid", null), room.getId());
        this.description = parsedDescription.getDescription();
        this.summary = external.optString("title", null);
        this.status = external.optString("status", STATE_ZOHO_APPROVED);
        // An empty description is filled from the title, so the reservation still shows text when
        // only a title was given.
        if (description == null || description.trim().isEmpty()) {
            if (summary != null && !summary.trim().isEmpty()) {
                description = summary;
            } //else nothing to replace - leaving clear
        }
        boolean isPrivate = external.optBoolean("isprivate", false);
        // Private events keep their times and author but lose title and description.
        if (isPrivate) {
            summary = "";
            description = "";
        } else {
            if (description == null || description.trim().isEmpty()) {
                if (summary != null && !summary.trim().isEmpty()) {
                    description = summary;
                } //else nothing to replace - leaving clear
            }
        }
        // If the reservation already exists in the database, its local state wins
        try {
            // The lookup uses the derived id, so it must follow the id assignment; any failure is
            // swallowed and the Zoho status stays.
            List<Reservation> reservations = Utils.getDatabaseHelper(App.getContext())
                    .getDaoObject(Reservation.class).queryForEq("id", this.id);
            if (!reservations.isEmpty()) {
                this.status = localStateToRemoteState(reservations.get(0).getState());
            }
        } catch (Exception e) {
        }
        JSONObject organizerObj = external.optJSONObject("organizer");
        // Author priority: a name parsed from the description wins unless it is the No Author
        // marker, which leaves author untouched; otherwise the organizer's email is used, or
        // bookedby_email when there is no organizer object.
        if (parsedDescription.getAuthor() == null) {
            if (organizerObj != null) {
                this.author = organizerObj.optString("email", null);
            } else {
                this.author = external.optString("bookedby_email", null);
            }
        } else if (!parsedDescription.getAuthor().equals("No Author")) {
            // author at the end of description has higher priority
            this.author = parsedDescription.getAuthor();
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
        // Local start and end are converted to GMT before wrapping, to match the GMT form used on
        // the JSON side.
        this.startDate = new DateTime(Utils.localDateToGMT(reservation.getStartDate()));
        this.endDate = new DateTime(Utils.localDateToGMT(reservation.getEndDate()));
        this.room = reservation.getRoom();
    }

    @Override
    public JSONObject getExternalEntity() throws JSONException {

        JSONObject retVal = new JSONObject();
        // Example: with start at 10:00 and a call at 10:05, the difference is 300000 ms, above
        // 60000, so the status is sent as confirmed and the event ends now; within the first
        // minute it stays cancelled.
        if (status.equals(STATE_ZOHO_CANCELLED)) {
            Date date = new Date();
            if ((date.getTime() - startDate.getMillis()) > 60000) {
                // a cancelled reservation that has already started is confirmed and ended now
                status = STATE_ZOHO_APPROVED;
                endDate = new DateTime(DateTimeZone.forID("Etc/GMT"));
            }
        }
        // uid is sent only when the local id yields a non-empty original id.
        String originalId = Reservation.getOriginalId(id);
        if (originalId != null && !originalId.isEmpty()) {
            retVal.put("uid", originalId);
        }
        retVal.put("status", status);
        // The author is folded back into the description text, the form Description parses on the
        // way in.
        retVal.put("description", Description.createCombinedDescription(description, author));


        // The title falls back from summary to description to the fixed text Meeting, so it is
        // never empty.
        if (summary != null && !summary.trim().isEmpty()) {
            retVal.put("title", summary);
        } else if (description != null && !description.trim().isEmpty()) {
            retVal.put("title", description);
        } else {
            retVal.put("title", "Meeting");
        }
        JSONObject dateandTime = new JSONObject();
        dateandTime.put("timezone", "GMT");
        // Times carry a literal Z suffix, which parseZohoDateTime reads back as GMT.
        dateandTime.put("start", startDate.toString("yyyyMMdd'T'HHmmss'Z'"));
        dateandTime.put("end", endDate.toString("yyyyMMdd'T'HHmmss'Z'"));
        retVal.put("dateandtime", dateandTime);
        return retVal;
    }

    @Override
    public Reservation getReservation() {

        Reservation reservation = new Reservation();
        reservation.setId(id);

        reservation.setName(summary);
        reservation.setDescription(description);
        reservation.setAuthor(author);
        if (this.startDate != null) {
            // A missing start or end leaves the reservation's field unset.
            reservation.setStartDateInGMT(this.startDate.toDate());
        }
        if (this.endDate != null) {
            reservation.setEndDateInGMT(this.endDate.toDate());
        }
        reservation.setState(remoteStateToLocalState(status));
        reservation.setRoom(room);
        reservation.setType(Room.Type.ZOHO);

        return reservation;
    }

    @Override
    public boolean isUpcoming() {
        // Joda treats a null end date as the current instant, which is not after the later now, so
        // the event counts as not upcoming.
        DateTime dt = new DateTime(this.endDate);
        DateTime now = new DateTime();
        return dt.isAfter(now);
    }

    @Override
    public String localStateToRemoteState(int state) {
        // Unknown local states are reported through Checks and map to null.
        switch (state) {
            case 0:
                return STATE_ZOHO_PENDING;
            case 1:
                return STATE_ZOHO_APPROVED;
            case 2:
                return STATE_ZOHO_CANCELLED;
            default:
                Checks.report(TextJoiner.join(state, "Unhandled event state: "));
                return null;
        }
    }

    @Override
    public Integer remoteStateToLocalState(String state) {
        // A null status counts as approved; matching ignores case, and any unrecognised value also
        // counts as approved.
        if (state == null) {
            return 1;
        } else {
            switch (state.toLowerCase()) {
                case STATE_ZOHO_PENDING:
                    return 0;
                case STATE_ZOHO_CANCELLED:
                    return 2;
                case STATE_ZOHO_APPROVED:
                    return 1;
                default:
                    return 1;
            }
        }
    }
}
