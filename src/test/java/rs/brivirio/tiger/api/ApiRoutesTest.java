/*
 * Each test starts the app through ApiHttp, picks a screen and drives one group of routes over
 * HTTP. It checks status codes and bodies, and the side effects the app leaves: database rows,
 * static screen flags, recorded broadcasts, root shell commands and posts to the event log server.
 * Device control routes take the SHA1 of the device id in the body, and the tests send both the
 * right hash and a wrong one.
 */
package rs.brivirio.tiger.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.time.Duration;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.BaseActivity;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Common.Utils;
import unnamed.DeviceIdHelper;

/** The app's local HTTP API (ApiInterpreter) over HTTP to 127.0.0.1, per route group and rule. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApiRoutesTest extends ApiHttp {
    @Test
    public void roomAndReservationRoutesBookALocalRoom() throws Exception {
        booking();
        JSONObject db = settings("Meeting room");
        // A deep copy of room 0, made through its JSON text, with id 2 and no working_time; after
        // post_db, get_room lists one room while list_unused lists two.
        JSONObject spare = new JSONObject(db.getJSONArray("room").getJSONObject(0).toString()).put("id", 2).put("name", "Spare room");
        spare.remove("working_time");
        db.getJSONArray("room").put(spare);
        post("post_db", encrypted(db));
        assertEquals(1, new JSONArray(get("get_room")[1]).length());
        assertEquals(2, new JSONArray(get("get_room?list_unused=true")[1]).length());

        // The date is two days ahead in the dd.MM.yyyy form the route takes; counting rows before
        // the post lets the test see exactly one new Reservation.
        String date = new DateTime().plusDays(2).toString("dd.MM.yyyy");
        int rows = App.getDatabaseTool().getAll(Reservation.class).size();
        String[] booked = post("post_reservation", slot(date, 10, 11));
        assertEquals("201", booked[0]);
        assertEquals(date, new JSONArray(booked[1]).getJSONObject(0).getString("date"));
        String id = new JSONArray(booked[1]).getJSONObject(0).getString("id");
        assertTrue(get("get_reservation")[1].contains(id));
        assertEquals(rows + 1, App.getDatabaseTool().getAll(Reservation.class).size());
        // The id filter with limit=1 yields one entry, and both the look-ahead and sync filters
        // include the new id.
        assertEquals(1, new JSONArray(get("get_reservation?filter=id&id=1&limit=1")[1]).length());
        assertTrue(get("get_reservation?filter=all&look_ahead=3")[1].contains(id));
        assertTrue(get("get_reservation?filter=sync")[1].contains(id));
    }

    /**
     * Start minute is always 0 and end minute always 30, so slot(d, 10, 11) is 10:00–11:30 in room
     * 1, and slot(d, 11, 12) overlaps it from 11:00 to 11:30.
     */
    private static String slot(String date, int start, int end) {
        return "{\"date\":\"" + date + "\",\"start_hour\":" + start + ",\"start_minute\":0,\"end_hour\":" + end
                + ",\"end_minute\":30,\"room_id\":1}";
    }

    @Test
    public void postReservationRefusesAnOverlapAndABadDate() throws Exception {
        booking();
        String date = new DateTime().plusDays(1).toString("dd.MM.yyyy");
        assertEquals("201", post("post_reservation", slot(date, 10, 11))[0]);
        int rows = App.getDatabaseTool().getAll(Reservation.class).size();
        // The overlapping slot and a yyyy-MM-dd date both get 500, and neither adds a row.
        assertEquals("500", post("post_reservation", slot(date, 11, 12))[0]);
        assertEquals("500", post("post_reservation", slot(new DateTime().plusDays(1).toString("yyyy-MM-dd"), 14, 15))[0]);
        assertEquals(rows, App.getDatabaseTool().getAll(Reservation.class).size());
    }

    @Test
    public void infoRoutesDescribeTheDevice() throws Exception {
        booking();
        assertTrue(get("test")[1].contains("API status: OK"));
        assertEquals(DeviceIdHelper.getDeviceId(), new JSONObject(get("get_info")[1]).getString("id"));
        assertTrue(new JSONObject(get("device_info")[1]).getString("message").contains("Device Id: " + DeviceIdHelper.getDeviceId()));
        // stat_api counts /get_info after the call above; stat_reset clears the counts, so the
        // entry is gone afterwards.
        assertTrue(new JSONObject(get("stat_api")[1]).getJSONObject("endpoints").has("/get_info"));
        assertEquals("{\"message\":\"OK\"}", get("stat_reset")[1]);
        assertFalse(new JSONObject(get("stat_api")[1]).getJSONObject("endpoints").has("/get_info"));

        // With log_level=E the gzipped Base64 log holds error lines and no info lines; passing the
        // first available file name back as date gives the full log, info lines included.
        JSONObject log = new JSONObject(get("get_log?log_level=E")[1]);
        String today = log.getJSONArray("available_files").getString(0);
        String errors = gunzip(log.getString("log_content"));
        assertTrue(errors.contains(" E/"));
        assertFalse(errors.contains(" I/"));
        assertTrue(gunzip(new JSONObject(get("get_log?date=" + today)[1]).getString("log_content")).contains(" I/"));
    }

    @Test
    public void getLogTakesOnlyAPlainFileName() throws Exception {
        booking();
        // A date holding a URL-encoded ../ path, or just .., is refused with 400.
        assertEquals("400", get("get_log?date=..%2Fshared_prefs%2Fx")[0]);
        assertEquals("400", get("get_log?date=..")[0]);
    }

    @Test
    public void screenAndUiRoutesActOnTheScreen() throws Exception {
        booking();
        assertTrue(new JSONObject(get("screen_shot")[1]).getString("message").startsWith("/9j/"));
        get("screensaver_disable");
        assertTrue(BaseActivity.keepScreenOn);
        get("screensaver_enable");
        assertFalse(BaseActivity.keepScreenOn);
        get("blackscreen_disable");
        assertTrue(BaseActivity.screenLocked);
        get("blackscreen_enable");
        assertFalse(BaseActivity.screenLocked);
        get("show_info");
        assertTrue(broadcast("ACTION_SHOW_INFO_WINDOW"));
        post("loading", "{\"visible\":true,\"text\":\"Wait\"}");
        assertTrue(broadcast("ACTION_TOGGLE_LOADING"));
        post("show_toast", "{\"text\":\"Hello\"}");
        // Turns the main looper once more so the toast the route queued is shown before the latest
        // toast is read.
        host.turn();
        assertEquals("Hello", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        get("maintenance");
        assertTrue(new DeviceInfo().getMaintenanceMode());
        // shellSince(0) holds every root shell command recorded so far; the maintenance route
        // leaves one naming android.settings.SETTINGS.
        assertTrue(AppHost.shellSince(0).contains("android.settings.SETTINGS"));
        post("volume", "{\"volume\":40}");
        assertEquals(40, new JSONObject(get("volume")[1]).getInt("volume"));
    }

    @Test
    public void aPhilipsScreenShotTheDisplayNeverWritesEndsEmpty() throws Exception {
        // With the Philips brand and no screenshot file, philipsScreenShot runs on its own thread,
        // and the 60 s bound on get keeps the test from waiting forever; it must return an empty
        // string.
        org.robolectric.shadows.ShadowBuild.setBrand("Philips");
        new java.io.File(Utils.screenShotFile(false)).delete();
        java.util.concurrent.Future<String> shot = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> Utils.philipsScreenShot(App.getContext()));
        assertEquals("", shot.get(60, java.util.concurrent.TimeUnit.SECONDS));
    }

    @Test
    public void deviceControlRoutesReachTheirHandlers() throws Exception {
        booking();
        // The SHA1 of this device's id is the body that factory_reset, clear_data and
        // exit_application accept.
        String sha1 = Utils.getSHA1(DeviceIdHelper.getDeviceId());
        get("reboot");
        assertTrue(AppHost.shellSince(0).contains("reboot"));
        assertEquals("{\"message\":\"FACTORY RESET executed\"}", post("factory_reset", "{\"data\":\"" + sha1 + "\"}")[1]);
        // Sent without turning the main looper while waiting; the ACTION_CLEAR_DATA broadcast is
        // still recorded.
        assertEquals("200", call("POST", "clear_data", "{\"data\":\"" + sha1 + "\"}", null, false)[0]);
        assertTrue(broadcast("ACTION_CLEAR_DATA"));
        assertTrue(post("post_command", encrypted(new JSONObject().put("command", "c").put("method", "GET").put("data", "{}")))[1].contains("does not support"));
        assertEquals("200", post("led", "{\"color\":\"00FF00\"}")[0]);
        assertEquals("200", get("sensor")[0]);
        assertEquals("200", post("room_service", "{\"method\":\"order\",\"id\":\"1\"}")[0]);
        // Both of these paths answer 403 to the requests sent here.
        assertEquals("403", post("milesight/", "{}")[0]);
        assertEquals("403", get("pukk/?action=open&mac=aa")[0]);

        assertEquals("200", post("log_event", "{\"event_type\":\"door\",\"payload\":\"opened\"}")[0]);
        // Six virtual minutes pass on the main looper so that work scheduled in that span runs;
        // the test then polls for up to 10 s of wall time until the posted event reaches the
        // JobServer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        long end = System.currentTimeMillis() + 10000;
        while (!eventLog.posts.toString().contains("opened") && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(eventLog.posts.toString().contains("opened"));

        // Last, without turning the looper: the activity's receiver ends the process.
        assertEquals("200", call("POST", "exit_application", "{\"data\":\"" + sha1 + "\"}", null, false)[0]);
        assertTrue(broadcast("ACTION_EXIT_APPLICATION"));
    }

    @Test
    public void deviceControlRefusesAWrongSha1() throws Exception {
        booking();
        String wrong = "{\"data\":\"" + Utils.getSHA1("another device") + "\"}";
        // factory_reset answers with a message body and the other three with 405, and no broadcast
        // or wipe command follows.
        assertEquals("{\"message\":\"Unauthorized FACTORY RESET request.\"}", post("factory_reset", wrong)[1]);
        assertEquals("405", post("clear_data", wrong)[0]);
        assertEquals("405", post("exit_application", wrong)[0]);
        assertEquals("405", post("admin_open_door", wrong)[0]);
        assertFalse(broadcast("ACTION_CLEAR_DATA") || broadcast("ACTION_EXIT_APPLICATION"));
        assertFalse(AppHost.shellSince(0).contains("wipe"));
    }

    @Test
    public void localOnlyAndRefusedRoutesAnswerAsTheCodeDecides() throws Exception {
        booking();
        assertEquals("200", get("get_room")[0]);
        // A Host header of localhost makes get_room fail with 500 while get_db still answers 200.
        assertEquals("500", call("GET", "get_room", null, "localhost:" + new DeviceInfo().getHttpServerPort(), true)[0]);
        assertEquals("200", call("GET", "get_db", null, "localhost:" + new DeviceInfo().getHttpServerPort(), true)[0]);
        // Each of these routes answers 500 to a POST; the route name is the assertion message.
        for (String refused : new String[]{"encryption", "install", "upgrade", "themeUpload", "themeReload", "themeReverse"}) {
            assertEquals(refused, "500", post(refused, "{}")[0]);
        }
    }

    @Test
    public void overviewScreenServesPeersOnlyWithOverviewSync() throws Exception {
        // The neutral button picks the overview screen, where get_info and post_db answer only
        // with overview_sync_enabled=true; the posted room name then shows as the first unused
        // room.
        host.chooseScreen(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Internal server error", get("get_info")[1]);
        assertEquals("200", get("get_info?overview_sync_enabled=true")[0]);
        JSONObject board = settings("Board room");
        assertEquals("500", post("post_db", encrypted(board))[0]);
        assertEquals("201", post("post_db?overview_sync_enabled=true", encrypted(board))[0]);
        assertEquals("Board room", roomName());
    }
}
