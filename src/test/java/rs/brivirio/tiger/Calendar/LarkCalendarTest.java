/*
 * Runs the Larksuite calendar service inside CalendarHost against LarkStandIn by swapping in an
 * SDK Client whose open-platform base URL is the local server. The tests check that a rejected or
 * expired access token leads to exactly one token grant, that reads, bookings and cancellations
 * reuse the refreshed token, and that an error answer is retried without a new grant. Because the
 * client is a static field of the service, it is installed per test in larkRoom and cleared in
 * stop, so a later test never calls a server that has been stopped.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lark.oapi.Client;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.Larksuite.LarksuiteCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.LarkStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LarkCalendarTest {
    private final LarkStandIn lark = new LarkStandIn();

    /**
     * A Lark room; the SDK client gets the stand-in as its open-platform base URL. Each test is its
     * own app, as the SDK keeps app tokens per app id for the whole JVM.
     */
    private Room larkRoom(CalendarHost app) throws Exception {
        lark.clientId = "app-" + System.nanoTime();
        app.pref("client_id", lark.clientId);
        app.pref("client_secret", "secret");
        // u-first is the access token the first read presents; the first test expects that read to
        // end with one token grant.
        app.pref("access_token", "u-first");
        app.pref("refresh_token", "refresh-0");
        // client and clientType are static fields on the service, so they act on every instance of
        // LarksuiteCalendarIntentService until stop resets client.
        LarksuiteCalendarIntentService.client = Client.newBuilder(lark.clientId, "secret")
                .openBaseUrl("http://127.0.0.1:" + lark.listen(0)).build();
        LarksuiteCalendarIntentService.clientType = Room.Type.LARK;
        // The room's third argument, cal1, is the calendar id that the seeded events are read
        // from.
        return app.room("lark", null, "cal1");
    }

    @After
    public void stop() {
        lark.stop();
        LarksuiteCalendarIntentService.client = null;
    }

    @Test
    public void rejectedTokenIsRefreshedThenEventsAreReadBookedAndCancelled() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = larkRoom(app);
        Instant now = Instant.now();
        lark.add("Retro", now.plusSeconds(3600), now.plusSeconds(5400));

        List<Reservation> read = app.read(LarksuiteCalendarIntentService.class, room);
        assertEquals(1, read.size());
        assertEquals("Retro", read.get(0).getName());
        // Exactly one grant after the first read: the rejected u-first token was replaced once.
        assertEquals(1, lark.tokenGrants.get());

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.LARK)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", lark.events.get(id).title);
        booked.setState(2);
        app.book(booked);
        // Cancelling a Lark booking deletes the event from the server's map instead of marking it.
        assertFalse(lark.events.containsKey(id));
        // Booking and cancelling reuse the token from the first grant, so the count stays at 1.
        assertEquals(1, lark.tokenGrants.get());
    }

    @Test
    public void expiredTokenIsRefreshedAndBusyAnswerRetriedWithoutRefresh() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = larkRoom(app);
        lark.add("Retro", Instant.now().plusSeconds(3600), Instant.now().plusSeconds(5400));
        app.read(LarksuiteCalendarIntentService.class, room);
        // expire() makes the server turn down the current token, so the next read has to obtain a
        // second grant.
        lark.expire();

        assertEquals(1, app.read(LarksuiteCalendarIntentService.class, room).size());
        assertEquals(2, lark.tokenGrants.get());

        // Queues error code 99991661 for the next request; after the request log is cleared, the
        // read is expected to make two requests (the one answered with that code and its retry)
        // while the grant count stays at 2.
        lark.failures.add(99991661);
        lark.requests.clear();
        assertEquals(1, app.read(LarksuiteCalendarIntentService.class, room).size());
        assertEquals(2, lark.tokenGrants.get());
        assertEquals(2, lark.requests.size());
    }
}
