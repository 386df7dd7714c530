/*
 * Converts between a Google Calendar event in JSON form and the app's local Reservation. One
 * constructor path fills the fields from an event JSON and its Room; the other fills them from a
 * Reservation. getExternalEntity then writes the fields out as event JSON, and getReservation
 * writes them back as a Reservation. Event status travels as one of three Google strings, and the
 * two state methods map these to the local integers 0, 1 and 2.
 */
package rs.brivirio.tiger.Calendar.Google;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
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
import unnamed.StringBuilderUtils;

/**
 * Google CalendarResource implementation
 */
public class GoogleCalendarEventResource extends ExternalCalendarResource<JSONObject, String> {

    //Remote States
    private static final String STATE_GOOGLE_PENDING = "tentative";
    /**
     * Remote status strings; localStateToRemoteState and remoteStateToLocalState map them to local
     * states 0, 1 and 2 in that order.
     */
    private static final String STATE_GOOGLE_APPROVED = "confirmed";
    private static final String STATE_GOOGLE_CANCELLED = "cancelled";
    //Constants
    private static final String TAG = GoogleCalendarEventResource.class.getSimpleName();
    // Last local state that was logged, to avoid repeating the same log line
    private static int logged_local2remote_state;

    /**
     * Composite id built by Reservation.generateId from the remote event id and the room id;
     * getExternalEntity turns it back with Reservation.getOriginalId.
     */
    private String id;
    private String description;
    private String summary;
    private String status;
    private String author;
    /**
     * When parsed from JSON, both dates are converted to Etc/GMT; they stay null if the event
     * carries neither "dateTime" nor "date".
     */
    private DateTime startDate;
    private DateTime endDate;
    private Room room;

    /**
     * Constructor initializing from a JSONObject
     */
    public GoogleCalendarEventResource(JSONObject externalEntity, Room newRoom) throws JSONException {
        super(externalEntity, newRoom);
    }

    /**
     * Constructor initializing from a Reservation
     */
    public GoogleCalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    /**
     * Construct a ExternalCalendarResource from a JSONObject
     */
    @Override
    public void constructFromExternalEntity(JSONObject externalEntity, Room newRoom) throws JSONException {
        // optString with a null default gives null for a missing id, so that null is what reaches
        // generateId.
        id = Reservation.generateId(externalEntity.optString("id", null), newRoom.getId());
        // The raw description is parsed once; the Description object also supplies the author used
        // further below.
        Description parsedDescription = new Description(externalEntity.optString("description"));
        description = parsedDescription.getDescription();
        summary = externalEntity.optString("summary", null);
        JSONObject entityStartDate = externalEntity.optJSONObject("start");
        JSONObject entityEndDate = externalEntity.optJSONObject("end");

        // A timed event's "dateTime" takes precedence over an all-day "date". Either value is read
        // in the event's own "timeZone" (Etc/GMT if absent) and then shifted to Etc/GMT, so 10:00
        // in a zone at +02:00 becomes 08:00.
        if (entityStartDate != null) {
            if (entityStartDate.optString("dateTime", null) != null)
                startDate = new DateTime(entityStartDate.getString("dateTime"), DateTimeZone.forID(entityStartDate.optString("timeZone", "Etc/GMT")))
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            else if (entityStartDate.optString("date", null) != null) {
                startDate = new DateTime(entityStartDate.getString("date"), DateTimeZone.forID(entityStartDate.optString("timeZone", "Etc/GMT")))
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            }
        }
        // Same rules as for the start, applied to "end".
        if (entityEndDate != null) {
            if (entityEndDate.optString("dateTime", null) != null)
                endDate = new DateTime(entityEndDate.getString("dateTime"), DateTimeZone.forID(entityEndDate.optString("timeZone", "Etc/GMT")))
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            else if (entityEndDate.optString("date", null) != null) {
                endDate = new DateTime(entityEndDate.getString("date"), DateTimeZone.forID(entityEndDate.optString("timeZone", "Etc/GMT")))
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            }
        }
        // The remote status is overwritten right below: a stored reservation with the same
        // composite id supplies the state, and an event not yet stored becomes tentative.
        status = externalEntity.optString("status", null);
        List<Reservation> existingReservation = Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).queryForEq("id", id);
        if (!existingReservation.isEmpty()) {
            status = localStateToRemoteState(existingReservation.get(0).getState());
        } else {
            status = STATE_GOOGLE_PENDING;
        }
        // With no author in the description, the creator's email is used only when the creator has
        // no displayName. A description author of "No Author" leaves author null.
        if (parsedDescription.getAuthor() == null) {
            if (externalEntity.optJSONObject("creator") != null &&
                    externalEntity.optJSONObject("creator").optString("displayName", null) == null)
                author = externalEntity.optJSONObject("creator").optString("email", null);
        } else if (parsedDescription.getAuthor() != null && !parsedDescription.getAuthor().equals("No Author")) {
            author = parsedDescription.getAuthor();
        }
        this.room = newRoom;
    }

    /**
     * Construct the entity from a given Reservation
     */
    @Override
    public void constructFromReservation(Reservation source) {
        // Name goes into description and description into summary; getReservation swaps them back
        // the same way, so the two methods must stay mirrored.
        id = source.getId();
        description = source.getName();
        summary = source.getDescription();
        status = localStateToRemoteState(source.getState());
        author = source.getAuthor();
        // The Reservation's dates are converted to GMT through Utils.localDateToGMT before being
        // wrapped.
        startDate = new DateTime(Utils.localDateToGMT(source.getStartDate()));
        endDate = new DateTime(Utils.localDateToGMT(source.getEndDate()));
        this.room = source.getRoom();
    }

    /**
     * Compose an External Entity based on current state of the class
     */
    @Override
    public JSONObject getExternalEntity() throws JSONException {
        JSONObject eventObject = new JSONObject();
        // A cancelled event that started more than 60000 ms (one minute) ago is sent as confirmed
        // with its end set to now, so it is kept but cut short. For example, a cancellation ten
        // minutes after the start ends the event at the moment of sending. This changes status and
        // endDate on the instance itself.
        if(status.equals(STATE_GOOGLE_CANCELLED) && (new Date().getTime() - startDate.getMillis()) > 60000) {
            status = STATE_GOOGLE_APPROVED;
            endDate = new DateTime();
        }
        eventObject.put("id", Reservation.getOriginalId(id));
        eventObject.put("status", status);
        // Author and description are packed into the single Google description field, which
        // constructFromExternalEntity unpacks again.
        eventObject.put("description", Description.createCombinedDescription(description, author));
        eventObject.put("summary", summary);
        // The Joda DateTime is stored as an object and reaches the JSON text through its ISO-8601
        // toString.
        eventObject.put("start", new JSONObject().put("dateTime", startDate));
        eventObject.put("end", new JSONObject().put("dateTime", endDate));
        return eventObject;
    }

    /**
     * Returns current Reservation object based on the values in the instance of this class
     */
    @Override
    public Reservation getReservation() {
        // Dates are set only when present. The state comes from remoteStateToLocalState, so status
        // must be one of the three Google strings. The type is always GOOGLE.
        Reservation reservation = new Reservation();
        reservation.setId(id);
        reservation.setName(description);
        reservation.setDescription(summary);
        reservation.setAuthor(author);
        if (startDate != null) {
            reservation.setStartDate(startDate.toDate());
        }
        if (endDate != null) {
            reservation.setEndDate(endDate.toDate());
        }
        reservation.setState(remoteStateToLocalState(status));
        reservation.setRoom(room);
        reservation.setType(Room.Type.GOOGLE);
        return reservation;
    }

    /**
     * Returns true if the reservation is upcoming.
     * Otherwise, false
     */
    @Override
    public boolean isUpcoming() {
        // Joda treats a null instant as now, so an event with no end compares two "now" values and
        // is not upcoming.
        return new DateTime(endDate).isAfter(new DateTime());
    }

    /**
     * Converts a local state to a remote state
     */
    @Override
    public String localStateToRemoteState(int localState) {
        // The static logged_local2remote_state is shared by every instance, so a run of the same
        // state logs only once, until a different state is seen. An unknown state is logged,
        // reported through Checks.report and returns null.
        switch (localState) {
            case 0:
                if (logged_local2remote_state != localState) {
                    AppLogger.log(TAG, "Checking local state: [%s] is remote state: [%s] ", localState, STATE_GOOGLE_PENDING);
                    logged_local2remote_state = localState;
                }

                return STATE_GOOGLE_PENDING;
            case 1:
                if (logged_local2remote_state != localState) {
                    AppLogger.log(TAG, "Checking local state: [%s] is remote state: [%s] ", localState, STATE_GOOGLE_APPROVED);
                    logged_local2remote_state = localState;
                }

                return STATE_GOOGLE_APPROVED;
            case 2:
                if (logged_local2remote_state != localState) {
                    AppLogger.log(TAG, "Checking local state: [%s] is remote state:  [%s] ", localState, STATE_GOOGLE_CANCELLED);
                    logged_local2remote_state = localState;
                }

                return STATE_GOOGLE_CANCELLED;
            default:
                String illegalArgumentException = "Unhandled event state: " + localState;
                AppLogger.error(TAG, "IllegalArgumentException : %s ", illegalArgumentException);
                logged_local2remote_state = localState;
                Checks.report(illegalArgumentException);
                return null;
        }
    }

    /**
     * Converts a remote state to a local state
     */
    @Override
    public Integer remoteStateToLocalState(String remoteState) {
        // Logs on every call. Any other string throws the exception built by
        // logAndCreateException, and a null string throws NullPointerException from the String
        // switch.
        switch (remoteState) {
            case STATE_GOOGLE_PENDING:
                AppLogger.log(TAG, "Checking remote state: [%s] is local state: [%s]", STATE_GOOGLE_PENDING, 0);
                return 0;
            case STATE_GOOGLE_APPROVED:
                AppLogger.log(TAG, "Checking remote state: [%s] is local state: [%s]", STATE_GOOGLE_APPROVED, 1);
                return 1;
            case STATE_GOOGLE_CANCELLED:
                AppLogger.log(TAG, "Checking remote state: [%s] is local state: [%s]", STATE_GOOGLE_CANCELLED, 2);
                return 2;
            default:
                String illegalArgumentException = "Unhandled event state: ".concat(remoteState);
                throw StringBuilderUtils.logAndCreateException(TAG, "IllegalArgumentException : %s ",
                        new Object[]{illegalArgumentException}, illegalArgumentException);
        }
    }
}
