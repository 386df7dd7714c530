/*
 * Turns each VEvent it receives into a Reservation through CalDavEventResource and appends it to a
 * list owned by the caller. In this package that caller is the fetch callback, which runs one
 * collector over the events of each returned calendar.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import biweekly.component.VEvent;

import java.util.ArrayList;
import java.util.function.Consumer;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

/**
 * Collects reservations from parsed CalDAV events; overview screens keep all of them, other devices only upcoming ones.
 */
public final class ReservationCollector implements Consumer<VEvent>
{
    private final Room room;

    /**
     * Filled in place and never cleared, so results from several calendars accumulate in one list.
     */
    private final ArrayList<Reservation> reservations;

    private final DeviceInfo deviceInfo;

    public ReservationCollector(Room room, DeviceInfo deviceInfo, ArrayList<Reservation> reservations )
    {
        this.room = room;
        this.deviceInfo = deviceInfo;
        this.reservations = reservations;
    }


    @Override
    public void accept(VEvent vEvent )
    {
        try {
            // Building the resource may throw, for example for an event without a UID; the catch
            // below drops that event only.
            CalDavEventResource resource = new CalDavEventResource(vEvent, room);
            // A null device type also throws here, so the event is silently dropped rather than
            // failing the iteration.
            if (deviceInfo.getDeviceType().equals("overview-screen"))
                reservations.add(resource.getReservation());
            else if (resource.isUpcoming())
                reservations.add(resource.getReservation());
        } catch (Exception ignored) {

        }
    }
}
