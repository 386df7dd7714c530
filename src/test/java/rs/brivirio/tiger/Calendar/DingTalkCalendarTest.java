/*
 * Tests DingTalkCalendarIntentService against a local DingTalkStandIn server: reading a room's
 * schedule, booking and cancelling with the room attached, and renewing a rejected access token. A
 * static URL handler sends the service's HTTPS calls for the DingTalk API host to the port the
 * current server listens on. Each test stores a client id and secret, makes room 1 a DingTalk
 * room, and stops the server afterwards.
 */
package rs.brivirio.tiger.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Instant;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.DingTalk.DingTalkCalendarIntentService;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.DingTalkStandIn;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DingTalkCalendarTest {
    /**
     * Static and volatile because the JVM-wide handler reads it on the service's thread; each
     * test's listen call sets it anew.
     */
    private static volatile int port;
    private final DingTalkStandIn dingTalk = new DingTalkStandIn();

    static {
        // The service opens https://api.dingtalk.com with HttpURLConnection: this JVM's resolver
        // sends that host to the stand-in (there is no other network here).
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals("api.dingtalk.com")) throw new IOException("no route to " + url.getHost());
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    private Room dingTalkRoom(CalendarHost app) throws Exception {
        port = dingTalk.listen(0);
        dingTalk.clientId = "app-" + System.nanoTime();
        app.pref("client_id", dingTalk.clientId);
        app.pref("client_secret", "secret");
        return app.room("dingtalk", null, "dingtalk_#and#_room7_#and#_ops");
    }

    @After
    public void stop() {
        dingTalk.stop();
    }

    @Test
    public void readsRoomScheduleAndBooksAndCancelsWithTheRoom() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = dingTalkRoom(app);
        Instant now = Instant.now();
        dingTalk.book("lee", "room7", "Retro", now.plusSeconds(3600), now.plusSeconds(5400));

        List<Reservation> read = app.read(DingTalkCalendarIntentService.class, room);
        assertEquals(1, read.size());
        assertEquals("Retro", read.get(0).getName());

        Reservation booked = app.book(CalendarHost.booking(300, 330, Room.Type.DINGTALK)).get(0);
        String id = Reservation.getOriginalId(booked.getId());
        assertEquals("Standup", dingTalk.events.get(id).title);
        assertEquals("[room7]", dingTalk.rooms.get(id).toString());
        assertEquals("ops", dingTalk.organizers.get(id));
        booked.setState(2);
        app.book(booked);
        assertFalse(dingTalk.events.containsKey(id));
        // A single token grant covers the read, the booking and the cancel.
        assertEquals(1, dingTalk.tokenGrants.get());
    }

    @Test
    public void rejectedTokenIsRenewedOnceAndTheCallRepeated() throws Exception {
        CalendarHost app = new CalendarHost();
        Room room = dingTalkRoom(app);
        app.read(DingTalkCalendarIntentService.class, room);
        // Changing the token the server accepts makes the cached one fail on the next read, which
        // must fetch exactly one new token and still succeed.
        dingTalk.accessToken = "revoked";

        app.read(DingTalkCalendarIntentService.class, room);
        assertEquals(2, dingTalk.tokenGrants.get());
    }
}
