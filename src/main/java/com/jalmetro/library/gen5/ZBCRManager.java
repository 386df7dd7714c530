/*
 * Forwards reader control from the app to one ZebraBCRManager taken in the constructor.
 * addListener wraps the caller's ZBCREventListener in a ZebraBCRListener, open maps to openBcr,
 * release maps to closeBcr, and the other calls keep their names. Every method has the same two
 * catch clauses, so a missing extension class or method, or any other exception, ends in a printed
 * stack trace rather than reaching the caller.
 */
package com.jalmetro.library.gen5;

import android.content.Context;
import android.util.Log;

import com.brivetor.android.extension.zbcr.ZebraBCRListener;
import com.brivetor.android.extension.zbcr.ZebraBCRManager;

/**
 * Facade over the ZebraBCRManager extension, which does the work. Like EloPeripheralManager, each
 * call also catches NoClassDefFoundError and NoSuchMethodError, prints the stack trace and returns
 * a fallback. mService stays null on a device without the "oem_zbcr" service, and every call then
 * does nothing.
 */
public class ZBCRManager {
    private static final String TAG = "ZBCRManager";
    private ZebraBCRManager mService;

    public ZBCRManager(Context context) {
        try {
            // A null result is only logged. Later calls on the null mService then throw a
            // NullPointerException, which their catch (Exception) clause absorbs.
            this.mService = ZebraBCRManager.getInstance(context);
            if (this.mService == null) {
                Log.e(TAG, "oem_zbcr service not found");
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Decode results, errors and events of the reader reach the listener on a binder thread.
     */
    public void addListener(final ZBCREventListener listener) {
        try {
            // The adapter passes each callback through unchanged, with the codes, lengths and raw
            // bytes as received. listener is not checked here, so a null listener only fails when
            // the first callback arrives.
            this.mService.addListener(new ZebraBCRListener() {
                @Override
                public void onDecodeComplete(int symbology, int length, byte[] data) {
                    listener.onDecodeComplete(symbology, length, data);
                }

                @Override
                public void onError(int error) {
                    listener.onError(error);
                }

                @Override
                public void onEvent(int event, int length, byte[] data) {
                    listener.onEvent(event, length, data);
                }
            });
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean open() {
        try {
            // The result is false both when openBcr reports failure and when an error was caught,
            // so the caller cannot tell the two apart.
            return this.mService.openBcr();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return false;
    }

    public void enableProfile(String profileName, boolean enabled) {
        try {
            // No result comes back, so nothing tells the caller whether the profile name was
            // known. Errors are only printed.
            this.mService.enableProfile(profileName, enabled);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns ZebraBCRManager.BCR_ERROR (-1) on failure.
     */
    public int startDecode(int timeout) {
        try {
            // timeout is passed to the service unchanged, and the service's own result is returned
            // as is.
            return this.mService.startDecode(timeout);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return ZebraBCRManager.BCR_ERROR;
    }

    public void stopDecode() {
        try {
            this.mService.stopDecode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void release() {
        try {
            // Only the reader is closed. mService is not cleared, so this object can still issue
            // calls afterwards.
            this.mService.closeBcr();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
