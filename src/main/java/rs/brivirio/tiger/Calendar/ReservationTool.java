/*
 * Decides whether a room's reservation list has changed, sends new reservations to a calendar
 * service chosen by the room's type, and reads current, upcoming or windowed reservations from the
 * ORMLite database. Change detection keeps one hash per room id in each of two static maps, one
 * for the incoming direction and one for the outgoing direction. hasReservationDataChanged reads
 * and writes these maps, and a successful insert clears both entries for its room.
 * insertReservation is asynchronous and reports through a listener; insertReservationSynchronised
 * wraps it in a polling wait. readReservations first rewrites reservations that have ended to
 * state 2 and only then runs its query.
 */
package rs.brivirio.tiger.Calendar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.concurrent.ConcurrentHashMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.CalDav.CalDavCalendarIntentService;
import rs.brivirio.tiger.Calendar.DingTalk.DingTalkCalendarIntentService;
import rs.brivirio.tiger.Calendar.Domino.DominoCalendarIntentService;
import rs.brivirio.tiger.Calendar.Exchange.ExchangeCalendarIntentService;
import rs.brivirio.tiger.Calendar.Google.GoogleCalendarIntentService;
import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteCalendarIntentService;
import rs.brivirio.tiger.Calendar.Local.LocalCalendarIntentService;
import rs.brivirio.tiger.Calendar.Odoo.OdooCalendarIntentService;
import rs.brivirio.tiger.Calendar.Yandex.YandexCalendarIntentService;
import rs.brivirio.tiger.Calendar.Zoho.ZohoCalendarIntentService;
import rs.brivirio.tiger.Calendar.graph.GraphCalendarIntentService;
import rs.brivirio.tiger.Calendar.icalendar.ICalendarIntentService;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Ref;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.SettingKeys;
import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.NetworkResponseException;
import unnamed.StringBuilderUtils;

public class ReservationTool {

    private static final String TAG = ReservationTool.class.getSimpleName();

    /**
     * Maps room id to String.valueOf(fingerprint.hashCode()); ConcurrentHashMap rejects null keys,
     * which is why invalidateReservationHash returns early on a null id.
     */
    private static final ConcurrentHashMap<String, String> incomingRoomReservationHashes = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, String> outgoingRoomReservationHashes = new ConcurrentHashMap<>();

    /**
     * Set once in the static block below, so a setting change has no effect while this class stays
     * loaded.
     */
    private static final boolean useIncomingReservationCache;
    private static final boolean useOutgoingReservationCache;

    static {
        useIncomingReservationCache = App.getBoolFromValues(SettingKeys.USE_INCOMING_RESERVATION_CACHE);
        useOutgoingReservationCache = App.getBoolFromValues(SettingKeys.USE_OUTGOING_RESERVATION_CACHE);
    }

    /**
     * invalidateReservationHash treats any value other than INCOMING as outgoing.
     */
    public static final int RESERVATION_DIRECTION_INCOMING = 0;
    public static final int RESERVATION_DIRECTION_OUTGOING = 1;

    /**
     * Clears the stored hash for both directions, so the next hasReservationDataChanged call for
     * this room in either direction reports a change.
     */
    public static void invalidateReservationHash(String roomId) {
        invalidateReservationHash(roomId, RESERVATION_DIRECTION_INCOMING);
        invalidateReservationHash(roomId, RESERVATION_DIRECTION_OUTGOING);
    }

    /**
     * Invalidates the reservation cache (both incoming and outgoing) for all rooms.
     */
    public static void invalidateAllReservationHashes() {
        incomingRoomReservationHashes.clear();
        outgoingRoomReservationHashes.clear();
        AppLogger.log(TAG, "ReservationCache invalidated for all rooms");
    }

    /**
     * Invalidates the reservation cache for a specific room
     */
    public static void invalidateReservationHash(String roomId, int direction) {
        // A null id would make ConcurrentHashMap.remove throw, so it is ignored here.
        if (roomId == null) return;
        if (direction == RESERVATION_DIRECTION_INCOMING) {
            incomingRoomReservationHashes.remove(roomId);
        } else {
            outgoingRoomReservationHashes.remove(roomId);
        }
        // The outgoing direction is labelled "from calendar" in the logs, matching
        // hasReservationDataChanged.
        AppLogger.log(TAG, "ReservationCache (%s) Room [%s] invalidated", direction == RESERVATION_DIRECTION_INCOMING ? "incoming" : "from calendar", roomId);
    }

    /**
     * Generates reservation fingerprint string for comparison.
     * Sorts reservations by ID to get a consistent order.
     */
    public static String getReservationFingerprint(String roomId, List<Reservation> reservations) {
        // roomId plays no part in the result; only the list contents decide the fingerprint.
        StringBuilder builder = new StringBuilder();
        if (reservations == null || reservations.isEmpty()) {
            // A null list and an empty list give the same fingerprint, so switching between them
            // never counts as a change.
            builder.append("empty");
        } else {
			// Sort reservations by ID to ensure deterministic order
            Collections.sort(reservations, (first, second) -> {
                String firstReservationId = first.getId() != null ? first.getId() : "";
                String secondReservationId = second.getId() != null ? second.getId() : "";
                return firstReservationId.compareTo(secondReservationId);
            });
            // The count prefix separates lists whose entries would otherwise concatenate to the
            // same text.
            builder.append("CNT:").append(reservations.size()).append(";");
            for (Reservation reservation : reservations) {
                // Times are truncated to whole minutes, so a shift within the same minute is not
                // seen. For example, 1,700,000,059,999 ms and 1,700,000,040,000 ms both give
                // 28333334. A null date becomes 0.
                long startMin = reservation.getStartDateInGMT() != null ? (reservation.getStartDateInGMT().getTime() / 60000) : 0;
                long endMin = reservation.getEndDateInGMT() != null ? (reservation.getEndDateInGMT().getTime() / 60000) : 0;
				// Description and author enter the fingerprint only through String.hashCode, so
				// two texts with the same hash look identical. Null text is treated as "", whose
				// hash is 0.
				String desc = reservation.getDescription() != null ? reservation.getDescription() : "";
				String name = reservation.getAuthor() != null ? reservation.getAuthor() : "";
				// A null id is appended as the text "null" by StringBuilder.
				builder.append(reservation.getId()).append("|")
						.append(reservation.getState()).append("|")
						.append(startMin).append("|")
						.append(endMin).append("|")
						.append(desc.hashCode()).append("|")
						.append(name.hashCode()).append(";");
			}
		}
        return builder.toString();
    }

    /**
     * Returns true when the caller should treat the data as new, and records the new hash on a
     * miss. Calling it twice with identical lists returns true, then false, until the room is
     * invalidated.
     */
    public static boolean hasReservationDataChanged(String roomId, List<Reservation> reservations, int direction) {
        String cacheTag = (direction == RESERVATION_DIRECTION_INCOMING) ? "incoming" : "from calendar";
        // Incoming and outgoing each follow their own flag. Any other direction value counts as
        // enabled and uses the outgoing map.
        boolean isCacheEnabled = (direction == RESERVATION_DIRECTION_INCOMING) ? useIncomingReservationCache
                : direction != RESERVATION_DIRECTION_OUTGOING || useOutgoingReservationCache;
		if (!isCacheEnabled) {
            AppLogger.log(TAG, "ReservationCache (%s) disabled. Room [%s]", cacheTag, roomId);
            // With the cache disabled, nothing is stored, so every call reports a change.
            return true;
        }
        AppLogger.log(TAG, "ReservationCache (%s) enabled. Room [%s]", cacheTag, roomId);
		// Generate fingerprint and then hash it
		String fingerprint = getReservationFingerprint(roomId, reservations);
        // Only the int hash of the fingerprint is kept, which saves memory. Two fingerprints with
        // the same hashCode are therefore reported as unchanged.
        String currentHash = String.valueOf(fingerprint.hashCode());
		// With no stored entry, cachedHash is null, equals returns false, and the first call for a
		// room is always a miss.
		String cachedHash = (direction == RESERVATION_DIRECTION_INCOMING ? incomingRoomReservationHashes.get(roomId) : outgoingRoomReservationHashes.get(roomId));
		if (currentHash.equals(cachedHash)) {
            AppLogger.log(TAG, "ReservationCache (%s) Room [%s] RAM Cache HIT! Data is identical.", cacheTag, roomId);
			return false;
		} else {
            AppLogger.log(TAG, "ReservationCache (%s) Room [%s] RAM Cache MISS! Saving new data.", cacheTag, roomId);
            if (direction == RESERVATION_DIRECTION_INCOMING) incomingRoomReservationHashes.put(roomId, currentHash);
            else outgoingRoomReservationHashes.put(roomId, currentHash);
            return true;
        }
    }


    /*
     * If room is associated with a calendar, also sync reservation into calendar
     */
    public static void insertReservation(final Context context, final Reservation reservation, final IReservationResponseListener listener) throws NetworkResponseException {
        // Start time for the performance log written when the service reports success.
        final long startTime = Utils.getCurrentUnixTimestamp();
        // Invalid date or time definitions throw the exception that logIllegalArgument returns,
        // before any network check or dispatch.
        if (!reservation.isDateTimeDefinitionValid()) {
            throw StringBuilderUtils.logIllegalArgument(TAG, "IllegalArgumentException : %s ",
                    new Object[]{"Reservation creation is not allowed. The room might be closed on the defined date and time."},
                    "Reservation creation is not allowed. The room might be closed on the defined date and time.");
        }

        // The online check reads the reservation's own type, while dispatch below reads its room's
        // type. Types not listed here, such as the local fallback, skip the check.
        if ((reservation.getType() == Room.Type.EXCHANGE
                || reservation.getType() == Room.Type.GRAPH
                || reservation.getType() == Room.Type.GOOGLE
                || reservation.getType() == Room.Type.CALDAV
                || reservation.getType() == Room.Type.ICALENDAR
                || reservation.getType() == Room.Type.YANDEX
                || reservation.getType() == Room.Type.ODOO
                || reservation.getType() == Room.Type.ZOHO
                || reservation.getType() == Room.Type.LARK
                || reservation.getType() == Room.Type.FEISHU
                || reservation.getType() == Room.Type.DOMINO
				|| reservation.getType() == Room.Type.DINGTALK
				|| reservation.getType() == Room.Type.DINGTALK_INTL)
                && !App.isOnline()) {
            AppLogger.logError(TAG, "NetworkException : %s ", "No network connection");
            throw new NetworkResponseException("No network connection");
        }

        Intent syncIntent = null;

        // reservation.getRoom() is dereferenced here, so the room must be set. Lark and Feishu
        // share one service, and so do both DingTalk types.
        if (reservation.getRoom().getType().equals(Room.Type.GOOGLE)) {
            syncIntent = new Intent(context, GoogleCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.EXCHANGE)) {
            syncIntent = new Intent(context, ExchangeCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.GRAPH)) {
            syncIntent = new Intent(context, GraphCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.ICALENDAR)) {
            syncIntent = new Intent(context, ICalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.CALDAV)) {
            syncIntent = new Intent(context, CalDavCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.YANDEX)) {
            syncIntent = new Intent(context, YandexCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.ODOO)) {
            syncIntent = new Intent(context, OdooCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.ZOHO)) {
            syncIntent = new Intent(context, ZohoCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.LARK) || reservation.getRoom().getType().equals(Room.Type.FEISHU)) {
            syncIntent = new Intent(context, LarksuiteCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.DINGTALK) || reservation.getRoom().getType().equals(Room.Type.DINGTALK_INTL)) {
            syncIntent = new Intent(context, DingTalkCalendarIntentService.class);
        } else if (reservation.getRoom().getType().equals(Room.Type.DOMINO)) {
            syncIntent = new Intent(context, DominoCalendarIntentService.class);
        } else {
            // Any room type not matched above falls back to the local calendar service.
            syncIntent = new Intent(context, LocalCalendarIntentService.class);
        }


        // The target service is chosen by class; the action string and extras carry the request
        // and the reply channel.
        syncIntent.setAction("ACTION_ADD_RESERVATION");

        syncIntent.putExtra("EXTRA_RESERVATION", reservation);



        // Built with a null Handler, so onReceiveResult runs on whatever thread the service sends
        // from, not on the caller's thread.
        syncIntent.putExtra("EXTRA_RESULT_RECEIVER", new ResultReceiver(null) {

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // A positive resultCode means success; zero or negative takes the failure branch.
                if (resultCode > 0) {

                    AppLogger.log(TAG, "[Performance] insertReservation: %d ms", Utils.getCurrentUnixTimestamp() - startTime);
                    if (reservation.getRoom() != null) {
                        // Dropping both hashes makes the next comparison for this room report a
                        // change, so the new reservation is picked up.
                        invalidateReservationHash(String.valueOf(reservation.getRoom().getId()));
                    }
					try {
                        // The unchecked cast, a missing bundle and exceptions thrown by
                        // listener.success all end in listener.error. A listener can therefore get
                        // success followed by error.
                        listener.success((List<Reservation>) resultData.getSerializable("EXTRA_RESERVATIONS"));
                    } catch (Exception ex) {
                        AppLogger.logError(TAG, "[Performance] insertReservation failed : %s ",ex.getMessage());
                        listener.error(ex);
                    }

                } else {
                    // The bundle may carry no exception, in which case listener.error receives
                    // null.
                    Exception ex = (Exception) resultData.getSerializable("EXTRA_EXCEPTION");
                    if (ex != null) {
                        AppLogger.logError(TAG, "[Performance] insertReservation failed : %s ", ex.getMessage());
                    }
                    listener.error(ex);
                }
            }
        });

        // startService returns at once; the listener is called later from the receiver above.
        context.startService(syncIntent);
    }


    /**
     * Blocks the calling thread until the listener fires, by polling two Refs that the receiver
     * thread sets.
     */
    public static List<Reservation> insertReservationSynchronised(Context context, Reservation reservation) throws Exception {
        AppLogger.log(TAG, "Syncing new reservation into calendar service");

        final Ref<List<Reservation>> resultList = new Ref<>();
        final Ref<Exception> exception = new Ref<>();

        insertReservation(context, reservation, new IReservationResponseListener() {

            @Override
            public void success(List<Reservation> reservationList) {
                // A null list from the service still becomes a non-null empty list, so the wait
                // loop below can exit on success.
                resultList.value = new ArrayList<Reservation>();

                if (reservationList != null)
                    resultList.value.addAll(reservationList);
                AppLogger.log(TAG, "Synced new reservation into calendar service");
            }

            @Override
            public void error(Exception ex) {
                // A service answer without an exception still ends the wait below.
                exception.value = ex != null ? ex : new Exception("Calendar service failed without an exception");
                AppLogger.logError(TAG, "Syncing new reservation into calendar service  failed : Error : [%s] :", exception.value.getMessage());
            }
        });

        // Checks every 100 ms; the loop ends only once success or error has set a value, with no
        // time limit.
        do {
            Thread.sleep(100);
        } while (resultList.value == null && exception.value == null);

        // The exception is checked first, so it wins if both values were set.
        if (exception.value != null) {
            throw exception.value;
        }

        return resultList.value;

    }


    /**
     * Returns the earliest active reservation overlapping now, or else the earliest one starting
     * within the next 30 minutes, or null. A null roomId searches all rooms. Example: at 10:00
     * GMT, a 09:30–10:15 booking is returned by the first query; failing that, one starting at
     * 10:20 qualifies and one at 10:31 does not.
     */
    public static Reservation getCurrentReservation(Context context, String roomId) throws SQLException {
        AppLogger.log(TAG, "Get current or next (30 min) reservation");

        DatabaseHelper helper = Utils.getDatabaseHelper(context);

        RuntimeExceptionDao<Reservation, String> reservationDao = helper.getDaoObject(Reservation.class);

        // The zone only affects the plusMinutes arithmetic; toDate yields the same instant in any
        // zone.
        DateTime gmt = new DateTime(DateTimeZone.forID("Etc/GMT"));
        Date now = gmt.toDate();
        Date nextHalfHour = gmt.plusMinutes(30).toDate();

        QueryBuilder<Reservation, String> queryBuilder = reservationDao.queryBuilder();
        // Ascending order makes queryForFirst return the earliest start among matches.
        queryBuilder.orderBy("startDate", true);
        Where<Reservation, String> where = queryBuilder.where();


        if (roomId != null) {
            where.eq("room_id", roomId).and().le("startDate", now).and().ge("endDate", now).and().ne("state", 2);
        } else {
            where.le("startDate", now).and().ge("endDate", now).and().ne("state", 2);
        }

        // Ongoing means startDate <= now <= endDate, both ends inclusive, excluding state 2.
        Reservation reservation = reservationDao.queryForFirst(queryBuilder.prepare());

        if (reservation != null) {
            AppLogger.log(TAG, "Found ongoing reservation : %s ", reservation.toString());
            return reservation;
        }

        // A fresh builder is needed because the first builder's where clause is already set.
        queryBuilder = reservationDao.queryBuilder();
        queryBuilder.orderBy("startDate", true);
        where = queryBuilder.where();

        // Upcoming means now < startDate <= now + 30 min, so it never overlaps the ongoing case.
        if (roomId != null) {
            where.eq("room_id", roomId).and().gt("startDate", now).and().le("startDate", nextHalfHour).and().ne("state", 2);
        } else {
            where.gt("startDate", now).and().le("startDate", nextHalfHour).and().ne("state", 2);
        }

        reservation = reservationDao.queryForFirst(queryBuilder.prepare());

        if (reservation != null) {
            AppLogger.log(TAG, "Found upcoming reservation next (30 min) reservation : %s", reservation.toString());
            return reservation;
        }

        return null;
    }

    /**
     * Reads reservations from the database, filtering by room ID and time window.
     * Automatically marks expired reservations as cancelled (Auto-healing).
     *
     * @param context Android context
     * @param roomId ID of the room (null for all rooms)
     * @param limit Maximum number of results
     * @param lookAheadDays Number of days to look ahead (negative for default)
     * @return List of reservations
     * @throws SQLException If database operation fails
     */
    public static List<Reservation> readReservations(Context context, Integer roomId, long limit, int lookAheadDays) throws SQLException {


        AppLogger.log(TAG, "Fetching reservations, room [%d] limit [%d] lookAheadDays [%d]", roomId, limit, lookAheadDays);

        DatabaseHelper helper = Utils.getDatabaseHelper(context);

        RuntimeExceptionDao<Reservation, String> reservationDao = helper.getDaoObject(Reservation.class);
        

        // Runs before the query so rows whose end has passed are already in state 2. The
        // non-overview branches exclude state 2, while the overview branch keeps such rows through
        // its look-back window.
        updateExpiredReservationsStatus(reservationDao);

        QueryBuilder<Reservation, String> queryBuilder = reservationDao.queryBuilder();
        Where<Reservation, String> where = queryBuilder.where();

        // Used only by the overview-screen branches to extend the window into the past.
        Integer lookBackHours = App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS);

        queryBuilder.orderBy("startDate", true);

        DeviceInfo deviceInfo = new DeviceInfo();

        // A limit of zero or less means no row limit.
        if (limit > 0) {
            queryBuilder.limit(limit);
        }

        // Negative means use the configured default. Zero means no time window at all, only the
        // room and state filters.
        if (lookAheadDays < 0) {
            lookAheadDays = App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_AHEAD_DAYS);
        }
        if (roomId != null) {


            if (lookAheadDays > 0) {

                // Overview screens get startDate <= now + lookAheadDays and endDate >= now -
                // lookBackHours, with no state filter. With 7 days and 2 hours, a booking that
                // ended an hour ago appears here but not in the other branch, which needs endDate
                // >= now and state != 2.
                if (deviceInfo.getDeviceType().equals("overview-screen")) {
                    where.and(
                            where.eq("room_id", roomId),
                            where.and(
                                    where.le("startDate", new DateTime(DateTimeZone.forID("Etc/GMT")).plusDays(lookAheadDays).toDate()),
                                    where.ge("endDate", new DateTime(DateTimeZone.forID("Etc/GMT")).minusHours(lookBackHours).toDate())));

                } else {
                    where.and(where.eq("room_id", roomId),
                            where.ne("state", 2),
                            where.and(
                                    where.le("startDate", new DateTime(DateTimeZone.forID("Etc/GMT")).plusDays(lookAheadDays).toDate()),
                                    where.ge("endDate", new DateTime(DateTimeZone.forID("Etc/GMT")).toDate())));
                }

            } else {
                where.and(
                        where.eq("room_id", roomId),
                        where.ne("state", 2));
            }


        } else {


            // Same branches as for a single room, without the room_id condition.
            if (lookAheadDays > 0) {



                if (deviceInfo.getDeviceType().equals("overview-screen")) {
                    where.and(
                            where.le("startDate", new DateTime(DateTimeZone.forID("Etc/GMT")).plusDays(lookAheadDays).toDate()),
                            where.ge("endDate", new DateTime(DateTimeZone.forID("Etc/GMT")).minusHours(lookBackHours).toDate()));

                } else {
                    where.and(
                            where.ne("state", 2),
                            where.and(
                                    where.le("startDate", new DateTime(DateTimeZone.forID("Etc/GMT")).plusDays(lookAheadDays).toDate()),
                                    where.ge("endDate", new DateTime(DateTimeZone.forID("Etc/GMT")).toDate())));
                }

            } else {
                where.ne("state", 2);
            }


        }

        PreparedQuery<Reservation> preparedQuery = queryBuilder.prepare();
        // The prepared query is run on a second DAO lookup for the same Reservation class.
        List<Reservation> reservations = helper.getDaoObject(Reservation.class).query(preparedQuery);

        List<Reservation> reservationList = new ArrayList<>();

        // A null query result is turned into an empty list, so callers never receive null.
        if (reservations != null) {
            reservationList = reservations;
        }

        AppLogger.log(TAG, "Fetched reservations, room [%d] length %d", roomId, reservationList.size());

        return reservationList;

    }


    /**
     * Removes, in place, every reservation whose room id equals RoomId and returns the same list
     * object. Reservations without a room are kept. The list must support Iterator.remove.
     */
    public static List<Reservation> removeReservationsOfRoom(int RoomId, List<Reservation> reservations) {

        AppLogger.log(TAG, "Removing reservations of a room [%s] ", RoomId);
        Iterator<Reservation> iter = reservations.listIterator();
        while (iter.hasNext()) {
            Reservation res = iter.next();
            if (res.getRoom() != null && res.getRoom().getId() == RoomId) {
                iter.remove();
            }
        }
        return reservations;
    }

	/**
     * Self-healing mechanism to update database state for reservations that have physically ended
     */
    public static void updateExpiredReservationsStatus(RuntimeExceptionDao<Reservation, String> dao) {
        // Every row with endDate <= now is set to state 2, including rows already in that state.
        // The boundary is inclusive, so a row ending exactly now counts as expired here, although
        // getCurrentReservation's endDate >= now test would still treat it as ongoing.
        try {
            UpdateBuilder<Reservation, String> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("state", 2);
            updateBuilder.where().le("endDate", new DateTime(DateTimeZone.forID("Etc/GMT")).toDate());
            
            int rowsUpdated = updateBuilder.update();
            
            // Logs only when at least one row was updated.
            if (rowsUpdated > 0) {
                AppLogger.log(TAG, "Successfully cancelled %d expired reservations.", rowsUpdated);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, StringBuilderUtils.appendThrowable(e, new StringBuilder("Failed to update expired reservations: ")), e);
        }
    }

}
