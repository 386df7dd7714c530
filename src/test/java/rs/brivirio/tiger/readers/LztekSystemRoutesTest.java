/*
 * Drives the app's HTTP routes for reboot, screen shot, device info and factory reset, and its
 * idle screen check, on a device reporting an Lztek model. Each outcome is read back from the
 * files the device layer writes in the rig's folder, or from the shell commands AppHost logged.
 * Each test builds its own rig through lztek(), which sets manufacturer and model before the app
 * starts.
 */
package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.WebMainActivity;
import unnamed.DeviceIdHelper;

/** System routes on an Lztek display, read back from what the Lztek toolkit stand-in recorded. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LztekSystemRoutesTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void rebootScreenShotAndDeviceInfoReachTheDevice() throws Exception {
        rig = lztek();

        assertEquals("200 {\"message\":\"Reboot requested\"}", rig.call("reboot", null));
        assertEquals("true", rig.recorded("lztek_hardReboot"));

        assertTrue(rig.call("screen_shot", null).startsWith("200 "));
        assertTrue(rig.recorded("lztek_screenCapture").endsWith(rs.brivirio.tiger.Common.Utils.screenShotFileName()));

        String info = rig.call("device_info", null);
        assertTrue(info, info.startsWith("200 ") && info.contains("LZ-3399") && info.contains("(Lztek)"));
    }

    @Test
    public void factoryResetRunsOnlyForTheDevicesOwnHash() throws Exception {
        rig = lztek();
        // Marks the shell log so that shellSince returns only the commands run after this point.
        long before = AppHost.shellMark();

        // A wrong hash is refused with status 200 and a message, and it runs no command.
        assertEquals("200 {\"message\":\"Unauthorized FACTORY RESET request.\"}",
                rig.call("factory_reset", "{\"data\":\"0000\"}"));
        assertEquals("200 {\"message\":\"FACTORY RESET executed\"}",
                rig.call("factory_reset", "{\"data\":\"" + Utils.getSHA1(DeviceIdHelper.getDeviceId()) + "\"}"));
        // Exactly one reset broadcast appears since the mark, so the refused request ran nothing.
        assertEquals("am broadcast -a android.intent.action.FACTORY_RESET\n", AppHost.shellSince(before));
    }

    @Test
    public void blackScreenOutsideTheOnIntervalTurnsTheBacklightOffAndBackOn() throws Exception {
        rig = lztek();
        // An on interval of 00:00-00:00 leaves the current time outside it.
        ReaderRig.set("screen_on_interval", "00:00-00:00");
        WebMainActivity activity = rig.activity();
        activity.screenSaverActive = true;

        // Runs the idle check at once instead of waiting for it to be scheduled, with the screen
        // saver already marked active.
        activity.idleCheckRunnable.run();
        assertEquals("false", rig.recorded("lztek_lcdBackLight"));
        activity.onBackPressed();
        assertEquals("true", rig.recorded("lztek_lcdBackLight"));
    }

    private static ReaderRig lztek() throws Exception {
        ShadowBuild.setManufacturer("ifangtang");
        ShadowBuild.setModel("LZ-3399");
        return new ReaderRig().start();
    }
}
