package unnamed;

import rs.brivirio.tiger.Calendar.Exchange.ExchangeCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;

/**
 * Runnable that writes a reservation through the Exchange service: mode 0 stores a newly saved
 * appointment, mode 1 stores an updated or cancelled one.
 */
public final class ReservationStoreTask implements Runnable {
    private final ExchangeCalendarIntentService service;
    private final Reservation reservation;
    private final byte mode;

    public ReservationStoreTask(ExchangeCalendarIntentService service, Reservation reservation, byte mode) {
        this.service = service;
        this.reservation = reservation;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                ExchangeCalendarIntentService.createOrUpdateReservation(service, reservation);
                break;
            case 1:
                ExchangeCalendarIntentService.createOrUpdateChangedReservation(service, reservation);
                break;
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
    }
}
