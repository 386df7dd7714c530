package rs.brivirio.tiger.Common;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.AppUpdate.UpdateHelper;
import rs.brivirio.tiger.Models.Device;
import standin.JobServer;

/** The app update loop against the update server stand-in, and the install by the generic route. */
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
            updates.put("/apk/" + file, file.getBytes(StandardCharsets.UTF_8), 0);
            json.append(json.length() > 1 ? "," : "").append("{\"fileName\":\"").append(file)
                    .append("\",\"url\":\"").append(updates.url("/apk/" + file))
                    .append("\",\"date\":\"2026-01-02 03:04:05\"}");
        }
        updates.put("/app/prod_gp", json.append("]").toString());
    }

    @Test
    public void updateLoopDownloadsTheNewerVersionAndTheInstallEndsIt() throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        Jobs.await(host, () -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOADING);
        Jobs.completeDownload(updates.url("/apk/Tiger-1.5.0-release-vc5.apk"), "apk".getBytes(StandardCharsets.UTF_8));
        Jobs.await(host, () -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOAD_OK);
        assertEquals(5, deviceInfo.getDownloadedSoftwareUpdateVersionCode());
        assertTrue(deviceInfo.getDownloadedSoftwareUpdatePath().endsWith("/Tiger-1.5.0-release-vc5.apk"));

        // No vendor route and no root here: the package installer is asked with a FileProvider URI.
        // As on a device, the public Downloads folder lies in shared storage (Robolectric keeps
        // them apart). FileProvider keeps its roots statically; this test's folders are new ones.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UpdateHelper.performAppUpdate();
        assertEquals(Device.UpdateState.INSTALLING, deviceInfo.getSoftwareUpdateState());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("rs.brivirio.tiger.FileProvider", install.getData().getAuthority());

        // Still the old version after the restart: the update failed and stays INSTALLING.
        assertEquals(UpdateHelper.UpdateResult.FAILED, UpdateHelper.checkUpdateSuccessAndCleanUp());
        // The new version runs: the update ends READY.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionCode = 5;
        assertEquals(UpdateHelper.UpdateResult.SUCCEEDED, UpdateHelper.checkUpdateSuccessAndCleanUp());
        assertEquals(Device.UpdateState.READY, new DeviceInfo().getSoftwareUpdateState());
    }

    @Test
    public void theNewestVersionAboveTheRunningOneIsPicked() throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        Jobs.await(host, () -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOADING);
        Jobs.completeDownload(updates.url("/apk/Tiger-1.5.0-release-vc5.apk"), "apk".getBytes(StandardCharsets.UTF_8));
        Jobs.await(host, () -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.DOWNLOAD_OK);

        list("Tiger-1.0.0-release-vc1.apk", "Tiger-1.7.0-release-vc7.apk", "Tiger-1.3.0-release-vc3.apk");
        Jobs.scheduler(host).appUpdateRunnable.run();
        Jobs.await(host, () -> Jobs.downloads().getRequestCount() == 2);
        assertTrue(Jobs.idOf(updates.url("/apk/Tiger-1.7.0-release-vc7.apk")) >= 0);

        // Nothing above the running version code (1): no update.
        list("Tiger-0.9.0-release-vc0.apk", "Tiger-1.0.0-release-vc1.apk");
        Jobs.scheduler(host).appUpdateRunnable.run();
        Jobs.await(host, () -> deviceInfo.getSoftwareUpdateState() == Device.UpdateState.READY);
        assertEquals(2, Jobs.downloads().getRequestCount());
    }
}
