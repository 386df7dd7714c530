/*
 * Checks that a code delivered through the Zebra barcode service registered as oem_zbcr on an Elo
 * display reaches the validation server, and that the app then shows access_granted.
 */
package rs.brivirio.tiger.readers;

import android.elo.zbcr.ZebraBCRServiceStandIn;
import android.elo.zbcr.IZebraBCRService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

/** An Elo display's Zebra barcode reader (oem_zbcr service) (no door output there: the grant is what shows). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EloReaderTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void scannedCodeIsValidatedAndGranted() throws Exception {
        ShadowBuild.setManufacturer("Elo");
        ShadowBuild.setBrand("Elo");
        // Registered before the rig starts the app, so the service is already present when the app
        // looks for it.
        ShadowServiceManager.addBinderService("oem_zbcr", IZebraBCRService.class, ZebraBCRServiceStandIn.get());
        rig = new ReaderRig().start();
        rig.assertGranted("ELO-1", () -> {
            // Runnable.run cannot throw checked exceptions, so any failure from deliver is
            // rethrown unchecked and fails the test.
            try {
                ZebraBCRServiceStandIn.deliver("ELO-1");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
