/*
 * Runs the iCalendar feed service inside CalendarHost against ICalendarFeedStandIn, whose feed URL
 * is the room's address. The tests check recurrence expansion, reuse of the feed when the server
 * answers 304, refusal of bookings, and events whose end is given as a duration. The server is
 * stopped after each test.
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

import rs.brivirio.tiger.Calendar.icalendar.ICalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.ICalendarFeedStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ICalendarTest {
    private final ICalendarFeedStandIn feed = new ICalendarFeedStandIn();

    @After
    public void stop() {
        feed.stop();
    }

    @Test
    public void readsTheFeedExpandsRecurrencesReusesItOn304AndRefusesBookings() throws Exception {
        CalendarHost app = new CalendarHost();
        // The third room argument is the full feed URL, built from the port the server listens on.
        Room room = app.room("icalendar", null, "http://127.0.0.1:" + feed.listen(0) + "/room.ics");
        Instant now = Instant.now();
        // FREQ=DAILY;COUNT=3 expands to three occurrences; with "Once" that makes the four
        // reservations the reads expect.
        feed.add("Daily", now.plusSeconds(3600), now.plusSeconds(5400)).rrule = "FREQ=DAILY;COUNT=3";
        feed.add("Once", now.plusSeconds(7200), now.plusSeconds(9000));
        Thread.sleep(1100);

        assertEquals(4, app.read(ICalendarIntentService.class, room).size());
        // The second read must still return all four events while the server counts exactly one
        // 304 answer, so the feed parsed on the first read is reused.
        assertEquals(4, app.read(ICalendarIntentService.class, room).size());
        assertEquals(1, feed.notModified);

        // book() must throw UnsupportedOperationException with "read-only" in its message; if it
        // returns, the AssertionError fails the test, and that error is not caught by the catch
        // clause.
        try {
            app.book(CalendarHost.booking(300, 330, Room.Type.ICALENDAR));
            throw new AssertionError("booked a read-only room");
        } catch (UnsupportedOperationException expected) {
            assertTrue(expected.getMessage().contains("read-only"));
        }
    }

    @Test
    public void anEventGivenWithADurationEndsThatLongAfterItsStart() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = app.room("icalendar", null, "http://127.0.0.1:" + feed.listen(0) + "/room.ics");
        // With durations on, the feed gives the event a length instead of an end, and the reader
        // must compute the end as start + 1800 s.
        feed.durations = true;
        Instant start = Instant.now().plusSeconds(3600);
        feed.add("Review", start, start.plusSeconds(1800));

        List<Reservation> read = app.read(ICalendarIntentService.class, room);
        assertEquals(1, read.size());
        // The end is compared in whole epoch seconds, dividing the Date's milliseconds by 1000, so
        // sub-second precision is dropped.
        assertEquals(start.plusSeconds(1800).getEpochSecond(), read.get(0).getEndDateInGMT().getTime() / 1000);
    }
}
