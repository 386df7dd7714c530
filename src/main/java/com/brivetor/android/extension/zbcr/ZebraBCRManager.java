/*
 * Wraps a system binder service registered under the name "oem_zbcr" and exposes its decode,
 * parameter, profile and trigger-button calls to app code. getInstance looks the service up and
 * builds a manager, or returns null when the service is absent. Each public method forwards one
 * call to the remote service and turns a RemoteException into a logged stack trace plus a fixed
 * fallback result. Listener support keeps a local list of listeners and one binder-side listener
 * that is registered with the service on the first addListener and unregistered when the list
 * empties. Incoming callbacks are fanned out from that binder listener to every local listener.
 * Both listener fields are guarded by synchronizing on mListeners.
 */
package com.brivetor.android.extension.zbcr;

import android.content.Context;
import android.elo.zbcr.IZebraBCRService;
import android.elo.zbcr.IZebraBCRServiceListener;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.brivetor.android.extension.version.CoreVersionCode;

import java.util.ArrayList;

/**
 * Callers get instances only through getInstance, so every manager holds a non-null service proxy.
 */
public final class ZebraBCRManager {
    /* The decode is cancelled. */
    public static final int DECODE_STATUS_CANCELED = -1;

    /* The decode is timeout! */
    public static final int DECODE_STATUS_TIMEOUT = 0;

    /* An error occured during decoding! */
    public static final int DECODE_STATUS_ERROR = -2;

    /* Multi decode count error! */
    public static final int DECODE_STATUS_MULTI_DEC_COUNT = -3;

    /* Scan trigger modes. */
    public static final int TRIGGER_MODE_MANUAL = 0;
    public static final int TRIGGER_MODE_HANDSFREE = 7;
    public static final int TRIGGER_MODE_AUTOAIM = 9;

    /* The mode of BCR input to the device. */
    public static final int INPUT_MODE_KEYBOARD = 0;
    public static final int INPUT_MODE_HID = 1;

    /* vendor defined error or event */
    // scanner is reset
    public static final int BCRDR_EVENT_SCANNER_RESET = 7;
    // motion detected
    public static final int BCRDR_EVENT_MOTION_DETECTED = 6;
    // scan mode changed
    public static final int BCRDR_EVENT_SCAN_MODE_CHANGED = 5;

    // scanner service died
    public static final int BCRDR_ERROR_SERVER_DIED = 100;
    // unknown error
    public static final int BCRDR_ERROR_UNKNOWN = 1;

    /* 0 means success, < 0 means errors */
    public static final int BCR_ERROR = -1;
    /**
     * Most int-returning calls below return BCR_ERROR (-1) when the remote call throws, so a
     * caller cannot tell a transport failure from a service that itself answered -1.
     */
    public static final int BCR_SUCCESS = 0;

    /**
     * Fixed at true, so logd always writes debug output.
     */
    private static final boolean DBG = true;
    private static final String TAG = "ZebraBCRManager";

    /**
     * Set once at construction and never replaced; if the service process dies, calls through it
     * throw RemoteException (DeadObjectException is a subclass), which each method catches.
     */
    private final IZebraBCRService mService;
    private final Context mContext;

    /**
     * Logs the core version on every construction, so each getInstance call adds one log line.
     */
    private ZebraBCRManager(Context context, IZebraBCRService service) {
        Log.d(TAG, "ZBCR SDK API CORE layer version: "
                + CoreVersionCode.getVersion());
        mContext = context;
        mService = service;
    }

    /**
     * Queries ServiceManager on every call and returns a new manager each time; each manager has
     * its own listener list and its own binder registration. Returns null when no service is
     * published, so callers must null-check before use.
     */
    public static ZebraBCRManager getInstance(Context context) {
        IBinder b = ServiceManager.getService("oem_zbcr");
        if (b != null) {
            // asInterface returns a proxy for a remote binder, or the local object when the
            // service lives in the same process.
            IZebraBCRService service = IZebraBCRService.Stub.asInterface(b);
            return new ZebraBCRManager(context, service);
        } else {
            return null;
        }
    }

    private static void logd(String s) {
        if (DBG) {
            Log.d(TAG, s);
        }
    }

    private static void loge(String s) {
        Log.e(TAG, s);
    }

    /**
     * False means either the service refused or the call failed; the two cases are not
     * distinguished.
     */
    public boolean openBcr() {
        logd("open()");
        try {
            return mService.open();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void closeBcr() {
        logd("close()");
        try {
            mService.release();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * On transport failure this returns -1, which has the same value as DECODE_STATUS_CANCELED, so
     * callers comparing against that status also match a failed call.
     */
    public int startDecode(int timeout) {
        logd("startDecode()");
        try {
            return mService.startDecode(timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    public void stopDecode() {
        logd("stopDecode()");
        try {
            mService.stopDecode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null here means either a failed call or a null reply from the service.
     */
    public byte[] getLastDecImage() {
        logd("getLastDecImage()");
        try {
            return mService.getLastDecImage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other methods, this logs the exception through Log.e with its stack trace rather
     * than printing it.
     */
    public int updateFirmware(String file) {
        logd("updateFireware()");
        try {
            return mService.updateFW(file);
        } catch (RemoteException e) {
            Log.e(TAG, "exception during updateFW", e);
        }
        return BCR_ERROR;
    }

    public int setParameter(int key, int value) {
        logd("setParameter()");
        try {
            return mService.setParameter(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    /**
     * Returns -1 on failure, which cannot be told apart from a parameter whose stored value is -1.
     */
    public int getParameter(int key) {
        logd("getParameter()");
        try {
            return mService.getParameter(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    /**
     * Failure is only logged; the caller gets no signal that the mode was not set.
     */
    public void setInputMode(int mode) {
        logd("setInputMode()");
        try {
            mService.setInputMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to 0 on failure, which equals INPUT_MODE_KEYBOARD, so a failed query reads as
     * keyboard mode.
     */
    public int getInputMode() {
        logd("getInputMode()");
        try {
            return mService.getInputMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int addNewScanProfile(String profile) {
        logd("addNewScanProfile()");
        try {
            return mService.addNewScanProfile(profile);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    public int copyScanProfile(String oldProfileName, String newProfileName) {
        logd("copyScanProfile()");
        try {
            return mService.copyScanProfile(oldProfileName, newProfileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    public void deleteScanProfile(String profile) {
        logd("deleteScanProfile()");
        try {
            mService.deleteScanProfile(profile);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void enableScanButton(String profile, int button, boolean enable) {
        logd("enableScanButton()");
        try {
            mService.enableScanButton(profile, button, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the new name first and the old name second, the reverse of copyScanProfile, and passes
     * them to the service in that same order.
     */
    public int renameProfile(String newProfileName, String oldProfileName) {
        logd("renameProfile()");
        try {
            return mService.rename(newProfileName, oldProfileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    public void enableProfile(String profileName, boolean enabled) {
        logd("enableProfile()");
        try {
            mService.enableProfile(profileName, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Bundle getProfileByName(String prifleName) {
        logd("getProfileByName()");
        try {
            return mService.getProfileByName(prifleName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null means the call failed; a service with no profiles would give an array instead.
     */
    public String[] getAllScanProfiles() {
        logd("getAllScanProfiles()");
        try {
            return mService.getAllScanProfiles();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void enableDecoder(String profileName, boolean enable) {
        logd("enableDecoder()");
        try {
            mService.enableDecoder(profileName, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void enableCodeFormat(String profileName, String format, boolean enable) {
        logd("enableCodeFormat()");
        try {
            mService.enableCodeFormat(profileName, format, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void enableOutputMode(String profileName, int mode, boolean enable) {
        logd("enableOutputMode()");
        try {
            mService.enableOutputMode(profileName, mode, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setScannerParam(String profileName, int paramNumber, int value) {
        logd("setScannerParam()");
        try {
            mService.setScannerParam(profileName, paramNumber, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeScannerParam(String profileName, int paramNumber) {
        logd("removeScannerParam()");
        try {
            mService.removeScannerParam(profileName, paramNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resetCodeFormatToDefault(String profileName) {
        logd("resetCodeFormatToDefault()");
        try {
            mService.resetCodeFormatToDefault(profileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setOutputFormat(String profileName, int codeFormatId, String format, boolean enable) {
        logd("setOutputFormat()");
        try {
            mService.setOutputFormat(profileName, codeFormatId, format, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int exportScanProfile(String profileName, String pathName) {
        logd("exportScanProfile()");
        try {
            return mService.exportScanProfile(profileName, pathName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    public int importScanProfile(String fileName) {
        logd("importScanProfile()");
        try {
            return mService.importScanProfile(fileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return BCR_ERROR;
    }

    public boolean isProfileAppliedToApp(String packageName, String scanProfile) {
        logd("isProfileAppliedToApp()");
        try {
            return mService.isProfileAppliedToApp(packageName, scanProfile);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void applyProfileToApp(String profileName, String packageName, boolean enabled) {
        logd("applyProfileToApp()");
        try {
            mService.applyProfileToApp(profileName, packageName, enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The true fallback differs from the other boolean queries here, which return false on
     * failure.
     */
    public boolean isLeftTriggerButtonEnabled(String scanProfileName) {
        logd("isLeftTriggerButtonEnabled for " + scanProfileName);
        try {
            return mService.isLeftTriggerButtonEnabled(scanProfileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Lets assume true when failing to communicate with the service.
        return true;
    }

    public boolean isRightTriggerButtonEnabled(String scanProfileName) {
        logd("isRightTriggerButtonEnabled for " + scanProfileName);
        try {
            return mService.isRightTriggerButtonEnabled(scanProfileName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Lets assume true when failing to communicate with the service.
        return true;
    }


    /**
     * Null until the first successful addListener; reset to null when registration fails or after
     * a successful unregister. It stays set if unregistering fails.
     */
    private ZebraBCRBinderListener mBinderListener;
    /**
     * Also serves as the lock for both listener fields; it is only modified while synchronized on
     * itself.
     */
    private ArrayList<ZebraBCRListener> mListeners = new ArrayList<ZebraBCRListener>();

    /**
     * Callbacks arrive on binder threads. Each one copies the list under the lock and then calls
     * listeners outside it, so a listener may add or remove listeners during a callback without a
     * ConcurrentModificationException, and no user code runs while the lock is held.
     */
    private class ZebraBCRBinderListener extends IZebraBCRServiceListener.Stub {
        @Override
        public void onDecodeComplete(int longLength, int shortLength, byte[] data)
                throws RemoteException {
            debugLog("onDecodeComplete()");
            ArrayList<ZebraBCRListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<ZebraBCRListener>(mListeners);
            }
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onDecodeComplete(longLength, shortLength, data);
            }
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
            debugLog("onError()");
            ArrayList<ZebraBCRListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<ZebraBCRListener>(mListeners);
            }
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onError(errorCode);
            }
        }

        @Override
        public void onEvent(int type, int extraInfo, byte[] data) throws RemoteException {
            debugLog("onEvent()");
            ArrayList<ZebraBCRListener> listeners;
            synchronized (mListeners) {
                listeners = new ArrayList<ZebraBCRListener>(mListeners);
            }
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                listeners.get(i).onEvent(type, extraInfo, data);
            }
        }
    };

    /**
     * Null is rejected with an error log. Registration with the service happens before the
     * listener is stored; if it fails, the listener is not added, so the list never holds
     * listeners without a live binder registration. Example: add A, add B, add A again gives list
     * [A, B] and one service registration.
     */
    public void addListener(ZebraBCRListener l) {
        if (l == null) {
            loge("listener == null");
            return;
        }
        synchronized (mListeners) {
            if (mBinderListener == null) {
                mBinderListener = new ZebraBCRBinderListener();
                try {
                    mService.registerListener(mBinderListener);
                } catch (RemoteException e) {
                    loge("Register mBinderListener failed");
                    mBinderListener = null;
                    return;
                }
            }
            int size = mListeners.size();
            // Duplicates are found by identity (==), not equals, so two distinct but equal
            // listener objects are both kept.
            for (int i = 0; i < size; i++) {
                if (mListeners.get(i) == l) {
                    logd("listener: " + l + ", been registered!!");
                    return;
                }
            }
            mListeners.add(l);
            logd("mListeners.size(): " + mListeners.size());
        }
    }

    /**
     * Removes at most one entry, the first identical one; removing a listener that is not present
     * leaves the list unchanged.
     */
    public void removeListener(ZebraBCRListener l) {
        if (l == null) {
            loge("listener == null");
            return;
        }
        synchronized (mListeners) {
            int size = mListeners.size();
            logd("unregisterListener, size = " + size + ", listener = " + l);
            for (int i = 0; i < size; i++) {
                if (mListeners.get(i) == l) {
                    logd("mListeners.remove(i); i = " + i);
                    mListeners.remove(i);
                    break;
                }
            }
            // Runs even when nothing was removed, so calling removeListener on an empty list
            // retries an unregister that failed earlier. Example: list [A], remove A gives size 0,
            // so the binder listener is unregistered.
            if (mListeners.size() == 0 && mBinderListener != null) {
                try {
                    logd("mService.unregisterListener(mBinderListener);");
                    mService.unregisterListener(mBinderListener);
                    // Let the next addListener register with the service again.
                    mBinderListener = null;
                } catch (RemoteException e) {
                    // mBinderListener stays set here, so the next addListener skips registration
                    // and reuses this binder listener.
                    loge("Unregister mBinderListener failed");
                }
            }
        }
    }

    /**
     * Public so the inner binder listener and outside code can log; the DBG check is repeated
     * inside logd.
     */
    public static void debugLog(String msg) {
        if (DBG) {
            logd(msg);
        }
    }
}
