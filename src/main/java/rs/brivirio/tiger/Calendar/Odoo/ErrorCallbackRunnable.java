/*
 * Holds a listener and an exception so an error report can run later as a Runnable. run picks the
 * handler by kind: 0 and 2 call notifyError on OdooCalendarIntentService$2 and $4, 1 calls
 * notifyResponseError on $3, and any other value calls notifyResponseError on $5. Each handler
 * receives the stored listener and exception.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;

public final class ErrorCallbackRunnable implements Runnable {
    public final byte kind;
    public final IReservationResponseListener listener;
    public final Exception error;

    public ErrorCallbackRunnable(IReservationResponseListener listener, Exception error, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OdooCalendarIntentService$2.notifyError(this.listener, this.error);
                return;
            case 1:
                OdooCalendarIntentService$3.notifyResponseError(this.listener, this.error);
                return;
            case 2:
                OdooCalendarIntentService$4.notifyError(this.listener, this.error);
                return;
            default:
                OdooCalendarIntentService$5.notifyResponseError(this.listener, this.error);
                return;
        }
    }
}
