package unnamed;

import rs.brivirio.tiger.Helpers.HoneywellScannerManager;
import rs.brivirio.tiger.WebMainActivity;

/**
 * Answers HoneywellScannerManager.init for WebMainActivity: once the reader exists it is claimed,
 * so scans start flowing; a failure is logged.
 */
public final class HoneywellInitCallback implements HoneywellScannerManager.ScannerInitListener {
    private static final String TAG = "HoneywellInitCallback";
    public final WebMainActivity activity;

    public HoneywellInitCallback(WebMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        AppLogger.info(TAG, "Honeywell scanner initialized, claiming it.");
        activity.honeywellScanner.claimScanner();
    }

    @Override
    public void onError(Exception e) {
        AppLogger.error(TAG, "Honeywell scanner initialization failed", e);
    }
}
