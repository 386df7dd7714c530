/*
 * Runs the Scheduler's ReservationFetchTask for a room on GoogleCalendarStandIn and checks the
 * reservation rows it saves and the access broadcasts it sends. fetch runs the task once and then
 * waits for a new ACTION_RESERVATIONS_UPDATED broadcast together with the static fetch_end flag,
 * and the helpers count rows for room 1 and scan the broadcasts Robolectric recorded. The tests
 * check that rows are replaced only when the calendar changes, that a revoked refresh token is
 * reported as lost access and a restored one as regained access, and that the HTTP API serves the
 * rows a fetch saved.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import java.time.Instant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.ReservationFetch.ReservationFetchTask;
import rs.brivirio.tiger.Common.Scheduler;
import rs.brivirio.tiger.Common.SharedPrefs;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Reservation;
import standin.GoogleCalendarStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReservationFetchTaskTest {
    private final GoogleCalendarStandIn google = new GoogleCalendarStandIn();
    private CalendarHost app;

    @After
    public void stop() {
        google.stop();
    }

    /** Runs the Scheduler's fetch task once and turns until it broadcasts the update. */
    private void fetch() {
        // The count is taken before the run, so the wait needs a broadcast newer than any from
        // earlier fetches.
        int before = broadcasts("ACTION_RESERVATIONS_UPDATED");
        Scheduler scheduler = null;
        // The Scheduler is taken from the services the host is running; if none is running,
        // scheduler stays null.
        for (Service service : app.host.services) if (service instanceof Scheduler) scheduler = (Scheduler) service;
        new ReservationFetchTask(scheduler).run();
        // Waiting for fetch_end as well as the broadcast means the task has finished and not just
        // sent its update.
        app.host.until(() -> broadcasts("ACTION_RESERVATIONS_UPDATED") > before && ReservationFetchTask.fetch_end);
    }

    private static int broadcasts(String action) {
        int count = 0;
        // Counts every intent with this action broadcast since the application started, so callers
        // compare counts instead of testing for presence.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (action.equals(intent.getAction())) count++;
        return count;
    }

    private static long rows() throws Exception {
        // room_id 1 is the room googleRoom creates.
        return Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).queryBuilder().where().eq("room_id", 1).countOf();
    }

    private Intent lastAccessChange() {
        Intent last = null;
        // Keeps the last matching intent, so the ACCESSIBLE extra that is read reflects the most
        // recent access change.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if ("ACTION_CALENDAR_ACCESS_CHANGED".equals(intent.getAction())) last = intent;
        return last;
    }

    /** The running app with room 1 on the Google stand-in. */
    private void googleRoom() throws Exception {
        app = new CalendarHost();
        app.redirect("https://www.googleapis.com/", google.listen(0));
        app.pref("client_id", "client");
        app.pref("client_secret", "secret");
        app.pref("refresh_token", "refresh-0");
        app.room("google", "room1@example.test", null);
    }

    @Test
    public void replacesRowsOnlyWhenTheCalendarChangedAndReportsAccess() throws Exception {
        googleRoom();
        Instant now = Instant.now();
        google.add("One", now.plusSeconds(3600), now.plusSeconds(5400));
        google.add("Two", now.plusSeconds(7200), now.plusSeconds(9000));

        fetch();
        assertEquals(2, rows());
        // Deleting every row behind the task's back shows whether the next fetch rewrites the
        // table.
        Utils.getDatabaseHelper(App.getContext()).getDaoObject(Reservation.class).deleteBuilder().delete();
        fetch();
        // With the calendar unchanged, the fetch leaves the rows alone, so the deleted rows stay
        // gone.
        assertEquals(0, rows());
        google.add("Three", now.plusSeconds(10800), now.plusSeconds(12600));
        fetch();
        // A new event changes the calendar, so the fetch writes all three events again.
        assertEquals(3, rows());

        google.refreshToken = "revoked";
        // An expiry of 0 forces a token refresh on the next fetch, and the server now turns down
        // the stored refresh token.
        new SharedPrefs().putLong("access_token_expiry_timestamp", 0);
        fetch();
        // The first failed fetch sends no access-change broadcast; only the second one reports
        // ACCESSIBLE false.
        assertEquals(0, broadcasts("ACTION_CALENDAR_ACCESS_CHANGED"));
        fetch();
        assertEquals(false, lastAccessChange().getBooleanExtra("ACCESSIBLE", true));
        // Failed fetches keep the saved rows, so all three remain.
        assertEquals(3, rows());

        // The server accepts the refresh token the app holds again, so the next fetch reports
        // access as back.
        google.refreshToken = new rs.brivirio.tiger.Common.PreferenceStore(App.getContext()).getValue("refresh_token");
        fetch();
        assertEquals(true, lastAccessChange().getBooleanExtra("ACCESSIBLE", false));
    }

    @Test
    public void theApiServesWhatTheFetchSaved() throws Exception {
        googleRoom();
        google.add("Planning", Instant.now().plusSeconds(3600), Instant.now().plusSeconds(5400));
        fetch();
        // The fetch saved the rows in a transaction on the main thread; the API reads (and marks
        // expired rows) from its own request thread.
        assertTrue(app.host.call("GET", "get_reservation", null).contains("Planning"));
    }
}
