/*
 * Runs the Microsoft Graph calendar service inside CalendarHost against GraphCalendarStandIn, with
 * graph.microsoft.com redirected to the server. The single test reads three seeded events across
 * pages, checks that one token grant served the whole read, then books an event and moves its end
 * to check that the update reaches the server. The server is stopped after the test.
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

import rs.brivirio.tiger.Calendar.graph.GraphCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.GraphCalendarStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GraphCalendarTest {
    private final GraphCalendarStandIn graph = new GraphCalendarStandIn();

    @After
    public void stop() {
        graph.stop();
    }

    @Test
    public void readsPagesFollowingNextLinkAndBooks() throws Exception {
        CalendarHost app = new CalendarHost();
        // The server gets the client id before it starts listening; it is bound on port 18108 as
        // well as on the port that listen(0) returns, which is the one the redirect uses.
        graph.clientId = "tiger-graph-client";
        graph.listen(18108);
        app.redirect("https://graph.microsoft.com/", graph.listen(0));
        app.pref("refresh_token", "refresh-0");
        Room room = app.room("graph", null, "room1@example.test");
        Instant now = Instant.now();
        for (int i = 1; i <= 3; i++) graph.add("Review " + i, now.plusSeconds(3600 * i), now.plusSeconds(3600 * i + 1800));

        List<Reservation> read = app.read(GraphCalendarIntentService.class, room);
        assertEquals(3, read.size());
        // $skip=2 in the request log shows that the read followed the next-page link.
        assertTrue(graph.requests.toString().contains("$skip=2"));
        // All pages of the read share one token grant.
        assertEquals(1, graph.tokenGrants.get());

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.GRAPH)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", graph.events.get(id).title);

        // Adds 900000 ms (15 minutes) to the end; booking the existing reservation again must
        // update the server's event so that its end equals the new instant.
        booked.setEndDateInGMT(new java.util.Date(booked.getEndDateInGMT().getTime() + 900000));
        app.book(booked);
        assertEquals(booked.getEndDateInGMT().toInstant(), graph.events.get(id).end);
    }
}
