/*
 * Hands a finished list of reservations to a listener's success method; the CalDAV service posts
 * it to the main thread after a fetch or a successful write.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import java.util.ArrayList;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Models.Reservation;

/**
 * Delivers the reservations of a successful CalDAV response to the listener.
 */
public final class SuccessCallbackRunnable implements Runnable
{
    private final IReservationResponseListener listener;

    private final ArrayList<Reservation> reservations;

    /**
     * CalDavCalendarIntentService passes 0 for a fetch and 1 for a write.
     */
    private final byte kind;

    public SuccessCallbackRunnable(IReservationResponseListener listener, ArrayList<Reservation> reservations, byte kind )
    {
        this.kind = kind;
        this.listener = listener;
        this.reservations = reservations;
    }



    @Override
    public void run()
    {
        // Both branches call success with the same list, so kind does not change what the listener
        // receives.
        switch (this.kind) {
            default:
                this.listener.success(this.reservations);
                break;
            case 0:
                this.listener.success(this.reservations);
        }



    }
}
