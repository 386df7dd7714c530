package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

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
        ShadowBuild.setManufacturer("ifangtang");
        ShadowBuild.setModel("LZ-3399");
        rig = new ReaderRig().start();

        assertEquals("200 {\"message\":\"Reboot requested\"}", rig.call("reboot", null));
        assertEquals("true", rig.recorded("lztek_hardReboot"));

        assertTrue(rig.call("screen_shot", null).startsWith("200 "));
        assertTrue(rig.recorded("lztek_screenCapture").endsWith(rs.brivirio.tiger.Common.Utils.screenShotFileName()));

        String info = rig.call("device_info", null);
        assertTrue(info, info.startsWith("200 ") && info.contains("LZ-3399") && info.contains("(Lztek)"));
    }
}
