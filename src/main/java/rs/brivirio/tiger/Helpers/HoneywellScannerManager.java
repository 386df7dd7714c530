/*
 * Wraps a Honeywell AIDC barcode reader in a process-wide singleton. init creates the AidcManager
 * asynchronously, then builds a BarcodeReader, applies default decoder properties, records the
 * model in DeviceInfo and registers this object as the barcode listener. claimScanner and
 * releaseScanner act only once that reader exists, and decoded barcodes are forwarded on the main
 * thread to the single registered scanListener. destroy detaches and closes the reader and
 * manager, after which init can build them again.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.BarcodeReaderInfo;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.AppLogger;

public class HoneywellScannerManager implements BarcodeReader.BarcodeListener {

    private static final String TAG = "HoneywellScannerManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HoneywellScannerManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks a second create while one is running; a call that arrives meanwhile returns and its
     * listener is never called.
     */
    private boolean isInitializing = false;
    private AidcManager aidcManager;
    private BarcodeReader barcodeReader;
    private HoneywellScanListener scanListener;

    private HoneywellScannerManager() {
    }

    public static HoneywellScannerManager getInstance() {
        if (instance == null) {
            synchronized (HoneywellScannerManager.class) {
                if (instance == null) {
                    instance = new HoneywellScannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Initialize the scanner.
     * @param context Context used to create the AidcManager
     * @param listener Callback when init is done or failed
     */
    public void init(Context context, ScannerInitListener listener) {
        if (barcodeReader != null) {
            // An existing reader counts as success, so repeated init calls are cheap.
            if (listener != null) listener.onSuccess();
            return;
        }

        if (isInitializing) {
            return; // Already in progress
        }
        isInitializing = true;

        // Create AidcManager asynchronously
        AidcManager.create(context, new AidcManager.CreatedCallback() {
            @Override
            public void onCreated(AidcManager manager) {
                // A manager left from an earlier attempt whose reader creation failed is closed
                // before being replaced.
                if (aidcManager != null) {
                    aidcManager.close();
                }
                aidcManager = manager;
                try {
                    // Create BarcodeReader with default device name
                    barcodeReader = aidcManager.createBarcodeReader();

                    // Configure default properties
                    configureDefaultProperties();
                    // getScannerModel reads aidcManager, so this call must come after the
                    // assignment above.
                    DeviceInfo.setScannerExists("Honeywell " + getScannerModel());
                    // Add listener
                    barcodeReader.addBarcodeListener(HoneywellScannerManager.this);

                    isInitializing = false;
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } catch (InvalidScannerNameException e) {
                    // Both failures clear the flag and keep barcodeReader null, so a later init
                    // may try again.
                    AppLogger.error(TAG, "Invalid Scanner Name", e);
                    isInitializing = false;
                    if (listener != null) {
                        listener.onError(e);
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, "Failed to create BarcodeReader", e);
                    isInitializing = false;
                    if (listener != null) {
                        listener.onError(e);
                    }
                }
            }
        });
    }

    private void configureDefaultProperties() {
        if (barcodeReader == null) return;

        // Set the trigger mode to auto control
        try {
            // A failure here is only logged; the decoder settings below are still applied.
            barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
        } catch (UnsupportedPropertyException e) {
            AppLogger.error(TAG, "Failed to apply trigger control mode", e);
        }

        // Set Symbologies On/Off
        Map<String, Object> properties = new HashMap<>();
        properties.put("DEC_CODE128_ENABLED", true);
        properties.put("DEC_GS1_128_ENABLED", true);
        properties.put("DEC_QR_ENABLED", true);
        properties.put("DEC_CODE39_ENABLED", true);
        properties.put("DEC_DATAMATRIX_ENABLED", true);
        properties.put("DEC_UPCA_ENABLE", true);
        // Turn on decode window mode
        properties.put("DEC_WINDOW_MODE", true);
        // Enable bad read notification
        properties.put("NTF_BAD_READ_ENABLED", true);

        // Apply the properties
        barcodeReader.setProperties(properties);
    }

    public void claimScanner() {
        if (barcodeReader != null) {
            try {
                // Claiming takes the reader for this app; if it is unavailable the error is
                // logged, not thrown.
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                AppLogger.error(TAG, "Scanner unavailable to claim", e);
            }
        }
    }

    public void releaseScanner() {
        if (barcodeReader != null) {
            barcodeReader.release();
        }
    }

    public String getScannerModel() {
        if (aidcManager != null) {
            List<BarcodeReaderInfo> readerInfoList = aidcManager.listConnectedBarcodeDevices();
            if (readerInfoList != null && !readerInfoList.isEmpty()) {
                BarcodeReaderInfo barcodeReaderInfo = readerInfoList.get(0);
                // Uses the first connected device, formatted as "name (id)"; with no manager or no
                // devices the result is "Unknown".
                return barcodeReaderInfo.getFriendlyName() + " (" + barcodeReaderInfo.getScannerId() + ")";
            }
        }
        return "Unknown";
    }

    public void setScanListener(HoneywellScanListener listener) {
        this.scanListener = listener;
    }

    public void destroy() {
        if (barcodeReader != null) {
            // The listener is removed before closing so the reader sends no more events to this
            // object.
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.close();
            barcodeReader = null;
        }
        if (aidcManager != null) {
            aidcManager.close();
            aidcManager = null;
        }
        // Clearing the listener also silences barcode posts that are still queued, because they
        // re-read the field when they run.
        scanListener = null;
    }

    // Listener implementation
    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {
        if (scanListener != null) {
            mainHandler.post(() -> {
                // Re-read on the main thread so a listener cleared between post and run is not
                // called.
                HoneywellScanListener listener = scanListener;
                if (listener != null) {
                    listener.onHoneywellBarcodeRead(event.getBarcodeData());
                }
            });
        }
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        // Failed reads are only logged; the scan listener hears nothing.
        AppLogger.warn(TAG, "Honeywell barcode read failed");
    }

    // Callback interfaces
    public interface ScannerInitListener {
        /**
         * Called at once when a reader already exists, otherwise from the AidcManager creation
         * callback; onError receives the exception that stopped reader creation.
         */
        void onSuccess();

        void onError(Exception e);
    }

    public interface HoneywellScanListener {
        void onHoneywellBarcodeRead(String data);
    }
}
