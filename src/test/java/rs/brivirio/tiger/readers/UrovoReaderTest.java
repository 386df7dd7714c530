/*
 * Checks that a decode broadcast on a Urovo display, with action android.intent.ACTION_DECODE_DATA
 * and the code in barcode_string, is sent to the validation server and answered with the
 * access_granted toast.
 */
package rs.brivirio.tiger.readers;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

/** A Urovo display's built-in scanner broadcasts its decode (no door output there: the grant is what shows). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UrovoReaderTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void broadcastCodeIsValidatedAndGranted() throws Exception {
        ShadowBuild.setManufacturer("Urovo");
        rig = new ReaderRig().start();
        // read turns the main looper after the broadcast, so the receiver the app registered gets
        // to run.
        rig.assertGranted("UR-1", () -> RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.intent.ACTION_DECODE_DATA").putExtra("barcode_string", "UR-1")));
    }
}
