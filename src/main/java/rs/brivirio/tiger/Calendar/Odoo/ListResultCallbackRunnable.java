/*
 * Wraps a list of results and a listener so a success notice can run later as a Runnable. run
 * copies the fields to locals. It then hands kind 0 to notifySuccess on
 * OdooCalendarIntentService$3 and any other kind to notifySuccess on $5, passing the raw list
 * through unchanged.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import java.util.ArrayList;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;

public final class ListResultCallbackRunnable implements Runnable {
    public final byte kind;
    public final IReservationResponseListener listener;
    public final ArrayList items;

    public ListResultCallbackRunnable(IReservationResponseListener listener, ArrayList items, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        ArrayList items = this.items;
        IReservationResponseListener listener = this.listener;
        switch (kind) {
            case 0:
                OdooCalendarIntentService$3.notifySuccess(listener, items);
                return;
            default:
                OdooCalendarIntentService$5.notifySuccess(listener, items);
                return;
        }
    }
}
