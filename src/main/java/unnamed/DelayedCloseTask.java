/*
 * Lets one Runnable class carry several unrelated deferred jobs: the constructor stores an object
 * and a mode byte, and run casts the object to the type that mode expects before calling it.
 */
package unnamed;

import android.widget.Toast;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.SystemCheckService;
import rs.brivirio.tiger.Helpers.IoT.IotKnxHelper;
import rs.brivirio.tiger.Helpers.IoT.IotTuyaHelper;
import rs.brivirio.tiger.Helpers.NewlandHidScannerManager;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.WebMainActivity;

/**
 * One Runnable for several small deferred jobs; the byte given with the target picks the job.
 */
public final class DelayedCloseTask implements Runnable {
    private final Object target;
    private final byte mode;

    public DelayedCloseTask(Object target, byte mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The target's real type depends on the mode, so a mismatched pair fails with a
        // ClassCastException only when the job runs, not when it is constructed.
        switch (mode) {
            case 10:
                ((IotKnxHelper) target).refreshCachedStates();
                break;
            case 11:
                ((IotTuyaHelper) target).pollSafely();
                break;
            case 12:
                App.getDatabaseTool().insert((Reservation) target, Reservation.class);
                break;
            case 13:
                ((NewlandHidScannerManager) target).readLoop();
                break;
            case 17:
                SystemCheckService.runSystemCheck((SystemCheckService) target);
                break;
            case 18:
                ((Toast) target).cancel();
                break;
            case 21:
                WebMainActivity activity = (WebMainActivity) target;
                // The buffer is emptied before its bytes are processed, so a later mode-21 run
                // starts from bytes received after this point.
                byte[] data = activity.serialBuffer.toByteArray();
                activity.serialBuffer.reset();
                WebMainActivity.processSerialData(data);
                break;
            // Any unlisted mode throws, so a wrong byte surfaces when the job runs instead of
            // silently doing nothing.
            default:
                throw new IllegalArgumentException("unknown mode " + mode);
        }
    }
}
