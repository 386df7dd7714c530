/*
 * Bundles a listener with either an Exception or a DavResponse into a Runnable. When run, kind
 * decides both how payload is cast and which static handler of CalDavCalendarIntentService gets
 * it.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;

import unnamed.DavResponse;

public final class CalDavResultRunnable implements Runnable {

    // 0: payload is an Exception, otherwise a DavResponse
    public final byte kind;
    public final IReservationResponseListener listener;
    /**
     * Typed as Object because it holds one of two unrelated types, and kind tells them apart.
     */
    public final Object payload;

    public CalDavResultRunnable(IReservationResponseListener listener, Object payload, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The cast must agree with the payload: kind 0 holding a DavResponse, or any other kind
        // holding an Exception, throws ClassCastException when run.
        switch (kind) {
            case 0:
                CalDavCalendarIntentService.AnonymousClass1.deliverError(listener, (Exception) payload);
                return;
            default:
                CalDavCalendarIntentService.AnonymousClass2.deliverResponse(listener, (DavResponse) payload);
                return;
        }
    }
}
