/*
 * Package-private contract for a calendar backend: loading a room's reservations, either within a
 * time range or page by page with an OAuth token and page token, inserting a reservation, and
 * checking whether its interval is free.
 */
package rs.brivirio.tiger.Calendar;

import java.sql.SQLException;

import org.joda.time.DateTime;

import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

interface ICalendarService {
    void getReservations(Room room, DateTime startTime, DateTime endTime, IReservationResponseListener listener);

    void getReservations(Room room, IReservationResponseListener listener);

    void insertReservation(Reservation addedReservation, IReservationResponseListener listener);

    void getReservationsWithPagination(OAuthToken token, Room room, String pageToken, IReservationPaginationResponseListener listener);

    boolean isDateIntervalFree(Reservation reservation, boolean global) throws SQLException;
}
