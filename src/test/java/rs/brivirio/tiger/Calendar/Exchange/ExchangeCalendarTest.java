/*
 * Tests ExchangeCalendarIntentService through CalendarCalls against locally run EWS and Office365
 * token servers, under HttpClientRunner. setUp stores the EWS host and a room list that maps a
 * room mailbox to its display name. Each test then adds either an email and password or an access
 * and refresh token. The tests cover saving, reading and cancelling in the room's mailbox, cutting
 * a started booking short, sending a refreshed bearer token, and deleting the attached room when
 * its mailbox is unknown.
 */
package rs.brivirio.tiger.Calendar.Exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Calendar.CalendarCalls;
import rs.brivirio.tiger.Calendar.CalendarIntentService;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;
import standin.EwsStandIn;
import standin.Office365TokenStandIn;

@RunWith(HttpClientRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExchangeCalendarTest {
    private Office365TokenStandIn tokens;
    private EwsStandIn server;
    private CalendarCalls calls;

    @Before
    public void setUp() throws Exception {
        calls = new CalendarCalls(CalendarCalls.startedApp(), ExchangeCalendarIntentService.class);
        tokens = new Office365TokenStandIn(18109, "refresh-1");
        // The EWS server checks a bearer token by asking the token server whether it issued it.
        server = new EwsStandIn("desk@example.test", "secret", token -> tokens.issued(token));
        server.roomLists.put("rooms@example.test", Map.of("room-a@example.test", "Board Room"));
        CalendarCalls.setting("ews_host", server.host());
        CalendarCalls.setting("ews_room_list_email", "rooms@example.test");
    }

    @After
    public void tearDown() {
        server.stop();
        tokens.stop();
    }

    @Test
    public void bookingIsSavedReadAndCancelledInTheRoomMailbox() {
        CalendarCalls.setting("ews_email", "desk@example.test");
        CalendarCalls.setting("ews_password", "secret");
        Room room = CalendarCalls.room("room-a@example.test");
        List<Reservation> saved = calls.save(CalendarCalls.booking(room, Room.Type.EXCHANGE, 30, 60));
        assertEquals(1, saved.size());
        EwsStandIn.Item item = server.items.values().iterator().next();
        assertEquals("room-a@example.test", item.mailbox);
        assertEquals("Standup", item.subject);

        List<Reservation> read = calls.read(room);
        assertEquals(1, read.size());
        // The id that comes back joins the EWS item id and the room id with ##.
        assertEquals(item.id + "##" + room.getId(), read.get(0).getId());
        // The name comes from the room list, not from the stored name "Room A".
        assertEquals("Board Room", read.get(0).getRoom().getName());

        Reservation cancel = read.get(0);
        cancel.setState(Reservation.STATE_LOCAL_CANCELLED);
        calls.save(cancel);
        assertTrue(server.items.isEmpty());
        assertTrue(server.authorizations.contains("null"));
    }

    @Test
    public void cancellingAStartedBookingEndsItNow() {
        CalendarCalls.setting("ews_email", "desk@example.test");
        CalendarCalls.setting("ews_password", "secret");
        Room room = CalendarCalls.room("room-a@example.test");
        // Starts 20 minutes ago, so the cancel below keeps the item and its start and moves only
        // its end to now.
        Reservation started = calls.save(CalendarCalls.booking(room, Room.Type.EXCHANGE, -20, 60)).get(0);
        EwsStandIn.Item item = server.items.values().iterator().next();
        Instant start = item.start;

        started.setState(Reservation.STATE_LOCAL_CANCELLED);
        calls.save(started);
        assertEquals(start, item.start);
        assertTrue(item.end.toString(), Math.abs(Duration.between(Instant.now(), item.end).getSeconds()) < 60);
    }

    @Test
    public void bearerTokenIsRefreshedAndSent() {
        // Only tokens are set here; the assertion requires the bearer that was sent to be one the
        // token server issued, which needs the refresh token.
        CalendarCalls.setting("access_token", "expired-1");
        CalendarCalls.setting("refresh_token", "refresh-1");
        Room room = CalendarCalls.room("room-a@example.test");
        calls.read(room);
        String sent = server.authorizations.get(0);
        // substring(7) drops the seven-character "Bearer " prefix.
        assertTrue(sent, sent.startsWith("Bearer ") && tokens.issued(sent.substring(7)));
    }

    @Test
    public void missingMailboxDeletesTheAttachedRoom() {
        CalendarCalls.setting("ews_email", "desk@example.test");
        CalendarCalls.setting("ews_password", "secret");
        Room room = CalendarCalls.room("gone@example.test");
        // Marks this room as the device's attached room, which the failing read must remove.
        CalendarCalls.setting("room_id", String.valueOf(room.getId()));

        Object[] answer = calls.send(CalendarIntentService.ACTION_GET_RESERVATION, CalendarIntentService.EXTRA_ROOM, room);
        // Code 0 is the failure answer; after it, the room row must be gone and an
        // ACTION_ATTACHED_ROOM_DELETED broadcast must have been sent.
        assertEquals(0, answer[0]);
        assertNull(Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Room.class).queryForId(room.getId()));
        boolean broadcast = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "ACTION_ATTACHED_ROOM_DELETED".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }
}
