/*
 * Contract for an RFID reader driver: register and unregister bracket its use, readSector and beep
 * send commands, handleKeyEvent feeds keyboard input, and results come back through Listener.
 */
package rs.brivirio.tiger.Helpers;

import android.hardware.usb.UsbDevice;
import android.view.KeyEvent;

public interface IRfidDriver {
    void register();

    void unregister();

    void readSector(int sector, int block, byte[] key);

    void beep();

    boolean handleKeyEvent(KeyEvent event);

    // Common Response Callbacks
    interface Listener {
        void onRfidCardScanned(String uid);

        void onRfidCommandResult(byte[] response, int length);

        void onRfidError(String message);

        void onRfidDeviceConnected(UsbDevice device);

        void onRfidDeviceDisconnected();

    }
}
