/*
 * Runs the Google calendar service inside CalendarHost against GoogleCalendarStandIn, a local HTTP
 * server that requests for the googleapis.com base URL are redirected to. Each test seeds OAuth
 * preferences, drives reads and bookings through the host, and then checks what the server
 * recorded: the request log, event titles and statuses, and the count of token grants. The server
 * is stopped after each test, so no listener is carried into the next one.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.Google.GoogleCalendarIntentService;
import rs.brivirio.tiger.Common.SharedPrefs;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.GoogleCalendarStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GoogleCalendarTest {
    private final GoogleCalendarStandIn google = new GoogleCalendarStandIn();

    /**
     * The port that listen(0) returns is the one redirect maps the Google base URL to, so the
     * server must be bound before the redirect is set. The refresh token refresh-0 is the one the
     * token test expects the app to trade in and replace with refresh-1.
     */
    private CalendarHost googleRoom(CalendarHost app) throws Exception {
        app.redirect("https://www.googleapis.com/", google.listen(0));
        app.pref("client_id", "client");
        app.pref("client_secret", "secret");
        app.pref("refresh_token", "refresh-0");
        return app;
    }

    @After
    public void stop() {
        google.stop();
    }

    @Test
    public void readsPagedEventsAndBooksAndCancels() throws Exception {
        CalendarHost app = googleRoom(new CalendarHost());
        Room room = app.room("google", "room1@example.test", null);
        Instant now = Instant.now();
        // Seeds three half-hour meetings one, two and three hours from now; for i = 2 that is
        // now+7200 s to now+9000 s, so "Meeting 3" is the latest and is expected last in the read.
        for (int i = 1; i <= 3; i++) google.add("Meeting " + i, now.plusSeconds(3600 * i), now.plusSeconds(3600 * i + 1800));

        List<Reservation> read = app.read(GoogleCalendarIntentService.class, room);
        assertEquals(3, read.size());
        assertEquals("Meeting 3", read.get(2).getDescription());
        // The logged requests must carry pageToken=2, so the read has to follow a page token
        // rather than stop after the first answer.
        assertTrue(google.requests.toString().contains("pageToken=2"));

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.GOOGLE)).get(0);
        // getOriginalId turns the reservation id into the key the server's events map uses, so the
        // booked event can be found there.
        GoogleCalendarStandIn.Event event = google.events.get(Reservation.getOriginalId(booked.getId()));
        assertEquals("Standup", event.title);
        // State 2 followed by a second book() is the cancel path; the server is expected to mark
        // the event cancelled rather than drop it from its map.
        booked.setState(2);
        app.book(booked);
        assertEquals("cancelled", event.status);
        // After the cancellation the next day's window is expected to hold exactly the three
        // seeded meetings.
        assertEquals(3, google.between(now, now.plusSeconds(86400)).size());
    }

    @Test
    public void refreshesAnExpiredTokenOnlyAndKeepsTheNewRefreshToken() throws Exception {
        CalendarHost app = googleRoom(new CalendarHost());
        Room room = app.room("google", "room1@example.test", null);
        // Two reads in a row must cost only one token grant, so the access token from the first
        // grant is reused by the second read.
        app.read(GoogleCalendarIntentService.class, room);
        app.read(GoogleCalendarIntentService.class, room);
        assertEquals(1, google.tokenGrants.get());
        // The grant hands back a new refresh token, and the app must store it in place of
        // refresh-0.
        assertEquals("refresh-1", new rs.brivirio.tiger.Common.PreferenceStore(rs.brivirio.tiger.App.getContext()).getValue("refresh_token"));

        // An expiry one second in the past makes the stored access token count as expired without
        // waiting, so the next read must fetch access-2.
        new SharedPrefs().putLong("access_token_expiry_timestamp", System.currentTimeMillis() - 1000);
        app.read(GoogleCalendarIntentService.class, room);
        assertEquals(2, google.tokenGrants.get());
        assertEquals("access-2", new SharedPrefs().getString("access_token"));
    }
}
