/*
 * Checks two USB HID code readers on a ProDVX display through a shadow of UsbDeviceConnection.
 * Each device is attached before the app starts. The shadow answers IN transfers from a
 * per-endpoint queue that the test fills, and records the text of OUT transfers. A report placed
 * on a reader's queue must reach the validation server and be granted, and the Pogo reader must
 * already have been sent the S_CMD_020D command.
 */
package rs.brivirio.tiger.readers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * USB HID code readers on a ProDVX display: the ProDVX Pogo QR reader and a Newland HID reader.
 * Each connection's reads on an IN endpoint take the reports the test queues for that endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = UsbHidReadersTest.HidConnection.class)
public class UsbHidReadersTest {
    private ReaderRig rig;

    @After
    public void stop() {
        if (rig != null) rig.stop();
    }

    @Test
    public void hidReportsReachTheServerAndAreGranted() throws Exception {
        ShadowBuild.setManufacturer("ProDVX");
        rig = new ReaderRig();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Each reader gets its own IN and OUT endpoint addresses, 0x81/0x01 and 0x82/0x02, so
        // their reports land in separate queues.
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/003", 0x26F1, 0x8801, 0x81, 0x01), true);
        shadowOf(usb).addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 7855, 1, 0x82, 0x02), true);
        rig.start();
        rig.server.allow("PQ-1", "UNLOCK_DOOR");
        rig.server.allow("NH-1", "UNLOCK_DOOR");

        // This is the OUT text recorded by the shadow, checked before any report is fed.
        assertTrue("Pogo reader put in serial trigger mode", HidConnection.sent.contains("S_CMD_020D"));
        assertGranted("PQ-1", 0x81, report("PQ-1"));
        // The server is expected to get NH-1, so the ]Q0 ahead of the code must be dropped.
        assertGranted("NH-1", 0x82, report("]Q0NH-1"));
    }

    /** A report as the reader sends it: report id 2, the text's length, then the text. */
    private static byte[] report(String text) {
        // For example, report("PQ-1") gives the six bytes 02 04 'P' 'Q' '-' '1'.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        byte[] report = new byte[2 + bytes.length];
        report[0] = 0x02;
        report[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, report, 2, bytes.length);
        return report;
    }

    private void assertGranted(String code, int endpoint, byte[] report) throws Exception {
        // Queuing the report is the read: the app's next IN transfer on that endpoint returns it.
        rig.assertGranted(code, () -> HidConnection.incoming(endpoint).add(report));
    }

    /** A HID device with one interface holding an IN and an OUT interrupt endpoint. */
    public static UsbDevice device(String name, int vendor, int product, int in, int out) {
        // Interface class HID, with an interrupt IN endpoint and an interrupt OUT endpoint,
        // 64-byte packets and interval 1.
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(in, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1),
                new UsbEndpoint(out, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "HID", 0, 50);
        configuration.setInterfaces(new UsbInterface[] {hid});
        // The serial given to the builder and the one getSerial returns are both S plus the
        // product id.
        return new UsbDevice.Builder(name, vendor, product, 0, 0, 0, "Reader", "HID", "1.0",
                new UsbConfiguration[] {configuration}, "S" + product, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "S" + product;
                    }
                });
    }

    /** A connection whose IN transfers take queued reports (by endpoint) and OUT ones are recorded. */
    @Implements(UsbDeviceConnection.class)
    public static class HidConnection extends ShadowUsbDeviceConnection {
        /**
         * Static, so the test and every shadowed connection, on any thread, share the same queues
         * and log.
         */
        static final Map<Integer, BlockingQueue<byte[]>> reports = new ConcurrentHashMap<>();
        static final List<String> sent = new CopyOnWriteArrayList<>();

        static BlockingQueue<byte[]> incoming(int endpoint) {
            // computeIfAbsent gives the test and the reading connection the same queue, whichever
            // of them asks first.
            return reports.computeIfAbsent(endpoint, e -> new LinkedBlockingQueue<>());
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // OUT buffers use the report layout: byte 1 holds the text length and the text
                // starts at byte 2.
                sent.add(new String(buffer, 2, buffer[1], StandardCharsets.US_ASCII));
                return length;
            }
            try {
                // Waits up to the transfer timeout; if nothing is queued, it returns -1 like a
                // failed transfer.
                byte[] report = incoming(endpoint.getAddress()).poll(timeout, TimeUnit.MILLISECONDS);
                if (report == null) return -1;
                // Zeroing first keeps the bytes of an earlier, longer report from trailing the new
                // one.
                java.util.Arrays.fill(buffer, (byte) 0);
                System.arraycopy(report, 0, buffer, 0, report.length);
                return report.length;
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the calling thread can still see it.
                Thread.currentThread().interrupt();
                return -1;
            }
        }
    }
}
