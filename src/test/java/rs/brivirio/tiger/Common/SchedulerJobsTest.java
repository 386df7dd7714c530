package rs.brivirio.tiger.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Models.Language;
import standin.JobServer;
import unnamed.AssetHttpServer;

/** The Scheduler's loops against the language, theme and event log stand-ins, and the heartbeat. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SchedulerJobsTest {
    private JobServer languages;
    private JobServer themes;
    private JobServer events;
    private DatagramSocket peer;
    private AppHost host;

    @Before
    public void startApp() throws Exception {
        // Two language entries, so after the loop the table holds these two rows and the de value
        // can be checked.
        languages = JobServer.files(18104).put("/languages",
                "[{\"key\":\"en\",\"value\":{\"book\":\"Book\"}},{\"key\":\"de\",\"value\":{\"book\":\"Buchen\"}}]");
        // Theme 1 is served as a zip holding one index.html, built in memory by Jobs.zip.
        themes = JobServer.files(18105).put("/theme/1", Jobs.zip("index.html", "<html>one</html>"), 1_700_000_000_000L);
        events = JobServer.files(18106);
        // A peer display listening for the heartbeat, as the app's own listener does.
        peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress(8888));
        // If no heartbeat arrives, receive fails after five seconds instead of hanging the test.
        peer.setSoTimeout(5000);
        host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
    }

    @After
    public void stop() {
        languages.stop();
        themes.stop();
        events.stop();
        peer.close();
    }

    @Test
    public void languageLoopReplacesTheLanguageTable() throws Exception {
        host.until(() -> Jobs.lastBroadcast("ACTION_WEBVIEW_LANGUAGES_UPDATED") != null);
        // Both served entries are stored, and de keeps its nested value object.
        assertEquals(2, App.getHelper().getDaoObject(Language.class).countOf());
        assertEquals("Buchen", App.getHelper().getDaoObject(Language.class).queryForEq("key", "de")
                .get(0).getValue().getString("book"));
    }

    @Test
    public void themeLoopUnpacksTheServedPackageAndFallsBackToTheDefault() throws Exception {
        File page = new File(App.getThemeFolderPath(), "1/index.html");
        host.until(() -> page.isFile() && Jobs.lastBroadcast("ACTION_APP_THEME_UPDATED") != null);
        // Once the served theme is unpacked, the broken flag clears, and the default theme is not
        // marked broken either.
        host.until(() -> !AssetHttpServer.themeBroken);
        assertFalse(AssetHttpServer.defaultThemeBroken);

        // The selected theme 5 is neither served nor on disk: the default theme 1 is served.
        new PreferenceStore(App.getContext()).updateValue("theme_id", "5");
        // Runs the theme check at once instead of waiting for its next turn.
        Jobs.scheduler(host).themeCheckRunnable.run();
        // themeId records the requested 5 even though the default is what gets served.
        host.until(() -> AssetHttpServer.themeBroken && "5".equals(AssetHttpServer.themeId));
        assertFalse(AssetHttpServer.defaultThemeBroken);
    }

    @Test
    public void heartbeatLoopBroadcastsOnLoopbackAndReposts() throws Exception {
        JSONObject first = receive();
        assertEquals("device_sync", first.getString("action"));
        // 8080 is the app's HTTP port as the heartbeat reports it.
        assertEquals(8080, first.getInt("http_server_port"));
        // Advancing the main looper's clock by the configured interval lets the reposted heartbeat
        // run, which yields a second packet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                App.getContext().getResources().getInteger(unnamed.CalendarDefaults.HEART_BEAT_BROADCAST_INTERVAL)));
        assertEquals("device_sync", receive().getString("action"));
    }

    @Test
    public void statisticsLoopWritesAnEventThatTheSendLoopPosts() throws Exception {
        Scheduler scheduler = Jobs.scheduler(host);
        scheduler.hardwareStatisticsRunnable.run();
        scheduler.eventLogSendRunnable.run();
        host.until(() -> events.posts.stream().anyMatch(p -> p.contains("statistics")));
        // The newest post holds the CPU figure collected by the statistics run.
        assertTrue(events.posts.get(events.posts.size() - 1).contains("cpu_usage"));
    }

    private JSONObject receive() throws Exception {
        // 4096 bytes per packet; a longer heartbeat would be cut short and fail to parse.
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        peer.receive(packet);
        // Only the received length is decoded, not the whole buffer.
        return new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
    }
}
