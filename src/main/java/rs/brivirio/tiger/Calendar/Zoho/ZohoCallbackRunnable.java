/*
 * Runnable that, when run, hands its reservation to the save routine of a Zoho insert or update
 * response listener, chosen by callbackType.
 */
package rs.brivirio.tiger.Calendar.Zoho;

import com.android.volley.Response;

import rs.brivirio.tiger.Models.Reservation;

public final class ZohoCallbackRunnable implements Runnable {
    public final byte callbackType;
    public final Response.Listener listener;
    public final Reservation reservation;

    public ZohoCallbackRunnable(Response.Listener listener, Reservation reservation, byte callbackType) {
        this.callbackType = callbackType;
        this.listener = listener;
        this.reservation = reservation;
    }

    @Override
    public final void run() {
        // Type 0 selects the insert listener and every other value the update listener; the
        // listener must be of the matching class or the cast throws ClassCastException.
        switch (callbackType) {
            case 0:
                ZohoCalendarIntentService.InsertResponseListener.saveReservation((ZohoCalendarIntentService.InsertResponseListener) listener, reservation);
                break;
            default:
                ZohoCalendarIntentService.UpdateResponseListener.saveReservation((ZohoCalendarIntentService.UpdateResponseListener) listener, reservation);
                break;
        }
    }
}
