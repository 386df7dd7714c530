/*
 * Handles scan-result broadcasts by logging them: when SCAN_STATE is "ok" it logs the first
 * barcode and its type id, otherwise it logs an error.
 */
package rs.brivirio.tiger.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLogger;

public class NewlandScanResultReceiver extends BroadcastReceiver {
    private static final String TAG = "NewlandScanResultReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLogger.info(TAG, "onReceive method was triggered!");
        String scanState = intent.getStringExtra("SCAN_STATE");

        // Calling equals on the literal sends a missing SCAN_STATE extra (null) to the failure
        // branch instead of throwing.
        if ("ok".equals(scanState)) {
            String barcodeData = intent.getStringExtra("SCAN_BARCODE1");
            // If this extra is absent, -1 is logged as the type.
            int barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);

            AppLogger.info(TAG, "Scan Successful!");
            AppLogger.info(TAG, "Barcode Data: " + barcodeData);
            AppLogger.info(TAG, "Barcode Type ID: " + barcodeType);
        } else {
            AppLogger.error(TAG, "Scan Failed or Timed Out");
        }
    }
}
