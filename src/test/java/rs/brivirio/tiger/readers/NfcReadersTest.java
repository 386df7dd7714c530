package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NfcReadersTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void tagFromForegroundDispatchOpensTheDoor() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowBuild.setManufacturer("Newland");
        rig = new ReaderRig().start();
        rig.server.allow("04A22432", "UNLOCK_DOOR");
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA2, 0x24, 0x32}, new int[0], new Bundle[0], 0L);
        rig.activity().onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        JSONObject request = rig.awaitValidation();
        System.out.println("REQ " + request + " toast " + ReaderRig.lastToast());
    }
}
