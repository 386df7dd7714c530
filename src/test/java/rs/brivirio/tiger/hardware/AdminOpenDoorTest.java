/*
 * Starts a Newland booking screen with its device files in a fresh folder and posts
 * admin_open_door with the SHA1 of another id. It expects a 405 Unauthorized reply and nq_outputA
 * not set to 1.
 */
package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.Utils;

/** admin_open_door opens nothing unless the body carries the SHA1 of this device's id. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdminOpenDoorTest {
    @Test
    public void wrongHashIsRefused() throws Exception {
        Path dir = Hardware.stubDir();
        ShadowBuild.setManufacturer("Newland");
        AppHost host = new AppHost().start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        // Hardware.post returns the status code followed by the body, so the reply starts with
        // 405.
        String reply = Hardware.post("admin_open_door", "{\"data\":\"" + Utils.getSHA1("another-device") + "\"}");
        assertTrue(reply, reply.startsWith("405") && reply.contains("Unauthorized"));
        assertNotEquals("1", Hardware.read(dir.resolve("nq_outputA")));
    }
}
