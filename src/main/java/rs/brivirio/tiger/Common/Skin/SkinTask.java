package rs.brivirio.tiger.Common.Skin;

import android.content.Intent;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;

import unnamed.AppLogger;
import unnamed.AssetHttpServer;
import unnamed.ResourceIds;

/**
 * Fetches the package of the selected theme from the theme server and unpacks it into
 * App.getThemeFolderPath()/themeId when it is newer than the recorded package date. Afterwards the
 * AssetHttpServer theme flags are set from what is on disk and, when the served theme changed,
 * ACTION_APP_THEME_UPDATED is broadcast.
 */
public class SkinTask implements Runnable {
    private static final String TAG = "SkinTask";
    private static final String DEFAULT_THEME_ID = "1";

    @Override
    public void run() {
        final String themeId = new DeviceInfo().getSkinThemeId();
        String url = App.getStringFromValues(ResourceIds.THEME_CHECK_URL) + "/" + Uri.encode(themeId);
        AppLogger.info(TAG, "Skin : checking theme [%s] at %s", themeId, url);

        FileRequest request = new FileRequest(url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(final NetworkResponse response) {
                        // The response arrives on the main thread; unpacking runs off it.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                applyPackage(themeId, response);
                            }
                        });
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.setName("SKIN_UNPACK_THREAD");
                        thread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.error(TAG, "Skin : theme [%s] check failed: %s", themeId, error.toString());
                        // The theme on disk, if any, stays in use.
                        updateFlags(themeId, false);
                    }
                });
        request.setTag(this);
        request.setShouldCache(false);
        Utils.requestQueue.add(request);
    }

    /**
     * Unpacks the package unless the theme folder exists and the package is not newer than the
     * recorded date (the Last-Modified header, 0 when missing). While unpacking, the previous copy
     * is kept as themeId_backup and served; a failed unpack puts it back.
     */
    private static synchronized void applyPackage(String themeId, NetworkResponse response) {
        DeviceInfo deviceInfo = new DeviceInfo();
        String lastModified = response.headers == null ? null : response.headers.get("Last-Modified");
        long packageDate = lastModified == null ? 0L : HttpHeaderParser.parseDateAsEpoch(lastModified);
        File themeFolder = new File(App.getThemeFolderPath(), themeId);

        if (themeFolder.isDirectory() && packageDate <= deviceInfo.getThemePackageUpdateDate()) {
            AppLogger.debug(TAG, "Skin : theme [%s] is up to date", themeId);
            updateFlags(themeId, false);
            return;
        }

        File backupFolder = new File(App.getThemeFolderPath(), themeId + "_backup");
        deleteRecursive(backupFolder);
        if (themeFolder.exists() && themeFolder.renameTo(backupFolder)) {
            AssetHttpServer.useBackupTheme = themeId.equals(AssetHttpServer.themeId);
        }

        boolean unpacked = false;
        try {
            unpack(response.data, themeFolder);
            deviceInfo.setThemePackageUpdateDate(packageDate);
            Utils.loadThemeOrientation(App.getThemeFolderPath(), themeId);
            deleteRecursive(backupFolder);
            unpacked = true;
            AppLogger.info(TAG, "Skin : theme [%s] unpacked", themeId);
        } catch (IOException e) {
            AppLogger.error(TAG, "Skin : theme [%s] could not be unpacked: %s", themeId, e.getMessage());
            deleteRecursive(themeFolder);
            backupFolder.renameTo(themeFolder);
        }
        AssetHttpServer.useBackupTheme = false;
        updateFlags(themeId, unpacked);
    }

    /**
     * Points AssetHttpServer at themeId. The flags are set anew from the folders on disk when a
     * package was unpacked or the theme id changed; a missing folder always marks its theme
     * broken. The web view is told when the served theme changed.
     */
    private static synchronized void updateFlags(String themeId, boolean unpacked) {
        File root = new File(App.getThemeFolderPath());
        boolean changed = unpacked || !themeId.equals(AssetHttpServer.themeId);
        boolean themePresent = new File(root, themeId).isDirectory();
        boolean defaultPresent = new File(root, DEFAULT_THEME_ID).isDirectory();

        AssetHttpServer.themeId = themeId;
        if (changed || !themePresent) {
            AssetHttpServer.themeBroken = !themePresent;
        }
        if ((unpacked && themeId.equals(DEFAULT_THEME_ID)) || !defaultPresent) {
            AssetHttpServer.defaultThemeBroken = !defaultPresent;
        }
        AppLogger.debug(TAG, "Skin : theme [%s] broken [%b] default broken [%b]", themeId,
                AssetHttpServer.themeBroken, AssetHttpServer.defaultThemeBroken);

        if (changed) {
            Intent intent = new Intent("ACTION_APP_THEME_UPDATED");
            intent.setPackage(App.getContext().getPackageName());
            App.getContext().sendBroadcast(intent);
            AppLogger.info(TAG, "Broadcast sent [%s]", intent.getAction());
        }
    }

    /**
     * Extracts the zip in data into folder. Entries that would land outside the folder are
     * skipped; a package without any file is refused.
     */
    private static void unpack(byte[] data, File folder) throws IOException {
        folder.mkdirs();
        String base = folder.getCanonicalPath() + File.separator;
        int files = 0;
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                File outputFile = new File(folder, entry.getName());
                if (!outputFile.getCanonicalPath().startsWith(base)) {
                    AppLogger.warn(TAG, "Skin : skipping entry outside the theme folder: %s", entry.getName());
                } else if (entry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    outputFile.getParentFile().mkdirs();
                    try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                        int len;
                        while ((len = zis.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                    }
                    files++;
                }
                zis.closeEntry();
            }
        }
        if (files == 0) {
            throw new IOException("theme package holds no files");
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
