/*
 * Checks a TQ2 display's serial NFC reader, using an empty file in the rig's folder as its port,
 * named by the rockchip_serial setting before the app starts. Bytes appended to the file arrive as
 * a tag read. The app writes its relay commands into the same file, so the file's tail shows the
 * open command after the grant and the close command after the door pulse.
 */
package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.Helpers.SerialController;

/**
 * A TQ2 display's serial NFC reader (its port set by the rockchip_serial setting, here a file
 * playing the tty): the tag's bytes reach the server and the door relay command goes back out.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SerialNfcReaderTest {
    private ReaderRig rig;

    @After
    public void stop() {
        SerialController.disconnect();
        if (rig != null) rig.stop();
    }

    @Test
    public void tagOnTheSerialReaderOpensTheDoorRelay() throws Exception {
        ShadowBuild.setManufacturer("rockchip");
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "rk3288-tq2-user");
        rig = new ReaderRig();
        File tty = new File(rig.deviceDir, "ttyS1");
        tty.createNewFile();
        // Stored before start, so the app opens this file as the port when it starts.
        ReaderRig.set("rockchip_serial", tty.getPath());
        rig.start();
        rig.server.allow("04A22434", "UNLOCK_DOOR");

        JSONObject request = rig.read(() -> {
            try {
                // APPEND keeps any bytes already in the file; these four bytes must reach the
                // server as tag id 04A22434.
                Files.write(tty.toPath(), new byte[] {0x04, (byte) 0xA2, 0x24, 0x34}, StandardOpenOption.APPEND);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("04A22434", request.getString("tag_uid"));
        assertTrue("relay open", sent(tty).endsWith("AA03000055"));
        rig.passPulse();
        assertTrue("relay closed", sent(tty).endsWith("AA04000055"));
    }

    private static String sent(File tty) throws Exception {
        // Hex of the whole file, input and output alike, which is why only its end is compared.
        return SerialController.bytesToHexString(Files.readAllBytes(tty.toPath()));
    }
}
