/*
 * Checks four readers on a Newland display against one rig: an NFC tag intent, a USB
 * keyboard-wedge typing, the Newland scan service and the Zebra SDK. For each one, assertOpens
 * waits for the server request and checks the code, the action and the meeting author's email. It
 * then sees output A go to 1, and back to 0 once the door pulse has run out.
 */
package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.zebra.scannercontrol.SDKHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;

import standin.NewlandScanService;

/** On a Newland display (door on output A): each reader's code reaches the server and opens the door. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewlandReadersTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void eachReaderOpensTheDoorOnTheServersYes() throws Exception {
        ShadowBuild.setManufacturer("Newland");
        rig = new ReaderRig();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The Zebra USB scanner is attached before the rig starts the app, so it is already there
        // when the app starts.
        UsbDevice zebra = new UsbDevice.Builder("/dev/bus/usb/001/002", 1504, 0x1900, 0, 0, 0, "Zebra", "DS2208",
                "1.0", new UsbConfiguration[0], "S1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "S1";
                    }
                });
        shadowOf(usb).addOrUpdateUsbDevice(zebra, true);
        rig.start();
        NewlandScanService scanService = new NewlandScanService(RuntimeEnvironment.getApplication());
        for (String code : new String[] {"04A22432", "04A22433", "NL-1", "ZB-1"}) {
            rig.server.allow(code, "UNLOCK_DOOR");
        }

        // The tag id bytes 04 A2 24 32 must reach the server as the upper-case hex 04A22432.
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA2, 0x24, 0x32}, new int[0], new Bundle[0], 0L);
        assertOpens("04A22432", () -> rig.activity().onNewIntent(
                new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)));
        // The number is typed in lower case but expected in upper case, so the typed number must
        // be upper-cased on its way to the server.
        assertOpens("04A22433", () -> type("04a22433"));
        assertOpens("NL-1", () -> scanService.scan("NL-1"));
        assertOpens("ZB-1", () -> SDKHandler.deliver("ZB-1"));
    }

    /** A USB keyboard-wedge reader types the card number and Enter. */
    private void type(String digits) {
        // One slot per character, plus a last slot for Enter.
        int[] keys = new int[digits.length() + 1];
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            // Digits map from KEYCODE_0 and lower-case letters from KEYCODE_A; for example '4'
            // gives KEYCODE_4 and 'a' gives KEYCODE_A. Any other character would map to a wrong
            // code.
            keys[i] = Character.isDigit(c) ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
        }
        keys[digits.length()] = KeyEvent.KEYCODE_ENTER;
        long now = SystemClock.uptimeMillis();
        for (int key : keys) {
            // Each key is a down event then an up event, with the same timestamps, no meta state
            // and device id 7.
            rig.activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0, 0, 7, 0));
            rig.activity().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, key, 0, 0, 7, 0));
        }
    }

    private void assertOpens(String code, Runnable feed) throws Exception {
        JSONObject request = rig.read(feed);
        assertEquals(code, request.getString("tag_uid"));
        assertEquals("UNLOCK_DOOR", request.getString("action"));
        assertEquals("ann@example.org", request.getString("email_address"));
        // Output A at 1 shows that the door relay is open right after the grant.
        assertEquals(code + " opens the door", "1", rig.recorded("nq_outputA"));
        // passPulse idles the main looper for five seconds so the scheduled close runs, leaving
        // output A at 0 before the next reader.
        rig.passPulse();
        assertEquals("0", rig.recorded("nq_outputA"));
    }
}
