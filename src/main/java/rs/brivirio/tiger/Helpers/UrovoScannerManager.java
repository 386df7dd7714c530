package rs.brivirio.tiger.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;

public class UrovoScannerManager {

    private static final String TAG = "UrovoScannerManager";

    // Urovo specific constants
    private static final String UROVO_ACTION_DECODE_DATA = "android.intent.ACTION_DECODE_DATA";
    private static final String UROVO_EXTRA_BARCODE_STRING = "barcode_string";

    private static volatile UrovoScannerManager instance;
    private Context appContext;

    private UrovoScanListener scanListener;
    private boolean isReceiverRegistered = false;

    // A Handler to post callbacks to the main thread
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Listener interface for Urovo
    public interface UrovoScanListener {
        void onUrovoBarcodeRead(String barcode);
    }

    // Private constructor
    private UrovoScannerManager() {}

    // Public static method to get the instance
    public static UrovoScannerManager getInstance() {
        if (instance == null) {
            synchronized (UrovoScannerManager.class) {
                if (instance == null) {
                    instance = new UrovoScannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Claims the built-in scanner for this app. This registers the internal
     * BroadcastReceiver to start listening for scans.
     */
    public void claimScanner() {
        if (appContext != null && !isReceiverRegistered) {
            IntentFilter filter = new IntentFilter(UROVO_ACTION_DECODE_DATA);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(scannerReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    appContext.registerReceiver(scannerReceiver, filter);
                }
                isReceiverRegistered = true;
            } catch (Exception e) {
                AppLogger.error(TAG, "Failed to register Urovo scanner receiver", e);
            }
        } else if (appContext == null) {
            Log.e(TAG, "Cannot claim scanner: Context is null. Did you call init()?");
        }
    }

    /**
     * Releases the scanner and clears the listener and the context.
     */
    public void destroy() {
        releaseScanner();
        scanListener = null;
        appContext = null;
    }

    /**
     * Initializes the manager with the application context and marks the scanner as present.
     * @param context The application context. Must be called before any other method.
     */
    public void init(Context context) {
        if (appContext == null && context != null) {
            this.appContext = context.getApplicationContext();
            DeviceInfo.setScannerExists("Urovo Internal Scanner");
        }
    }

    /**
     * Releases the scanner by unregistering the BroadcastReceiver.
     */
    public void releaseScanner() {
        if (appContext != null && isReceiverRegistered) {
            try {
                appContext.unregisterReceiver(scannerReceiver);
                isReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                // This can happen if the receiver was not registered for some reason.
                AppLogger.warn(TAG, "Tried to unregister receiver that was not registered.", e);
            }
        }
    }

    /**
     * Sets the listener for barcode scans.
     * @param listener The listener to receive barcode data.
     */
    public void setScanListener(UrovoScanListener listener) {
        this.scanListener = listener;
    }

    /**
     * This is the internal BroadcastReceiver that listens for scan events from the Urovo hardware.
     */
    private final BroadcastReceiver scannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UROVO_ACTION_DECODE_DATA.equals(intent.getAction())) {
                final String barcode = intent.getStringExtra(UROVO_EXTRA_BARCODE_STRING);

                if (barcode != null && !barcode.isEmpty()) {
                    // Post the callback to the main thread.
                    if (scanListener != null) {
                        mainHandler.post(() -> {
                            UrovoScanListener listener = scanListener;
                            if (listener != null) {
                                listener.onUrovoBarcodeRead(barcode);
                            }
                        });
                    }
                } else {
                    AppLogger.warn(TAG, "Urovo broadcast received, but barcode_string was empty or null.");
                }
            }
        }
    };
}
