/*
 * Abstract two-way adapter between an external calendar's entity type and the app's Reservation,
 * which also maps state values between their remote and local forms.
 */
package rs.brivirio.tiger.Calendar;

import org.json.JSONException;

import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

abstract public class ExternalCalendarResource <ExternalEntityClass, StateReturnType> {

    /**
     * Both constructors call the abstract builders before subclass field initializers run, so
     * those initializers can overwrite values set in the builders.
     */
    public ExternalCalendarResource(ExternalEntityClass entity, Room room) throws JSONException {
        constructFromExternalEntity(entity, room);
    }

    public ExternalCalendarResource(Reservation reservation) {
        constructFromReservation(reservation);
    }

    abstract public void constructFromExternalEntity(ExternalEntityClass entity, Room room) throws JSONException;

    abstract public void constructFromReservation(Reservation reservation);

    public abstract ExternalEntityClass getExternalEntity() throws Exception;

    public abstract Reservation getReservation();

    public abstract boolean isUpcoming();

    public abstract Integer remoteStateToLocalState(StateReturnType state);

    public abstract StateReturnType localStateToRemoteState(int state);
}
