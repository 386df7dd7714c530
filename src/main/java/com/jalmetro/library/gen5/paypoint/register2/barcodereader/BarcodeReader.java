/*
 * Wraps the barcode reader for this package behind three calls: the constructor creates an
 * EloPeripheralManager and logs the layer version, isBcrOn queries the reader state, and
 * turnOnLaser logs that state. Every public method catches Exception and NoClassDefFoundError,
 * prints the stack trace and returns a default, so a failed class load never reaches the caller.
 * As written, isBcrOn returns false on every path and turnOnLaser only logs that result.
 */
package com.jalmetro.library.gen5.paypoint.register2.barcodereader;

import android.content.Context;
import android.util.Log;

import com.jalmetro.library.gen5.EloPeripheralManager;

public class BarcodeReader {

    private static final String TAG = "SDK_API_BCR";
    private static final String VERSION = "1.0.1";
    private static final boolean USE_SDK_API = true;

    private EloPeripheralManager mEloManager;

    public BarcodeReader(Context context) {
        try {
            if (USE_SDK_API) {
                mEloManager = new EloPeripheralManager(context, null);
                getVersion();
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "1.0.1"; the empty string is reached only if the try body throws.
     */
    public String getVersion() {
        try {
            if (USE_SDK_API) {
                Log.d(TAG, "SDK API's BCR layer version: " + VERSION);
                return VERSION;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public boolean isBcrOn() {
        try {
            if (USE_SDK_API) {
                //TODO: need sdk interface
                Log.i(TAG, "isBcrOn need elo interface");

                Log.i(TAG, "isBcrOn(): " + "false");
                return false;
            }
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Calls isBcrOn only to build the log line; it changes no state.
     */
    public void turnOnLaser() {
        try {
            Log.i(TAG, "turnOnLaser()");
            if (USE_SDK_API) {
                Log.i(TAG, "turnOnLaser() isBcrOn is " + isBcrOn());
                return;
            }

        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
        }
    }

    private native static void setJNIBarCodeReader();

    private native static boolean getJNIBCROn();
}
