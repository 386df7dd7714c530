package rs.brivirio.tiger.Common.FirmwareUpdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Models.Device;

import unnamed.AppLogger;
import unnamed.NetworkResponseException;
import unnamed.ResourceIds;

public class FirmwareUpdateCheckTask implements Runnable {

    private static final String TAG = FirmwareUpdateCheckTask.class.getSimpleName();

    private final Context mContext;
    private final DownloadManager mDownloadManager;
    final DeviceInfo deviceInfo;
    private FirmwareUpdateEntry currentEntry;

    /**
     * Should be registered when we initiate download so we check the download status.
     */
    private final BroadcastReceiver downloadFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Check if this is the download reference we are looking for. If we get download
            // completed notification from any other source, we ignore it
            long downloadFinishedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (currentEntry.getReferenceId() != downloadFinishedId) {
                return;
            }

            DeviceInfo di = new DeviceInfo();

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadFinishedId);

            Cursor c = mDownloadManager.query(query);
            int status = c.moveToFirst()
                    ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    : DownloadManager.STATUS_FAILED;

            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    di.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_PAUSED);
                    AppLogger.info(TAG, "Firmware update download paused");
                    break;

                case DownloadManager.STATUS_PENDING:
                    di.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_PENDING);
                    AppLogger.info(TAG, "Firmware update download pending");

                    break;

                case DownloadManager.STATUS_RUNNING:
                    di.setFirmwareUpdateState(Device.UpdateState.DOWNLOADING);
                    AppLogger.info(TAG, "Firmware update download running");
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (localUri != null) {
                        String filePath = Uri.parse(localUri).getPath();

                        if (filePath != null) {
                            filePath = (new File(filePath).getAbsolutePath());
                            currentEntry.setFilePath(filePath);

                            di.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_OK);
                            di.setDownloadedFirmwareUpdateVersion(currentEntry.getVersion());
                            di.setDownloadedFirmwareUpdatePath(currentEntry.getFilePath());

                            AppLogger.info(TAG, "Firmware update download finished VERSION=%s, " +
                                            "PATH=%s",
                                    currentEntry.getVersion(), currentEntry.getFilePath());

                            break;
                        }

                        di.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_PARSE_FAILED);
                        di.setDownloadedFirmwareUpdateVersion("");
                        di.setDownloadedFirmwareUpdatePath("");

                        AppLogger.error(TAG, "Downloaded firmware update file path is null");
                        break;
                    }
                    di.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_PARSE_FAILED);
                    di.setDownloadedFirmwareUpdateVersion("");
                    di.setDownloadedFirmwareUpdatePath("");

                    AppLogger.error(TAG, "Downloaded firmware update file local uri is null");
                    break;

                case DownloadManager.STATUS_FAILED:
                    di.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
                    AppLogger.info(TAG, "Firmware update download failed");
                    break;
            }

            c.close();

            di.updateTableLastUpdate(Device.class);

            // Done with this download, so the receiver is released
            mContext.unregisterReceiver(this);
        }
    };

    public FirmwareUpdateCheckTask(Context context)
    {
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        deviceInfo = new DeviceInfo();
    }

    /**
     * Check if there are any running downloads in android's {@link DownloadManager}
     *
     * @return true if there is a running download
     */
    private boolean checkHaveRunningDownload() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);

        Cursor cursor = mDownloadManager.query(query);

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Checks if there is an available update on the server and calls the appropriate listener method based on the result.
     * @param resultListener listener for the result of 'checkUpdate'
     */
    private void checkUpdate(final IUpdateResultListener resultListener) {
        // Update file list path
        String path = App.getStringFromValues(ResourceIds.FW_UPDATE_URL);

        // Append manufacturer and model for devices not running Android 4
        if (!App.isAndroidVersionFour()) {
            path = path + "-" + deviceInfo.getDeviceManufacturer() + DeviceInfo.getDeviceModel();
        }

        if (App.getStringFromValues(ResourceIds.FW_UPDATE_URL).equals("")) {
            AppLogger.error(TAG, "Error : Firmware update path not found ");
            resultListener.parseError(new Exception("Firmware update path not found "));
            return;
        }

        AppLogger.info(TAG, "Firmware update : path : [%s] ", path);

        // Create request - this will return the firmware update entry published on the server
        JsonObjectRequest firmwareUpdateRequest = new JsonObjectRequest(Request.Method.GET, path, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject fwUpdateInfo) {
                        try {
                            // Get our update information and compare it with the one we might have already downloaded
                            FirmwareUpdateEntry updateEntry = new FirmwareUpdateEntry(fwUpdateInfo);
                            String downloadedFirmwareVersion = deviceInfo.getDownloadedFirmwareUpdateVersion();

                            if (downloadedFirmwareVersion == null) {
                                downloadedFirmwareVersion = "";
                            }

                            // No new update exists
                            if (DeviceInfo.getFirmwareVersion().equals(updateEntry.getVersion())) {
                                resultListener.noUpdate();
                            }

                            // New update exists but has already been downloaded
                            else if (downloadedFirmwareVersion.equals(updateEntry.getVersion())) {
                                resultListener.alreadyDownloaded(updateEntry);
                            } else if (!downloadedFirmwareVersion.equals(updateEntry.getVersion()) || isLastCheckOrDownloadFailed())
                            {
                                if (isLastCheckOrDownloadFailed()) {
                                    AppLogger.info(TAG, "Last firmware update check failed");
                                }

                                // New update is available
                                resultListener.available(updateEntry);
                            }

                            AppLogger.info(TAG, "Check firmware update!");
                        } catch (JSONException | IndexOutOfBoundsException e) {
                            AppLogger.info(TAG, "Check firmware update ERROR1!");
                            resultListener.parseError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.info(TAG, "Check firmware update ERROR2!");
                        resultListener.checkError(new NetworkResponseException(error));
                    }
                });

        firmwareUpdateRequest.setTag(this);
        firmwareUpdateRequest.setShouldCache(false);
        Utils.requestQueue.add(firmwareUpdateRequest);
    }

    /**
     * Deletes a broken update file.
     *
     * @param filePath file path to delete
     */
    private void deleteBrokenFile(String filePath) {
        try {
            AppLogger.info(TAG, "Deleting broken file");

            File file = new File(filePath);

            if (file.exists()) {
                file.delete();
                AppLogger.info(TAG, "Deleted broken file");
            } else {
                AppLogger.info(TAG, "File does not exist with path : %s", filePath);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Delete broken file exception : %s", e.getMessage());
        }
    }

    /**
     * Check whether firmware update download failed or firmware update check failed.
     * @return true if it did, false otherwise
     */
    private static boolean isLastCheckOrDownloadFailed() {
        DeviceInfo deviceInfo = new DeviceInfo();

        return deviceInfo.getFirmwareUpdateState() == Device.UpdateState.CHECK_FAILED ||
                        deviceInfo.getFirmwareUpdateState() == Device.UpdateState.DOWNLOAD_FAILED;
    }

    @Override
    public void run() {
        AppLogger.info(TAG, "Running firmware update task");

        checkUpdate(new IUpdateResultListener() {
            @Override
            public void alreadyDownloaded(FirmwareUpdateEntry existingEntry) {
                // Update with the path of the downloaded firmware
                existingEntry.setFilePath(deviceInfo.getDownloadedFirmwareUpdatePath());

                // Set the state
                deviceInfo.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_OK);
                deviceInfo.updateTableLastUpdate(Device.class);

                AppLogger.info(TAG, "Firmware update already downloaded VERSION=%s, PATH=%s",
                        existingEntry.getVersion(), existingEntry.getFilePath());
            }

            @Override
            public void available(FirmwareUpdateEntry latestEntry) {
                AppLogger.info(TAG, "New firmware update exists");

                // If there is an active download do not start a new one
                if (checkHaveRunningDownload()) {
                    AppLogger.info(TAG, "New firmware update is available and already being downloaded");
                    return;
                }

                File downloadDir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        ? mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                deleteBrokenFile(new File(downloadDir, latestEntry.getFileName()).getPath());

                currentEntry = latestEntry;

                // Set new state
                deviceInfo.setFirmwareUpdateState(Device.UpdateState.DOWNLOADING);

                // Downloads firmware update in Downloads folder
                DownloadManager.Request request = new DownloadManager.Request(latestEntry.getUri());
                request.setVisibleInDownloadsUi(false);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, latestEntry.getFileName());
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, latestEntry.getFileName());
                }

                // Register receiver so when download completes we will be notified
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }

                // Start the download
                try {
                    long refid = mDownloadManager.enqueue(request);
                    currentEntry.setReferenceId(refid);

                    AppLogger.debug(TAG, "Downloading new firmware update VERSION=%s", latestEntry.getVersion());
                } catch (SecurityException e) {
                    AppLogger.error(TAG, "Failed to enqueue download request", e);
                    mContext.unregisterReceiver(downloadFinishedReceiver);
                    deviceInfo.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
                }
            }

            @Override
            public void parseError(Exception exception) {
                deviceInfo.setFirmwareUpdateState(Device.UpdateState.DOWNLOAD_FAILED);
                deviceInfo.updateTableLastUpdate(Device.class);

                AppLogger.error(TAG, "Firmware update list parse error: %s", exception.getMessage());
            }

            @Override
            public void checkError(NetworkResponseException exception) {
                deviceInfo.setFirmwareUpdateState(Device.UpdateState.CHECK_FAILED);
                deviceInfo.updateTableLastUpdate(Device.class);

                AppLogger.error(TAG, "Firmware update list check error: %s", exception.getMessage());
            }

            @Override
            public void noUpdate() {
                deviceInfo.setFirmwareUpdateState(Device.UpdateState.READY);
                deviceInfo.updateTableLastUpdate(Device.class);

                AppLogger.info(TAG, "No new firmware update");
            }
        });
    }

    /**
     * A listener for the result of 'checkUpdate'.
     */
    public interface IUpdateResultListener {
        /**
         * "No update" means that the device already runs the latest available version.
         */
        void noUpdate();

        /**
         * "Available" means that there is a newer version available on the server,
         * which has to be downloaded to the device first.
         */
        void available(FirmwareUpdateEntry firmwareData);

        /**
         * "Already downloaded" means that the update marked as most recent on the server
         * has already been downloaded to the device.
         */
        void alreadyDownloaded(FirmwareUpdateEntry firmwareData);

        /**
         * Occurs when something goes wrong parsing the JSON listing the available firmware versions.
         */
        void parseError(Exception exception);

        /**
         * Occurs when an error with the network happens.
         */
        void checkError(NetworkResponseException exception);
    }
}
