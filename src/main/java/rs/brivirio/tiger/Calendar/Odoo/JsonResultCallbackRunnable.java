/*
 * Holds a JSON payload and a listener so an API error notice can run later as a Runnable. run
 * passes kind 0 to notifyApiError on OdooCalendarIntentService$3 and any other kind to
 * notifyApiError on $5. The byte only chooses the handler.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import org.json.JSONObject;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;

public final class JsonResultCallbackRunnable implements Runnable {
    public final byte kind;
    public final IReservationResponseListener listener;
    public final JSONObject payload;

    public JsonResultCallbackRunnable(IReservationResponseListener listener, JSONObject payload, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                OdooCalendarIntentService$3.notifyApiError(this.listener, this.payload);
                return;
            default:
                OdooCalendarIntentService$5.notifyApiError(this.listener, this.payload);
                return;
        }
    }
}
