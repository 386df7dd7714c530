/*
 * Carries one room reservation request (room, start and end times, and a response listener) and
 * runs it on whatever thread executes this Runnable. run picks a calendar service implementation
 * by serviceType and hands every request value to that implementation's static makeReservation.
 */
package unnamed;

import org.joda.time.DateTime;

import rs.brivirio.tiger.Calendar.CalDav.CalDavCalendarIntentService;
import rs.brivirio.tiger.Calendar.DingTalk.DingTalkCalendarIntentService;
import rs.brivirio.tiger.Calendar.ExternalCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.Odoo.OdooCalendarIntentService;
import rs.brivirio.tiger.Models.Room;

public final class ReservationTask implements Runnable {
    /**
     * 0 and 1 each select one service class and any other value selects the third, so service must
     * be an instance of the class that matches this code.
     */
    public final byte serviceType;
    public final ExternalCalendarIntentService service;
    public final Room room;
    public final DateTime startTime;
    public final DateTime endTime;
    public final IReservationResponseListener listener;
    public ReservationTask(ExternalCalendarIntentService service, Room room,
                           DateTime startTime, DateTime endTime,
                           IReservationResponseListener listener, byte serviceType) {
        this.service = service;
        this.room = room;
        this.startTime = startTime;
        this.endTime = endTime;
        this.listener = listener;
        this.serviceType = serviceType;
    }
    @Override
    public final void run() {
        byte type = serviceType;
        switch (type) {
            case 0:
                CalDavCalendarIntentService.makeReservation((CalDavCalendarIntentService) service, room, startTime, endTime, listener);
                break;
            case 1:
                DingTalkCalendarIntentService.makeReservation((DingTalkCalendarIntentService) service, room, startTime, endTime, listener);
                break;
            default:
                // A service object of another class makes the cast throw ClassCastException
                // instead of making a reservation.
                OdooCalendarIntentService.makeReservation((OdooCalendarIntentService) service, room, startTime, endTime, listener);
                break;
        }
    }
}
