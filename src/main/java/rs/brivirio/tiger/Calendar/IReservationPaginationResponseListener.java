/*
 * Callback for one page of reservations plus the token for the next page, or an error.
 */
package rs.brivirio.tiger.Calendar;

import java.util.List;

import rs.brivirio.tiger.Models.Reservation;

public interface IReservationPaginationResponseListener {
    public void success(List<Reservation> reservations, String nextPageToken);

    public void error(Exception error);
}
