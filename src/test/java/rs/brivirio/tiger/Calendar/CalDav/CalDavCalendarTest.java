/*
 * Drives CalDavCalendarIntentService through CalendarCalls against a CalDavStandIn server that
 * requires basic auth. setUp starts the app and the server, then stores a room whose exchange id
 * joins the server URL, user and password with _#and#_. The tests save, read back and cancel a
 * booking. They also check that cancelling a booking already under way keeps the event but ends it
 * now, and that a wrong password makes the service answer with result code 0.
 */
package rs.brivirio.tiger.Calendar.CalDav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biweekly.Biweekly;
import biweekly.component.VEvent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.CalendarCalls;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.CalDavStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CalDavCalendarTest {
    private CalDavStandIn server;
    private CalendarCalls calls;
    private Room room;

    @Before
    public void setUp() throws Exception {
        calls = new CalendarCalls(CalendarCalls.startedApp(), CalDavCalendarIntentService.class);
        server = new CalDavStandIn("ana", "secret");
        room = CalendarCalls.room(server.url() + "_#and#_ana_#and#_secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bookingIsPutReadBackAndDeletedAfterBasicAuthChallenge() {
        Reservation booking = CalendarCalls.booking(room, Room.Type.CALDAV, 30, 60);
        booking.setDescription("Agenda");
        calls.save(booking);
        assertEquals(1, server.events.size());
        // The counter shows the server sent at least one unauthorized challenge before it accepted
        // the credentials.
        assertTrue(server.unauthorized.get() > 0);

        List<Reservation> read = calls.read(room);
        assertEquals(1, read.size());
        assertEquals("Standup", read.get(0).getName());
        assertEquals("Agenda", read.get(0).getDescription());
        assertEquals(booking.getStartDateInGMT(), read.get(0).getStartDateInGMT());

        Reservation cancel = read.get(0);
        // A cancel is sent by saving the reservation marked STATE_LOCAL_CANCELLED, after which the
        // server's event map must be empty.
        cancel.setState(Reservation.STATE_LOCAL_CANCELLED);
        calls.save(cancel);
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void cancellingAStartedBookingEndsItNow() {
        // Starts ten minutes ago and lasts an hour, so it is under way when it is cancelled.
        calls.save(CalendarCalls.booking(room, Room.Type.CALDAV, -10, 60));
        Reservation started = calls.read(room).get(0);
        started.setState(Reservation.STATE_LOCAL_CANCELLED);
        calls.save(started);

        VEvent kept = Biweekly.parse(server.events.values().iterator().next()).first().getEvents().get(0);
        assertEquals("CONFIRMED", kept.getStatus().getValue());
        // Instead of being deleted, the event stays CONFIRMED with its end moved to within a
        // minute of the current time.
        assertTrue(Math.abs(kept.getDateEnd().getValue().getTime() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void wrongPasswordEndsInAnError() {
        Room wrong = CalendarCalls.room(server.url() + "_#and#_ana_#and#_guess");
        Object[] answer = calls.send("ACTION_GET_RESERVATION", "EXTRA_ROOM", wrong);
        assertEquals(0, answer[0]);
    }
}
