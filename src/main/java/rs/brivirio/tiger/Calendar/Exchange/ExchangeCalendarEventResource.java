/*
 * Converts one room booking between an EWS Appointment and the app's Reservation, in both
 * directions. Built from an appointment, it strips HTML from the body, separates the author from
 * the description and blanks private entries. Built from a reservation, it converts local times to
 * GMT and maps the integer state to a cancelled flag. getExternalEntity then creates or binds the
 * server appointment and either hard-deletes it or writes the fields back, while getReservation
 * builds a Reservation that keeps any state already stored locally.
 */
package rs.brivirio.tiger.Calendar.Exchange;

import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SendCancellationsMode;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Appointment;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.jsoup.Jsoup;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.ExternalCalendarResource;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Description;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.Checks;
import unnamed.ExceptionThrowers;
import unnamed.AppLogger;

public class ExchangeCalendarEventResource extends ExternalCalendarResource<Appointment, Boolean> {

    private final static String TAG = "ExchangeCalendarEventResource";

    /**
     * The remote state is just the appointment's cancelled flag: approved and pending are both
     * false and cancelled is true, so the two non-cancelled local states become one remote value.
     */
    private final static Boolean
            STATE_EXCHANGE_APPROVED = false, STATE_EXCHANGE_PENDING = STATE_EXCHANGE_APPROVED,
            STATE_EXCHANGE_CANCELLED = true;

    private ItemId id;
    private DateTime startDate;
    private DateTime endDate;

    private String subject;
    private String body;
    private String author;
    private boolean isCancelled;

    private Room room;
    private final ExchangeService exchangeService;

    // Last local state that was logged, so the same state is not logged repeatedly
    private static int logged_local2remote_state;


    @Override
    public void constructFromExternalEntity(Appointment ee, Room room) {
        // EWS getters declare ServiceLocalException; it is thrown on unchecked, as before.
        try {
            constructFromAppointment(ee, room);
        } catch (ServiceLocalException e) {
            ExceptionThrowers.rethrow(e);
        }
    }

    private void constructFromAppointment(Appointment ee, Room room) throws ServiceLocalException {

        Description d;
        d = new Description(parseHtmlToString(ee.getBody().toString()));

        id = ee.getId();
        body = d.getDescription();
        subject = ee.getSubject();
        // A null author in the description takes the organizer's name; "No Author" leaves the
        // field at its current value; any other value is used as given.
        if (d.getAuthor() == null) {
            author = ee.getOrganizer().getName();
        } else if (d.getAuthor() != null && !d.getAuthor().equals("No Author")) {
            author = d.getAuthor();
        }
        isCancelled = ee.getIsCancelled();

        // Start and end are copied only when present, so either may stay null; getReservation
        // checks for this before using them.
        if (ee.getStart() != null) {
            startDate = new DateTime(ee.getStart());
        }
        if (ee.getEnd() != null){
            endDate = new DateTime(ee.getEnd());
        }

        // Private appointments keep id, author, times and room but show an empty subject and body.
        if(ee.getSensitivity().equals(Sensitivity.Private)) {
            subject = "";
            body = "";
        }
        this.room = room;
    }

    @Override
    public void constructFromReservation(Reservation reservation) {
        try {
            String id = Reservation.getOriginalId(reservation.getId());
            // When no original id is found, id stays unset and getExternalEntity creates a new
            // appointment instead of binding one.
            if (id != null) {
                this.id = ItemId.getItemIdFromString(id);
            }
            subject = reservation.getDescription();
            body = MessageBody.getMessageBodyFromText(reservation.getDescription()).toString();

            author = reservation.getAuthor();
            // State 2 gives true and 0 or 1 give false; any other state returns null, and unboxing
            // that into the boolean field throws, which ends in the catch below.
            isCancelled = localStateToRemoteState(reservation.getState());
            startDate = new DateTime(Utils.localDateToGMT(reservation.getStartDate()));
            endDate = new DateTime(Utils.localDateToGMT(reservation.getEndDate()));
            room = reservation.getRoom();
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to construct entity from reservation: %s", e.getMessage());
        }
    }

    @Override
    public Appointment getExternalEntity() throws Exception {

        Appointment entity;
        if (id == null) {
            entity = new Appointment(getExchangeService());
        } else {
            entity = Appointment.bind(getExchangeService(), id);
        }

        // A cancelled booking is hard-deleted on the server, with cancellations sent to all
        // attendees, and the entity is returned without its fields being set.
        if (isCancelled) {
            entity.delete(DeleteMode.HardDelete, SendCancellationsMode.SendOnlyToAll);
            return entity;
        }

        entity.setSubject(subject);
        // The author is carried inside the body text, where constructFromAppointment reads it back
        // through Description.
        entity.setBody(new MessageBody(Description.createCombinedDescription(body, author)));

        // The room's Exchange id is added as a resource and its name becomes the location.
        entity.getResources().add(room.getExchangeId());
        entity.setLocation(room.getName());

        entity.setStart(startDate.toDate());
        entity.setEnd(endDate.toDate());

        return entity;
    }

    @Override
    public Reservation getReservation() {

        Reservation reservationEntity = new Reservation();
        String id = Reservation.generateId(this.id.getUniqueId(), room.getId());
        reservationEntity.setId(id);

        reservationEntity.setName(subject);
        // The description is set from the subject, not from the body.
        reservationEntity.setDescription(subject);
        reservationEntity.setAuthor(author);

        if (startDate != null) {
            reservationEntity.setStartDate(startDate.toDate());
        }

        if (endDate != null) {
            reservationEntity.setEndDate(endDate.toDate());
        }

        // An existing local row keeps its stored state; for example, a stored state of 1 stays 1
        // even though a non-cancelled remote flag alone would give 0. Only reservations not yet
        // stored take their state from the cancelled flag.
        List<Reservation> localReservations = Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).queryForEq("id", id);
        if (!localReservations.isEmpty()) {
            reservationEntity.setState(localReservations.get(0).getState());
        } else {
            reservationEntity.setState(remoteStateToLocalState(isCancelled));
        }

        reservationEntity.setRoom(room);
        reservationEntity.setType(Room.Type.EXCHANGE);

        return reservationEntity;
    }

    @Override
    public boolean isUpcoming() {
        DateTime now = new DateTime();
        DateTime endTime = new DateTime(endDate);
        // True only while the end is strictly after the current instant, so an appointment ending
        // at this moment counts as past.
        return endTime.isAfter(now);
    }

    @Override
    public Boolean localStateToRemoteState(int localState) {
        String exceptionMessage;

        // Only 0, 1 and 2 are mapped, and each branch logs only when the state differs from the
        // last one logged; starting from 0, calls with 2, 2, 0 log twice.
        switch (localState) {
            case 0:
                if (localState != logged_local2remote_state) {
                    AppLogger.debug(TAG, "Checking local to remote pending state: %s is cancelled =  %s", localState, STATE_EXCHANGE_APPROVED);
                    logged_local2remote_state = localState;
                }
                return STATE_EXCHANGE_APPROVED;
            case 1:
                if (localState != logged_local2remote_state) {
                    AppLogger.debug(TAG, "Checking local to remote approved state: %s is cancelled =  %s", localState, STATE_EXCHANGE_PENDING);
                    logged_local2remote_state = localState;
                }
                return STATE_EXCHANGE_PENDING;
            case 2:
                if (localState != logged_local2remote_state) {
                    AppLogger.debug(TAG, "Checking local to remote cancelled state: %s is cancelled =  %s", localState, STATE_EXCHANGE_CANCELLED);
                    logged_local2remote_state = localState;
                }
                return STATE_EXCHANGE_CANCELLED;
            default:
                exceptionMessage ="Unhandled event state: " + localState;
                AppLogger.error(TAG, "IllegalArgumentException : %s ", exceptionMessage);
                // Unknown states are recorded as well, so the next valid state always differs from
                // it and gets logged.
                logged_local2remote_state = localState;
                Checks.reportInvalid(exceptionMessage);
                return null;
        }
    }

    @Override
    public Integer remoteStateToLocalState(Boolean state) {

        // Only 0 or 2 can come out of this, never 1, which is why getReservation prefers a stored
        // state.
        if (!state) {
            AppLogger.debug(TAG, "Checking remote to local not cancelled state : %s ", 0);
            return 0;
        } else {
            AppLogger.debug(TAG, "Checking remote to local cancelled state : %s ", 2);
            return 2;
        }
    }

    @Override
    public String toString() {
        // id, startDate and endDate are read without null checks, while room is checked.
        return  "id: "             + this.id.getUniqueId() +
                "\nsubject: "      + this.subject +
                "\nbody: "         + this.body +
                "\nauthor: "       + this.author +
                "\nisCancelled: "  + this.isCancelled +
                "\nstate: "        + this.remoteStateToLocalState(this.isCancelled) +
                "\nstartDate: "    + this.startDate.toDate() +
                "\nendStart: "     + this.endDate.toDate() +
                "\nisUpComing: "   + this.isUpcoming() +
                "\nroom: "         + (this.room==null ? "null" : this.room.getName());
    }
    private ExchangeService getExchangeService(){
        // The field is final and set only by the two constructors.
        if (exchangeService  != null) {
            return exchangeService;
        } else {
            String exceptionMessage = "ExchangeService is null";
            AppLogger.error(TAG, "NullPointerException : %s ", exceptionMessage);
            Checks.reportMissing(exceptionMessage);
            return null;
        }
    }

    private String parseHtmlToString(String htmlString) {

        String string ="";
        if (htmlString != null) {
            // Jsoup's text() keeps the visible text with whitespace normalized; a null body gives
            // an empty string.
            string = Jsoup.parse(htmlString).text();
        }
        return  string;
    }

    public ExchangeCalendarEventResource(Reservation r, ExchangeService exchangeService) {
        // The superclass constructor runs before exchangeService is assigned, so the field is
        // still null while that constructor runs.
        super(r);
        this.exchangeService=exchangeService;
    }
    public ExchangeCalendarEventResource(Appointment ee, Room room, ExchangeService exchangeService) throws JSONException {
        super(ee, room);
        this.exchangeService=exchangeService;
    }
}
