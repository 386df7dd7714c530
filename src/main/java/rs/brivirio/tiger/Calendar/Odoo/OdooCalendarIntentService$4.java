package rs.brivirio.tiger.Calendar.Odoo;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Models.Reservation;

/**
 * Auth callback for create, write and unlink. The delete decision is made before authentication
 * and carried here unchanged. Errors go to the listener on the main thread.
 */
class OdooCalendarIntentService$4 implements OdooCalendarIntentService.IOdooAuthCallback {
    final OdooCalendarIntentService service;
    final OdooCalendarEventResource.OdooConfig config;
    final Reservation reservation;
    final boolean isDelete;
    final IReservationResponseListener listener;

    public OdooCalendarIntentService$4(
        OdooCalendarIntentService svc,
        OdooCalendarEventResource.OdooConfig cfg,
        Reservation reservation,
        boolean isDelete,
        IReservationResponseListener listener
    ) {
        service = svc;
        config = cfg;
        this.reservation = reservation;
        this.isDelete = isDelete;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int uid) {
        OdooCalendarIntentService.runExecuteEventMutation(service, config, uid, reservation, isDelete, listener);
    }

    @Override
    public void onError(Exception e) {
        OdooCalendarIntentService.getMainThreadHandler(service).post(() -> OdooCalendarIntentService$4.reportError(listener, e));
    }

    private static void reportError(IReservationResponseListener listener, Exception e) {
        listener.error(e);
    }
}
