/*
 * Drives OdooCalendarIntentService through CalendarCalls, with no CalendarHost, against an
 * OdooStandIn that accepts database rooms, user ana and password secret. The room address packs
 * the server URL, database, user, password and an optional partner id, separated by "_#and#_". The
 * tests check that an event is created, read back and unlinked on cancel, that a booking already
 * under way is cut short instead of deleted, and that sign-ins are counted so the test can show
 * whether a session was reused or a failed sign-in was cached. setUp builds a fresh app and server
 * for each test, and tearDown stops the server.
 */
package rs.brivirio.tiger.Calendar.Odoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.CalendarCalls;
import rs.brivirio.tiger.Calendar.CalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.OdooStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OdooCalendarTest {
    private OdooStandIn server;
    private CalendarCalls calls;

    @Before
    public void setUp() throws Exception {
        calls = new CalendarCalls(CalendarCalls.startedApp(), OdooCalendarIntentService.class);
        server = new OdooStandIn("rooms", "ana", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookingIsCreatedReadAndUnlinkedWithOneSignIn() {
        // The trailing 3 is the partner id; the created event is expected to carry it as
        // partner_ids [3].
        Room room = CalendarCalls.room(server.url() + "_#and#_rooms_#and#_ana_#and#_secret_#and#_3");
        Reservation booking = calls.save(CalendarCalls.booking(room, Room.Type.ODOO, 30, 60)).get(0);
        // The booking's id is the server's event id 100, then "##", then the room id.
        assertEquals("100##" + room.getId(), booking.getId());
        assertEquals("[3]", server.events.get(100).optJSONArray("partner_ids").toString());

        List<Reservation> read = calls.read(room);
        assertEquals(1, read.size());
        assertEquals("Standup", read.get(0).getName());
        assertEquals(booking.getStartDateInGMT(), read.get(0).getStartDateInGMT());
        // An event read back from Odoo comes in with the state STATE_LOCAL_APPROVED.
        assertEquals(Integer.valueOf(Reservation.STATE_LOCAL_APPROVED), read.get(0).getState());

        Reservation cancel = read.get(0);
        cancel.setState(Reservation.STATE_LOCAL_CANCELLED);
        calls.save(cancel);
        // A booking cancelled before it starts is unlinked, which leaves the server's event map
        // empty; create, read and unlink together must have signed in only once.
        assertTrue(server.events.isEmpty());
        assertEquals(1, server.authentications.get());
    }

    @Test
    public void cancellingAStartedBookingWritesItsEndNow() throws Exception {
        Room room = CalendarCalls.room(server.url() + "_#and#_rooms_#and#_ana_#and#_secret");
        // The negative start offset makes the booking already under way when it is cancelled.
        Reservation started = calls.save(CalendarCalls.booking(room, Room.Type.ODOO, -10, 60)).get(0);
        started.setState(Reservation.STATE_LOCAL_CANCELLED);
        calls.save(started);

        // The started event is kept, not unlinked: the map still holds one event.
        assertEquals(1, server.events.size());
        String stop = server.events.get(100).getString("stop");
        long end = OdooCalendarEventResource.ODOO_DATE_FORMAT.parseDateTime(stop).getMillis();
        // The stop field, parsed with ODOO_DATE_FORMAT, must lie within 60 s of the current time,
        // so the cancellation wrote the end as now.
        assertTrue(Math.abs(end - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void rejectedSignInIsReportedAndNotCached() {
        // The password "guess" is not the one the server was built with, so every sign-in is
        // rejected.
        Room room = CalendarCalls.room(server.url() + "_#and#_rooms_#and#_ana_#and#_guess");
        // The first element of send's result is expected to be 0 when the read fails at sign-in.
        assertEquals(0, calls.send(CalendarIntentService.ACTION_GET_RESERVATION, CalendarIntentService.EXTRA_ROOM, room)[0]);
        assertEquals(0, calls.send(CalendarIntentService.ACTION_GET_RESERVATION, CalendarIntentService.EXTRA_ROOM, room)[0]);
        // Two reads count two authentications, so the rejected sign-in was not cached and the
        // second read tried again.
        assertEquals(2, server.authentications.get());
    }
}
