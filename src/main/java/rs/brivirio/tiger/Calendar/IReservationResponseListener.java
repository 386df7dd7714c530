/*
 * Callback receiving either the loaded reservations or the exception that stopped loading.
 */
package rs.brivirio.tiger.Calendar;

import java.util.List;

import rs.brivirio.tiger.Models.Reservation;

public interface IReservationResponseListener {
    public void success(List<Reservation> reservations);

    public void error(Exception error);

}
