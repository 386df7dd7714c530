// Stand-in for the Honeywell AIDC SDK, which is not served: the manager the app creates to reach the built-in scanner.
// Only the members the app calls. create() answers on the main looper, as the SDK does once its service is bound.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AidcManager {
    private boolean closed;

    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    private AidcManager() {
    }

    public static void create(Context context, CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() throws InvalidScannerNameException {
        if (closed) {
            throw new InvalidScannerNameException("manager closed");
        }
        return new BarcodeReader();
    }

    /**
     * The stand-in device has one built-in imager.
     */
    public List<BarcodeReaderInfo> listConnectedBarcodeDevices() {
        List<BarcodeReaderInfo> list = new ArrayList<>();
        if (!closed) {
            list.add(new BarcodeReaderInfo("Internal Imager", "dcs.scanner.imager"));
        }
        return list;
    }

    public void close() {
        closed = true;
    }
}
