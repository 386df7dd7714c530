/*
 * Checks that a code delivered through Honeywell's BarcodeReader on a Honeywell display is sent to
 * the validation server and answered with the access_granted toast, which ReaderRig.assertGranted
 * waits for while turning the main looper.
 */
package rs.brivirio.tiger.readers;

import com.honeywell.aidc.BarcodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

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
        rig.assertGranted("HW-1", () -> BarcodeReader.deliver("HW-1"));
    }
}
