/*
 * Converts between Microsoft Graph event JSON and the local Reservation model, in both directions.
 * From Graph JSON, times are read in their stated zone and moved to Etc/GMT, private events are
 * blanked and the remote status is replaced by the stored state or tentative. An event can also be
 * built from an existing Reservation. getExternalEntity writes the fields as a Graph event body,
 * and getReservation builds a Reservation of type GRAPH. States 0, 1 and 2 map to tentative,
 * confirmed and cancelled, with trace logging on each mapping.
 */
package rs.brivirio.tiger.Calendar.graph;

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
import unnamed.TextJoiner;

public class GraphCalendarEventResource extends ExternalCalendarResource<JSONObject, String> {

    /**
     * Graph status strings, matched exactly and without case folding by remoteStateToLocalState.
     */
    private static final String STATE_MS_GRAPH_PENDING = "tentative";
    private static final String STATE_MS_GRAPH_APPROVED = "confirmed";
    private static final String STATE_MS_GRAPH_CANCELLED = "cancelled";
    private String id;
    private String description;
    private String subject;
    private String status;
    private String author;
    private String displayName;
    private DateTime startDate;
    private DateTime endDate;
    private Room room;
    private String sensitivity;
    /**
     * Last local state logged by localStateToRemoteState, shared by all instances, so a run of the
     * same state logs only once.
     */
    private static int logged_local2remote_state;


    @Override
    public String toString() {
        // This includes isUpcoming, which compares endDate with the clock, so the printed flag
        // depends on when toString is called.
        return "GraphCalendarEventResource{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", subject='" + subject + '\'' +
                ", status='" + status + '\'' +
                ", author='" + author + '\'' +
                ", displayName='" + displayName + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", room=" + room +
                ", isUpComing=" + isUpcoming() +
                ", sensitivity=" + sensitivity +
                '}';
    }

    private static final String TAG = GraphCalendarEventResource.class.getSimpleName();

    public GraphCalendarEventResource(JSONObject external, Room room) throws JSONException {
        super(external, room);
    }

    public GraphCalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    @Override
    public void constructFromExternalEntity(JSONObject external, Room room) throws JSONException {

        // The location's displayName is kept, or an empty string when there is no location object.
        if (external.optJSONObject("location") != null) {
            this.displayName = external.optJSONObject("location").optString("displayName");
        } else {
            this.displayName = "";
        }

        // Body content is split by Description into text and an author suffix; with no body, an
        // empty string is parsed.
        Description parsedDescription = new Description(external.optJSONObject("body") != null
                ? external.optJSONObject("body").optString("content") : "");
        // The local id is derived from the Graph id together with the room id.
        this.id = Reservation.generateId(external.optString("id", null), room.getId());
        this.description = parsedDescription.getDescription();
        this.subject = external.optString("subject", null); //This returns event title

        JSONObject sTime = external.optJSONObject("start");
        JSONObject eTime = external.optJSONObject("end");
        // A timed dateTime is preferred over an all-day date; with neither present, startDate is
        // left as it was.
        if (sTime != null) {

            if (sTime.optString("dateTime", null) != null) {
                // A value without an offset is read as wall time in that zone, then the same
                // instant is expressed in Etc/GMT, e.g. 09:00 in a zone at UTC+2 becomes 07:00; an
                // unknown timeZone id makes forID throw IllegalArgumentException.
                String sdt = sTime.getString("dateTime");
                // Start values are read in the zone named by start.timeZone (default Etc/GMT).
                this.startDate = new DateTime(sdt, DateTimeZone.forID(sTime.optString("timeZone", "Etc/GMT"))).withZone(DateTimeZone.forID("Etc/GMT"));
            } else if (sTime.optString("date", null) != null) {
                String sdt = sTime.getString("date");
                this.startDate = new DateTime(sdt, DateTimeZone.forID(sTime.optString("timeZone", "Etc/GMT"))).withZone(DateTimeZone.forID("Etc/GMT"));
            }
        }
        // End is parsed the same way as start.
        if (eTime != null) {
            if (eTime.optString("dateTime", null) != null) {

                String edt = eTime.getString("dateTime");
                this.endDate = new DateTime(edt, DateTimeZone.forID(eTime.optString("timeZone", "Etc/GMT")))
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            } else if (eTime.optString("date", null) != null) {
                String edt = eTime.getString("date");
                this.endDate = new DateTime(edt, DateTimeZone.forID(eTime.optString("timeZone", "Etc/GMT")))
                        .withZone(DateTimeZone.forID("Etc/GMT"));
            }
        }
        // The remote status is replaced below: a stored reservation's state wins, and an event not
        // yet stored starts as tentative.
        this.status = external.optString("status", null);
        // The lookup needs this.id, so it must follow the id assignment.
        List<Reservation> reservations = Utils.getDatabaseHelper(App.getContext())
                .getDaoObject(Reservation.class).queryForEq("id", this.id);
        if (!reservations.isEmpty()) {
            this.status = localStateToRemoteState(reservations.get(0).getState());
        }else {
            status = STATE_MS_GRAPH_PENDING;
        }

        // Without an author suffix, the organizer's emailAddress name is used, or null if
        // organizer or emailAddress is missing; the No Author marker leaves author as it was.
        if (parsedDescription.getAuthor() == null) {
            this.author =
                    external.optJSONObject("organizer") != null && external.optJSONObject("organizer").optJSONObject("emailAddress") != null
                            ? external.optJSONObject("organizer").optJSONObject("emailAddress").optString("name", null) : null;
        } else if (parsedDescription.getAuthor() != null && !parsedDescription.getAuthor().equals("No Author")) {
            // author at the end of description has higher priority
            this.author = parsedDescription.getAuthor();
        }


        // Private sensitivity blanks subject and description.
        sensitivity = external.optString("sensitivity", "");
        // Comparison ignores case; sensitivity defaults to empty, so a missing key is not private.
        if (sensitivity.equalsIgnoreCase("private")) {
            this.subject = "";
            this.description = "";
        }
        this.room = room;
        AppLogger.debug(TAG, "Graph resource found : " + this.toString());
    }

    @Override
    public void constructFromReservation(Reservation reservation) {

        // Name and description cross over: the reservation's name goes to description and its
        // description to subject, and getReservation crosses them back, so a round trip keeps each
        // value in place.
        this.id = reservation.getId();
        this.description = reservation.getName();
        this.subject = reservation.getDescription();
        this.status = localStateToRemoteState(reservation.getState());
        this.author = reservation.getAuthor();
        this.startDate = new DateTime(Utils.localDateToGMT(reservation.getStartDate()));
        this.endDate = new DateTime(Utils.localDateToGMT(reservation.getEndDate()));
        this.room = reservation.getRoom();
    }

    @Override
    public JSONObject getExternalEntity() throws JSONException {

        JSONObject retVal = new JSONObject();

        // A cancelled event whose start is more than 60000 ms past becomes confirmed with endDate
        // moved to now, so the end written below is the call time; e.g. 90000 ms past changes,
        // 30000 ms past does not.
        if (status.equals(STATE_MS_GRAPH_CANCELLED)) {
            Date date = new Date();
            if ((date.getTime() - startDate.getMillis()) > 60000) {
                // a cancelled reservation that has already started is confirmed and ended now
                status = STATE_MS_GRAPH_APPROVED;
                endDate = new DateTime();
            }
        }
        retVal.put("subject", subject);
        JSONObject location = new JSONObject();
        // The location carries the room's name and its Exchange id as the address.
        location.put("displayName", room.getName());
        location.put("locationEmailAddress", room.getExchangeId());
        retVal.put("location", location);

        JSONObject body = new JSONObject();
        body.put("contentType", "text");
        // The author is appended to the body text, the form Description splits on the way in.
        body.put("content", Description.createCombinedDescription(description, author));
        retVal.put("body", body);

        JSONObject startTime = new JSONObject();
        startTime.put("dateTime", startDate);
        // Both times are labelled Etc/GMT.
        startTime.put("timeZone", "Etc/GMT");
        retVal.put("start", startTime);

        JSONObject endTime = new JSONObject();
        endTime.put("dateTime", endDate);
        endTime.put("timeZone", "Etc/GMT");
        retVal.put("end", endTime);

        return retVal;
    }

    @Override
    public Reservation getReservation() {

        Reservation reservation = new Reservation();
        // A missing start or end is skipped, and the result is marked as type GRAPH.
        reservation.setId(this.id);

        reservation.setName(this.description);
        reservation.setDescription(this.subject);
        reservation.setAuthor(this.author);
        if (this.startDate != null) {
            reservation.setStartDate(this.startDate.toDate());
        }
        if (this.endDate != null) {
            reservation.setEndDate(this.endDate.toDate());
        }
        reservation.setState(remoteStateToLocalState(status));
        reservation.setRoom(room);
        reservation.setType(Room.Type.GRAPH);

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
        switch (state) {
            case 0:
                // Trace logging happens only when the state differs from the last one logged;
                // because the field starts at 0, a first mapping of state 0 logs nothing.
                if (logged_local2remote_state != state) {
                    AppLogger.trace(TAG, "Checking local state: [%s] is remote state: [%s] ", state, STATE_MS_GRAPH_PENDING);
                    logged_local2remote_state = state;
                }
                return STATE_MS_GRAPH_PENDING;
            case 1:
                if (logged_local2remote_state != state) {
                    AppLogger.trace(TAG, "Checking local state: [%s] is remote state: [%s] ", state, STATE_MS_GRAPH_APPROVED);
                    logged_local2remote_state = state;
                }
                return STATE_MS_GRAPH_APPROVED;
            case 2:
                if (logged_local2remote_state != state) {
                    AppLogger.trace(TAG, "Checking local state: [%s] is remote state:  [%s] ", state, STATE_MS_GRAPH_CANCELLED);
                    logged_local2remote_state = state;
                }
                return STATE_MS_GRAPH_CANCELLED;
            default:
                // Unknown states are logged, recorded as last logged, reported through Checks, and
                // map to null.
                String eventStateError = TextJoiner.join(state, "Unhandled event state: ");
                AppLogger.error(TAG, "IllegalArgumentException : %s ", eventStateError);
                logged_local2remote_state = state;
                Checks.report(eventStateError);
                return null;
        }
    }

    @Override
    public Integer remoteStateToLocalState(String state) {
        // Matching is exact and case-sensitive; a null state makes the String switch throw
        // NullPointerException, and any other unknown value throws the exception built by
        // StringBuilderUtils.
        switch (state) {
            case STATE_MS_GRAPH_PENDING:
                AppLogger.trace(TAG, "Checking remote state: [%s] is local state: [%s]", state, 0);
                return 0;
            case STATE_MS_GRAPH_APPROVED:
                AppLogger.trace(TAG, "Checking remote state: [%s] is local state: [%s]", state, 1);
                return 1;
            case STATE_MS_GRAPH_CANCELLED:
                AppLogger.trace(TAG, "Checking remote state: [%s] is local state: [%s]", state, 2);
                return 2;
            default:
                String eventStateError = "Unhandled event state: " + state;
                throw StringBuilderUtils.buildException(TAG, "IllegalArgumentException : %s ", new Object[]{eventStateError}, eventStateError);
        }
    }
}
