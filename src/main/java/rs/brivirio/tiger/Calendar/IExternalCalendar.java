/*
 * Adds conversions from external resources of type T to Reservations, for one resource or a list.
 */
package rs.brivirio.tiger.Calendar;

import java.util.List;

import rs.brivirio.tiger.Models.Reservation;

interface IExternalCalendar<T extends ExternalCalendarResource> extends ICalendarService {

    List<Reservation> externalCalendarResourceToReservation(List<T> entities);

    Reservation externalCalendarResourceToReservation(T entity);

}
