package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rs.brivirio.tiger.Helpers.EloController;

/**
 * Receives the answer to the MCP2210 USB permission requests that WebMainActivity posts
 * ("com.microchip.android.USB_PERMISSION") and USB attach and detach; McpApi registers it. Each
 * of them rescans: the scan opens the bridges that are permitted now and forgets the ones gone (the
 * permission request's PendingIntent is immutable, so the system cannot add the granted flag).
 */
public final class EloUsbCallback extends BroadcastReceiver {
    private static final String TAG = "EloUsbCallback";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info(TAG, intent.getAction() + ": rescanning MCP2210 devices.");
        EloController.getInstance(context).refreshMcpDevices();
    }
}
