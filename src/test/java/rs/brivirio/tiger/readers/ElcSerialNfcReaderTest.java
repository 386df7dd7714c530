package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import rs.brivirio.tiger.Helpers.SerialController;

/**
 * An ELC display's serial NFC reader sends a tag in several chunks; the app joins what arrives
 * within 150 ms of the last chunk into one read. The port is opened on a file before the app
 * starts, so the app's own connect to its fixed tty is ignored and it only adds its listener.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ElcSerialNfcReaderTest {
    private ReaderRig rig;

    @After
    public void stop() {
        SerialController.disconnect();
        if (rig != null) rig.stop();
    }

    @Test
    public void chunksWithin150msBecomeOneRead() throws Exception {
        ShadowBuild.setManufacturer("rockchip");
        ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "rk3288-zx-wa1-nfc-user");
        rig = new ReaderRig();
        File tty = new File(rig.deviceDir, "ttyS2");
        tty.createNewFile();
        SerialController.connect(tty.getPath(), 9600);
        rig.start();
        rig.server.allow("04A2243501", "UNLOCK_DOOR");
        int before = rig.server.requests.size();

        chunk(0x04, 0xA2);
        idle(40);
        chunk(0x24);
        idle(50);
        chunk(0x35, 0x01);
        idle(149);
        Thread.sleep(300);
        assertEquals("nothing sent before 150 ms of quiet", before, rig.server.requests.size());

        JSONObject request = rig.read(() -> idle(1));
        assertEquals("04A2243501", request.getString("tag_uid"));
        assertEquals(before + 1, rig.server.requests.size());
    }

    /** As SerialController hands a read to its listeners, on the main thread. */
    private void chunk(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        rig.activity().onSerialDataReceived(data);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
