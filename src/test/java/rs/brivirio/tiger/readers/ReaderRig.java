package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Preference;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.WebMainActivity;
import standin.AuthValidationServer;

/**
 * The app as a booking screen whose room 1 is in a meeting, the organisation id set, and the
 * validation server stand-in up. Device stand-ins record in a fresh folder.
 */
final class ReaderRig {
    final File deviceDir;
    final AppHost host;
    final AuthValidationServer server;

    ReaderRig() throws Exception {
        deviceDir = Files.createTempDirectory("device-stub").toFile();
        System.setProperty("device.stub.dir", deviceDir.getPath());
        host = new AppHost();
        server = new AuthValidationServer(18107);
    }

    ReaderRig start() throws Exception {
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
        set("company_id", "42");
        Reservation meeting = new Reservation(1);
        meeting.setId("m1");
        meeting.setAuthor("ann@example.org");
        meeting.setStartDateInGMT(new Date(System.currentTimeMillis() - 600_000));
        meeting.setEndDateInGMT(new Date(System.currentTimeMillis() + 600_000));
        meeting.setState(0);
        Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Reservation.class).createOrUpdate(meeting);
        return this;
    }

    /** A setting as the admin's post_db stores it (the database exists once App is created). */
    static void set(String key, String value) {
        Utils.getDatabaseHelper(RuntimeEnvironment.getApplication()).getDaoObject(Preference.class)
                .createOrUpdate(new Preference("self", key, value));
    }

    WebMainActivity activity() {
        for (Object a : host.activities) {
            if (a instanceof WebMainActivity) return (WebMainActivity) a;
        }
        throw new IllegalStateException("no WebMainActivity among " + host.activities);
    }

    /**
     * Runs feed (a read), turns the main looper until Validation has acted on the server's answer,
     * and returns the request the server got.
     */
    /** Feeds a code the server grants through a reader and sees it asked with it and the grant shown. */
    void assertGranted(String code, Runnable feed) throws Exception {
        server.allow(code, "UNLOCK_DOOR");
        assertEquals(code, read(feed).getString("tag_uid"));
        assertEquals("access_granted", ShadowToast.getTextOfLatestToast());
    }

    JSONObject read(Runnable feed) throws Exception {
        int requests = server.requests.size();
        int toasts = ShadowToast.shownToastCount();
        feed.run();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (server.requests.size() > requests && ShadowToast.shownToastCount() > toasts
                    && ("access_granted".equals(toast) || "access_denied".equals(toast))) {
                return server.requests.get(server.requests.size() - 1);
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The level a device stand-in recorded in its file, "" when it recorded nothing. */
    String recorded(String name) throws Exception {
        File file = new File(deviceDir, name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())).trim() : "";
    }

    /** Lets the door pulse run out (the app closes the door on the main looper). */
    void passPulse() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Calls the app's HTTP server (route, body or null for GET) while the main looper turns. */
    String call(String route, String body) throws Exception {
        java.util.concurrent.FutureTask<String> call = new java.util.concurrent.FutureTask<>(() -> {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                    + new rs.brivirio.tiger.Common.DeviceInfo().getHttpServerPort() + "/" + route).openConnection();
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes());
            }
            java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return c.getResponseCode() + " " + new String(in.readAllBytes());
        });
        new Thread(call).start();
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return call.get();
    }

    void stop() {
        server.stop();
    }
}
