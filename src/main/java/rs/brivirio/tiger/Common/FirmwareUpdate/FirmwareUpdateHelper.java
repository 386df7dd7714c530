/*
 * Drives firmware installation through the update state that DeviceInfo persists.
 * performFirmwareUpdate needs state DOWNLOAD_OK, a stored path, and a downloaded version that
 * differs from the running one. It then stores INSTALLING, broadcasts a start notice and hands the
 * zip path to a vendor-specific installer. checkUpdateSuccessAndCleanUp later reads that stored
 * state and judges success by comparing versions. setInstallFailedAndReset is the shared failure
 * path: it stores INSTALL_FAILED and clears the stored path and version.
 */
package rs.brivirio.tiger.Common.FirmwareUpdate;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.LztekHelper;
import rs.brivirio.tiger.Helpers.ShimetaHelper;
import rs.brivirio.tiger.Helpers.YsHelper;
import rs.brivirio.tiger.Helpers.YxHelper;
import rs.brivirio.tiger.Models.Device;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.ResourceIds;

public class FirmwareUpdateHelper {

    private static final String TAG = FirmwareUpdateHelper.class.getSimpleName();
    public enum UpdateResult {
        SUCCEEDED,
        /**
         * Current firmware version doesn't match last-downloaded one.
         */
        FAILED,
        /**
         * No new firmware version is available.
         */
        NO_UPDATE
    }

    /**
     * Check whether firmware update was successful and clean up data for any update that might have been performed.
     * @return update process result
     */
    public static UpdateResult checkUpdateSuccessAndCleanUp() {
        DeviceInfo deviceInfo = new DeviceInfo();

        switch(deviceInfo.getFirmwareUpdateState()) {
            // A stored DOWNLOADING state means no completion result was recorded for the download.
            // It becomes DOWNLOAD_FAILED and the stored path and version are cleared, so the next
            // check treats the server's version as not yet downloaded.
            case DOWNLOADING:
                deviceInfo.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
                deviceInfo.setDownloadedFirmwareUpdatePath("");
                deviceInfo.setDownloadedFirmwareUpdateVersion("");
                deviceInfo.updateTableLastUpdate(Device.class);

                AppLogger.info(TAG, "No firmware update was found : already download in progress : %s ", UpdateResult.NO_UPDATE);
                return UpdateResult.NO_UPDATE;
            case INSTALLING:
                // If the stored version was "2.0" and the device now reports "2.0", the install
                // took: the state is reset to READY and SUCCEEDED is returned. If the device still
                // reports "1.9", FAILED is returned and nothing is changed, so every later call
                // returns FAILED again until the state moves on.
                if(DeviceInfo.getFirmwareVersion().equals(deviceInfo.getDownloadedFirmwareUpdateVersion())) {
                    deviceInfo.setFirmwareUpdateState(Device.UpdateState.READY);
                    deviceInfo.setDownloadedFirmwareUpdatePath("");
                    deviceInfo.setDownloadedFirmwareUpdateVersion("");
                    deviceInfo.updateTableLastUpdate(Device.class);
                    deviceInfo.updateLastAppUpdate();

                    AppLogger.info(TAG, "Updating firmware status : %s ", UpdateResult.SUCCEEDED);

                    return UpdateResult.SUCCEEDED;
                } else {
                    AppLogger.info(TAG, "Updating firmware status : %s ", UpdateResult.FAILED);
                    return UpdateResult.FAILED;
                }
            default:
                AppLogger.info(TAG, "No firmware update was found : %s ", UpdateResult.NO_UPDATE);
                break;
        }

        return UpdateResult.NO_UPDATE;
    }

    /**
     * Update firmware
     */
    public static void performFirmwareUpdate() throws Exception {
        DeviceInfo deviceInfo = new DeviceInfo();
        final Device.UpdateState firmwareUpdateState = deviceInfo.getFirmwareUpdateState();

        // This should never happen
        if (firmwareUpdateState != Device.UpdateState.DOWNLOAD_OK) {
            final String message = "Incorrect download state: " + firmwareUpdateState;

            AppLogger.error(TAG, "IllegalStateException : %s ", message);
            Checks.warn(message);

            return;
        }

        final String updateFilePath = deviceInfo.getDownloadedFirmwareUpdatePath();
        final String updateFileVersion = deviceInfo.getDownloadedFirmwareUpdateVersion();

        // This should never happen
        if (DeviceInfo.getFirmwareVersion().equals(updateFileVersion)) {
            final String message = "Current version is same as downloaded version :" + DeviceInfo.getFirmwareVersion();

            AppLogger.error(TAG, "IllegalStateException : %s ", message);
            Checks.warn(message);

            return;
        }

        // This throws before the state changes, so a missing path leaves DOWNLOAD_OK in place.
        if (updateFilePath == null || updateFilePath.equals("")) {
            AppLogger.error(TAG, "Exception : %s ", "Saved path is null or empty");
            throw new Exception("Saved path is null or empty");
        }

        // INSTALLING is stored before the installer runs, because checkUpdateSuccessAndCleanUp
        // only compares versions when it finds this state.
        deviceInfo.setFirmwareUpdateState(Device.UpdateState.INSTALLING);
        deviceInfo.updateTableLastUpdate(Device.class);

        try {
            Intent intent = new Intent("ACTION_FW_UPDATE_STARTED");
            // setPackage limits delivery of the start notice to receivers in this app.
            intent.setPackage(App.getContext().getPackageName());
            App.getContext().sendBroadcast(intent);

            updateFromZip(App.getContext(), updateFilePath);
        } catch (Exception exception) {
            // A failure in the broadcast or the installer is recorded as INSTALL_FAILED and then
            // rethrown to the caller.
            setInstallFailedAndReset(exception.getMessage());
            AppLogger.error(TAG, "Exception : %s ", exception);

            throw exception;
        }
    }

    /**
     * Helper to set install failed and reset firmware update parameters.
     * @param message error message of the thrown exception if exists
     */
    public static void setInstallFailedAndReset(String message) {
        AppLogger.error(TAG, "New firmware update installation failed - resetting: " +
                "%s reason: %s ", Device.UpdateState.INSTALL_FAILED, message);

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setFirmwareUpdateState(Device.UpdateState.INSTALL_FAILED);

        // Clearing the stored version makes the next check compare the server version against an
        // empty string, so a fresh download follows unless the server version equals the running
        // one.
        deviceInfo.setDownloadedFirmwareUpdatePath("");
        deviceInfo.setDownloadedFirmwareUpdateVersion("");

        deviceInfo.updateTableLastUpdate(Device.class);
    }

    /**
     * Installs the firmware update from the given zip path, depending on the device type.
     */
    private static void updateFromZip(Context mContext, String path) {
        AppLogger.info(TAG, "Update firmware from path : %s ", path);

        JSONObject body = new JSONObject();

        // The branches are tested in order and only the first match runs. Most installers are
        // called without their outcome being checked here, so those failures surface only as
        // exceptions.
        if (DeviceInfo.isPhilips()) {
            Intent intent = new Intent();
            intent.setAction("php.intent.action.UPDATE_FW");
            intent.putExtra("filePath", path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // Also deliver the broadcast to background receivers
                intent.addFlags(0x01000000);
            }

            AppLogger.info(TAG, "Philips device : Updating firmware from zip from path : %s ", path);
            mContext.getApplicationContext().sendBroadcast(intent);
        }

        // Qbic devices update through a command
        else if (DeviceInfo.isQbic()) {
            String qbicFwUpdatePath = App.getStringFromValues(ResourceIds.QBIC_UPDATE_FIRMWARE);;

            try {
                // A JSONException here is only logged, and the command is still sent with whatever
                // body was built.
                body.put("filepath", path);
            } catch (JSONException e) {
                AppLogger.debug(TAG, "Qbic build body got JSONException %s", e );
            }

            AppLogger.debug(TAG, "Qbit device: Updating firmware from zip from path : %s ", path);

            Utils.Qbic_command(qbicFwUpdatePath,body,"POST");
            return;


        } else if (DeviceInfo.isShimeta()) {
            AppLogger.info(TAG, "Shimeta device : Updating firmware from zip from path : %s ", path);
            int update_result = ShimetaHelper.getSmdt().sys_doUpdatePackage(0, path);

            // Zero counts as success. Any other code stores INSTALL_FAILED, but no exception is
            // thrown, so performFirmwareUpdate returns normally.
            if(update_result != 0){
                AppLogger.info(TAG, "Shimeta device : Updating firmware from path : %s failed error %d", path, update_result);
                setInstallFailedAndReset("Shimeta update package error " + update_result);

            }

        } else if (DeviceInfo.isLztekDevice()) {
            AppLogger.info(TAG, "Lztek device : Updating firmware from path : %s ", path);
            LztekHelper.getLztek().updateSystem(path);
        } else if (DeviceInfo.isYuxian()) {
            AppLogger.info(TAG, "Yuxian device: Updating firmware from path : %s ", path);
            YxHelper.getYxManager().upgradeSystem(path);
        } else if (DeviceInfo.isYsDevice()) {
            AppLogger.info(TAG, "YsDevice device: Updating firmware from path : %s ", path);
            // A false result from the Ys installer is handled like a nonzero Shimeta code.
            if (!YsHelper.getYsManager().upgradeSystem(path)) {
                AppLogger.error(TAG, "YsDevice device: Updating firmware from path : %s failed", path);
                setInstallFailedAndReset("YsDevice system upgrade failed");
            }
        } else {
            // No install happens and the state stays INSTALLING, so checkUpdateSuccessAndCleanUp
            // later reports FAILED while the versions differ.
            AppLogger.info(TAG, "No supported device found ");
        }
    }
}
