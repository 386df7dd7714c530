/*
 * Receives barcode results that arrive as broadcasts and forwards them to one listener on the main
 * thread. The single shared instance comes from getInstance. init sets up the output mode through
 * NewlandHelper, setScanListener sets where results go, and claimScanner and releaseScanner
 * register and unregister the broadcast receiver. destroy unregisters the receiver and drops the
 * listener.
 */
package rs.brivirio.tiger.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import unnamed.AppLogger;

public class NewlandScannerManager {
    public interface NewlandScanListener {
        void onNewlandBarcodeRead(String barcodeData, int symbologyType);
    }

    private static final String TAG = "NewlandScannerManager";
    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * instance.
     */
    private static volatile NewlandScannerManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private NewlandScanListener scanListener;
    /**
     * Guards against registering the receiver twice or unregistering it while it is not
     * registered, which the platform rejects with an exception.
     */
    private boolean isRegistered = false;
    public static final String SCAN_RESULT_ACTION = "elmeno.action.SCANNER_RESULT";

    private NewlandScannerManager() {
    }

    public static NewlandScannerManager getInstance() {
        if (instance == null) {
            synchronized (NewlandScannerManager.class) {
                if (instance == null) {
                    instance = new NewlandScannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a SCAN_STATE of "ok" with a non-null SCAN_BARCODE1 reaches the listener; barcodeType is
     * -1 when its extra is missing, and any other state is logged as a failure.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("SCAN_STATE");
            if ("ok".equals(state)) {
                String barcode1 = intent.getStringExtra("SCAN_BARCODE1");
                int barcodeType = intent.getIntExtra("SCAN_BARCODE_TYPE", -1);

                if (scanListener != null && barcode1 != null) {
                    mainHandler.post(() -> {
                        // The listener is read again inside the posted task because destroy may
                        // clear it between posting and running.
                        NewlandScanListener listener = scanListener;
                        if (listener != null) {
                            listener.onNewlandBarcodeRead(barcode1, barcodeType);
                        }
                    });
                }
            } else {
                AppLogger.error(TAG, "Newland Scan Failed or Timed Out");
            }
        }
    };

    public void init(Context context) {
        AppLogger.info(TAG, "Initializing Newland Scanner Manager.");
        NewlandHelper.setScannerApiOutputMode(context);
    }

    public void setScanListener(NewlandScanListener listener) {
        this.scanListener = listener;
    }

    public void claimScanner(Context context) {
        if (isRegistered) return;

        IntentFilter filter = new IntentFilter(SCAN_RESULT_ACTION);
        // From Android 13 the exported flag is passed so that broadcasts sent by other apps, not
        // only this one, can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(scanReceiver, filter);
        }

        isRegistered = true;
        AppLogger.debug(TAG, "Newland scanner receiver registered.");
    }

    public void releaseScanner(Context context) {
        if (!isRegistered) return;

        try {
            context.unregisterReceiver(scanReceiver);
            // Set only after success, so if unregistering throws, the manager still counts itself
            // as registered.
            isRegistered = false;
            AppLogger.debug(TAG, "Newland scanner receiver unregistered.");
        } catch (Exception e) {
            AppLogger.error(TAG, "Error unregistering Newland receiver: " + e.getMessage());
        }
    }

    public void destroy(Context context) {
        releaseScanner(context);
        this.scanListener = null;
    }
}
