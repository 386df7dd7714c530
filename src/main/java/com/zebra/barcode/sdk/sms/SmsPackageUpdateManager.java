/*
 * Unpacks a zipped SMS package into the app cache and drives a scanner through a firmware update
 * followed by a configuration load. executeSmsPackage stores the context, command packet and
 * package path, builds ZebraSMS/temp and ZebraSMS/work under the cache directory, extracts the
 * package into temp or reuses an earlier extraction, and mirrors temp into work. The LDF file at
 * the top of work is parsed with LdfFileHandler to decide whether firmware is needed and which
 * plugin matches the scanner model. Boolean flags carry the state across scanner events, so that
 * launchNewFirmware and then onScannerConnected lead to the configuration file being loaded. One
 * lazily created shared instance keeps this state between calls.
 */
package com.zebra.barcode.sdk.sms;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import com.zebra.barcode.sdk.sms.entities.LdfPlugin;
import com.zebra.scannercontrol.CommandPacket;
import com.zebra.scannercontrol.DCSSDKDefs.DCSSDK_COMMAND_OPCODE;
import com.zebra.scannercontrol.DCSSDKDefs.DCSSDK_RESULT;
import com.zebra.scannercontrol.DebugConfig;
import com.zebra.scannercontrol.FirmwareUpdateEvent;
import com.zebra.scannercontrol.SDKHandler;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SmsPackageUpdateManager {
    private static final String TAG = "SmsPackageUpdateManager";
    public static final String ZEBRA_SMS_DIRECTORY = "ZebraSMS";
    /**
     * Extraction target; every entry of the package must resolve inside this folder under the
     * cache directory.
     */
    public static final String TEMP_DIRECTORY = "ZebraSMS/temp";
    /**
     * Copy of temp made after each extraction attempt; the LDF, plugin and config lookups all read
     * from here.
     */
    public static final String WORK_DIRECTORY = "ZebraSMS/work";
    public static final String CONFIG_FILES_DIRECTORY = "config_files";
    /**
     * Mode string handed to ContentResolver.openFileDescriptor when opening the package document.
     */
    public static final String READ_WRITE_PERMISSION = "rw";
    private static SmsPackageUpdateManager instance;
    /**
     * Empty after a fresh extraction, or the temp path when isAlreadyExtracted reuses earlier
     * files.
     */
    private String extractedToPath;
    private CommandPacket mCommandPacket;
    private Context mContext;
    /**
     * Kept so isNewSmsPackageAvailable can tell whether the current request names a .smspkg file.
     */
    private String mSmsPackagePath;
    private boolean isWaitingForFirmwareUpdateCompletion = false;
    private boolean isWaitingForConfigUpdate = false;
    /**
     * Set once updateFirmwareSMS runs; it gates launchNewFirmware and onScannerConnected so
     * unrelated firmware events and reconnects are ignored.
     */
    private boolean firmwareExecutionFromSMS = false;

    private SmsPackageUpdateManager() {}

    /**
     * Lazily creates the single instance on first call; every later call returns that same object
     * and its stored state.
     */
    public static SmsPackageUpdateManager getInstance() {
        if (instance == null) {
            instance = new SmsPackageUpdateManager();
        }

        return instance;
    }

    /**
     * Returns true when the stored package path contains ".smspkg", and as a side effect removes
     * the whole ZebraSMS cache tree, temp and work included, so stale files are not reused.
     * Returns false and deletes nothing when no path is stored yet.
     */
    public boolean isNewSmsPackageAvailable() {
        if (mSmsPackagePath != null && mSmsPackagePath.contains(".smspkg")) {
            File appFilesDirectory =
                    new File(mContext.getCacheDir().getAbsolutePath() + File.separator + ZEBRA_SMS_DIRECTORY);
            deleteDirectory(appFilesDirectory);
            return true;
        }

        return false;
    }

    /**
     * Runs the configuration load only when an SMS-driven run is waiting for it; clearing
     * firmwareExecutionFromSMS first makes later reconnects do nothing until updateFirmwareSMS
     * runs again.
     */
    public void onScannerConnected() {
        if (firmwareExecutionFromSMS && isWaitingForConfigUpdate) {
            firmwareExecutionFromSMS = false;
            configUpdate();
        }
    }

    /**
     * Posts startNewFirmware to the main looper after 1000 ms, only for SMS-driven runs; its
     * result is not passed back to the caller.
     */
    public void launchNewFirmware(FirmwareUpdateEvent firmwareUpdateEvent) {
        if (firmwareExecutionFromSMS) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> startNewFirmware(firmwareUpdateEvent),
                    1000L);
        }
    }

    /**
     * Entry point of an SMS package run. The fields are assigned first because isAlreadyExtracted
     * reads mSmsPackagePath and the later configuration load reads mContext and mCommandPacket.
     */
    public DCSSDK_RESULT executeSmsPackage(Context context, CommandPacket commandPacket) {
        String smsPackagePath = commandPacket.getSmsPackagePath();
        this.mContext = context;
        this.mCommandPacket = commandPacket;
        this.mSmsPackagePath = smsPackagePath;

        String destinationDirectory = context.getCacheDir().getAbsolutePath()
                + File.separator + TEMP_DIRECTORY;

        // Directory creation must succeed before extraction; the || below skips extractSmsPackage
        // when a usable earlier extraction is found in temp.
        if (createDirectoryStructure(context)) {
            if (isAlreadyExtracted(destinationDirectory)
                    || extractSmsPackage(context, Uri.parse(smsPackagePath))) {
                return updateFirmwareSMS(context, commandPacket);
            } else {
                return DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
            }
        } else {
            return DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
    }

    /**
     * Chooses between two paths from the LDF. With no firmware needed it reports success and goes
     * straight to the configuration load. Otherwise it sends an update-firmware command with the
     * matched plugin path, and returns failure when no plugin matches the scanner model.
     */
    public DCSSDK_RESULT updateFirmwareSMS(Context context, CommandPacket commandPacket) {
        firmwareExecutionFromSMS = true;
        isWaitingForConfigUpdate = false;
        DCSSDK_RESULT result = DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;

        if (!isFirmwareUpdateRequired(context)) {
            result = DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
            isWaitingForConfigUpdate = true;
            // Called directly instead of waiting for a reconnect, since the scanner stays
            // connected when no firmware is flashed.
            onScannerConnected();
        } else {
            String pluginPath = getFirmwarePluginFilePath(context, commandPacket);

            if (!TextUtils.isEmpty(pluginPath)) {
                SDKHandler handler = commandPacket.getSdkHandler();
                // For scanner ID 3 and plugin path P this builds
                // "<inArgs><scannerID>3</scannerID><cmdArgs><arg-string>P</arg-string></cmdArgs></inArgs>".
                String inpuXML = "<inArgs>" +
                        "<scannerID>" +
                        commandPacket.getScannerInfo().getScannerID() +
                        "</scannerID>" +
                        "<cmdArgs>" +
                        "<arg-string>" +
                        pluginPath +
                        "</arg-string>" +
                        "</cmdArgs>" +
                        "</inArgs>";

                StringBuilder outXML = new StringBuilder();
                result = handler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                        DCSSDK_COMMAND_OPCODE.DCSSDK_UPDATE_FIRMWARE,
                        inpuXML,
                        outXML,
                        commandPacket.getScannerInfo().getScannerID()
                );
            }
        }

        return result;
    }

    /**
     * Streams the zip behind documentUri entry by entry into temp and returns true only if every
     * entry was written without an IOException or SecurityException. Whatever the outcome, the
     * finally block closes the streams, deletes the source document and copies temp into work.
     */
    public boolean extractSmsPackage(Context context, Uri documentUri) {
        boolean result = false;
        ZipInputStream zipInputStream = null;
        FileInputStream fileInputStream = null;
        String destinationDirectory = context.getCacheDir().getAbsolutePath()
                + File.separator + TEMP_DIRECTORY;

        try (ParcelFileDescriptor parcelFileDescriptor = context.getApplicationContext().getContentResolver().
                openFileDescriptor(documentUri, READ_WRITE_PERMISSION)) {
            fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                File destinationZipEntryFile = new File(destinationDirectory);
                File zipEntryFile = new File(destinationDirectory + File.separator + zipEntryName);

                // Canonical paths resolve any ".." in the entry name; an entry resolving outside
                // temp aborts the whole extraction through the catch below, so result stays false.
                if (!zipEntryFile.getCanonicalPath().startsWith(destinationZipEntryFile.getCanonicalPath())) {
                    throw new IOException("Entry is outside of the target directory");
                }

                // create directories for sub directories in zip
                if (zipEntry.isDirectory()) {
                    zipEntryFile.mkdirs();
                } else {
                    // Creates missing parent folders, as a file entry can come before the
                    // directory entries for its path.
                    new File(zipEntryFile.getParent()).mkdirs();
                    zipEntryFile.createNewFile();

                    try (FileOutputStream fileOutputStream = new FileOutputStream(zipEntryFile)) {
                        int count;
                        // Reads only the bytes of the current entry, because ZipInputStream
                        // returns -1 at the end of each entry.
                        while ((count = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, count);
                        }
                    }
                }
                // close this zip entry
                zipInputStream.closeEntry();
            }
            this.setExtractedToPath("");
            result = true;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
        } finally {
            closeSafely(fileInputStream);
            closeSafely(zipInputStream);
            // Deletion failures are swallowed, so a document that cannot be deleted does not
            // change the returned result.
            deleteFile(context, documentUri);

            File destinationDirectoryFile = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator + TEMP_DIRECTORY);
            File workDirectoryFile = new File(context.getCacheDir().getAbsolutePath()
                    + File.separator + WORK_DIRECTORY);

            // Runs even when extraction failed, copying whatever temp holds into work.
            copyToDirectory(destinationDirectoryFile, workDirectoryFile);
        }

        return result;
    }

    public void deleteFile(Context context, Uri uri) {
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when c was non-null and closed without an IOException; null input or a
     * failed close both give false.
     */
    public boolean closeSafely(Closeable c) {
        if (c != null) {
            try {
                c.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The path is taken relative to the cache directory, and mkdir creates just one level, so the
     * parent must already exist; an existing folder counts as success.
     */
    private boolean createDirectory(Context context, String dirPath) {
        dirPath = context.getCacheDir().getAbsolutePath() + File.separator + dirPath;
        File dir = new File(dirPath);

        if (!dir.exists()) {
            return dir.mkdir();
        }

        return true;
    }

    private boolean createDirectoryStructure(Context context) {
        // Order matters: ZebraSMS must exist before mkdir can create temp and work inside it, and
        // the && stops at the first failure.
        return createDirectory(context, ZEBRA_SMS_DIRECTORY)
                && createDirectory(context, TEMP_DIRECTORY)
                && createDirectory(context, WORK_DIRECTORY);
    }

    /**
     * Deletes depth-first, children before the folder itself, because File.delete will not remove
     * a non-empty directory; failures are only logged, so the method never reports them.
     */
    public static void deleteDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();

                for (File child : files) {
                    deleteDirectory(child);
                }
            }

            if (!file.delete()) {
                DebugConfig.logAsMessage(DebugConfig.DEBUG_TYPE.TYPE_DEBUG, TAG, "Error while deleting " +
                        file.getPath());
            }
        }
    }

    /**
     * Checks only the top level of destinationPath for a file ending in .ldf, ignoring case. The
     * first match decides: if a new package is named, isNewSmsPackageAvailable wipes the cache
     * tree and false is returned so extraction runs; otherwise the earlier files are reused and
     * their path is recorded.
     */
    public boolean isAlreadyExtracted(String destinationPath) {
        boolean result = false;
        File destinationFile = new File(destinationPath);

        if (destinationFile.exists()) {
            File[] files = destinationFile.listFiles();

            for (File file : files) {
                if (file.getPath().toLowerCase().endsWith(".ldf")) {
                    if (isNewSmsPackageAvailable()) {
                        result = false;
                    } else {
                        result = true;
                        this.setExtractedToPath(destinationPath);
                    }
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Copies a file or a folder tree recursively in 1024-byte chunks, creating each target folder
     * one level at a time; an IOException is printed and the copy of that branch stops.
     */
    private void copyToDirectory(File sourceLocation, File targetLocation) {
        try {
            if (sourceLocation.isDirectory()) {
                if (!targetLocation.exists()) {
                    targetLocation.mkdir();
                }

                String[] childEntries = sourceLocation.list();

                File[] listOfFiles = sourceLocation.listFiles();

                for (int i = 0; i < listOfFiles.length; i++) {
                    copyToDirectory(new File(sourceLocation, childEntries[i]),
                            new File(targetLocation, childEntries[i]));
                }
            } else {
                try (InputStream in = new FileInputStream(sourceLocation)) {
                    try (OutputStream out = new FileOutputStream(targetLocation)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of the .scncfg file in work/config_files, or an empty string when
     * there is none; when several match, the last one listed wins. Listing happens only when
     * File.length reports a positive value for the folder.
     */
    private String getConfigFilePath(Context context) {
        String destinationDirectory = context.getCacheDir().getAbsolutePath()
                + File.separator + WORK_DIRECTORY + File.separator + CONFIG_FILES_DIRECTORY;

        File destinationFile = new File(destinationDirectory);
        long size = destinationFile.length();
        File[] files = null;
        String ldfFileUri = "";

        if (size > 0) {
            files = destinationFile.listFiles();

            for (File file : files) {
                if (file.getAbsolutePath().toLowerCase().endsWith(".scncfg")) {
                    ldfFileUri = file.getAbsolutePath();
                }
            }
        }

        return ldfFileUri;
    }

    /**
     * Returns the last .ldf file listed directly in work, ignoring case, or an empty string when
     * there is none; the parsers then fail on the empty path and fall back to their defaults.
     */
    private String getLdfFilePath(Context context) {
        File folder = new File(context.getCacheDir().getAbsolutePath() + File.separator + WORK_DIRECTORY);
        File[] listOfFiles = folder.listFiles();
        String ldfFileUri = "";

        for (File file : listOfFiles) {
            if (file.getAbsolutePath().toLowerCase().endsWith(".ldf")) {
                ldfFileUri = file.getAbsolutePath();
            }
        }

        return ldfFileUri;
    }

    /**
     * Hops to the main looper first, so the background task is always started from the main thread
     * whatever thread called onScannerConnected.
     */
    private void configUpdate() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::scheduleConfigUpdate);
    }

    // Runs the configuration load off the main thread
    private void scheduleConfigUpdate() {
        AsyncTask.execute(this::loadConfiguration);
    }

    /**
     * Sends a load-configuration command for the scanner in the stored command packet, so
     * executeSmsPackage must have run before. An empty config path is still sent as the argument,
     * and only the result code is logged.
     */
    private void loadConfiguration() {
        String configFilePath = getConfigFilePath(mContext);
        SDKHandler sdkHandler = mCommandPacket.getSdkHandler();

        String inputXML;

        inputXML = "<inArgs>" +
                "<scannerID>" +
                mCommandPacket.getScannerInfo().getScannerID() +
                "</scannerID>" +
                "<cmdArgs>" +
                "<arg-string>" +
                configFilePath +
                "</arg-string>" +
                "</cmdArgs>" +
                "</inArgs>";

        StringBuilder sb = new StringBuilder();
        DCSSDK_RESULT result = sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                DCSSDK_COMMAND_OPCODE.DCSSDK_LOAD_CONFIGURATION,
                inputXML,
                sb,
                mCommandPacket.getScannerInfo().getScannerID()
        );
        Log.i(DebugConfig.DEBUG_TYPE.TYPE_DEBUG.toString(), result.toString());
    }

    /**
     * Parses the LDF with external general and parameter entities turned off; any parse failure
     * gives an empty list, which leaves getFirmwarePluginFilePath with no match.
     */
    private ArrayList<LdfPlugin> getSupportedModelListFromLdf(Context context) {
        String ldfFilePath = getLdfFilePath(context);
        ArrayList<LdfPlugin> result = new ArrayList<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = factory.newSAXParser();

            LdfFileHandler handler = new LdfFileHandler();
            saxParser.parse(new File(ldfFilePath), handler);

            return handler.getLdfPluginArrayList();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same parse as the model list but returns the device groups; a parse failure gives an empty
     * list.
     */
    public ArrayList<String> getDeviceGroupListFromLdf(Context context) {
        String ldfFilePath = getLdfFilePath(context);
        ArrayList<String> result = new ArrayList<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = factory.newSAXParser();

            LdfFileHandler handler = new LdfFileHandler();
            saxParser.parse(new File(ldfFilePath), handler);
            return handler.getDeviceGroupsArrayList();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Picks the plugin whose model list contains the scanner model with spaces trimmed; if several
     * match, the last one wins, and null means none matched. Backslashes become forward slashes,
     * so "fw\a.dat" gives cache/ZebraSMS/work/fw/a.dat.
     */
    private String getFirmwarePluginFilePath(Context context, CommandPacket commandPacket) {
        String pluginFilePath = null;
        String sourceDirectory = context.getCacheDir().getAbsolutePath()
                + File.separator + WORK_DIRECTORY;
        String scannerModel = commandPacket.getScannerInfo().getScannerModel().trim();
        ArrayList<LdfPlugin> ldfPlugins = getSupportedModelListFromLdf(context);

        for (LdfPlugin plugin : ldfPlugins) {
            if (plugin.getModelList().contains(scannerModel)) {
                String firmwareFilePath = plugin.getPluginPath().replace("\\", "/");
                pluginFilePath = sourceDirectory + File.separator + firmwareFilePath;
            }
        }

        return pluginFilePath;
    }

    /**
     * Reads the firmware-required value from the LDF; a parse failure or missing LDF gives false,
     * which sends updateFirmwareSMS down the configuration-only path.
     */
    private boolean isFirmwareUpdateRequired(Context context) {
        String ldfFilePath = getLdfFilePath(context);
        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = factory.newSAXParser();

            LdfFileHandler handler = new LdfFileHandler();
            saxParser.parse(new File(ldfFilePath), handler);
            return handler.getIsFirmwareUpdateRequired();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends a start-new-firmware command for the scanner named in the event through the stored
     * packet's SDK handler. It then marks a configuration load as pending, so the next
     * onScannerConnected, with firmwareExecutionFromSMS still set, loads the config file.
     */
    public DCSSDK_RESULT startNewFirmware(FirmwareUpdateEvent firmwareUpdateEvent) {
        DCSSDK_RESULT result;
        int scannerId = firmwareUpdateEvent.getScannerInfo().getScannerID();
        String inXML = "<inArgs>" +
                "<scannerID>" + scannerId + "</scannerID>" +
                "</inArgs>";

        StringBuilder outXML = new StringBuilder();
        result = mCommandPacket.getSdkHandler().dcssdkExecuteCommandOpCodeInXMLForScanner(
                DCSSDK_COMMAND_OPCODE.DCSSDK_START_NEW_FIRMWARE,
                inXML,
                outXML,
                scannerId
        );

        isWaitingForFirmwareUpdateCompletion = true;
        isWaitingForConfigUpdate = true;
        return result;
    }


    public String getExtractedToPath() {
        return extractedToPath;
    }

    public void setExtractedToPath(String extractedToPath) {
        this.extractedToPath = extractedToPath;
    }
}
