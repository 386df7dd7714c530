/*
 * Runs one reservation database operation on a DingTalkCalendarIntentService, chosen by a mode
 * byte, so the operation can be handed to an executor or thread as a Runnable. The service
 * instance is passed to the static methods explicitly.
 */
package unnamed;

import rs.brivirio.tiger.Calendar.DingTalk.DingTalkCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;

public final class CalendarSyncRunnable implements Runnable {
    public final byte mode;
    public final DingTalkCalendarIntentService service;
    public final Reservation reservation;

    public CalendarSyncRunnable(
            DingTalkCalendarIntentService svcInstance,
            Reservation res,
            byte modeVal) {
        mode = modeVal;
        service = svcInstance;
        reservation = res;
    }

    @Override
    public final void run() {
        // Mode 0 deletes and 1 updates. Any other value, negative ones included, saves.
        switch (mode) {
            case 0:
                DingTalkCalendarIntentService.deleteReservationInDatabase(
                        service, reservation);
                break;
            case 1:
                DingTalkCalendarIntentService.updateReservationInDatabase(
                        service, reservation);
                break;
            default:
                DingTalkCalendarIntentService.saveReservationInDatabase(
                        service, reservation);
                break;
        }
    }
}
