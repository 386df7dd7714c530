/*
 * Runs the Zoho calendar service inside CalendarHost against ZohoCalendarStandIn, which serves
 * both the calendar API and the accounts host on one port. The tests read, book and cancel an
 * event, and check that cancelling an event already under way moves its end to now while an event
 * still to come is deleted.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.Zoho.ZohoCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.ZohoCalendarStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ZohoCalendarTest {
    private final ZohoCalendarStandIn zoho = new ZohoCalendarStandIn();

    private Room zohoRoom(CalendarHost app) throws Exception {
        int port = zoho.listen(0);
        app.redirect("https://calendar.zoho.com/", port);
        // Both hosts share one port, so the token refresh and the calendar calls reach the same
        // server.
        app.redirect("https://accounts.zoho.com/", port);
        app.pref("client_id", "client");
        app.pref("client_secret", "secret");
        app.pref("refresh_token", "refresh-0");
        // The room address joins "calendar" and the calendar id cal1 with "_#and#_".
        return app.room("zoho", null, "calendar_#and#_cal1");
    }

    @After
    public void stop() {
        zoho.stop();
    }

    @Test
    public void readsEventsAndBooksAndCancels() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = zohoRoom(app);
        Instant now = Instant.now();
        zoho.add("Retro", now.plusSeconds(3600), now.plusSeconds(5400));

        List<Reservation> read = app.read(ZohoCalendarIntentService.class, room);
        assertEquals(1, read.size());
        assertEquals("Retro", read.get(0).getName());

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.ZOHO)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", zoho.events.get(id).title);
        booked.setState(2);
        app.book(booked);
        assertFalse(zoho.events.containsKey(id));
    }

    @Test
    public void cancelShortensAStartedEventAndDeletesAComingOne() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = zohoRoom(app);
        Instant now = Instant.now();
        // "Started" began 600 s ago and runs for another 1800 s; "Coming" starts an hour from now.
        String started = zoho.add("Started", now.minusSeconds(600), now.plusSeconds(1800)).id;
        String coming = zoho.add("Coming", now.plusSeconds(3600), now.plusSeconds(5400)).id;

        // Every event read is cancelled with state 2, so each kind goes down its own cancel path.
        for (Reservation reservation : app.read(ZohoCalendarIntentService.class, room)) {
            reservation.setState(2);
            app.book(reservation);
        }
        assertFalse(zoho.events.containsKey(coming));
        Instant end = zoho.events.get(started).end;
        // The end must lie between 5 s before the test's now and 5 s after the current time, which
        // shows it was set to the moment of the cancel.
        assertTrue(end.isAfter(now.minusSeconds(5)) && end.isBefore(Instant.now().plusSeconds(5)));
    }
}
