/*
 * Fetches the screensaver video named in the screen_saver_url preference. downloadScreenSaver
 * drives the flow: it stops early for a missing or non-http URL or an already present file.
 * Otherwise it clears and recreates the folder, enqueues a DownloadManager request and registers
 * the static completion receiver. The static BaseActivity.kioskMode and touchEnabled flags are the
 * state shared with the rest of the app. The receiver is unregistered before each registration and
 * on each failure path.
 */
package rs.brivirio.tiger.Common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.BaseActivity;
import rs.brivirio.tiger.Helpers.RockchipHelper;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;
import unnamed.TextJoiner;

/**
 * Downloads the configured screensaver video into Downloads/screensavers through DownloadManager.
 * Kiosk mode stays on until a download completes or the download cannot be queued.
 */
public class ScreenSaverDownloader {

    private static final String TAG = ScreenSaverDownloader.class.getSimpleName();

    public static boolean checkVideoExist() {

        // The URL must be non-null, because getScreenSaverVideoFileName dereferences it. An
        // existing file gets mode 666 through a shell chmod before the final exists() check.
        PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
        String screenSaverURL = preferenceStore.getValue("screen_saver_url");
        String screenSaverVideoFileName = getScreenSaverVideoFileName(screenSaverURL);
        File screenSaverVideo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/screensavers/" + screenSaverVideoFileName);
        if (screenSaverVideo.exists()) {
            RockchipHelper.runShellCommand("chmod 666 " + shellQuote(screenSaverVideo.getPath()), true, false);
        }
        return screenSaverVideo.exists();
    }
    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each inner quote into '\'' (close, escaped
        // quote, reopen). A path a'b becomes 'a'\''b' and reaches chmod as one argument.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public static String getScreenSaverVideoFileName(String screenSaverURL) {
        // Returns the text after the last '/': a URL ending in /media/intro.mp4 gives intro.mp4.
        // With no '/', lastIndexOf returns -1 and the whole string comes back, and a trailing '/'
        // gives an empty name.
        return screenSaverURL.substring(screenSaverURL.lastIndexOf('/') + 1, screenSaverURL.length());
    }

    public static void downloadScreenSaver() {
        PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
        String screenSaverURL = preferenceStore.getValue("screen_saver_url");
        AppLogger.debug(TAG, StringBuilderUtils.append("Screensaver screen_saver_url ", screenSaverURL));
        // Only URLs starting with "http", which includes https, are downloaded. Without one
        // nothing is checked, deleted or flagged.
        if (screenSaverURL == null || screenSaverURL.trim().isEmpty() || (!screenSaverURL.trim().startsWith("http"))) {
            return;
        }
        if (checkVideoExist()) {
            AppLogger.debug(TAG, "Screensaver video does not exist");
            return;
        }
        // Kiosk mode stays on until the completion receiver below clears it, or until queuing fails.
        BaseActivity.kioskMode = true;
        BaseActivity.touchEnabled = true;

        String screenSaverVideoFileName = getScreenSaverVideoFileName(screenSaverURL);
        deleteFiles(App.getDownloadDirectoryPath() + "/screensavers/", screenSaverVideoFileName);
        createScreenSaverFolder(App.getDownloadDirectoryPath() + "/screensavers/");
        // The trim comes after the file name was taken, so the name comes from the untrimmed URL
        // while the request uses the trimmed one.
        screenSaverURL = screenSaverURL.trim();
        AppLogger.debug(TAG, "Screensaver screen_saver_url OK: " + screenSaverURL);
        DownloadManager downloadManager = (DownloadManager) App.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uriDownload = Uri.parse(screenSaverURL);
        DownloadManager.Request request = new DownloadManager.Request(uriDownload);
        request.setTitle(screenSaverVideoFileName);
        request.setDescription("Downloading");
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "screensavers/" + screenSaverVideoFileName);
        // Removes any registration left from an earlier call, so the receiver ends up registered
        // once however often this method runs.
        unregisterFinishedReceiver();
        // From API 33 the export flag is passed explicitly. RECEIVER_EXPORTED lets the completion
        // broadcast from the download manager reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.getContext().registerReceiver(downloadScreenSaverFinishedReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            App.getContext().registerReceiver(downloadScreenSaverFinishedReceiver,
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // The receiver is registered before this check, so each failure path unregisters it and
        // clears the kiosk mode set above. touchEnabled stays true on these paths.
        if (downloadManager == null) {
            AppLogger.error(TAG, "Screensaver video can not be downloaded : Download manager not found");
            BaseActivity.kioskMode = false;
            unregisterFinishedReceiver();
        } else {
            try {
                // enqueue only queues the download, and completion arrives later through the
                // receiver, so kiosk mode stays on while the file downloads.
                downloadManager.enqueue(request);
                AppLogger.debug(TAG, "Screensaver video is being downloaded");
            } catch (SecurityException se) {
                AppLogger.error(TAG, "Screensaver video can not be downloaded: Security exception : %s", se.getMessage());
                BaseActivity.kioskMode = false;
                unregisterFinishedReceiver();
            }
        }
    }

    public static void createScreenSaverFolder(String path) {

        AppLogger.debug(TAG, "Creating screensaver folder at path : %s", path);

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
            AppLogger.debug(TAG, "Created screensaver folder at path : %s", path);
        }
    }

    public static void deleteFiles(String destinationFolderPath, String fileName) {

        File oldVideoFile = new File(TextJoiner.concat(destinationFolderPath, fileName));
        AppLogger.debug(TAG, "Deleting Screensaver video file : %s", TextJoiner.concat(destinationFolderPath, fileName));

        // When the expected video is missing, the whole folder with any older video is removed
        if (!oldVideoFile.exists()) {
            File oldVideoFolder = new File(destinationFolderPath);
            if (oldVideoFolder.exists()) {
                String command = StringBuilderUtils.append("rm -r ", destinationFolderPath);

                Runtime runtime = Runtime.getRuntime();
                try {
                    // exec starts rm and waitFor blocks until it finishes, so the folder is
                    // removed before createScreenSaverFolder runs.
                    runtime.exec(command).waitFor();

                    AppLogger.debug(TAG, "Deleting Screensaver video file : %s", (destinationFolderPath + fileName));
                } catch (IOException e) {
                    AppLogger.error(TAG, "Deleting Screensaver video file error : %s -- Error : %s", TextJoiner.concat(destinationFolderPath, fileName), e.getMessage());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared, so callers further
                    // up can still see the interrupt.
                    Thread.currentThread().interrupt();
                    AppLogger.error(TAG, "Deleting Screensaver video file error : %s -- Error : %s", TextJoiner.concat(destinationFolderPath, fileName), e.getMessage());
                }
            }
        }
    }

    private static void unregisterFinishedReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        // Swallowing it lets every path call this without tracking whether a registration exists.
        try {
            App.getContext().unregisterReceiver(downloadScreenSaverFinishedReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver was not registered.
        }
    }

    /**
     * Static, so the same instance is registered and unregistered across calls, and
     * unregisterReceiver matches by instance.
     */
    private static final BroadcastReceiver downloadScreenSaverFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any download-complete broadcast, whatever its download id, ends kiosk mode here. The
            // receiver then unregisters itself, so later broadcasts are ignored until the next
            // download registers it again.
            BaseActivity.kioskMode = false;
            BaseActivity.touchEnabled = true;
            unregisterFinishedReceiver();
        }
    };
}
