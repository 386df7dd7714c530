/*
 * Sends one device sync through DeviceSyncHelper when the app reports being online, and otherwise
 * only logs.
 */
package rs.brivirio.tiger.Common.HeartBeat;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.DeviceSyncHelper;

public class HeartBeatTask implements Runnable {
    private final static String TAG = "HeartBeatTask";

    @Override
    public void run() {
        AppLogger.debug(TAG, "Running HeartBeat task");
        try {
            if (App.isOnline()) {
                AppLogger.info(TAG, "Device online, heartbeat broadcasting");
                DeviceSyncHelper.sendDeviceSync(0L);
            } else
                AppLogger.info(TAG, "Device offline, heartbeat not sent");
        } catch (Exception e) {
            // Any exception from the online check or the send is logged here instead of leaving
            // run.
            AppLogger.error(TAG, "Heartbeat sending error: %s", e.getMessage());
        }

    }
}
