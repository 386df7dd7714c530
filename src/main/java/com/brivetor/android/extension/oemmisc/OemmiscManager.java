package com.brivetor.android.extension.oemmisc;

import android.content.Context;
import android.elo.oemmisc.IOemmiscManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.util.Preconditions;

public final class OemmiscManager {
    private static final String TAG = "OemmiscManager";
    private final Context mContext;
    private final IOemmiscManager mService;

    /**
     * Key for the response of a requested command.
     */
    public static final String CMD_RESPONSE = "CMD_RESPONSE";

    private OemmiscManager(Context context, IOemmiscManager service) {
        mContext = context;
        mService = service;
    }

    /**
     * Looks up the "oem_misc" binder on every call and returns a new wrapper. Nothing is cached.
     */
    public static OemmiscManager getInstance(Context context) {
        IBinder b = ServiceManager.getService("oem_misc");
        OemmiscManager oemmiscManager = new OemmiscManager(context, IOemmiscManager.Stub.asInterface(b));
        return oemmiscManager;
    }

    public interface Logd2ResponseCallback {
        void onReceiveResponse(OemmiscManager emManager, String request, String response, int resultCode);
    }

    /**
     * Return code for a failed command; runSyncCmd returns it when the service call fails
     */
    public static final int CMD_RETURN_FAILURE = -1;

    /**
     * Return code for a successful command
     */
    public static final int CMD_RETURN_SUCCESS = 0;

    /**
     * The sensor type for proximity sensor
     */
    public static final int SENSOR_PROXIMITY = 0;

    /**
     * The sensor type for light sensor
     */
    public static final int SENSOR_LIGHT = 1;

    /**
     * The sensor type for accelerometer
     */
    public static final int SENSOR_ACCELERATION = 2;

    /**
     * Execute an asynchronous command, set responseCB to receive response from the
     * command request.
     *
     * request is any command request on this device.
     * @param request
     */
    public void runCmd(String request, Handler mHandler, Logd2ResponseCallback responseCB) {
        ResultReceiver cb = null;
        final OemmiscManager manager = this;

        // A null or empty request is only logged. No service call is made and the callback never
        // fires.
        if (TextUtils.isEmpty(request)) {
            Log.e(TAG, "Logd2 request cannot null");
            return;
        }

        // Without both a handler and a callback, a null receiver is passed and the command runs
        // with no reply.
        if (mHandler != null && responseCB != null) {
            cb = new ResultReceiver(mHandler) {
                @Override
                public void onReceiveResult(int resultCode, Bundle response) {
                    Log.d(TAG, "LOGD2 result code:" + resultCode);
                    // A null bundle throws NullPointerException here, before the callback runs.
                    // Missing keys reach the callback as "".
                    Preconditions.checkNotNull(response, "log2dResponse bundle cannot be null.");
                    CmdResponse cmdResponse = new CmdResponse(response);
                    responseCB.onReceiveResponse(manager, cmdResponse.getRequest(), cmdResponse.getReturnMessage(), resultCode);
                }
            };
        }

        try {
            // On RemoteException the error is logged and the callback is never called.
            mService.runCmd(request, cb);
        } catch (RemoteException e) {
            Log.e(TAG,"runCmd:" + request + " failed",e);
        }
    }

    /**
     * Execute a synchronous command and return its result code.
     *
     * request is any command request on this device.
     *
     * @return result code of the command, CMD_RETURN_FAILURE if the service call fails
     * @param request
     */
    public int runSyncCmd(String request) {
        try {
            // Unlike runCmd, the request is passed on without an empty check. A -1 returned by the
            // service cannot be told apart from a failed call.
            return mService.runSyncCmd(request);
        } catch (RemoteException e) {
            Log.e(TAG,"runSyncCmd:" + request + " failed",e);
        }
        return CMD_RETURN_FAILURE;
    }

    /**
     * Calibration of sensor, the param is sensor type, it is defined by
     * below type:
     * SENSOR_PROXIMITY
     * SENSOR_LIGHT
     * SENSOR_ACCELERATION
     * @return True if the calibration of sensor succeed
     */
    public boolean oemSensorCalibration(int type) {
        try {
            // false means either a failed calibration or a failed service call.
            return mService.oemSensorCalibration(type);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception call oemSensorCalibration: " + e);
        }
        return false;
    }

    /**
     * read the sysfile, the type of the return value is string.
     *
     * @return read from sysfile
     */
    public String readSysfs(String sysfsPath) {
        try {
            // Returns null when the service call fails.
            return mService.readSysfs(sysfsPath);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception call readSysfs: " + e);
        }
        return null;
    }

    /**
     * The following APIs are not implemented and do nothing.
     */
    public boolean isSecureProcessorLocked() {
        return false;
    }

    public void lockSecureProcessor(boolean lock) {
    }

    public boolean isCfdEnabled() {
        return false;
    }

    public boolean setCfdEnabled(boolean enabled) {
        return false;
    }

    public boolean enableAlternativeSku(boolean enabled) {
        return false;
    }

    public boolean isAlternativeSkuEnabled() {
        return false;
    }

    public boolean enableTriggerHandle(boolean enabled) {
        return false;
    }

    public boolean isTriggerHandleEnabled() {
        return false;
    }

    public boolean enableBacklightLimitedForPoe(boolean enabled) {
        return false;
    }

    public boolean isBacklightLimitedForPoe() {
        return false;
    }

    public boolean setBypassAdbAuthorizationEnabled(boolean enabled) {
        return false;
    }

    public boolean isBypassAdbAuthorizationEnabled() {
        return false;
    }

    public boolean setDpAsPrimaryDisplayEnabled(boolean enabled) {
        return false;
    }

    public boolean isDpAsPrimaryDisplayEnabled() {
        return false;
    }

    public boolean writeOemSysfs(String node, String value) {
        return false;
    }

    public boolean isHdmiPrimaryDisplay() {
        return false;
    }
}
