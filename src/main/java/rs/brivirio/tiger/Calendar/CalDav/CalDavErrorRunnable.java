/*
 * Bundles a listener and an IOException into a Runnable so the failure can be delivered later.
 * When run, the kind byte picks which of two static handlers in CalDavCalendarIntentService
 * receives both.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import java.io.IOException;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;

public final class CalDavErrorRunnable implements Runnable {

    public final byte kind;
    public final IOException exception;
    public final IReservationResponseListener listener;

    public CalDavErrorRunnable(IReservationResponseListener listener, IOException exception, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Kind 0 goes to the AnonymousClass1 handler, and every other value falls through to
        // AnonymousClass2.
        switch (kind) {
            case 0:
                CalDavCalendarIntentService.AnonymousClass1.deliverIoError(listener, this.exception);
                return;
            default:
                CalDavCalendarIntentService.AnonymousClass2.deliverIoError(listener, this.exception);
        }
    }
}
