package unnamed;

import rs.brivirio.tiger.Helpers.IoT.IotMilesightHelper;

/**
 * One Runnable for periodic watchdog checks; the byte given picks the check.
 */
public final class WatchdogTask implements Runnable {
    private final byte kind;

    public WatchdogTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                IotMilesightHelper.runLostSensorCheck();
                break;
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
