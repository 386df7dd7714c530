/*
 * Stores reservations for local rooms in the app's OrmLite database instead of a remote calendar.
 * insertReservation is the write path. It checks the room is free, gives a new reservation a
 * random id and marks it LOCAL. It then hands the save to DatabaseExecutor as a DelayedCloseTask,
 * stamps the room's last-update time and reports the single reservation to the listener. The
 * static helpers read all reservations, or write one directly through the DAO. The remote-fetch
 * methods only log.
 */
package rs.brivirio.tiger.Calendar.Local;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.CalendarIntentService;
import rs.brivirio.tiger.Calendar.IReservationPaginationResponseListener;
import rs.brivirio.tiger.Calendar.IReservationResponseListener;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.DelayedCloseTask;

public class LocalCalendarIntentService extends CalendarIntentService {

    private static final String TAG = LocalCalendarIntentService.class.getSimpleName();

    public LocalCalendarIntentService() {
        super(TAG);
    }

    public static void saveReservation(Reservation reservation){
        persistReservation(reservation);
    }

    public static List<Reservation> getAllReservation(Context context){
        // getHelper is paired with releaseHelper in finally, which keeps OrmLite's helper
        // reference count balanced even when the query throws.
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            return helper.getDaoObject(Reservation.class).queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * createOrUpdate inserts a new row or overwrites the row with the same id. The helper is
     * released in finally whether or not the write succeeds.
     */
    private static void persistReservation(Reservation reservation){
        try {
            Utils.getDatabaseHelper(App.getContext())
                    .getDaoObject(Reservation.class).createOrUpdate(reservation);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    @Override
    public void getReservations(Room room, DateTime from, DateTime to, IReservationResponseListener listener) {
        // The listener is never called here; this method and the paginated one below only log.
        AppLogger.log(TAG, "This shouldn't be used");
    }

    @Override
    public void getReservationsWithPagination(OAuthToken oAuthToken, Room room, String pageToken, IReservationPaginationResponseListener listener) {
        AppLogger.log(TAG, "This shouldn't be used");
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void insertReservation(Reservation reservation, IReservationResponseListener listener) {
        try {
            // Any exception from the availability check or a later step goes to listener.error, so
            // success is reported only after every step has returned normally.
            throwErrorIfRoomIsNotFree(reservation);
            if (reservation.getId() == null) {
                reservation.setId(Reservation.generateRandomId());
                AppLogger.log(TAG, "New reservation [%s]", reservation.getId());
            } else {
                AppLogger.log(TAG, "Modifying reservation [%s]", reservation.getId());
            }

            // The type is forced to LOCAL, whatever the caller set.
            reservation.setType(Room.Type.LOCAL);

            DatabaseExecutor.execute(DatabaseExecutor.Priority.NORMAL,
                    new DelayedCloseTask(reservation, (byte) 12));

            // The room id is passed as a string key, together with the current Unix timestamp.
            new DeviceInfo().setRoomLastUpdate(String.valueOf(reservation.getRoom().getId()),
                    Utils.getCurrentUnixTimestamp());

            // The listener always receives a one-element list holding the same reservation object,
            // now carrying its id and type.
            ArrayList<Reservation> reservations = new ArrayList<>();
            reservations.add(reservation);
            listener.success(reservations);
            AppLogger.log(TAG, "Inserted/Updated reservation locally: %s", reservation.toString());
        } catch (Exception e) {
            listener.error(e);
        }
    }

}
