/*
 * Pretends the device is a Philips 10BDL4151T running firmware FW1.0, serves an update descriptor
 * and a package from a JobServer, and starts the app with the screen dialog confirmed. The test
 * waits for the app to begin downloading, completes the download by URL, checks the downloaded
 * version, starts the install, which must send the vendor broadcast carrying the file path, and
 * then sets the build to FW2.0 so that the post-restart check reports success and the state READY.
 */
package rs.brivirio.tiger.Common;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.FirmwareUpdate.FirmwareUpdateHelper;
import rs.brivirio.tiger.Models.Device;
import standin.JobServer;

/** The firmware loop on a Philips display against the firmware server stand-in, then the install. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirmwareUpdateTest {
    private JobServer firmware;
    private AppHost host;

    @Before
    public void startApp() throws Exception {
        // Brand, manufacturer and model are set before the app starts, and Build.DISPLAY FW1.0 is
        // read as the current firmware version.
        ShadowBuild.setBrand("Philips");
        ShadowBuild.setManufacturer("Philips");
        ShadowBuild.setModel("10BDL4151T");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "FW1.0");
        firmware = JobServer.files(18102);
        firmware.put("/firmware/FW2.0.zip", "zip".getBytes(StandardCharsets.UTF_8), 0);
        // The descriptor's path ends with the brand and model set above; its fileName FW2.0.zip
        // gives the version FW2.0 that the test checks after the download.
        firmware.put("/firmware/update-Philips10BDL4151T", "{\"fileName\":\"FW2.0.zip\",\"url\":\""
                + firmware.url("/firmware/FW2.0.zip") + "\",\"date\":\"2026-01-02 03:04:05\"}");
        host = new AppHost().start();
        // Answers the screen dialog with the positive button so that startup can go on.
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);
    }

    @After
    public void stop() {
        firmware.stop();
    }

    @Test
    public void firmwareLoopDownloadsAndTheVendorInstallEndsReady() throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        host.until(() -> deviceInfo.getFirmwareUpdateState() == Device.UpdateState.DOWNLOADING);
        // Completes the pending download of that URL with the same bytes the server holds.
        Jobs.completeDownload(firmware.url("/firmware/FW2.0.zip"), "zip".getBytes(StandardCharsets.UTF_8));
        host.until(() -> deviceInfo.getFirmwareUpdateState() == Device.UpdateState.DOWNLOAD_OK);
        assertEquals("FW2.0", deviceInfo.getDownloadedFirmwareUpdateVersion());

        FirmwareUpdateHelper.performFirmwareUpdate();
        // performFirmwareUpdate sets INSTALLING before it returns, so no wait is needed here.
        assertEquals(Device.UpdateState.INSTALLING, deviceInfo.getFirmwareUpdateState());
        Intent install = Jobs.lastBroadcast("php.intent.action.UPDATE_FW");
        // The vendor broadcast must point at the path that the download was stored under.
        assertEquals(deviceInfo.getDownloadedFirmwareUpdatePath(), install.getStringExtra("filePath"));

        // After the restart the new firmware runs.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "FW2.0");
        // With Build.DISPLAY now equal to the downloaded version, the check reports SUCCEEDED and
        // moves the state to READY.
        assertEquals(FirmwareUpdateHelper.UpdateResult.SUCCEEDED, FirmwareUpdateHelper.checkUpdateSuccessAndCleanUp());
        assertEquals(Device.UpdateState.READY, deviceInfo.getFirmwareUpdateState());
    }
}
