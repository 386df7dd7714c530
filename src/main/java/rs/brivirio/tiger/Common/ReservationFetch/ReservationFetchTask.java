/*
 * Runs one reservation sync cycle per run() call. A call is refused while the previous cycle is
 * still open (fetch_end false); otherwise it stops the calendar services started last time and
 * spawns a low-priority background thread. That thread reads the assigned room id from preferences
 * and prunes stale reservations on overview screens. For each used room that this device type
 * should show, it starts a provider-specific intent service whose ResultReceiver feeds a listener.
 * Every room, whether skipped or answered, bumps a shared counter, and the room that brings it to
 * the room count sets fetch_end and broadcasts ACTION_RESERVATIONS_UPDATED; static trackers keep
 * per-room failure and calendar-access state across runs and instances.
 */
package rs.brivirio.tiger.Common.ReservationFetch;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.CalDav.CalDavCalendarIntentService;
import rs.brivirio.tiger.Calendar.DingTalk.DingTalkCalendarIntentService;
import rs.brivirio.tiger.Calendar.Domino.DominoCalendarIntentService;
import rs.brivirio.tiger.Calendar.Exchange.ExchangeCalendarIntentService;
import rs.brivirio.tiger.Calendar.Google.GoogleCalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteCalendarIntentService;
import rs.brivirio.tiger.Calendar.Local.LocalCalendarIntentService;
import rs.brivirio.tiger.Calendar.Odoo.OdooCalendarIntentService;
import rs.brivirio.tiger.Calendar.ReservationTool;
import rs.brivirio.tiger.Calendar.Yandex.YandexCalendarIntentService;
import rs.brivirio.tiger.Calendar.Zoho.ZohoCalendarIntentService;
import rs.brivirio.tiger.Calendar.graph.GraphCalendarIntentService;
import rs.brivirio.tiger.Calendar.icalendar.ICalendarIntentService;
import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;

public class ReservationFetchTask implements Runnable {

    private static final String TAG = "ReservationFetchTask";
    /**
     * Services started in the current cycle; the next run() stops each of them and clears the list
     * before starting new ones. Being static, it is shared by every instance.
     */
    public static List<Intent> intents = new ArrayList<>();
    /**
     * True when no cycle is in progress. It is cleared only after the room id parses, and set back
     * by whichever path ends the cycle: the last counted room, an empty room list, a missing room
     * id, or an exception in the fetch thread.
     */
    public static boolean fetch_end = true;
    /**
     * Thread of the most recent cycle; run() interrupts it before replacing it, which makes a
     * pending Thread.sleep between rooms throw into the outer catch.
     */
    public static Thread fetchThread;
    /**
     * Counts run() calls refused because the previous cycle had not ended; nothing in this class
     * resets it.
     */
    public static int failed_fetch_counter;
    /**
     * Static, so per-room access state survives across runs and instances.
     */
    private static final CalendarAccessTracker calendarAccess = new CalendarAccessTracker();
    private static final CalendarFailureLog calendarFailures = new CalendarFailureLog();
    /**
     * Whether the last access broadcast reported the calendar as not accessible; used only to log
     * the shown or cleared transition once per change.
     */
    private static volatile boolean calendarAccessMessageShown = false;
    /**
     * One-shot latch so repeated reporting failures produce a single error log line.
     */
    private static volatile boolean calendarReportingErrorLogged = false;
    /**
     * Service context that supplies the database helper and is used to start and stop services and
     * send broadcasts.
     */
    public OrmLiteBaseService<DatabaseHelper> mContext;
    /**
     * Its device type string decides which rooms are fetched and how long to pause between them.
     */
    DeviceInfo deviceInfo;

    public ReservationFetchTask(OrmLiteBaseService<DatabaseHelper> mContext) {
        this.mContext = mContext;
        deviceInfo = new DeviceInfo();
    }

    /**
     * Deletes every reservation whose endDate is at or before the current UTC time minus the
     * configured look-back hours, and returns the row count. For example, with a look-back of 2
     * hours at 12:00 UTC, anything ending at 10:00 or earlier is removed. The result is 0 when the
     * device is not an overview screen.
     */
    private int deleteOutDateReservations(){
        // Exact match here, whereas run() uses contains() on the device type. A type string that
        // merely contains "overview-screen" therefore pauses like an overview screen but skips
        // this pruning.
        if (!deviceInfo.getDeviceType().equals("overview-screen")) {
            AppLogger.info(TAG, "Skipping outdated deletion: not an overview-screen");
            return 0;
        }

        final RuntimeExceptionDao<Reservation, Integer> dao = mContext.getHelper().getDaoObject(Reservation.class);

        return dao.callBatchTasks(() -> {
            AppLogger.info(TAG, "Deleting out dated reservations");
            final DeleteBuilder<Reservation, Integer> deleteBuilder = dao.deleteBuilder();
            final Date datetime = new DateTime(DateTimeZone.forID("Etc/GMT")).minusHours(App.getIntFromValues(CalendarDefaults.DEFAULT_LOOK_BACK_HOURS)).toDate();
            deleteBuilder.where().le("endDate", datetime);
            int rowsAffected =  deleteBuilder.delete();
            // Stored hashes are dropped only when rows were actually removed; with zero deletions
            // they stay as they are.
            if (rowsAffected > 0) ReservationTool.invalidateAllReservationHashes();
            return rowsAffected;
        });
    }

    /**
     * Removes all rows of one room and returns how many went. It is called inside the save
     * transaction before the fresh list is inserted, so a room's reservations are replaced rather
     * than merged.
     */
    private int deleteReservationsOfRoom(final int roomId){
        final RuntimeExceptionDao<Reservation, Integer> dao = mContext.getHelper().getDaoObject(Reservation.class);
        return dao.callBatchTasks(() -> {
            AppLogger.info(TAG, "Deleting reservation for room: %d", roomId);
            final DeleteBuilder<Reservation, Integer> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("room_id", roomId);
            return deleteBuilder.delete();
        });
    }

    /**
     * Maps the room type to its calendar service: Lark and Feishu share one service, both DingTalk
     * variants share another, and any unmatched type falls through to the local service. The
     * result comes back through the attached ResultReceiver and is handed to the listener.
     */
    private void fetchWithIntentService(Room room, IReservationResponseListener listener){
        Intent fetchIntent;
        AppLogger.info(TAG, "Preparing intent from room type: %s", room.getType());
        if (room.getType().equals(Room.Type.GOOGLE)) {
            fetchIntent = new Intent(mContext, GoogleCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.EXCHANGE)){
            fetchIntent = new Intent(mContext, ExchangeCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.GRAPH)){
            fetchIntent = new Intent(mContext, GraphCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.ICALENDAR)){
            fetchIntent = new Intent(mContext, ICalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.CALDAV)){
            fetchIntent = new Intent(mContext, CalDavCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.YANDEX)){
            fetchIntent = new Intent(mContext, YandexCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.ODOO)){
            fetchIntent = new Intent(mContext, OdooCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.ZOHO)){
            fetchIntent = new Intent(mContext, ZohoCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.LARK) || room.getType().equals(Room.Type.FEISHU)){
            fetchIntent = new Intent(mContext, LarksuiteCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.DINGTALK) || room.getType().equals(Room.Type.DINGTALK_INTL)){
            fetchIntent = new Intent(mContext, DingTalkCalendarIntentService.class);
        } else if (room.getType().equals(Room.Type.DOMINO)){
            fetchIntent = new Intent(mContext, DominoCalendarIntentService.class);
        } else {
            fetchIntent = new Intent(mContext, LocalCalendarIntentService.class);
        }

        fetchIntent.setAction("ACTION_GET_RESERVATION");
        fetchIntent.putExtra("EXTRA_ROOM", room);
        // No Handler is given, so results are not posted to a Looper; the listener's database work
        // runs on whatever thread delivers the result.
        fetchIntent.putExtra("EXTRA_RESULT_RECEIVER", new ResultReceiver(null){
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                AppLogger.info(TAG, room.getType() + " result received with result : " + String.valueOf(resultCode));
                try {
                    // A positive code means success with a list under EXTRA_RESERVATIONS; zero or
                    // negative passes EXTRA_EXCEPTION to error(). Any exception from either branch
                    // is logged and swallowed, including a failed cast or one thrown by the
                    // listener.
                    if (resultCode > 0)
                        listener.success((List<Reservation>) resultData.getSerializable("EXTRA_RESERVATIONS"));
                    else
                        listener.error((Exception) resultData.getSerializable("EXTRA_EXCEPTION"));
                } catch (Exception e) {
                    AppLogger.error(TAG, room.getType() + " result exception: %s", e.getMessage());
                }
            }
        });

        // The intent is recorded after starting so the next run() can stop this service.
        mContext.startService(fetchIntent);
        intents.add(fetchIntent);
    }

    /**
     * Collects the ids of rooms whose access is still tracked for this device and assignment, then
     * hands them to retainRooms. When that returns true, an accessible=true broadcast is sent. A
     * null room list passes an empty id list.
     */
    private void forgetCalendarAccessOfRoomsNotFetched(List<Room> rooms, int roomId) {
        ArrayList<Integer> stillFetched = new ArrayList<>();
        if (rooms != null) {
            for (Room room : rooms) {
                if (tracksCalendarAccess(room, roomId)) {
                    stillFetched.add(room.getId());
                }
            }
        }
        if (calendarAccess.retainRooms(stillFetched)) {
            sendCalendarAccessBroadcast(true);
        }
    }

    private static String failureLabel(Room room) {
        return CalendarFailureLog.roomLabel(
            room.getId(),
            room.getName(),
            room.getType(),
            room.getExchangeId());
    }

    /**
     * Only the first reporting exception since process start is logged; later ones are silently
     * ignored.
     */
    private static void logCalendarReportingError(Exception exception) {
        if (!calendarReportingErrorLogged) {
            calendarReportingErrorLogged = true;
            AppLogger.error(TAG, "Calendar result reporting failed, logged once: %s", exception.toString());
        }
    }

    // Starts a background thread that fetches reservations of all used rooms
    @Override
    public void run() {
        AppLogger.info(TAG, "Running Reservation Fetcher task ...");

        // A cycle still open means the previous thread has not reached a completion path, so this
        // call is counted and dropped instead of overlapping it.
        if(!fetch_end){
            failed_fetch_counter++;
            AppLogger.info(TAG, "Reservation Fetching failed for %s times", failed_fetch_counter);
            return;
        }

        // Stop services started by previous intents
        if(intents.size() > 0){
            // Services from the previous cycle are stopped so their late results do not mix with
            // this one.
            for (Intent intent:intents){
                mContext.stopService(intent);
            }
            intents.clear();
        }

        if(fetchThread != null){
            fetchThread.interrupt();
            fetchThread = null;
        }

        fetchThread = (new Thread(new Runnable() {
            @Override
            public void run() {
                String roomIdStr = new PreferenceStore(App.getContext()).getValue("room_id");
                final AtomicBoolean anyRoomUpdated = new AtomicBoolean(false);
                boolean required = false;

                // Walks the string by code point and stops at the first non-whitespace one. As a
                // result, required ends true only if at least one non-whitespace character exists;
                // null, empty or all-whitespace values leave it false.
                if (roomIdStr != null) {
                    for (int i = 0, len = roomIdStr.length(); i < len; i += Character.charCount(roomIdStr.codePointAt(i))) {
                        if (Character.isWhitespace(roomIdStr.codePointAt(i))) {
                            required = false;
                        } else {
                            required = true;
                            break;
                        }
                    }
                }

                // This return leaves fetch_end true, so the next run() is allowed to start.
                if (!required) {
                    AppLogger.warn(TAG, "ROOM_ID is null – device not assigned to a room yet");
                    fetch_end = true;
                    return;
                }

                // Surrounding whitespace is trimmed first; throws for a value that is still not a
                // plain integer. This happens before fetch_end is cleared and outside the try, so the
                // next run is not blocked.
                final int assignedRoomId = Integer.parseInt(roomIdStr.trim());
                // From here until a completion path sets it back, new run() calls are refused.
                fetch_end = false;

                try {
                    // Cycle start time; each room's logged execution time is measured from here,
                    // not from its own request.
                    final long start = Utils.getCurrentUnixTimestamp();
                    // Shared by callbacks that may arrive on other threads, hence atomic. The
                    // increment that equals rooms.size() identifies the last room and ends the
                    // cycle.
                    final AtomicInteger finishedRoomCallsCount = new AtomicInteger(0);

                    // Fetch all used rooms from the database
                    List<Room> rooms = DatabaseTool.getUsedRoomsList(mContext.getHelper());
                    // Access bookkeeping errors go to the once-only log so they cannot abort the
                    // fetch.
                    try {
                        forgetCalendarAccessOfRoomsNotFetched(rooms, assignedRoomId);
                    } catch (Exception e) {
                        logCalendarReportingError(e);
                    }

                    // Delete stale reservations for overview-screen
                    deleteOutDateReservations();

                    // If no rooms are found, we stop here
                    if (rooms == null || rooms.isEmpty()) {
                        // Nothing has been written yet on this path, so the cache check is a
                        // no-op, but the update broadcast is still sent.
                        AppLogger.info(TAG, "No rooms found in database. Exiting fetch task.");
                        fetch_end = true;
                        if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                        sendReservationsUpdatedBroadcast();
                        return;
                    }

                    for (final Room room : rooms) {
                        // Local rooms are counted as finished immediately, without a pause or a
                        // service call.
                        if (room.getType() == Room.Type.LOCAL) {
                            AppLogger.info(TAG, "Room [%d] skipped, because it's local", room.getId());
                            // Every skip path must increment the counter, or the total never
                            // reaches rooms.size() and fetch_end stays false, blocking later runs.
                            // For example, with 3 rooms of which 2 are skipped, the third room's
                            // callback brings the count to 3 and ends the cycle.
                            if(finishedRoomCallsCount.incrementAndGet() == rooms.size()) {
                                fetch_end = true;
                                if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                                AppLogger.info(TAG, "Reservations broadcasting");
                                sendReservationsUpdatedBroadcast();
                            }
                            continue;
                        }

                        // Pause between rooms
                        if(deviceInfo.getDeviceType().contains("overview-screen")){
                            Thread.sleep(300);
                        }else{
                            Thread.sleep(100);
                        }

                        // A booking screen fetches only the room whose id matches the stored room
                        // id.
                        if(deviceInfo.getDeviceType().contains("booking-screen") && assignedRoomId != room.getId()){
                            AppLogger.info(TAG, "Room [%d] skipped. We are booking-screen, we should only fetch our own room [%s]", room.getId(), assignedRoomId);

                            if(finishedRoomCallsCount.incrementAndGet() == rooms.size()) {
                                fetch_end = true;
                                if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                                AppLogger.info(TAG, "Reservations broadcasting");
                                sendReservationsUpdatedBroadcast();
                            }
                            continue;

                        }else if(!deviceInfo.getDeviceType().contains("overview-screen") && !(deviceInfo.getDeviceType().contains("booking-screen") && assignedRoomId == room.getId())){
                            AppLogger.info(TAG, "Room [%d] skipped, because it's not assigned to this booking-screen device", room.getId());
                            if(finishedRoomCallsCount.incrementAndGet() == rooms.size()) {
                                fetch_end = true;
                                if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                                AppLogger.info(TAG, "Reservations broadcasting");
                                sendReservationsUpdatedBroadcast();
                            }
                            continue;
                        }

                        AppLogger.info(TAG, "Downloading entries for [%d] call calendar", room.getId());

                        // The call returns at once; the listener runs later, so the loop may
                        // finish long before any result arrives.
                        fetchWithIntentService(room, new IReservationResponseListener() {
                            @Override
                            public void success(final List<Reservation> reservations) {
                                AppLogger.info(TAG, "Reservations downloaded for [%d], LENGTH=[%d]", room.getId(), reservations.size());
                                // Success is reported before the change check, so a recovery is
                                // recorded even when the data turns out to be unchanged.
                                reportCalendarResult(room, assignedRoomId, null);

                                // Skip DB write if data is unchanged
                                boolean changed = ReservationTool.hasReservationDataChanged(
                                    String.valueOf(room.getId()), reservations,
                                    1);

                                // With no reported change the stored rows are left untouched, but
                                // the room still counts toward completion.
                                if (!changed) {
                                    AppLogger.info(TAG, "Reservations for room [%s] are identical. Skipping DB write.", String.valueOf(room.getId()));
                                    if(finishedRoomCallsCount.incrementAndGet() == rooms.size()){
                                        fetch_end = true;
                                        if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                                        AppLogger.info(TAG, "Reservations broadcasting");
                                        sendReservationsUpdatedBroadcast();
                                    }
                                    return;
                                }

                                try {
                                    // Delete and re-insert run in one transaction, so on
                                    // SQLException the room keeps its previous rows instead of
                                    // ending up empty or half-written.
                                    TransactionManager.callInTransaction(mContext.getHelper().getConnectionSource(),
                                        new Callable<Void>() {
                                            @Override
                                            public Void call() {
                                                int deletedRows = deleteReservationsOfRoom(room.getId());
                                                AppLogger.info(TAG, "Previous reservations deleted, ROWS=%d", deletedRows);

                                                for (Reservation item : reservations) {
                                                    mContext.getHelper().getDaoObject(Reservation.class).createOrUpdate(item);
                                                }

                                                final long end = Utils.getCurrentUnixTimestamp();
                                                // Records this room's last successful save time.
                                                DeviceInfo deviceInfo = new DeviceInfo();
                                                deviceInfo.setRoomLastUpdate(String.valueOf(room.getId()), end);

                                                final long exTime = end - start;
                                                AppLogger.info(TAG,
                                                    "Reservations saved for room [%d], timestamp: [%d] EX_TIME=%d MS",
                                                    room.getId(), end, exTime);

                                                // Set only after rows were written; at cycle end it
                                                // decides whether the cached sync data is
                                                // invalidated.
                                                anyRoomUpdated.set(true);
                                                // Invalidate the stored reservation hash of this room
                                                ReservationTool.invalidateReservationHash(
                                                    String.valueOf(room.getId()), 0);
                                                return null;
                                            }
                                        });
                                } catch (SQLException e) {
                                    // The write failed, so this room's stored hash is invalidated
                                    // and anyRoomUpdated is not set.
                                    AppLogger.error(TAG, "SQL operation failed for [%d]: %s", room.getId(), e.getMessage());
                                    // Invalidate the stored reservation hash after a failed write
                                    ReservationTool.invalidateReservationHash(
                                        String.valueOf(room.getId()), 1);
                                } finally {
                                    // The room counts as finished whether or not the transaction
                                    // succeeded.
                                    if(finishedRoomCallsCount.incrementAndGet() == rooms.size()){
                                        fetch_end = true;
                                        if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                                        AppLogger.info(TAG, "Reservations broadcasting");
                                        sendReservationsUpdatedBroadcast();
                                    }
                                }
                            }

                            @Override
                            public void error(Exception e) {
                                // Both branches report the failure. The last room additionally
                                // ends the cycle, and it reports before fetch_end is set.
                                if(finishedRoomCallsCount.incrementAndGet() == rooms.size()){
                                    reportCalendarResult(room, assignedRoomId, e);
                                    fetch_end = true;
                                    if (anyRoomUpdated.get()) ApiCacheManager.invalidateGetSyncData();
                                    AppLogger.info(TAG, "Reservations broadcasting");
                                    sendReservationsUpdatedBroadcast();
                                } else {
                                    reportCalendarResult(room, assignedRoomId, e);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Ends the cycle even though services already started may still deliver
                    // results, which will still write rows and advance the counter.
                    fetch_end = true;
                    AppLogger.error(TAG, "Fetch error: %s", e.getMessage());
                }
            }
        }));

        // Low priority and a fixed name keep the fetch loop from competing with UI work and make
        // the thread identifiable.
        fetchThread.setPriority(Thread.MIN_PRIORITY);
        fetchThread.setName("FETCH_THREAD");
        fetchThread.start();
    }

    /**
     * The failure log returns a message or null; only non-null messages are logged, as a warning
     * on recovery and as an error on failure. Access tracking then receives the same success or
     * failure. Any exception from this bookkeeping goes to the once-only log rather than into the
     * fetch flow.
     */
    private void reportCalendarResult(Room room, int assignedRoomId, Exception exception) {
        try {
            long now = System.currentTimeMillis();
            if (exception == null) {
                String recovered = calendarFailures.success(room.getId(), failureLabel(room), now);
                if (recovered != null) {
                    AppLogger.warn(TAG, "%s", recovered);
                }
            } else {
                String failed = calendarFailures.failure(
                    room.getId(), failureLabel(room), exception, now);
                if (failed != null) {
                    AppLogger.error(TAG, "%s", failed);
                }
            }
            reportCalendarAccess(room, assignedRoomId, exception == null);
        } catch (Exception e) {
            logCalendarReportingError(e);
        }
    }

    /**
     * Only rooms that tracksCalendarAccess accepts are counted. A success sends an accessible
     * broadcast only when recordSuccess returns true. A failure is passed to recordFailure only
     * while the app is online, so errors while offline never lead to a not-accessible broadcast.
     */
    private void reportCalendarAccess(Room room, int assignedRoomId, boolean accessible) {
        if (!tracksCalendarAccess(room, assignedRoomId)) {
            return;
        }
        if (accessible) {
            if (calendarAccess.recordSuccess(room.getId())) {
                sendCalendarAccessBroadcast(true);
            }
        } else if (App.isOnline() && calendarAccess.recordFailure(room.getId())) {
            sendCalendarAccessBroadcast(false);
        }
    }

    /**
     * Broadcasts on every call, but the flag changes only on a transition. Starting with the flag
     * false, accessible=false makes the check match, so the flag becomes true and "shown" is
     * logged. A repeated false does nothing further, and a later true flips the flag back and logs
     * "cleared".
     */
    private void sendCalendarAccessBroadcast(boolean accessible) {
        Intent broadcastIntent = new Intent("ACTION_CALENDAR_ACCESS_CHANGED");
        broadcastIntent.putExtra("ACCESSIBLE", accessible);
        broadcastIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(broadcastIntent);

        if (calendarAccessMessageShown == accessible) {
            calendarAccessMessageShown = !accessible;
            AppLogger.warn(TAG, "Calendar not accessible message %s", accessible ? "cleared" : "shown");
        }
    }

    private boolean tracksCalendarAccess(Room room, int assignedRoomId) {
        // The tracking decision depends only on room type, whether the device is a booking screen,
        // and whether this room is the assigned one.
        return CalendarAccessTracker.tracks(
            room.getType(),
            deviceInfo.getDeviceType().contains("booking-screen"),
            assignedRoomId == room.getId());
    }

    // Sends a broadcast after fetching calendar events has ended
    private void sendReservationsUpdatedBroadcast() {
        // Send a broadcast to notify of reservations update
        Intent broadcastIntent = new Intent("ACTION_RESERVATIONS_UPDATED");
        // Restricting the broadcast to this app's package keeps other apps from receiving it.
        broadcastIntent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(broadcastIntent);
        AppLogger.info(TAG, "Broadcast sent [%s]", broadcastIntent.getAction());
    }

}
