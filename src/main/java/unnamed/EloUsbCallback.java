package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import rs.brivirio.tiger.Helpers.EloController;

/**
 * Receives the answer to the MCP2210 USB permission requests that WebMainActivity posts
 * ("com.microchip.android.USB_PERMISSION"); McpApi registers it. A granted permission rescans,
 * so the newly allowed LED bridge is opened.
 */
public final class EloUsbCallback extends BroadcastReceiver {
    private static final String TAG = "EloUsbCallback";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
            AppLogger.info(TAG, "USB permission granted, rescanning MCP2210 devices.");
            EloController.getInstance(context).refreshMcpDevices();
        } else {
            AppLogger.warn(TAG, "USB permission denied for action " + intent.getAction());
        }
    }
}
