package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;

import com.honeywell.aidc.BarcodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** A Honeywell display's built-in scanner (no door output there: the grant is what shows). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HoneywellReaderTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void scannedCodeIsValidatedAndGranted() throws Exception {
        ShadowBuild.setManufacturer("Honeywell");
        rig = new ReaderRig().start();
        rig.server.allow("HW-1", "UNLOCK_DOOR");

        JSONObject request = rig.read(() -> BarcodeReader.deliver("HW-1"));
        assertEquals("HW-1", request.getString("tag_uid"));
        assertEquals("access_granted", ShadowToast.getTextOfLatestToast());
    }
}
