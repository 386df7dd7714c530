/*
 * Runs as a Runnable that resolves which calendar to read, turns the two times into whole epoch
 * seconds, and asks the Lark client for the instance view of that calendar through
 * service.executeWithTokenRetry with the room type. Items that survive service.filterInstances are
 * appended to the caller's reservations list, and the whole list is converted and passed to
 * callback.success. Each outcome is also counted in ApiStatsManager. calendarIdFor and userOptions
 * are shared with InsertReservationTask, so changes to them affect both reading and writing.
 */
package unnamed;

import com.lark.oapi.core.request.RequestOptions;
import com.lark.oapi.service.calendar.v4.model.InstanceViewCalendarEventReq;
import com.lark.oapi.service.calendar.v4.model.InstanceViewCalendarEventResp;
import com.lark.oapi.service.calendar.v4.model.Instance;

import java.util.ArrayList;

import org.joda.time.DateTime;

import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteCalendarIntentService;
import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteEventResource;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Models.Room;

/**
 * Reads the event instances of a room's Lark/Feishu calendar between two times and hands them to
 * the listener as reservations. A null calendar id means the room's exchange id, or the primary
 * calendar of the authorised user when the room has none.
 */
public final class FetchReservationsTask implements Runnable {
    private static final String TAG = FetchReservationsTask.class.getSimpleName();

    private final LarksuiteCalendarIntentService service;
    private final Room room;
    private final DateTime minTime;
    private final DateTime maxTime;
    private final String calendarId;
    /**
     * Owned by the caller and only appended to, so any entries it already holds are also converted
     * and passed to success.
     */
    private final ArrayList<LarksuiteEventResource> reservations;
    private final IReservationResponseListener callback;

    public FetchReservationsTask(LarksuiteCalendarIntentService service, Room room, DateTime minTime, DateTime maxTime,
                                 String calendarId, ArrayList<LarksuiteEventResource> reservations,
                                 IReservationResponseListener callback) {
        this.service = service;
        this.room = room;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.calendarId = calendarId;
        this.reservations = reservations;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final String calendar = calendarIdFor(service, room, calendarId);
            // Integer division drops the milliseconds, so 90500 ms becomes "90"; an event ending
            // inside that last partial second may fall outside the range.
            final String startTime = String.valueOf(minTime.getMillis() / 1000L);
            final String endTime = String.valueOf(maxTime.getMillis() / 1000L);
            // The lambda can only capture effectively final locals, which is why calendar and both
            // times are final; the cast assumes the call returns the instance view response.
            InstanceViewCalendarEventResp response = (InstanceViewCalendarEventResp) service.executeWithTokenRetry(
                    () -> LarksuiteCalendarIntentService.client.calendar().v4().calendarEvent().instanceView(
                            InstanceViewCalendarEventReq.newBuilder().calendarId(calendar).startTime(startTime).endTime(endTime).build(),
                            userOptions(service)),
                    room.getType());
            // A refused request is raised here so that it takes the same catch path as a thrown
            // one.
            if (!response.success()) {
                throw new Exception("Lark/Feishu instance view failed : " + response.getCode() + " : " + response.getMsg());
            }
            // Missing data or items adds nothing, but the listener still gets success with
            // whatever the list already holds.
            Instance[] items = response.getData() != null ? response.getData().getItems() : null;
            if (items != null) {
                reservations.addAll(service.filterInstances(items, room));
            }
            ApiStatsManager.recordExternalCalendarCall("larksuite", true);
            callback.success(service.externalCalendarResourceToReservation(reservations));
        } catch (Exception e) {
            // Every failure ends here, including a missing calendar, so run never throws and the
            // listener always hears back once.
            ApiStatsManager.recordExternalCalendarCall("larksuite", false);
            AppLogger.error(TAG, "Fetching Lark/Feishu reservations failed : [%s]", e.getMessage());
            callback.error(e);
        }
    }

    /**
     * The stored user token, or the "access_token" setting before the first refresh stored one.
     */
    static RequestOptions userOptions(LarksuiteCalendarIntentService service) {
        return RequestOptions.newBuilder().userAccessToken(userToken(service)).build();
    }

    private static String userToken(LarksuiteCalendarIntentService service) {
        // A new store is built and loaded on each call rather than cached, so the most recently
        // stored token is read.
        TokenStore tokenStore = new TokenStore();
        tokenStore.load();
        return tokenStore.accessToken != null ? tokenStore.accessToken : service.getPreferenceStore().getValue("access_token");
    }

    /**
     * Tries the given id, then a non-empty exchange id, then the user's primary calendar; an
     * exchange id of "" falls through to the primary lookup.
     */
    static String calendarIdFor(LarksuiteCalendarIntentService service, Room room, String calendarId) throws Exception {
        if (calendarId != null) {
            return calendarId;
        }
        if (room.getExchangeId() != null && !room.getExchangeId().isEmpty()) {
            return room.getExchangeId();
        }
        String primary = LarksuiteCalendarIntentService.getPrimaryCalendarId(LarksuiteCalendarIntentService.client, userToken(service));
        // With no primary calendar the caller gets an exception instead of a null id.
        if (primary == null) {
            throw new Exception("No Lark/Feishu calendar for room " + room.getId());
        }
        return primary;
    }
}
