/*
 * Sets up the peer's state by hand and books a reservation through the app's HTTP server. It then
 * calls SyncTask's private performSync by reflection for the loopback peer. The host turns until
 * the peer holds the database and this room's reservations and the app has stored the peer.
 * Afterwards the app's own preferences are read to see that the peer's token replaced the local
 * one.
 */
package rs.brivirio.tiger.Common.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Scheduler;
import standin.PeerDisplay;

/**
 * SyncTask with one peer: its token adopted, the peer saved, this room's reservations and (the
 * peer having no database yet) the whole database posted, and held by the peer. SyncTask.run skips
 * every address DeviceIdHelper.isLocalAddress accepts, loopback included, and only loopback is
 * used here, so the per-peer step is run where the address is given.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SyncTaskTest {
    @Test
    public void peerGetsOwnRoomsReservationsAndDatabase() throws Exception {
        AppHost host = Peers.startApp();
        PeerDisplay peer = new PeerDisplay("peer-display", "127.0.0.1", Peers.broadcastPort());
        try {
            // -1 is how this peer reports holding no database, so the whole database gets posted.
            peer.version = -1;
            OAuthToken token = new OAuthToken();
            token.setAccessToken("peer-access");
            token.setRefreshToken("peer-refresh");
            // Put in the JSON: the setter would write this app's own preferences.
            peer.accessToken = token.toJson().put("last_token_update_timestamp", System.currentTimeMillis());
            // The first element of the booking answer carries the new reservation's id.
            String reservationId = book(host).getJSONObject(0).getString("id");

            Method performSync = SyncTask.class.getDeclaredMethod("performSync", String.class, Integer.class);
            performSync.setAccessible(true);
            performSync.invoke(new SyncTask(scheduler(host), new DeviceInfo().getHttpServerPort(), null), "127.0.0.1", peer.port());
            Peers.turnUntil(host, () -> peer.database != null && peer.reservationPerRoom.has("1")
                    && Peers.storedDevice("peer-display") != null);

            assertTrue(peer.reservationPerRoom.getJSONObject("1").getJSONArray("reservations").toString().contains(reservationId));
            // After the post, the peer holds this display's current database version.
            assertEquals((long) new DeviceInfo().getDbVersion(), peer.version);
            assertNotNull(Peers.storedDevice("peer-display"));
            OAuthToken local = new OAuthToken();
            local.populateFromSharedPreferences();
            // The peer's access token was adopted into this app's preferences.
            assertEquals("peer-access", local.getAccessToken());
        } finally {
            peer.stop();
        }
    }

    /** A booking made on the screen in room 1, this display's room. */
    private static JSONArray book(AppHost host) throws Exception {
        // Tomorrow: 86400000 ms is one day, formatted as day.month.year.
        String day = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86400000L));
        byte[] body = new JSONObject().put("name", "Peer sync check").put("date", day).put("room_id", 1)
                .put("start_hour", 10).put("start_minute", 0).put("end_hour", 11).put("end_minute", 0)
                .toString().getBytes(StandardCharsets.UTF_8);
        // A one-element array carries the answer out of the lambda.
        String[] answer = new String[1];
        // The request runs on its own thread while this one keeps turning the host until that
        // thread ends.
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + new DeviceInfo().getHttpServerPort() + "/post_reservation").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body);
                answer[0] = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // The exception text is not JSON, so the parse below throws and the test fails.
                answer[0] = e.toString();
            }
        });
        t.start();
        while (t.isAlive()) {
            host.turn();
            Thread.sleep(50);
        }
        return new JSONArray(answer[0]);
    }

    private static Scheduler scheduler(AppHost host) {
        // get throws if no Scheduler service was started.
        return (Scheduler) host.services.stream().filter(s -> s instanceof Scheduler).findFirst().get();
    }
}
