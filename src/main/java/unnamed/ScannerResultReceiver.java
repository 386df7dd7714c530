package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.BlockingQueue;

/**
 * Hands one scanner result to the queue the scanner route waits on: the barcode when SCAN_STATE
 * is "ok", EMPTY_BARCODE when that barcode is missing or empty, TIMEOUT for any other state.
 * A result that finds the queue full is dropped.
 */
public final class ScannerResultReceiver extends BroadcastReceiver {
    private static final String TAG = "ScannerResultReceiver";

    public final BlockingQueue<String> resultQueue;

    public ScannerResultReceiver(BlockingQueue<String> resultQueue) {
        this.resultQueue = resultQueue;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("SCAN_STATE");
        String result;
        if ("ok".equals(state)) {
            String barcode = intent.getStringExtra("SCAN_BARCODE1");
            result = (barcode == null || barcode.isEmpty()) ? "EMPTY_BARCODE" : barcode;
        } else {
            result = "TIMEOUT";
        }
        AppLogger.debug(TAG, "Scanner result [%s]: %s", state, result);
        resultQueue.offer(result);
    }
}
