package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Instant;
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
        app.pref("domino_host", "http://127.0.0.1:" + domino.listen(0) + "/");
        app.pref("domino_username", "svc");
        app.pref("domino_password", "pw");
        Room room = app.room("domino", null, "domino_mailbox_#and#_\\mail\\room-a.nsf");
        Instant now = Instant.now();
        domino.add("Retro", now.plusSeconds(3600), now.plusSeconds(5400));

        List<Reservation> read = app.read(DominoCalendarIntentService.class, room);
        assertEquals(1, read.size());
        assertEquals("Retro", read.get(0).getName());

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.DOMINO)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", domino.events.get(id).title);
        booked.setEndDateInGMT(new Date(booked.getEndDateInGMT().getTime() + 900000));
        app.book(booked);
        assertEquals(booked.getEndDateInGMT().toInstant(), domino.events.get(id).end);
        booked.setState(2);
        app.book(booked);
        assertFalse(domino.events.containsKey(id));
    }
}
