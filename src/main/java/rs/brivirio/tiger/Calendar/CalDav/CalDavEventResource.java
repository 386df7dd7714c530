/*
 * Converts between a CalDAV event, held as a biweekly VEvent, and the app's Reservation, in both
 * directions. constructFromExternalEntity reads a fetched event into fields, and getReservation
 * turns those into a Reservation; a locally stored reservation with the same id overrides the
 * remote status. constructFromReservation builds a new VEvent, which toIcsString serialises for
 * upload. Both directions share one mapping between local state numbers and lowercase iCalendar
 * STATUS values, and CalDavConfig decodes the URL, user and password packed into a room's exchange
 * ID.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import biweekly.Biweekly;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Status;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

public class CalDavEventResource extends ExternalCalendarResource<VEvent, String> {
    /**
     * Kept lowercase so they compare directly with the lowercased STATUS read from the server.
     */
    private static final String STATE_CALDAV_APPROVED = "confirmed";
    private static final String STATE_CALDAV_PENDING = "tentative";
    private static final String STATE_CALDAV_CANCELLED = "cancelled";

    private String id;
    private String summary;
    private String description;
    private String author;
    private DateTime startDate;
    private DateTime endDate;
    private String status;
    private Room room;
    private VEvent vEvent;

    private static final String VIRTUAL_BRAND = "Tigermeeting";

    @Override
    public void constructFromExternalEntity(VEvent entity, Room room) {
        this.vEvent = entity;
        this.room = room;
        // Joins the event UID with the room id, the same composition the write path uses for new
        // reservations. An event without a UID throws here.
        this.id = Reservation.generateId(entity.getUid().getValue(), room.getId());
        this.summary = entity.getSummary() != null ? entity.getSummary().getValue() : "";
        
        String rawDescription = entity.getDescription() != null ? entity.getDescription().getValue() : "";
        // The raw DESCRIPTION is passed through Description, which supplies separate description
        // and author values.
        Description eventDescription = new Description(rawDescription);
        this.description = eventDescription.getDescription();
        this.author = eventDescription.getAuthor();

        if (entity.getDateStart() != null && entity.getDateStart().getValue() != null) {
            // Dates are kept in UTC. A missing DTSTART or DTEND leaves the field null, and the
            // Reservation date stays unset.
            this.startDate = new DateTime(entity.getDateStart().getValue(), DateTimeZone.UTC);
        }

        if (entity.getDateEnd() != null && entity.getDateEnd().getValue() != null) {
            this.endDate = new DateTime(entity.getDateEnd().getValue(), DateTimeZone.UTC);
        }

        // A missing STATUS counts as confirmed. The value is lowercased to match the constants, so
        // CONFIRMED becomes confirmed.
        this.status = entity.getStatus() != null ? entity.getStatus().getValue().toLowerCase() : STATE_CALDAV_APPROVED;

        // Check persisted local state
        try {
            // A local record with the same id wins over the server, so a local state 2 turns a
            // remote CONFIRMED into cancelled. Database errors leave the remote status in place.
            List<Reservation> existing = Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).queryForEq("id", this.id);
            if (existing != null && !existing.isEmpty()) {
                Reservation res = existing.get(0);
                this.status = localStateToRemoteState(res.getState());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String localStateToRemoteState(int localState) {
        switch (localState) {
            case 0:
                return STATE_CALDAV_PENDING;
            case 2:
                return STATE_CALDAV_CANCELLED;
            default:
                return STATE_CALDAV_APPROVED;
        }
    }

    @Override
    public Integer remoteStateToLocalState(String remoteState) {
        if (remoteState == null) return 1;
        switch (remoteState.toLowerCase()) {
            case STATE_CALDAV_PENDING:
                return 0;
            case STATE_CALDAV_CANCELLED:
                return 2;
            case STATE_CALDAV_APPROVED:
            default:
                return 1;
        }
    }

    @Override
    public Reservation getReservation() {
        Reservation reservation = new Reservation();
        reservation.setId(id);
        reservation.setName(summary);
        reservation.setDescription(description);
        reservation.setAuthor(author);
        reservation.setRoom(room);
        reservation.setType(Room.Type.CALDAV);
        if (startDate != null) reservation.setStartDateInGMT(startDate.toDate());
        if (endDate != null) reservation.setEndDateInGMT(endDate.toDate());

        int composedState = remoteStateToLocalState(status);
        reservation.setState(composedState);

        return reservation;
    }

    @Override
    public boolean isUpcoming() {
        // An event without an end is never upcoming. A running event still counts, since only the
        // end is compared with now.
        return endDate != null && endDate.isAfterNow();
    }

    @Override
    public VEvent getExternalEntity() {
        return vEvent;
    }

    /**
     * Wraps vEvent in a fresh calendar with this product id and writes it as iCalendar text for
     * the PUT body. vEvent must have been set by one of the construct methods first.
     */
    public String toIcsString() {
        ICalendar ical = new ICalendar();
        ical.setProductId("-//Tigermeeting//Android Client//EN");
        ical.addEvent(vEvent);
        return Biweekly.write(ical).go();
    }

    public CalDavEventResource(VEvent entity, Room room) throws JSONException {
        super(entity, room);
    }

    public CalDavEventResource(Reservation reservation) {
        super(reservation);
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        this.room = reservation.getRoom();

        this.vEvent = new VEvent();
        // The UID is derived with the same getOriginalId call the service uses to name the .ics
        // resource of an existing reservation.
        vEvent.setUid(Reservation.getOriginalId(reservation.getId()));
        vEvent.setSummary(reservation.getName());

        // Description and author are packed into one DESCRIPTION text.
        vEvent.setDescription(Description.createCombinedDescription(reservation.getDescription(), reservation.getAuthor()));

        Date start = reservation.getStartDateInGMT();
        Date end = reservation.getEndDateInGMT();

        int effectiveState = reservation.getState();
        // A cancelled event that started more than a minute ago is ended now instead
        if (effectiveState == 2) {
            // A start 90 seconds ago gives 90000 > 60000, so the event is cut off now and sent as
            // confirmed. A start under a minute ago, or in the future, keeps state 2, which the
            // service sends as a DELETE instead.
            if (reservation.getStartDateInGMT() != null && System.currentTimeMillis() - reservation.getStartDateInGMT().getTime() > 60000) {
                end = new Date();
                effectiveState = 1;
            }
        }

        vEvent.setDateStart(start);
        vEvent.setDateEnd(end);
        // DTSTAMP records when this iCalendar object was created.
        vEvent.setDateTimeStamp(new Date());

        this.status = localStateToRemoteState(effectiveState);
        // Each local state ends in exactly one iCalendar STATUS value, matching
        // localStateToRemoteState.
        switch (status) {
            case STATE_CALDAV_PENDING:
                vEvent.setStatus(Status.tentative());
                break;
            case STATE_CALDAV_CANCELLED:
                vEvent.setStatus(Status.cancelled());
                break;
            case STATE_CALDAV_APPROVED:
            default:
                vEvent.setStatus(Status.confirmed());
                break;
        }
    }

    /**
     * Lightweight container for decoded CalDAV connection configuration stored in a room's exchange ID.
     */
    public static class CalDavConfig {
        public final String url;
        public final String user;
        public final String pass;

        /**
         * Splits on the separator _#and#_ into url, user and password, so U_#and#_X_#and#_Y gives
         * U, X and Y. Missing parts become empty strings, an ID without the separator is taken
         * whole as the url, and null leaves all three empty.
         */
        public CalDavConfig(String exchangeId) {
            String tempUrl = "";
            String tempUser = "";
            String tempPass = "";

            if (exchangeId != null && exchangeId.contains("_#and#_")) {
                String[] parts = exchangeId.split("_#and#_");
                tempUrl = parts.length > 0 ? parts[0] : "";
                tempUser = parts.length > 1 ? parts[1] : "";
                tempPass = parts.length > 2 ? parts[2] : "";
            } else if (exchangeId != null) {
                tempUrl = exchangeId;
            }

            url = tempUrl;
            user = tempUser;
            pass = tempPass;
        }
    }

}
