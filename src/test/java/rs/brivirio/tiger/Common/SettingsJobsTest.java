/*
 * Checks the jobs that a settings save sets off. Each test starts a local SMTP server and the app.
 * saveSettings then round-trips the app's database through get_db and post_db with extra
 * preference rows, the way a peer display would.
 */
package rs.brivirio.tiger.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.BaseActivity;
import rs.brivirio.tiger.Helpers.JSONHelper;

/**
 * Jobs started by settings the front end posts: the screen saver download from screen_saver_url
 * and the room-service e-mail through the smtp_* settings to a local SMTP server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobsTest {
    private GreenMail smtp;
    private AppHost host;

    @Before
    public void startApp() {
        // Port 0 lets a free port be taken; the test reads the real one back from getSmtp when it
        // saves the settings.
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
    }

    @After
    public void stop() {
        smtp.stop();
    }

    /**
     * Posts the app's own database back with these settings of this device, as a settings save;
     * the payload is wrapped by the app's own JSONHelper, as a peer display does.
     */
    private void saveSettings(String... keyValues) throws Exception {
        // The database is fetched from the app's own server and unwrapped before it is edited.
        JSONObject db = new JSONHelper().decryptIfNeeded(new JSONObject(
                host.call("GET", "get_db?overview_sync_enabled=true", null)));
        JSONArray preferences = db.getJSONArray("preference");
        String deviceId = new DeviceInfo().getDeviceId();
        // Arguments come in key, value pairs; an odd count throws when keyValues[i + 1] is read.
        for (int i = 0; i < keyValues.length; i += 2) {
            preferences.put(new JSONObject().put("device_id", deviceId).put("key", keyValues[i]).put("value", keyValues[i + 1]));
        }
        // A fresh version from the clock, so each save carries a larger number than the one
        // before.
        db.getJSONObject("meta").put("version", System.currentTimeMillis());
        host.call("POST", "post_db", new JSONHelper().encryptIfNeeded(db).toString());
    }

    @Test
    public void savedScreenSaverUrlIsDownloaded() throws Exception {
        String url = "http://127.0.0.1:18110/screensaver/lobby.mp4";
        saveSettings("screen_saver_url", url);
        // idOf finds a DownloadManager request for this exact URL, which shows the save queued the
        // download.
        assertTrue(Jobs.idOf(url) >= 0);
        assertTrue(BaseActivity.kioskMode);
    }

    @Test
    public void roomServiceRequestIsMailedToTheConfiguredAddress() throws Exception {
        // Authentication and TLS are off, so plain SMTP to the local server is enough; the
        // recipient set here is checked below.
        saveSettings("smtp_server", "127.0.0.1", "smtp_port", String.valueOf(smtp.getSmtp().getPort()),
                "smtp_auth", "0", "smtp_tls", "0", "smtp_username", "display@example.com", "smtp_to", "service@example.com");
        host.call("POST", "room_service", "{\"method\":\"email\",\"id\":\"12\"}");
        // Waits up to ten seconds for one message to arrive.
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("Room Service Request", mail.getSubject());
        assertEquals("service@example.com", mail.getAllRecipients()[0].toString());
        // The body is plain text, read as a String, and names the room id sent above.
        assertTrue(((String) mail.getContent()).contains("room with ID: 12"));
    }
}
