/*
 * Checks the scanner route with action scanner_open_door. With no code presented, it answers 408
 * and the server gets nothing. Once the Newland scan service holds QR-7, the route returns it as
 * barcode, the server is asked with it, and output A opens the door.
 */
package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import standin.NewlandScanService;

/** The scanner route triggers the Newland scanner, waits for its result and hands it on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewlandScannerRouteTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void scannerRouteReadsTheCodeAndOpensTheDoor() throws Exception {
        ShadowBuild.setManufacturer("Newland");
        rig = new ReaderRig().start();
        NewlandScanService scanService = new NewlandScanService(RuntimeEnvironment.getApplication());
        rig.server.allow("QR-7", "UNLOCK_DOOR");

        // Nothing has been presented yet, so the route gives up with status 408.
        String first = rig.call("scanner", "{\"action\":\"scanner_open_door\"}");
        assertTrue(first, first.startsWith("408 "));
        assertEquals("no code, no request", 0, rig.server.requests.size());

        scanService.present("QR-7");
        // A one-slot array, because the lambda cannot assign a local variable.
        String[] answer = new String[1];
        // call blocks while turning the main looper, and read then keeps turning it until both the
        // request and the toast appear.
        JSONObject request = rig.read(() -> {
            try {
                answer[0] = rig.call("scanner", "{\"action\":\"scanner_open_door\"}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("200 {\"status\":\"ok\",\"barcode\":\"QR-7\"}", answer[0]);
        assertEquals("QR-7", request.getString("tag_uid"));
        assertEquals("1", rig.recorded("nq_outputA"));
    }
}
