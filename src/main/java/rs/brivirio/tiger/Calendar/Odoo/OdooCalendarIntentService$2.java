package rs.brivirio.tiger.Calendar.Odoo;

import org.joda.time.DateTime;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Models.Room;

/**
 * Auth callback for reads. On success it fetches events with the uid; on failure it posts the
 * error to the listener on the main thread.
 */
class OdooCalendarIntentService$2 implements OdooCalendarIntentService.IOdooAuthCallback {
    final OdooCalendarIntentService service;
    final OdooCalendarEventResource.OdooConfig config;
    final Room room;
    final DateTime start;
    final DateTime end;
    final IReservationResponseListener listener;

    public OdooCalendarIntentService$2(
        OdooCalendarIntentService svc,
        OdooCalendarEventResource.OdooConfig cfg,
        Room room,
        DateTime start,
        DateTime end,
        IReservationResponseListener listener
    ) {
        service = svc;
        config = cfg;
        this.room = room;
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int uid) {
        // This runs on the thread that delivered the uid. After a cache hit, that is the worker
        // thread started by getReservations.
        OdooCalendarIntentService.runFetchOdooEvents(service, config, uid, room, start, end, listener);
    }

    @Override
    public void onError(Exception e) {
        OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$2.reportError(listener, e));
    }

    private static void reportError(IReservationResponseListener listener, Exception e) {
        listener.error(e);
    }
}
