/*
 * Tests DominoCalendarIntentService with three room kinds, chosen by the prefix of the room's
 * exchange id: a mailbox database, an rnr database and a REST endpoint. Each test stores the host
 * and credential preferences, makes room 1 a domino room and adds an existing reservation on the
 * local server. It then reads that reservation back, books through insertReservationSynchronised,
 * and cancels by setting state 2 and booking again.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.Domino.DominoCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.DominoRestStandIn;
import standin.DominoStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DominoCalendarTest {
    private final DominoStandIn domino = new DominoStandIn();

    @After
    public void stop() {
        domino.stop();
    }

    @Test
    public void mailboxRoomIsReadAndBookedMovedAndCancelled() throws Exception {
        CalendarHost app = new CalendarHost();
        // The mailbox test gives the host with a trailing slash, while the rnr test gives it
        // without one.
        app.pref("domino_host", "http://127.0.0.1:" + domino.listen(0) + "/");
        app.pref("domino_username", "svc");
        app.pref("domino_password", "pw");
        // Each doubled backslash in the Java literal is a single backslash in the stored id.
        Room room = app.room("domino", null, "domino_mailbox_#and#_\\mail\\room-a.nsf");
        Instant now = Instant.now();
        domino.add("Retro", now.plusSeconds(3600), now.plusSeconds(5400));

        List<Reservation> read = app.read(DominoCalendarIntentService.class, room);
        assertEquals(1, read.size());
        assertEquals("Retro", read.get(0).getName());

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.DOMINO)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", domino.events.get(id).title);
        // Moves the end 15 minutes (900000 ms) later and saves again; the server's stored end must
        // follow.
        booked.setEndDateInGMT(new Date(booked.getEndDateInGMT().getTime() + 900000));
        app.book(booked);
        assertEquals(booked.getEndDateInGMT().toInstant(), domino.events.get(id).end);
        booked.setState(2);
        app.book(booked);
        assertFalse(domino.events.containsKey(id));
    }

    @Test
    public void rnrRoomShowsItsReservationsAndAnswersABooking() throws Exception {
        CalendarHost app = new CalendarHost();
        app.pref("domino_host", "http://127.0.0.1:" + domino.listen(0));
        app.pref("domino_username", "svc");
        app.pref("domino_password", "pw");
        Room room = app.room("domino", null, "domino_rnr_#and#_mail/room-a.nsf_#and#_room-a@example.test_#and#_Room A_#and#_rooms.nsf");
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        domino.reserve("Retro", "Lee", now.plusSeconds(3600), now.plusSeconds(5400));

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.DOMINO)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("accepted", domino.roomStatus.get(id));
        // The room's acceptance shows up as STATE_LOCAL_APPROVED on the returned booking.
        assertEquals(Integer.valueOf(Reservation.STATE_LOCAL_APPROVED), booked.getState());

        List<Reservation> read = app.read(DominoCalendarIntentService.class, room);
        // Ordered by start: the existing reservation at one hour from now comes first, and the new
        // booking at five hours comes second.
        assertEquals(2, read.size());
        assertEquals("Retro", read.get(0).getName());
        assertEquals("Lee", read.get(0).getAuthor());
        assertEquals(booked.getId(), read.get(1).getId());

        booked.setState(2);
        app.book(booked);
        assertFalse(domino.events.containsKey(id));
    }

    @Test
    public void restRoomAcceptsABookingAndDeclinesAClash() throws Exception {
        // Stopped in the finally block, because the After method stops only the domino field.
        DominoRestStandIn keep = new DominoRestStandIn();
        CalendarHost app = new CalendarHost();
        app.pref("domino_rest_url", "http://127.0.0.1:" + keep.listen(0));
        app.pref("domino_username", "svc");
        app.pref("domino_password", "pw");
        Room room = app.room("domino", null, "domino_rest_#and#_rooms_#and#_room-a@example.test_#and#_Room A");
        Instant now = Instant.now();
        keep.reserve("Retro", "Lee", now.plusSeconds(3600), now.plusSeconds(5400));
        try {
            List<Reservation> read = app.read(DominoCalendarIntentService.class, room);
            assertEquals("Retro", read.get(0).getName());
            assertEquals("Lee", read.get(0).getAuthor());

            Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.DOMINO)).get(0);
            String id = Reservation.getOriginalId(booked.getId());
            assertEquals("ACCEPTED", keep.roomStatus.get(id));
            assertEquals(Integer.valueOf(Reservation.STATE_LOCAL_APPROVED), booked.getState());
            booked.setState(2);
            app.book(booked);
            assertFalse(keep.events.containsKey(id));

            keep.requests.clear();
            Exception declined = null;
            try {
                // Starts 70 minutes from now, inside the existing reservation from 60 to 90
                // minutes, so the server declines it and the insert throws an exception whose text
                // contains "declined".
                app.book(CalendarHost.booking(70, 80, Room.Type.DOMINO));
            } catch (Exception e) {
                declined = e;
            }
            assertTrue(String.valueOf(declined), String.valueOf(declined).contains("declined"));
            // Only the earlier reservation remains; the declined booking leaves no event.
            assertEquals(1, keep.events.size());
        } finally {
            keep.stop();
        }
    }
}
