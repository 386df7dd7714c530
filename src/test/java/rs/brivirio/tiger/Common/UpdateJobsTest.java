package rs.brivirio.tiger.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.AppUpdate.UpdateHelper;
import rs.brivirio.tiger.Models.Device;
import standin.JobServer;
import standin.LedControllerServer;

/**
 * The app update loop against the update server stand-in, and the install by the root, generic
 * and IAdea routes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateJobsTest {
    private JobServer updates;
    private AppHost host;

    @Before
    public void startApp() throws Exception {
        updates = JobServer.files(18101);
        list("Tiger-1.5.0-release-vc5.apk");
        host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
    }

    @After
    public void stop() {
        updates.stop();
    }

    /** The update server's list for this device (not Android 4: prod_gp) holds these files. */
    private void list(String... files) {
        StringBuilder json = new StringBuilder("[");
        for (String file : files) {
            // Each listed APK is served at /apk/ plus its name, with the name's bytes as content.
            updates.put("/apk/" + file, file.getBytes(StandardCharsets.UTF_8), 0);
            // A comma goes before every entry but the first; while only "[" is in the builder its
            // length is 1.
            json.append(json.length() > 1 ? "," : "").append("{\"fileName\":\"").append(file)
                    .append("\",\"url\":\"").append(updates.url("/apk/" + file))
                    .append("\",\"date\":\"2026-01-02 03:04:05\"}");
        }
        updates.put("/app/prod_gp", json.append("]").toString());
    }

    /** The update loop's download of version 5, completed by the host. */
    private DeviceInfo downloaded() throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        // The app's update loop moves the state to DOWNLOADING once it has queued the request.
        host.until(() -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOADING);
        // The URL must match the listed one, because completeDownload finds the request by it.
        Jobs.completeDownload(updates.url("/apk/Tiger-1.5.0-release-vc5.apk"), "apk".getBytes(StandardCharsets.UTF_8));
        host.until(() -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOAD_OK);
        return deviceInfo;
    }

    /** DeviceInfo keeps the outcome of its one `id` probe for the process; null probes again. */
    private static void rootProbe(Boolean answer) throws Exception {
        Field cached = DeviceInfo.class.getDeclaredField("hasRootAccess");
        cached.setAccessible(true);
        // The field is static, so a value set here outlives this test unless it is reset.
        cached.set(null, answer);
    }

    @Test
    public void updateLoopDownloadsTheNewerVersionAndTheRootInstallEndsIt() throws Exception {
        DeviceInfo deviceInfo = downloaded();
        assertEquals(5, deviceInfo.getDownloadedSoftwareUpdateVersionCode());
        String apk = deviceInfo.getDownloadedSoftwareUpdatePath();
        assertTrue(apk.endsWith("/Tiger-1.5.0-release-vc5.apk"));

        // No vendor route; the display's su answers `id` as root: the APK goes to `pm install -r`.
        rootProbe(null);
        UpdateHelper.performAppUpdate();
        assertEquals(Device.UpdateState.INSTALLING, deviceInfo.getSoftwareUpdateState());
        // shellSince(0) returns every shell line the host saw; one of them must be exactly the
        // install command.
        assertTrue(AppHost.shellSince(0).lines().anyMatch(("pm install -r " + apk)::equals));
        // The root route starts no installer activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Still the old version after the restart: the update failed and stays INSTALLING.
        assertEquals(UpdateHelper.UpdateResult.FAILED, UpdateHelper.checkUpdateSuccessAndCleanUp());
        // The new version runs: the update ends READY.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Sets the installed package's version code to the downloaded 5, as it would be after a
        // successful install.
        info.versionCode = 5;
        assertEquals(UpdateHelper.UpdateResult.SUCCEEDED, UpdateHelper.checkUpdateSuccessAndCleanUp());
        assertEquals(Device.UpdateState.READY, new DeviceInfo().getSoftwareUpdateState());
    }

    @Test
    public void withoutRootThePackageInstallerIsAsked() throws Exception {
        DeviceInfo deviceInfo = downloaded();
        // As on a device, the public Downloads folder lies in shared storage (Robolectric keeps
        // them apart). FileProvider keeps its roots statically; this test's folders are new ones.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider's static root cache is cleared so roots are resolved again against the
        // folders set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // False sends the update to the package installer; setting null afterwards restores
        // probing for later code.
        rootProbe(false);
        UpdateHelper.performAppUpdate();
        rootProbe(null);
        assertEquals(Device.UpdateState.INSTALLING, deviceInfo.getSoftwareUpdateState());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // A content URI under the app's FileProvider authority, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("rs.brivirio.tiger.FileProvider", install.getData().getAuthority());
    }

    @Test
    public void anIadeaDisplayHandsTheUpdateToItsLocalApi() throws Exception {
        DeviceInfo deviceInfo = downloaded();
        try (LedControllerServer panel = new LedControllerServer(18203)) {
            // Set after the download, so only the install takes the IAdea route.
            ShadowBuild.setManufacturer("IAdea");
            UpdateHelper.performAppUpdate();
            host.until(deviceInfo::isIadeaUpdate);
            Map<String, String> insert = panel.state("/api/app/insert");
            // The bearer token sent must be one that the panel issued.
            assertTrue(panel.tokens.contains(insert.get("authorization").substring("Bearer ".length())));
            JSONObject apk = new JSONObject(insert.get("body")).getJSONObject("components").getJSONObject("Tiger");
            assertEquals(5, apk.getInt("versionCode"));
            // The link points at the app's own HTTP server on port 8080, serving the downloaded
            // file's path.
            assertEquals("http://127.0.0.1:8080" + deviceInfo.getDownloadedSoftwareUpdatePath(), apk.getString("link"));
            assertEquals(Device.UpdateState.INSTALLING, deviceInfo.getSoftwareUpdateState());
        }
    }

    @Test
    public void anUnreachableIadeaApiFailsTheInstall() throws Exception {
        DeviceInfo deviceInfo = downloaded();
        ShadowBuild.setManufacturer("IAdea");
        UpdateHelper.performAppUpdate();
        host.until(() -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.INSTALL_FAILED);
        // A failed install clears the record of the downloaded file.
        assertEquals("", deviceInfo.getDownloadedSoftwareUpdatePath());
        assertEquals(0, deviceInfo.getDownloadedSoftwareUpdateVersionCode());
    }

    @Test
    public void theNewestVersionAboveTheRunningOneIsPicked() throws Exception {
        DeviceInfo deviceInfo = downloaded();

        // notes.txt is skipped, and the highest version code, 7, is picked.
        list("Tiger-1.0.0-release-vc1.apk", "notes.txt", "Tiger-1.7.0-release-vc7.apk", "Tiger-1.3.0-release-vc3.apk");
        Jobs.scheduler(host).appUpdateRunnable.run();
        // This is the second request, after the one for version 5.
        host.until(() -> Jobs.downloads().getRequestCount() == 2);
        assertTrue(Jobs.idOf(updates.url("/apk/Tiger-1.7.0-release-vc7.apk")) >= 0);

        // Nothing above the running version code (1): no update.
        list("Tiger-0.9.0-release-vc0.apk", "Tiger-1.0.0-release-vc1.apk");
        Jobs.scheduler(host).appUpdateRunnable.run();
        // With nothing newer, the loop sets READY and queues no third download.
        host.until(() -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.READY);
        assertEquals(2, Jobs.downloads().getRequestCount());
    }
}
