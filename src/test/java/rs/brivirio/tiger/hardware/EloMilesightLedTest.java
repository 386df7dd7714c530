package rs.brivirio.tiger.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.ZebraBCRServiceStandIn;
import android.content.DialogInterface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import rs.brivirio.tiger.AppHost;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.readers.UsbHidReadersTest;
import standin.MilesightSystemProvider;

/** An Elo display lights its LED through an MCP2210 USB GPIO bridge; a Milesight display through its system provider. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = EloMilesightLedTest.Mcp2210.class)
public class EloMilesightLedTest {
    @Test
    public void ledRouteSwitchesTheEloBridgePins() throws Exception {
        ShadowBuild.setManufacturer("Elo");
        ShadowBuild.setBrand("Elo");
        ShadowServiceManager.addBinderService("oem_zbcr", IZebraBCRService.class, ZebraBCRServiceStandIn.get());
        AppHost host = new AppHost();
        Hardware.newDevice();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // An MCP2210 (Microchip 0x04D8:0x00DE): one HID interface with an IN and an OUT interrupt endpoint.
        shadowOf(usb).addOrUpdateUsbDevice(UsbHidReadersTest.device("/dev/bus/usb/001/005", 0x04D8, 0x00DE, 0x81, 0x01), true);
        host.start();
        host.chooseScreen(DialogInterface.BUTTON_POSITIVE);

        String reply = Hardware.post("led", "{\"color\":\"#ff0080\",\"luminance\":\"high\",\"led_bars\":\"all\"}");
        assertTrue(reply, reply.startsWith("200"));
        // GP2 red and GP4 blue on, GP3 green off
        assertEquals(Integer.toBinaryString(0x14), Integer.toBinaryString(Mcp2210.pins));
    }

    @Test
    public void milesightSetsItsLedThroughTheSystemProvider() throws Exception {
        Path dir = Hardware.stubDir();
        ShadowBuild.setManufacturer("Milesight");
        new AppHost();
        Hardware.newDevice();
        Robolectric.setupContentProvider(MilesightSystemProvider.class, "com.ds.system.provider");
        LedLight.setColor("FF8000", "high", "all");
        assertEquals("#FF8000", Hardware.read(dir.resolve("milesight_led")));
        LedLight.setColor("FF8000", "high", "top");
        assertEquals("off", Hardware.read(dir.resolve("milesight_led")));
    }

    /**
     * The bridge's side of the HID reports: 0x32 sets the pin directions (bit 1 = input), 0x30 sets
     * the output pins' values (GP0-GP7 in byte 4, GP8 in byte 5); each reply echoes the command,
     * status 0, and for 0x30 the pin values. Pins start as inputs, low.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Mcp2210 extends ShadowUsbDeviceConnection {
        static volatile int directions = 0x1FF;
        static volatile int pins;
        private byte[] reply;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                if (reply == null) return -1;
                System.arraycopy(reply, 0, buffer, 0, reply.length);
                reply = null;
                return buffer.length;
            }
            int bits = (buffer[4] & 0xFF) | (buffer[5] & 0x01) << 8;
            if (buffer[0] == 0x32) directions = bits;
            else if (buffer[0] == 0x30) pins = (pins & directions) | (bits & ~directions);
            else return -1;
            reply = Arrays.copyOf(new byte[] {buffer[0], 0, 0, 0, (byte) pins, (byte) (pins >> 8)}, 64);
            return length;
        }
    }
}
