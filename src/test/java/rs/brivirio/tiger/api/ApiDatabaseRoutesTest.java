/*
 * Exercises post_db with its sync and reservation_sync variants, get_db_file, get_init_config,
 * reset_network and restore_network through helpers inherited from ApiHttp. After each step it
 * checks the room name and the database version that DeviceInfo reports. Settings travel
 * encrypted, so each body is built with encrypted and sync answers are read with decrypted.
 */
package rs.brivirio.tiger.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Helpers.ApiCacheManager;

/**
 * The database and settings routes. The app keeps its database helper statically, so only the
 * first test of a JVM finds the file get_db_file reads: that test runs first (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApiDatabaseRoutesTest extends ApiHttp {
    @Test
    public void databaseAndSettingsRoutesSaveServeResetAndRestore() throws Exception {
        booking();
        JSONObject board = settings("Board room");
        long version = board.getJSONObject("meta").getLong("version");
        // post returns the status code as a string first and the body second.
        assertEquals("201", post("post_db", encrypted(board))[0]);
        assertEquals("Board room", roomName());
        // A saved post_db takes the version from the posted meta.
        assertEquals(version, (long) new DeviceInfo().getDbVersion());
        assertTrue(broadcast("ACTION_SYNC_NEEDED"));

        // A sync merges: the device's own room stays as it is, other rooms come in.
        JSONObject synced = settings("Sync room");
        // Copies the first room through its JSON text, so the original stays unchanged, and adds
        // the copy as room 2, Lobby, with no working times.
        synced.getJSONArray("room").put(new JSONObject(synced.getJSONArray("room").getJSONObject(0).toString())
                .put("id", 2).put("name", "Lobby").put("working_time", new JSONArray()));
        String[] sync = post("post_db?sync=true", encrypted(synced));
        assertEquals("201", sync[0]);
        // The encrypted answer lists both rooms.
        assertEquals(2, decrypted(sync[1]).getJSONArray("room").length());
        // Still Board room, not the posted Sync room.
        assertEquals("Board room", roomName());
        // list_unused=true returns both rooms.
        assertEquals(2, new JSONArray(get("get_room?list_unused=true")[1]).length());

        JSONObject reservations = new JSONObject().put("reservation_per_room", new JSONObject().put("1", new JSONArray()));
        // An empty reservation list for room 1 is accepted with 201.
        assertEquals("201", post("post_db?reservation_sync=true", encrypted(reservations))[0]);

        JSONObject file = new JSONObject(get("get_db_file")[1]);
        // db_content is gzipped; unzipped, it starts with the SQLite file header.
        assertTrue(gunzip(file.getString("db_content")).startsWith("SQLite format 3"));

        JSONArray preferences = new JSONObject(get("get_init_config")[1]).getJSONArray("preference");
        // The device's room_id preference is 1.
        assertTrue(preferences.toString().contains("\"key\":\"room_id\",\"value\":\"1\""));
        assertTrue(broadcast("ACTION_TOGGLE_SPLASH"));

        // reset_network takes only a version: the room goes back to Meeting room and the database
        // version becomes 5.
        assertEquals("{\"response\":\"OK\"}", post("reset_network", "{\"version\":\"5\"}")[1]);
        assertEquals("Meeting room", roomName());
        assertEquals(5L, (long) new DeviceInfo().getDbVersion());

        // restore_network takes the whole encrypted settings, bringing back both rooms, the Sync
        // room name and the meta version.
        assertEquals("{\"response\":\"OK\"}", post("restore_network", encrypted(synced))[1]);
        assertEquals("Sync room", roomName());
        assertEquals(2, new JSONArray(get("get_room?list_unused=true")[1]).length());
        assertEquals(synced.getJSONObject("meta").getLong("version"), (long) new DeviceInfo().getDbVersion());
    }

    @Test
    public void postDbTakesOnlyAHigherVersion() throws Exception {
        booking();
        JSONObject board = settings("Board room");
        long version = board.getJSONObject("meta").getLong("version");
        // One below the version the settings carry.
        board.getJSONObject("meta").put("version", version - 1);
        String before = roomName();
        // A lower version gets 500 and leaves the room name as it was.
        assertEquals("500", post("post_db", encrypted(board))[0]);
        assertEquals(before, roomName());
        assertEquals(version - 1, (long) new DeviceInfo().getDbVersion());
    }

    @Test
    public void syncDuringAnotherIsPostponedAndAFailedRestoreIsAnError() throws Exception {
        booking();
        JSONObject synced = settings("Sync room");
        // With the sync flag set, a sync post is answered with {} and the flag stays set.
        ApiCacheManager.isDbSyncActive(true);
        assertEquals("{}", post("post_db?sync=true", encrypted(synced))[1]);
        assertTrue(ApiCacheManager.isDbSyncActive());
        // Clears the flag so the restore below is not treated as running during a sync.
        ApiCacheManager.isDbSyncActive(false);

        // Without meta, restore_network answers 500.
        synced.remove("meta");
        assertEquals("500", post("restore_network", encrypted(synced))[0]);
    }
}
