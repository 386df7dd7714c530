/*
 * Background service base that answers two intent actions: adding a reservation and fetching a
 * room's reservations over an optional date range. The work is done by abstract methods a subclass
 * supplies. Each answer goes to the ResultReceiver passed in the intent, with code 1 and
 * EXTRA_RESERVATIONS on success or code 0 and EXTRA_EXCEPTION on failure. The service also keeps
 * the local Room table and the "room_id" preferences consistent when a room is renamed or missing,
 * and sends package-only broadcasts when the attached room changes. An ORMLite query checks
 * whether a reservation overlaps others in the same room.
 */
package rs.brivirio.tiger.Calendar;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;
import unnamed.Checks;

/**
 * Subclasses supply the fetch, paginated fetch, insert and tag methods; everything else here is
 * shared.
 */
public abstract class CalendarIntentService extends IntentService implements ICalendarService {

    /**
     * Keys for intent extras and reply bundle entries; without a receiver under
     * EXTRA_RESULT_RECEIVER a request is dropped with only a log line.
     */
    public static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";
    public static final String EXTRA_RESERVATION = "EXTRA_RESERVATION";
    public static final String EXTRA_RESERVATIONS = "EXTRA_RESERVATIONS";
    public static final String EXTRA_START_DATE = "EXTRA_START_DATE";
    public static final String EXTRA_END_DATE = "EXTRA_END_DATE";
    public static final String EXTRA_EXCEPTION = "EXTRA_EXCEPTION";
    /**
     * The only two actions the switch in onHandleIntent handles; any other action passes the
     * checks but gets no reply at all.
     */
    public static final String ACTION_ADD_RESERVATION = "ACTION_ADD_RESERVATION";
    public static final String ACTION_GET_RESERVATION = "ACTION_GET_RESERVATION";
    private static final String TAG = CalendarIntentService.class.getSimpleName();
    public static final String EXTRA_ROOM = "EXTRA_ROOM";
    /**
     * Created on first use by getPreferenceStore; read it through that getter, since the field
     * stays null until then.
     */
    private PreferenceStore preferenceStore;

    public CalendarIntentService(String name) {
        super(name);
    }

    /**
     * Called from the transaction callback in correctMissingRoomError to send the room-deleted
     * broadcast.
     */
    public static void notifyAttachedRoomDeleted(CalendarIntentService service) {
        service.broadcastAttachedRoomDeleted();
    }

    private void broadcastAttachedRoomDeleted() {
        final Intent intent = new Intent("ACTION_ATTACHED_ROOM_DELETED");
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(intent);
        AppLogger.debug(TAG, "Broadcast sent : Room Deleted : [%s]", intent.getAction());
    }

    private void broadcastAttachedRoomRenamed() {
        final Intent intent = new Intent("ACTION_ATTACHED_ROOM_RENAMED");
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(intent);
        AppLogger.debug(TAG, "Broadcast sent : Room Updated : [%s]", intent.getAction());
    }

    public static String getLogTag() {
        return TAG;
    }

    /**
     * Reads EXTRA_RESERVATION and passes it with the listener to insertReservation; a missing
     * reservation is logged and handed to Checks.throwNullPointer instead.
     */
    private void intentActionAddReservation(Intent intent, IReservationResponseListener resultReservation) {
        Reservation reservation = (Reservation) intent.getSerializableExtra(CalendarIntentService.EXTRA_RESERVATION);
        if (reservation != null) {
            AppLogger.info(TAG, "Creating reservation");
            insertReservation(reservation, resultReservation);
        } else {
            NullPointerException message = new NullPointerException("Reservation is null");
            AppLogger.error(TAG, "NullPointerException : %s ", message.getMessage());
            Checks.throwNullPointer(message.getMessage());
        }
    }

    /**
     * Only the room is required; start and end dates may be absent and are passed on as null, just
     * like the two-argument getReservations.
     */
    private void intentActionGetReservation(Intent intent, IReservationResponseListener resultReservation) {
        final Room room = (Room) intent.getSerializableExtra(CalendarIntentService.EXTRA_ROOM);
        final DateTime startDate = (DateTime) intent.getSerializableExtra(CalendarIntentService.EXTRA_START_DATE);
        final DateTime endDate = (DateTime) intent.getSerializableExtra(CalendarIntentService.EXTRA_END_DATE);
        if (room != null) {
            getReservations(room, startDate, endDate, resultReservation);
        } else {
            NullPointerException message = new NullPointerException("Room is null");
            AppLogger.error(TAG, "NullPointerException : %s ", message.getMessage());
            Checks.throwNullPointer(message.getMessage());
        }
    }

    /**
     * Chooses between a full error log and a short debug line that defers to the fetch task's own
     * logging.
     */
    private void logActionError(String action, Exception e) {
        if (logsFullError(action)) {
            AppLogger.error(TAG, "Action : [%s] : Error : [%s] ", action, e.getMessage());
        } else {
            AppLogger.debug(TAG, "Action : [%s] : Error, ReservationFetchTask logs it", action);
        }
    }

    public static void logActionErrorFor(CalendarIntentService context, String action, Exception e) {
        context.logActionError(action, e);
    }

    /**
     * Logs full error for action, except for ACTION_GET_RESERVATION
     *
     * @return true if not ACTION_GET_RESERVATION
     */
    public static boolean logsFullError(String action) {
        // A null action also yields true, because equals(null) is false, so null actions get the
        // full error log.
        return !ACTION_GET_RESERVATION.equals(action);
    }

    /**
     * Returns null whenever nothing is written: a null new name, a null room, a null stored name,
     * or an unchanged name; otherwise it returns the same object, changed in place.
     */
    private Room updateRoomName(String newRoomName, Room previousRoom) {
        if (newRoomName == null) {
            AppLogger.debug(TAG, "Updating room name error: new room name can not be null");
            return null;
        }
        if (previousRoom == null) {
            AppLogger.debug(TAG, "Updating room name error: room can not be null");
            return null;
        }
        if (previousRoom.getName() == null) {
            AppLogger.debug(TAG, "Updating room name error: previous room name cannot be null");
            return null;
        }
        // Example: stored "Room A" and new "Room A" returns null, and the caller then keeps the
        // room it already had.
        if (previousRoom.getName().equals(newRoomName)) {
            return null;
        }
        AppLogger.debug(TAG, "Updating room name to %s", newRoomName);
        previousRoom.setName(newRoomName);
        // The row is saved before the table's last-update time is recorded.
        getHelper().getDaoObject(Room.class).update(previousRoom);

        (new DeviceInfo()).updateTableLastUpdate(Room.class);

        // parseInt throws if the stored value is not a number; with "room_id" = "12" and a room id
        // of 12 the rename broadcast is sent.
        int attachedRoomId = Integer.parseInt(getPreferenceStore().getValue("room_id"));
        if (attachedRoomId == previousRoom.getId()) {
            AppLogger.debug(TAG, "Updated room name to %s , broadcasting ", newRoomName);
            broadcastAttachedRoomRenamed();
        }
        return previousRoom;
    }

    /**
     * Deletes the missing room from the local DB and resets preferences that point to it
     */
    public void correctMissingRoomError(final Room room) throws SQLException {
        AppLogger.debug(TAG, "Correcting missing room [%s]", room.getId());
        // The delete and the preference reset run in one ORMLite transaction, which is rolled back
        // if the callable throws.
        TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() {
                DeviceInfo scanner = new DeviceInfo();
                getHelper().getDaoObject(Room.class).deleteById(room.getId());

                scanner.updateTableLastUpdate(Room.class);

                // The attached id is read before correctMissingRoomInPreferences can rewrite it,
                // so the check below compares against the value from before the reset.
                String attachedRoomServerId = getPreferenceStore().getValue("room_id");
                correctMissingRoomInPreferences(room);
                AppLogger.debug(getLogTag(), "Corrected missing room [%s]", room.toString());
                // Compares string forms, so a preference of "7" matches room id 7.
                if (attachedRoomServerId.equals(String.valueOf(room.getId()))) {
                    notifyAttachedRoomDeleted(CalendarIntentService.this);
                    AppLogger.debug(getLogTag(), "Correcting : Deleted missing room in preference [%s]", room.toString());
                }
                return null;
            }
        });
    }

    /**
     * Makes sure no preference is left with the local room id of the missing room,
     * instead sets it to the "no sync" default
     */
    public void correctMissingRoomInPreferences(Room missingRoom) {
        AppLogger.debug(TAG, "Correcting missing room in preference [%s]", missingRoom.getId());
        PreferenceStore preferenceStore = new PreferenceStore(App.getContext(), "ALL");
        // Walks every "room_id" preference in the "ALL" store; with values "5", "7", "5" and
        // missing room 5, two entries are reset to the no-sync default.
        List<Preference> preferences = preferenceStore.getAll("room_id");
        for (Preference value : preferences) {
            if (value.getValue().equals(String.valueOf(missingRoom.getId()))) {
                value.setValue(String.valueOf(App.getIntFromValues(CalendarDefaults.DEFAULT_ROOM_NO_SYNC)));
                preferenceStore.update(value);
                AppLogger.debug(TAG, "Correcting : Updated missing room in preference [%s]", missingRoom.getId());
            }
        }
    }

    /**
     * Looks the helper up on every call instead of caching it.
     */
    public DatabaseHelper getHelper() {
        return Utils.getDatabaseHelper(getApplicationContext());
    }

    public PreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStore(getApplicationContext());
        }
        return preferenceStore;
    }

    @Override
    public void getReservations(Room room, IReservationResponseListener reservationFetchTaskListener) {
        getReservations(room, null, null, reservationFetchTaskListener);
    }

    @Override
    public boolean isDateIntervalFree(Reservation toReservation, boolean excludeMe) throws SQLException {
        List<Reservation> queryResult = new ArrayList<>();
        AppLogger.debug(TAG, "Checking if date interval is free : %s ", toReservation.toString());
        // Collects stored reservations in the same room with a state other than 2 that overlap the
        // given interval.
        QueryBuilder<Reservation, Integer> queryBuilder = getHelper().<Reservation, Integer>getDaoObject(Reservation.class).queryBuilder();

        Where<Reservation, Integer> where = queryBuilder.where();

        // Sorting has no effect on the result, because only whether the list is empty matters.
        queryBuilder.orderBy("startDate", true);

        where.and(
                where.or(
                        where.and(
                                where.le("startDate", toReservation.getStartDateInGMT()),
                                where.gt("endDate", toReservation.getStartDateInGMT())
                        ),
                        where.and(
                                where.lt("startDate", toReservation.getEndDateInGMT()),
                                where.ge("endDate", toReservation.getEndDateInGMT())
                        ),
                        where.and(
                                where.ge("startDate", toReservation.getStartDateInGMT()),
                                where.le("endDate", toReservation.getEndDateInGMT())
                        )),
                where.eq("room_id", toReservation.getRoom().getId()),
                where.ne("state", 2));

        // The three OR branches match rows that contain the new start (start <= S < end), contain
        // the new end (start < E <= end), or lie inside [S, E]. For a new 10:00–11:00, a row
        // 09:00–10:00 only touches and is not matched, while 10:30–12:00 matches the second
        // branch.
        PreparedQuery<Reservation> query = queryBuilder.prepare();

        List<Reservation> tempResult = getHelper().getDaoObject(Reservation.class).query(query);
        // A null query result is treated as an empty list.
        if (tempResult != null) {
            queryResult = tempResult;
        }
        // Drops rows carrying the given reservation's own id, so an edited reservation does not
        // clash with its stored copy.
        if (excludeMe) {
            Iterator<Reservation> iterator = queryResult.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(toReservation.getId())) {
                    iterator.remove();
                }
            }
        }
        boolean isEmpty = queryResult.size() == 0;
        if (isEmpty) {
            AppLogger.debug(TAG, "Checking date interval :  is free : %s ", toReservation.toString());
        } else {
            AppLogger.debug(TAG, "Checking date interval : is not free : %s ", toReservation.toString());
        }
        return isEmpty;
	}

	@Override
	abstract public void getReservationsWithPagination(OAuthToken token, Room room, String action,
													   IReservationPaginationResponseListener resultReservation);

    @Override
    public abstract void getReservations(Room room, DateTime startDate, DateTime endDate, IReservationResponseListener resultReservation);

    public abstract String getTag();

    @Override
    public abstract void insertReservation(Reservation reservation, IReservationResponseListener reservationPushTaskIReservationResponseListener);

    /**
     * A null action or receiver throws before the bundle exists, so the catch only logs. Any later
     * exception is returned to the caller as code 0.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        String action = null;
        Bundle bundle = null;
        ResultReceiver resultReceiver = null;
        try {
            action = intent.getAction();
            AppLogger.debug(TAG, "Received Intent action: %s ", action);

            // The receiver is read before the action check so that both are known to the catch
            // block.
            resultReceiver = intent.getParcelableExtra(CalendarIntentService.EXTRA_RESULT_RECEIVER);
            if (action == null) {
                NullPointerException message = new NullPointerException("Action is null");
                AppLogger.error(TAG, "NullPointerException : %s ", message.getMessage());
                throw message;
            }
            if (resultReceiver == null) {
                NullPointerException message = new NullPointerException("Result receiver is null");
                AppLogger.error(TAG, "NullPointerException : %s ", message.getMessage());
                throw message;
            }

            // The catch block uses a non-null bundle as the sign that a reply can be sent; both
            // listeners fill this same bundle.
            bundle = new Bundle();
            // Copies held for the anonymous listeners, which can capture only effectively final
            // locals.
            final String finalAction = action;
            Bundle finalBundle = bundle;
            final ResultReceiver finalResultReceiver1 = resultReceiver;
            switch (action) {
                case ACTION_ADD_RESERVATION:
                    intentActionAddReservation(intent, new IReservationResponseListener() {
                        @Override
                        public void success(List<Reservation> reservations) {
                            finalBundle.putSerializable(EXTRA_RESERVATIONS, (Serializable) reservations);
                            AppLogger.debug(getLogTag(), "Action : [%s] : Successful", finalAction);
                            finalResultReceiver1.send(1, finalBundle);
                        }

                        @Override
                        public void error(Exception e) {
                            finalBundle.putSerializable(EXTRA_EXCEPTION, e);
                            AppLogger.error(getLogTag(), "Action : [%s] : Error : [%s] ", finalAction, e.getMessage());
                            finalResultReceiver1.send(0, finalBundle);
                        }
                    });
                    // Logged when the subclass call returns, which need not mean the listener has
                    // already replied.
                    AppLogger.debug(TAG, "Action : [%s] : sent broadcast", action);
                    break;
                case ACTION_GET_RESERVATION:
                    intentActionGetReservation(intent, new IReservationResponseListener() {
                        @Override
                        public void success(List<Reservation> reservations) {
                            finalBundle.putSerializable(EXTRA_RESERVATIONS, (Serializable) reservations);
                            AppLogger.debug(getLogTag(), "Action : [%s] : Successful", finalAction);
                            finalResultReceiver1.send(1, finalBundle);
                        }

                        @Override
                        public void error(Exception e) {
                            finalBundle.putSerializable(EXTRA_EXCEPTION, e);
                            // Routed through logActionError, so for this action only a short debug
                            // line is written.
                            CalendarIntentService.logActionErrorFor(CalendarIntentService.this, finalAction, e);
                            finalResultReceiver1.send(0, finalBundle);
                        }
                    });
                    AppLogger.debug(TAG, "Action : [%s] : sent broadcast", action);
                    break;
            }
        } catch (Exception ex) {
            Exception logged = ex;
            // Sends the failure as code 0 and returns; if sending throws, that second exception is
            // the one logged.
            if (bundle != null && resultReceiver != null) {
                // once the receiver is known, the error goes back to the caller
                try {
                    bundle.putSerializable(EXTRA_EXCEPTION, ex);
                    logActionError(action, ex);
                    resultReceiver.send(0, bundle);
                    return;
                } catch (Exception sendError) {
                    logged = sendError;
                }
            }
            AppLogger.error(TAG, "Exception: %s", logged.getMessage());
        }
    }

    /**
     * Throws error if room is not free, unless the reservation is in state 2
     */
    public void throwErrorIfRoomIsNotFree(Reservation toReservation) throws SQLException {
        // A reservation that already has an id is treated as stored, so its own row is left out of
        // the overlap check.
        final boolean excludeMe = toReservation.getId() != null;
        // Reservations in state 2 skip the check entirely; others throw via
        // Checks.throwIllegalState when any overlapping row remains.
        if (toReservation.getState() != 2 && !isDateIntervalFree(toReservation, excludeMe)) {
            final String message = "Interval not empty! START=" + toReservation.getStartDate().toString() + ", END=" + toReservation.getEndDate().toString() + ", IGNORE SELF=" + excludeMe;
            AppLogger.error(TAG, "IllegalStateException : %s ", message);
            Checks.throwIllegalState(message);
        } else {
            AppLogger.debug(TAG, "Do not through is Free Room");
        }
    }

    /**
     * Calls updateRoomName and returns same room if it wasn't updated
     */
    public Room updateRoomNameIfNecessary(String newRoomName, Room previousRoom) {
        // The result is null only when previousRoom itself is null, because every no-change case
        // falls back to previousRoom.
        Room updatedRoom = updateRoomName(newRoomName, previousRoom);
        if(updatedRoom != null) {
            // previousRoom already carries the new name here, since updateRoomName changed that
            // same object.
            AppLogger.debug(TAG, "Room name of [%s] updated to %s", previousRoom.getId(), previousRoom.getName());
            return updatedRoom;
        } else {
            //if not updated return the given room
            return previousRoom;
        }
    }
}
