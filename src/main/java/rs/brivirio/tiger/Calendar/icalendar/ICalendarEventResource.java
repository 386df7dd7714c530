/*
 * Turns one parsed iCalendar event for a room into the app's reservation form.
 * constructFromExternalEntity copies the summary and description, converts start and end to
 * Etc/GMT and builds an id from the uid, room and times. It also blanks the text of private or
 * confidential events. getReservation then copies those fields into a new Reservation of type
 * ICALENDAR. The two state methods map between the local integer states 0, 1 and 2 and the
 * lowercase iCalendar status words, and share one static last-logged state to limit repeated log
 * lines.
 */
package rs.brivirio.tiger.Calendar.icalendar;

import java.util.TimeZone;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;

import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;

public class ICalendarEventResource extends ExternalCalendarResource<ICalendarEvent, String> {
    private static final String TAG = ICalendarEventResource.class.getSimpleName();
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
     * Shared by every instance. localStateToRemoteState logs a mapping only when the state differs
     * from the one last recorded here, so a run of identical lookups logs once.
     */
    private static int lastLoggedLocalState;

    /**
     * Lowercase status words that remoteStateToLocalState matches case-sensitively; confirmed is
     * also the status used when an event has none.
     */
    private static final String STATE_ICALENDAR_APPROVED = "confirmed";
    private static final String STATE_ICALENDAR_CANCELLED = "cancelled";
    private static final String STATE_ICALENDAR_PENDING = "tentative";

    public ICalendarEventResource(ICalendarEvent event, Room room) throws JSONException {
        super(event, room);
    }

    @Override
    public void constructFromExternalEntity(ICalendarEvent event, Room room) {
        // An absent DESCRIPTION leaves the field null, while a null value or the literal text null
        // in any case becomes an empty string; the summary below follows the same rule.
        if (event.getDescription() != null) {
            String description = event.getDescription().getValue();
            if (description == null || description.equalsIgnoreCase("null")) {
                this.description = "";
            } else {
                this.description = description;
            }
        }
        if (event.getSummary() != null) {
            String summary = event.getSummary().getValue();
            if (summary == null || summary.equalsIgnoreCase("null")) {
                this.subject = "";
            } else {
                this.subject = summary;
            }

        }

        // Start and end must both be present on the event; neither is null-checked here.
        // ICalendarIntentService gives an event without DTEND its end.
        java.util.Date startDateValue = event.getDateStart().getValue();
        java.util.Date endDateValue = event.getDateEnd().getValue();

        DateTime startDateTime = new DateTime(startDateValue);
        DateTime endDateTime = new DateTime(endDateValue);

        TimeZone defaultTimeZone = event.getTimeZone();
        // Zone choice: a value whose text ends in Z means UTC; otherwise the ALTREP parameter,
        // then the event's calendar zone if it has a non-empty ID, then UTC.
        String startZoneId = event.getDateStart().getValue().toString().endsWith("Z") ?
                "UTC" : (event.getDateStart().getParameters().getAltRepresentation() != null ?
                event.getDateStart().getParameters().getAltRepresentation() :
                (defaultTimeZone != null && defaultTimeZone.getID() != null && !defaultTimeZone.getID().isEmpty() ?
                        defaultTimeZone.getID() : "UTC"));
        // TimeZone.getTimeZone yields GMT for an ID it does not recognise, so an unusual ALTREP
        // value still produces a zone.
        TimeZone javaStartTimeZone = TimeZone.getTimeZone(startZoneId);
        DateTimeZone startDateTimeZone = DateTimeZone.forTimeZone(javaStartTimeZone);
        // Joda's DateTime(Object, DateTimeZone) keeps the instant and only attaches the zone, and
        // withZone keeps it too, so startDate is the parsed millisecond expressed in Etc/GMT.
        DateTime originalStartDateTime = new DateTime(startDateTime, startDateTimeZone);
        startDate = originalStartDateTime.withZone(DateTimeZone.forID("Etc/GMT"));

        TimeZone javaEndTimeZone;
        // Same fallback chain as for the start, written out as a branch.
        if (event.getDateEnd().getValue().toString().endsWith("Z")) {
            javaEndTimeZone = TimeZone.getTimeZone("UTC");
        } else {
            String endZoneId = event.getDateEnd().getParameters().getAltRepresentation() != null ?
                    event.getDateEnd().getParameters().getAltRepresentation() :
                    (defaultTimeZone != null && defaultTimeZone.getID() != null && !defaultTimeZone.getID().isEmpty() ?
                            defaultTimeZone.getID() : "UTC");
            javaEndTimeZone = TimeZone.getTimeZone(endZoneId);
        }
        DateTimeZone endDateTimeZone = DateTimeZone.forTimeZone(javaEndTimeZone);
        DateTime originalEndDateTime = new DateTime(endDateTime, endDateTimeZone);
        endDate = originalEndDateTime.withZone(DateTimeZone.forID("Etc/GMT"));

        // A missing UID reaches generateUniqueEventId as null, which then uses the literal text
        // null as the id prefix.
        String uid = (event.getUid() != null) ? event.getUid().getValue() : null;
        this.id = generateUniqueEventId(uid, this.startDate, this.endDate, room);
        // Events without STATUS count as confirmed.
        this.status = (event.getStatus() != null) ? event.getStatus().getValue() : STATE_ICALENDAR_APPROVED;

        // The author is the organizer's email, then its common name. With no organizer it is the
        // description value, or null when that is absent too.
        this.author = (event.getOrganizer() != null) ?
                (event.getOrganizer().getEmail() != null ? event.getOrganizer().getEmail() : event.getOrganizer().getCommonName())
                : (event.getDescription() != null ? event.getDescription().getValue() : null);

        // Sensitivity keeps the raw CLASS value, and private or confidential events lose their
        // subject and description even though both were set above; this step must run after those
        // fields are filled.
        if (event.getClassification() != null) {
            this.sensitivity = event.getClassification().getValue();
            if (event.getClassification().isPrivate() || event.getClassification().isConfidential()) {
                this.subject = "";
                this.description = "";
            }
        }

        this.room = room;

        // toString calls isUpcoming, so endDate must already be set when this logs.
        AppLogger.debug(TAG, "Ical resource found : " + this.toString());

    }

    @Override
    public void constructFromReservation(Reservation reservation) {

    }

    @Override
    public Reservation getReservation() {
        Reservation reservation = new Reservation();
        reservation.setId(id);
        reservation.setName(description);
        reservation.setDescription(subject);
        reservation.setAuthor(author);
        // Start and end are copied only when set; otherwise the reservation keeps its own
        // defaults.
        if (startDate != null) {
            reservation.setStartDate(startDate.toDate());
        }
        if (endDate != null) {
            reservation.setEndDate(endDate.toDate());
        }
        reservation.setState(remoteStateToLocalState(STATE_ICALENDAR_APPROVED));
        reservation.setRoom(room);
        reservation.setType(Room.Type.ICALENDAR);
        return reservation;
    }

    @Override
    public ICalendarEvent getExternalEntity() {
        return null;
    }

    @Override
    public boolean isUpcoming() {
        // True only while the end lies strictly after now, so an event ending at this exact
        // millisecond is no longer upcoming.
        DateTime currentDate = new DateTime();
        DateTime endDateTime = new DateTime(endDate);
        return endDateTime.isAfter(currentDate);
    }

    @Override
    public String localStateToRemoteState(int state) {
        // Maps 0 to tentative, 1 to confirmed and 2 to cancelled. Each case logs only when the
        // state changes from the last logged one, so calls with 1, 1, 0 log twice.
        switch (state) {
            case 0:
                if (lastLoggedLocalState != state) {
                    AppLogger.logFormat(TAG, "Checking local state: [%s] is remote state: [%s] ", 0, STATE_ICALENDAR_PENDING);
                    lastLoggedLocalState = state;
                }
                return STATE_ICALENDAR_PENDING;
            case 1:
                if (lastLoggedLocalState != state) {
                    AppLogger.logFormat(TAG, "Checking local state: [%s] is remote state: [%s] ", 1, STATE_ICALENDAR_APPROVED);
                    lastLoggedLocalState = state;
                }
                return STATE_ICALENDAR_APPROVED;
            case 2:
                if (lastLoggedLocalState != state) {
                    AppLogger.logFormat(TAG, "Checking local state: [%s] is remote state:  [%s] ", 2, STATE_ICALENDAR_CANCELLED);
                    lastLoggedLocalState = state;
                }
                return STATE_ICALENDAR_CANCELLED;
            // Any other value is logged as an error and stored as the last state before
            // Checks.fail runs; null is returned if that call returns.
            default:
                String message = TextJoiner.join(state, "Unhandled event state: ");
                AppLogger.error(TAG, "IllegalArgumentException : %s ", message);
                lastLoggedLocalState = state;
                Checks.fail(message);
                return null;
        }
    }

    @Override
    public Integer remoteStateToLocalState(String state) {
        // A Java string switch throws NullPointerException on a null state, and matching is exact,
        // so CONFIRMED in capitals falls to the default and throws.
        switch (state) {
            case STATE_ICALENDAR_PENDING:
                AppLogger.logFormat(TAG, "Checking remote state: [%s] is local state: [%s]", STATE_ICALENDAR_PENDING, 0);
                return 0;
            case STATE_ICALENDAR_APPROVED:
                AppLogger.logFormat(TAG, "Checking remote state: [%s] is local state: [%s]", STATE_ICALENDAR_APPROVED, 1);
                return 1;
            case STATE_ICALENDAR_CANCELLED:
                AppLogger.logFormat(TAG, "Checking remote state: [%s] is local state: [%s]", STATE_ICALENDAR_CANCELLED, 2);
                return 2;
            default:
                String message = "Unhandled event state: " + state;
                throw StringBuilderUtils.newException(TAG, "IllegalArgumentException : %s ", new Object[]{message}, message);
        }
    }

    /**
     * Joins uid, room id, start and end with dashes, with times in UTC. For example, uid abc, room
     * 7, start 09:30:00 and end 10:00:00 on the same day give abc-7-<day>T093000-<day>T100000.
     * room must be non-null because getId is called on it.
     */
    private static String generateUniqueEventId(String uid, DateTime startDate, DateTime endDate, Room room) {
        String formattedStartDate = formatDate(startDate);
        String formattedEndDate = formatDate(endDate);

        if (uid != null) {
            return StringBuilderUtils.withSuffix(uid, "-")
                    .append(room.getId())
                    .append("-")
                    .append(formattedStartDate)
                    .append("-")
                    .append(formattedEndDate)
                    .toString();
        } else {
            return "null" +
                    "-" +
                    room.getId() +
                    "-" +
                    formattedStartDate +
                    "-" +
                    formattedEndDate;
        }
    }

    private static String formatDate(DateTime dateTime) {
        // Re-expresses the same instant in UTC before printing, so equal instants give equal text
        // whatever zone they carried.
        DateTime utcDateTime = new DateTime(dateTime, DateTimeZone.UTC);
        // Precision stops at seconds: milliseconds are dropped, so two times within the same
        // second format the same.
        String pattern = "yyyyMMdd'T'HHmmss";
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
        return formatter.print(utcDateTime);
    }

    public ICalendarEventResource(Reservation reservation) {
        super(reservation);
    }

    private String extractRoomNameFromLocation(String location) {
        String searchString = ", Room ";
        int index = location.lastIndexOf(searchString);
        if (index != -1) {
            return location.substring(index + searchString.length());
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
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
}
