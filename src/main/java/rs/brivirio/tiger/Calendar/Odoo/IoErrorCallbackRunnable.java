/*
 * Carries an IOException and a listener for a later call to a failure handler. run sends kind 0 to
 * notifyFailure on OdooCalendarIntentService$3 and every other kind to notifyFailure on $5. The
 * listener and exception are passed unchanged.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import java.io.IOException;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;

public final class IoErrorCallbackRunnable implements Runnable {
    public final byte kind;
    public final IReservationResponseListener listener;
    public final IOException error;

    public IoErrorCallbackRunnable(IReservationResponseListener listener, IOException error, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OdooCalendarIntentService$3.notifyFailure(this.listener, this.error);
                return;
            default:
                OdooCalendarIntentService$5.notifyFailure(this.listener, this.error);
                return;
        }
    }
}
