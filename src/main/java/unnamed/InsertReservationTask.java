/*
 * Runs as a Runnable on a mode chosen at construction. Only mode 4 does work: it checks that the
 * room is free, resolves the calendar with calendarIdFor, and then creates, deletes or patches a
 * Lark event depending on whether the reservation has an id and on its state. Reservations built
 * from the server's answer are written to the local DAO with createOrUpdate. Only then are the
 * stats recorded and callback.success called. Any exception inside insert is counted as a failed
 * call and passed to callback.error.
 */
package unnamed;

import com.lark.oapi.service.calendar.v4.model.CalendarEvent;
import com.lark.oapi.service.calendar.v4.model.CreateCalendarEventReq;
import com.lark.oapi.service.calendar.v4.model.CreateCalendarEventResp;
import com.lark.oapi.service.calendar.v4.model.DeleteCalendarEventReq;
import com.lark.oapi.service.calendar.v4.model.PatchCalendarEventReq;
import com.lark.oapi.service.calendar.v4.model.PatchCalendarEventResp;
import com.lark.oapi.core.response.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteCalendarIntentService;
import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteEventResource;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

/**
 * Writes a reservation to the room's Lark/Feishu calendar: a new one is created, state 2 deletes
 * the event, any other state patches it. The result is stored locally and handed to the listener.
 * The mode picks the job; 4 is the insert.
 */
public final class InsertReservationTask implements Runnable {
    private static final String TAG = InsertReservationTask.class.getSimpleName();

    private final LarksuiteCalendarIntentService service;
    private final Reservation reservation;
    private final IReservationResponseListener callback;
    private final int mode;

    public InsertReservationTask(LarksuiteCalendarIntentService service, Reservation reservation,
                                 IReservationResponseListener callback, int mode) {
        this.service = service;
        this.reservation = reservation;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Any other mode throws straight out of run, outside insert's try, so the listener is
        // never called and nothing is recorded.
        switch (mode) {
            case 4:
                insert();
                break;
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
    }

    private void insert() {
        try {
            // Called first, so if this check throws, its exception reaches the catch before any
            // calendar request is sent.
            service.throwErrorIfRoomIsNotFree(reservation);
            final Room room = reservation.getRoom();
            // Passing null means the room's exchange id or the user's primary calendar is always
            // used, never an explicit calendar.
            final String calendarId = FetchReservationsTask.calendarIdFor(service, room, null);
            List<Reservation> result = new ArrayList<>();

            // A reservation with no id has no event yet, so it is created; one with an id already
            // maps to an event.
            if (reservation.getId() == null) {
                final CalendarEvent event = new LarksuiteEventResource(reservation).getExternalEntity();
                CreateCalendarEventResp response = (CreateCalendarEventResp) service.executeWithTokenRetry(
                        () -> LarksuiteCalendarIntentService.client.calendar().v4().calendarEvent().create(
                                CreateCalendarEventReq.newBuilder().calendarId(calendarId).calendarEvent(event).build(),
                                FetchReservationsTask.userOptions(service)),
                        room.getType());
                throwIfFailed(response);
                // The stored reservation is rebuilt from the event the server returns, paired with
                // the room, not copied from the input.
                result.add(new LarksuiteEventResource(response.getData().getEvent(), room).getReservation());
            } else {
                // The remote event id is derived from the local id through
                // Reservation.getOriginalId, for both delete and patch.
                final String eventId = Reservation.getOriginalId(reservation.getId());
                if (reservation.getState() == 2) {
                    BaseResponse<?> response = (BaseResponse<?>) service.executeWithTokenRetry(
                            () -> LarksuiteCalendarIntentService.client.calendar().v4().calendarEvent().delete(
                                    DeleteCalendarEventReq.newBuilder().calendarId(calendarId).eventId(eventId).build(),
                                    FetchReservationsTask.userOptions(service)),
                            room.getType());
                    throwIfFailed(response);
                    // A delete returns no event, so the input reservation itself is saved and
                    // returned.
                    result.add(reservation);
                } else {
                    final CalendarEvent event = new LarksuiteEventResource(reservation).getExternalEntity();
                    PatchCalendarEventResp response = (PatchCalendarEventResp) service.executeWithTokenRetry(
                            () -> LarksuiteCalendarIntentService.client.calendar().v4().calendarEvent().patch(
                                    PatchCalendarEventReq.newBuilder().calendarId(calendarId).eventId(eventId).calendarEvent(event).build(),
                                    FetchReservationsTask.userOptions(service)),
                            room.getType());
                    throwIfFailed(response);
                    result.add(new LarksuiteEventResource(response.getData().getEvent(), room).getReservation());
                }
            }

            // Local saving happens only after the remote call succeeded. A DAO exception here
            // still lands in the catch, where it is counted as a failed call even though the
            // calendar was already changed.
            for (Reservation saved : result) {
                service.getHelper().getDaoObject(Reservation.class).createOrUpdate(saved);
            }
            ApiStatsManager.recordExternalCalendarCall("larksuite", true);
            AppLogger.info(TAG, "Lark/Feishu reservation saved : [%s]", reservation);
            callback.success(result);
        } catch (Exception e) {
            ApiStatsManager.recordExternalCalendarCall("larksuite", false);
            AppLogger.error(TAG, "Lark/Feishu reservation insertion failed for : [%s] : Error : [%s]", reservation, e.getMessage());
            callback.error(e);
        }
    }

    /**
     * Shared by all three branches, so create, delete and patch report a refusal in the same way.
     */
    private static void throwIfFailed(BaseResponse<?> response) throws Exception {
        if (!response.success()) {
            throw new Exception("Lark/Feishu request failed : " + response.getCode() + " : " + response.getMsg());
        }
    }
}
