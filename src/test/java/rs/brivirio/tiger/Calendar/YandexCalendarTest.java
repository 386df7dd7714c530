/*
 * Runs the Yandex CalDAV service inside CalendarHost against YandexCalDavStandIn, with
 * caldav.yandex.ru redirected to it. The app is given an OAuth access token that the server
 * accepts and an organizer email; the test reads one event, then books and cancels one, checking
 * the server's events map by uid.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.Yandex.YandexCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.YandexCalDavStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class YandexCalendarTest {
    private final YandexCalDavStandIn yandex = new YandexCalDavStandIn();

    @After
    public void stop() {
        yandex.stop();
    }

    @Test
    public void readsFreeBusyAndBooksAndCancels() throws Exception {
        CalendarHost app = new CalendarHost();
        app.redirect("https://caldav.yandex.ru/", yandex.listen(0));
        // The server accepts only this access token, and the app sends the same value with the
        // token type OAuth.
        yandex.accessToken = "yandex-token";
        app.pref("access_token", "yandex-token");
        app.pref("token_type", "OAuth");
        app.pref("user_email", "organizer@example.test");
        Room room = app.room("yandex", "room1@example.test", null);
        Instant now = Instant.now();
        yandex.add("Sync", now.plusSeconds(3600), now.plusSeconds(5400));

        List<Reservation> read = app.read(YandexCalendarIntentService.class, room);
        assertEquals(1, read.size());
        // The start is compared in whole epoch seconds, so milliseconds lost on the way do not
        // matter.
        assertEquals(now.plusSeconds(3600).getEpochSecond(), read.get(0).getStartDateInGMT().getTime() / 1000);

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.YANDEX)).get(0);
        String uid = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", yandex.events.get(uid).title);
        booked.setState(2);
        app.book(booked);
        // Cancelling removes the event under its uid instead of marking it.
        assertFalse(yandex.events.containsKey(uid));
    }
}
