/*
 * Checks that a code from a Datalogic display's built-in scanner, delivered through
 * BarcodeManager, is sent to the validation server and answered with the access_granted toast.
 * ReaderRig.assertGranted allows the code first, then turns the main looper until both the request
 * and the toast appear.
 */
package rs.brivirio.tiger.readers;

import com.datalogic.decode.BarcodeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/** A Datalogic display's built-in scanner (no door output there: the grant is what shows). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DatalogicReaderTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void scannedCodeIsValidatedAndGranted() throws Exception {
        ShadowBuild.setManufacturer("Datalogic");
        rig = new ReaderRig().start();
        rig.assertGranted("DL-1", () -> BarcodeManager.deliver("DL-1"));
    }
}
