/*
 * Drives and tracks the app's own update through a state kept in DeviceInfo (DOWNLOAD_OK,
 * INSTALLING, READY and the failure states) together with the downloaded APK's path and version
 * code. performAppUpdate needs a download already recorded as DOWNLOAD_OK with a path and a
 * version code; it marks INSTALLING and hands the path to updateFromApk. updateFromApk picks a
 * vendor-specific silent installer by device type, or falls back to a root shell or the system
 * package installer. Most installers give no result here, so success is judged later by
 * checkUpdateSuccessAndCleanUp, which compares the running version code with the stored one. Each
 * method builds its own DeviceInfo, so they share only the stored state.
 */
package rs.brivirio.tiger.Common.AppUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.AppUpdate.Iadea.IadeaUpdateHelper;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ADWHelper;
import rs.brivirio.tiger.Helpers.AispeechHelper;
import rs.brivirio.tiger.Helpers.DatalogicHardwareManager;
import rs.brivirio.tiger.Helpers.LztekHelper;
import rs.brivirio.tiger.Helpers.RockchipHelper;
import rs.brivirio.tiger.Helpers.ShimetaHelper;
import rs.brivirio.tiger.Helpers.SunmiController;
import rs.brivirio.tiger.Helpers.YfAndroid13Helper;
import rs.brivirio.tiger.Helpers.YsHelper;
import rs.brivirio.tiger.Helpers.YxHelper;
import rs.brivirio.tiger.Helpers.ZcHelper;
import rs.brivirio.tiger.Models.Device;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.ResourceIds;

public class UpdateHelper {

    private static final String TAG = UpdateHelper.class.getSimpleName();
    /**
     * Evaluated once when the class is initialised, so App.getContext() must already return a
     * context the first time this class is touched.
     */
    private static final String packageName = App.getContext().getPackageName();
    public static String getTag() {
        return TAG;
    }


    /**
     * Reads the stored state to judge a past install. For INSTALLING it compares the running
     * version code with the downloaded one: stored 42 and running 42 means the new APK is live, so
     * the state becomes READY, path and code are cleared, and SUCCEEDED is returned. Running 41
     * returns FAILED and leaves INSTALLING and the stored data in place, so the next call compares
     * them again.
     */
    public static UpdateResult checkUpdateSuccessAndCleanUp() {
        DeviceInfo deviceInfo = new DeviceInfo();

        switch (deviceInfo.getSoftwareUpdateState()) {
            case INSTALLING:
                if (deviceInfo.getVersionCode() == deviceInfo.getDownloadedSoftwareUpdateVersionCode()) {
                    deviceInfo.setSoftwareUpdateState(Device.UpdateState.READY);
                    deviceInfo.setDownloadedSoftwareUpdatePath("");
                    deviceInfo.setDownloadedSoftwareUpdateVersionCode(0);
                    deviceInfo.updateTableLastUpdate(Device.class);
                    deviceInfo.updateLastAppUpdate();
                    AppLogger.info(TAG, "Updating app status : %s ", UpdateResult.SUCCEEDED);
                    return UpdateResult.SUCCEEDED;
                } else {
                    AppLogger.info(TAG, "Updating app status : %s ", UpdateResult.FAILED);
                    return UpdateResult.FAILED;
                }
            // A download still marked in progress at this point cannot finish, so it is recorded
            // as DOWNLOAD_FAILED and its data cleared, but the caller sees NO_UPDATE.
            case DOWNLOADING:
                deviceInfo.setSoftwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
                deviceInfo.setDownloadedSoftwareUpdatePath("");
                deviceInfo.setDownloadedSoftwareUpdateVersionCode(0);
                deviceInfo.updateTableLastUpdate(Device.class);

                AppLogger.info(TAG,"No app update was found : already download in progress : %s ", UpdateResult.NO_UPDATE);
                return UpdateResult.NO_UPDATE;
            // Every other state is left unchanged.
            default:
                AppLogger.info(TAG, "No app update was found : %s ", UpdateResult.NO_UPDATE);
                return UpdateResult.NO_UPDATE;
        }
    }


    /**
     * Grants read and write on the content URI to a fixed list of installer packages, so whichever
     * one handles the install intent can open the APK.
     */
    private static void grantPermissionToPackageInstaller(Context context, Uri uri) {
        context.grantUriPermission("com.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission("com.google.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission("com.sec.android.app.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission("com.apkinstaller.ApkInstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission("com.xiaomi.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission("com.amazon.venezia", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.grantUriPermission("cm.aptoide.pt", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }


    /**
     * Installs the stored download. It refuses unless the state is DOWNLOAD_OK, the downloaded
     * version is not older than the running one, and a path is stored. Any exception from the
     * install step resets the state to INSTALL_FAILED and is rethrown.
     */
    @SuppressWarnings("ThrowableNotThrown")
    public static void performAppUpdate() throws Exception {

        final DeviceInfo deviceInfo = new DeviceInfo();

            if (deviceInfo.getSoftwareUpdateState() != Device.UpdateState.DOWNLOAD_OK) {

            String message = "Incorrect download state : " + deviceInfo.getSoftwareUpdateState();
            AppLogger.error(TAG, "IllegalStateException : %s ", message);
            // The install lives only in the else branch, so nothing is installed here even if this
            // call returns.
            Checks.fail(message);

        } else {

            // Equal codes pass, which allows a reinstall. With running 42, a download coded 41 is
            // rejected, while 42 or 43 proceeds.
            if (deviceInfo.getVersionCode() > deviceInfo.getDownloadedSoftwareUpdateVersionCode()) {
                AppLogger.error(TAG, "IllegalStateException : %s ", "Current version is greater than downloaded version");
                Checks.fail("Current version is greater than downloaded version");
                return;
            }

            if(deviceInfo.getDownloadedSoftwareUpdatePath() == null || deviceInfo.getDownloadedSoftwareUpdatePath().equals("")) {
                AppLogger.error(TAG, "Exception : %s ", "Saved path is null or empty");
                throw new Exception("Saved path is null or empty");
            }
            // Stored before the installer runs, because a successful install restarts the app and
            // only this persisted state lets checkUpdateSuccessAndCleanUp recognise it afterwards.
            deviceInfo.setSoftwareUpdateState(Device.UpdateState.INSTALLING);
            deviceInfo.updateTableLastUpdate(Device.class);

            try {

                // Limited to this app's own package, so only its own receivers see the start
                // notice.
                Intent intent = new Intent("ACTION_APP_UPDATE_STARTED");
                intent.setPackage(App.getContext().getPackageName());
                App.getContext().sendBroadcast(intent);

                AppLogger.debug(TAG, "FileProvider", "URI: " + deviceInfo.getDownloadedSoftwareUpdatePath());
                updateFromApk(App.getContext(), deviceInfo.getDownloadedSoftwareUpdatePath(),
                        false);
            } catch (Exception e) {
                // Resets first so the stored state is consistent before the exception reaches the
                // caller.
                setInstallFailedAndReset(e.getMessage());
                AppLogger.error(TAG, "Exception : %s ", e);
                throw e;
            }
        }
    }

    /**
     * Marks INSTALL_FAILED and clears the stored path and version code. From then on
     * performAppUpdate refuses until the stored state is set back to DOWNLOAD_OK with a path and
     * version code.
     */
    public static void setInstallFailedAndReset(String message) {
        Device.UpdateState updateState = Device.UpdateState.INSTALL_FAILED;
        AppLogger.error(TAG, "New app update installation failed - resetting: %s reason: %s", updateState, message);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setSoftwareUpdateState(updateState);
        deviceInfo.setDownloadedSoftwareUpdatePath("");
        deviceInfo.setDownloadedSoftwareUpdateVersionCode(0);
        deviceInfo.updateTableLastUpdate(Device.class);
    }

    /**
     * Branches are tried in the order written and the first matching device type wins; keep is
     * passed on only in the Philips branch. The vendor calls return without reporting whether the
     * install worked, so completion is detected by checkUpdateSuccessAndCleanUp after a restart.
     * Only the IAdea listener reports an install failure back through setInstallFailedAndReset.
     */
    public static void updateFromApk(Context context, String path, boolean keep) {
        // Filled only by the Qbic branch.
        JSONObject Body = new JSONObject();
        AppLogger.info(TAG,"Update app from Apk from path : %s ", path);

        if(DeviceInfo.isPhilips()){
            Intent APKIntent = new Intent();
            APKIntent.setAction("php.intent.action.UPDATE_APK");
            APKIntent.putExtra("filePath", path);
            APKIntent.putExtra("keep", keep);

            APKIntent.putExtra("packageName", packageName);
            APKIntent.putExtra("activityName", packageName + ".MainActivity");

            // The downgrade flag is added on every Android version except the one
            // App.isAndroidVersionFour reports.
            if (!App.isAndroidVersionFour()) {
                APKIntent.putExtra("isAllowDowngrade", true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                APKIntent.addFlags(0x01000000);
            }
            AppLogger.debug(TAG, "Philips device: Updating app from Apk from path : %s ", path);
            context.getApplicationContext().sendBroadcast(APKIntent);
        } else if (DeviceInfo.isQbic()) {
            //For QBIC: needs filepath in the body
            String endpoint = App.getStringFromValues(ResourceIds.QBIC_UPDATE_APP);

            // A JSON failure is only logged; the command is still posted, with a body that may
            // lack the file path.
            try {
                Body.put("filepath", path);

            } catch (JSONException e) {
                AppLogger.debug(TAG, "Qbic build body got JSONException %s", e);
            }
            AppLogger.debug(TAG, "Qbit device: Updating app from Apk from path : %s ", path);
            Utils.Qbic_command(endpoint, Body, "POST");

        } else if (DeviceInfo.isIAdea()) {

            // This call receives no path; on error the listener resets the stored state to
            // INSTALL_FAILED.
            Utils.Iadea_insertOrUpdateSolution(new IadeaUpdateHelper.IAdeaResponseListener() {
                @Override
                public void onError(Exception e) {
                    UpdateHelper.setInstallFailedAndReset(e.getMessage());
                    AppLogger.error(getTag(), "Failed to insert or update the solution.");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    AppLogger.info(getTag(), "Solution inserted or updated successfully.");
                }
            });

        } else if (DeviceInfo.isDatalogic()) {
            AppLogger.debug(TAG, "Datalogic: Updating app from Apk from path : %s ", path);
            DatalogicHardwareManager.getInstance().performSilentUpgrade(context, path);

        }else if (DeviceInfo.isYuxian()) {
            AppLogger.debug(TAG, "Yuxian: Updating app from Apk from path : %s ", path);
            YxHelper.getYxManager().silentInstallApk(path, true);
        }
        else if (DeviceInfo.isYfDevice()) {
            AppLogger.debug(TAG, "YfDevice: Updating app from Apk from path : %s ", path);
            YfAndroid13Helper.getInstance().silentInstall(path, true);
        }
        else if (DeviceInfo.isYsDevice()){
            AppLogger.debug(TAG, "YsDevice: Updating app from Apk from path : %s ", path);
            YsHelper.getYsManager().silentInstallApk(path, true);
        }
        else if(DeviceInfo.isZcDevice() && ZcHelper.hasIntent("com.zc.InstallApk")) {
            AppLogger.debug(TAG, "ZcDevice: Updating app from Apk from path : %s ", path);
            ZcHelper.getZcApi();
            Intent installIntent = new Intent("com.zc.InstallApk");
            installIntent.putExtra("path", path);
            installIntent.putExtra("mode", true);
            throw null;
        } else if(DeviceInfo.isShimeta()) {
            AppLogger.debug(TAG, "Shimeta device: Updating app from Apk from path : %s ", path);
            ShimetaHelper.getSmdt().sys_doSilentInstallApp(path,null);
        }else if(DeviceInfo.isAispeech() || DeviceInfo.isAispeechRGB()){
            AppLogger.debug(TAG, "Aispeech device: Updating app from Apk from path : %s ", path);
            AispeechHelper.getAispeechManager();
            throw null;
        } else if(DeviceInfo.isLztekDevice()){
            AppLogger.info(TAG, "Lztek device: Updating app from Apk from path : %s ", path);
            LztekHelper.getLztek().installApplication(path);

        } else if(DeviceInfo.isADWDevice()){
            AppLogger.info(TAG, "ADW device: Updating app from Apk from path : %s ", path);
            ADWHelper.getADWApiManager();
            Checks.raise("Stub!");
        } else if(DeviceInfo.isSunmi()){
            AppLogger.info(TAG, "Sunmi device: Updating app from Apk from path : %s ", path);
            // Failures are logged and swallowed, so the stored state stays INSTALLING and no
            // exception reaches performAppUpdate.
            try {
                SunmiController.getInstance().getApi().getSoftwareManager()
                        .installAppV2(path, true, null);
            } catch (Exception e) {
                AppLogger.error(TAG,"Sunmi silent install failed: %s", e.getMessage());
            }
        } else if (DeviceInfo.isGloryStar()) {
            // "pm install -r" replaces the installed package in place and keeps its data.
            RockchipHelper.runShellCommand("pm install -r " + path, true, false);
        }
        else {

            Uri uri;
            Intent intent;
            // With root, the same shell install as above replaces the package without user
            // interaction.
            if (DeviceInfo.hasRootAccess()) {
                AppLogger.debug(TAG, "Device has root access: Attempting silent install for Apk from path : %s ", path);
                RockchipHelper.runShellCommand("pm install -r " + path, true, false);
            } else {
                uri = Uri.parse("file://" + path);
                intent = new Intent(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File file = new File(path);
                    // FileProvider maps the file's canonical path to the longest configured root
                    // that holds it; a file outside every root throws IllegalArgumentException.
                    uri = FileProvider.getUriForFile(context, "rs.brivirio.tiger.FileProvider", file);

                            // The content URI is unreadable to the installer unless permission is
                            // granted, both by this call and by the read flag on the intent.
                            grantPermissionToPackageInstaller(context, uri);

                            // Tells the installer the APK is not from an unknown source.
                            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);
                            //RegisterReceiver to get add confirmation
                            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                                // The receiver reacts only to an added package named
                                // "rs.brivirio.tiger". It then relaunches that package's
                                // launcher activity in a new task. Broadcasts for other packages
                                // leave it registered.
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    if(intent.getData() != null) {
                                        String packageName = intent.getData().getSchemeSpecificPart();
                                        if ("rs.brivirio.tiger".equals(packageName)) {
                                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                                            if (launchIntent != null) {
                                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(launchIntent);
                                            }
                                            // Unregistered only after this package is added, so
                                            // broadcasts for other packages leave the receiver
                                            // registered.
                                            context.unregisterReceiver(this); // Odjavljivanje prijemnika
                                        }
                                    }
                                }
                            };

                            // ACTION_PACKAGE_ADDED carries a "package:" data URI, so the filter
                            // matches only when this scheme is added.
                            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                            filter.addDataScheme("package");

                            // The flag form of registerReceiver exists from Tiramisu on;
                            // RECEIVER_EXPORTED lets the system's package broadcast reach this
                            // runtime receiver.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED);
                            } else {
                                context.registerReceiver(broadcastReceiver, filter);
                            }
                    }
                // Needed because the context may not be an activity, and starting an activity from
                // a non-activity context without a new task fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setDataAndType is needed, since setData and setType each clear the other; the
                // APK MIME type routes the intent to a package installer.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                AppLogger.debug(TAG, "Generic device: Updating app from Apk from path : %s ", uri.getPath());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Outcome reported by checkUpdateSuccessAndCleanUp: SUCCEEDED and FAILED come only from the
     * INSTALLING state, NO_UPDATE from every other state.
     */
    public enum UpdateResult {
        SUCCEEDED,
        FAILED,
        NO_UPDATE
    }


}
