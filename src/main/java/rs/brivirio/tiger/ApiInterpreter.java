/*
 * Serves the device's local HTTP API. interpret times each NanoHTTPD request, passes it to
 * routeRequest, records per-endpoint statistics and turns any thrown exception into a plain-text
 * 500 response. routeRequest strips the leading slash from the URI, applies SecurityHelper's
 * access check and dispatches to one private handler per action name. Each handler checks the HTTP
 * method itself and calls rejectWithNotSupportedOperation, which throws, when the method does not
 * match. Handlers share static UI flags on BaseActivity, response caches in ApiCacheManager and
 * the app database. Incoming settings are written on DatabaseExecutor while the request thread
 * waits on a latch.
 */
package rs.brivirio.tiger;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Calendar.Local.LocalCalendarIntentService;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Calendar.ReservationTool;
import rs.brivirio.tiger.Common.DatabaseReader;
import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.EventLogger;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Common.LogReader;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.ReservationFetch.ReservationFetchTask;
import rs.brivirio.tiger.Common.ScreenSaverDownloader;
import rs.brivirio.tiger.Common.Skin.SkinTask;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Common.Validation;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Helpers.DoorController;
import rs.brivirio.tiger.Helpers.IoT.IotDeviceStore;
import rs.brivirio.tiger.Helpers.IoT.IotMilesightHelper;
import rs.brivirio.tiger.Helpers.IoT.IotPukkHelper;
import rs.brivirio.tiger.Helpers.IoT.IotSensorResponseBuilder;
import rs.brivirio.tiger.Helpers.IoT.SensorTask;
import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Helpers.LztekHelper;
import rs.brivirio.tiger.Helpers.RockchipHelper;
import rs.brivirio.tiger.Helpers.RoomserviceHelper;
import rs.brivirio.tiger.Helpers.SecurityHelper;
import rs.brivirio.tiger.Helpers.ShimetaHelper;
import rs.brivirio.tiger.Helpers.ToastHelper;
import rs.brivirio.tiger.Helpers.TranslationManager;
import rs.brivirio.tiger.Helpers.VolumeHelper;
import rs.brivirio.tiger.Helpers.YsHelper;
import rs.brivirio.tiger.Helpers.ZcHelper;
import rs.brivirio.tiger.Models.Database;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.JSON.DatabaseJSON;
import rs.brivirio.tiger.Models.JSON.DeviceJSON;
import rs.brivirio.tiger.Models.JSON.JSONEntity;
import rs.brivirio.tiger.Models.JSON.ReservationJSON;
import rs.brivirio.tiger.Models.JSON.RoomJSON;
import rs.brivirio.tiger.Models.Reservation;
import rs.brivirio.tiger.Models.Room;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.DeviceIdHelper;
import unnamed.ExceptionThrowers;
import unnamed.ResourceIds;
import unnamed.ScannerResultReceiver;
import unnamed.SettingKeys;
import unnamed.ToastTask;
import unnamed.ZcGpioApi;

public class ApiInterpreter {

    /**
     * The four cache switches are read once, when the class is loaded, so changing these settings
     * takes effect only in a new process. Each switch only decides whether a handler may answer
     * from ApiCacheManager; the handlers still fill their caches when a switch is off.
     */
    private static final boolean useGetRoomCache = App.getBoolFromValues(SettingKeys.USE_GET_ROOM_CACHE);
    private static final boolean useGetInfoCache = App.getBoolFromValues(SettingKeys.USE_GET_INFO_CACHE);
    private static final boolean useGetSyncDataCache = App.getBoolFromValues(SettingKeys.USE_GET_SYNC_DATA_CACHE);
    private static final boolean useSelfDeviceCache = App.getBoolFromValues(SettingKeys.USE_SELF_DEVICE_CACHE);

    private static final String TAG = ApiInterpreter.class.getSimpleName();
    /**
     * Context given at construction. Most handlers send their broadcasts, stop services and
     * register receivers through it, while the sync broadcasts use App.getContext() instead.
     */
    private Context mContext;
    /**
     * Database access object taken from App when the interpreter is built; getRoom uses it to list
     * every room when list_unused is true.
     */
    private DatabaseTool databaseTool = App.getDatabaseTool();
    /**
     * Per-instance DeviceInfo used for the device type check, the database version and timestamps,
     * the maintenance flag and per-room update times.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Reads and sets media volume as a percentage for the volume endpoint.
     */
    private VolumeHelper volumeHelper = new VolumeHelper(App.getContext());
    /**
     * Resolves message keys such as "synchronizing" into the text shown on the loading overlay.
     */
    private TranslationManager translationManager = TranslationManager.getInstance();

    /**
     * Building an interpreter refreshes the self device at once, so the cache is set and its
     * database save queued before any handler runs on this instance.
     */
    public ApiInterpreter(Context context) {
        this.mContext = context;
        updateSelfDeviceInfo();
    }

    /**
     * Refreshes the self device without overriding its license fields. Only getInfo and
     * getSyncData use the returned device; the other callers want just the cache and database side
     * effects.
     */
    private static Device updateSelfDeviceInfo() {
        return updateSelfDeviceInfo(null, null);
    }

    /**
     * Builds a Device for this unit (the true argument) and optionally overwrites its license and
     * license id. When the device has an IP address, this method updates the self device cache and
     * queues a high-priority database save. With useSelfDeviceCache on, a cached device matched by
     * ApiCacheManager.getSelfDevice(self) is returned instead, and nothing is queued. Any
     * exception is logged and the method returns whatever was built so far, which is null if the
     * constructor itself failed.
     */
    public static Device updateSelfDeviceInfo(String license, String license_id){
        Device self = null;
        try {
            self = new Device(true);
            // A null argument leaves the value the constructor filled in; the no-argument overload
            // passes null for both.
            if (license != null) {
                self.setLicense(license);
            }
            if(license_id != null) {
                self.setLicenseId(license_id);
            }

            // Without an IP address the device is returned as built, but it is neither cached nor
            // saved.
            if (self.getIpAddress() != null) {

                if (useSelfDeviceCache) {
                    Device cachedDevice = ApiCacheManager.getSelfDevice(self);
                    if (cachedDevice != null) return cachedDevice;
                }

                // The cache is set before the background write is queued, so readers see the new
                // device even while the save is pending.
                ApiCacheManager.setSelfDevice(self);
                AppLogger.info(TAG, "SelfDeviceInfo: Executing DB Check.");

                // self is assigned more than once in this method, so the lambda needs this
                // single-assignment copy to capture it.
                Device deviceToSave = self;
                // The save runs on DatabaseExecutor; this method returns without waiting for it.
                DatabaseExecutor.execute(DatabaseExecutor.Priority.HIGH, () -> saveSelfDevice(deviceToSave));
            }

        } catch (Exception e) {
            AppLogger.error(TAG, "SelfDeviceInfo: Failed to build object: %s", e.getMessage());
        }
        return self;
    }

    /**
     * Runs on the database executor. It reads the stored record with the same id and returns
     * without writing when ApiCacheManager judges the stored and built devices equivalent. A
     * missing record, or any failure while reading, falls through to createOrUpdate, so a read
     * error still leads to a write attempt. Write failures are only logged.
     */
    private static void saveSelfDevice(Device self){

        try {
            Device deviceInDb = App.getDatabaseTool().getById(Device.class, self.getId());

            if (deviceInDb != null) {
                if (ApiCacheManager.isSelfDeviceCacheValid(self, deviceInDb)) {
                    AppLogger.info(TAG, "SelfDeviceInfo: DB Check - Data matches disk. Populating RAM Cache.");
                    return;
                }
            } else {
                AppLogger.info(TAG, "SelfDeviceInfo: DB Check - Record not found. Inserting new device.");
            }
        } catch (Exception e) {
        }

        try {
            App.getHelper().getDaoObject(Device.class).createOrUpdate(self);
            AppLogger.info(TAG, "SelfDeviceInfo: Successfully updated device: %s", self.getIpAddress());
        } catch (Exception e) {
            AppLogger.error(TAG, "SelfDeviceInfo: Background DB write failed: %s", e.getMessage());
        }
    }

    /**
     * Shows or hides the app's loading overlay by broadcasting ACTION_TOGGLE_LOADING with the
     * translated message and a fixed duration of 300. postDatabase, resetNetwork and
     * restoreNetwork pass an empty key when they hide it.
     */
    public void toggleLoadingOverlay(boolean visible, String messageKey) {
        String message = translationManager.getTranslation(messageKey);
        Intent intent = new Intent("ACTION_TOGGLE_LOADING");
        intent.putExtra("visible", visible);
        intent.putExtra("duration", 300);
        intent.putExtra("text", message);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    /**
     * Entry point for every request. It routes the request, records its duration and caller
     * address in ApiStatsManager, and logs a warning when routing took over 500 ms. Any exception
     * thrown while routing becomes a 500 response with body "Error", and no statistic is recorded
     * for that request. This includes the SecurityException and UnsupportedOperationException that
     * handlers raise on purpose.
     */
    public NanoHTTPD.Response interpret(
            NanoHTTPD.IHTTPSession session,
            Map<String, List<String>> parameters) {

        // Timing starts before routing, so the duration covers the security check, the handler's
        // work and any wait on the database executor. Example: a post_db request that starts at
        // 10000 ms and returns at 10620 ms records 620 and is logged as slow.
        long startTime = System.currentTimeMillis();
        String endpoint = session.getUri();

        // The caller address is taken from remote-addr, then http-client-ip, then x-forwarded-for;
        // it stays null when none of them is present.
        String remoteAddr = session.getHeaders().get("remote-addr");
        if (remoteAddr == null) remoteAddr = session.getHeaders().get("http-client-ip");
        if (remoteAddr == null) remoteAddr = session.getHeaders().get("x-forwarded-for");

        try {
            NanoHTTPD.Response response = routeRequest(session, parameters);

            long duration = System.currentTimeMillis() - startTime;

            ApiStatsManager.recordStat(endpoint, duration, remoteAddr);

            // Only durations strictly greater than 500 ms are logged; a request that takes exactly
            // 500 ms is not.
            if (duration > 500) {
                AppLogger.warn(TAG, "SLOW API DETECTED: %s took %d ms", endpoint, duration);
            }

            return response;
        }
        catch (Exception e) {
            AppLogger.error(TAG, "API Crash on %s: %s", endpoint, e.getMessage());
            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    "text/plain",
                    "Error"
            );
        }
    }

    /**
     * Maps the URI, without its leading slash, to a handler. A request that SecurityHelper rejects
     * throws before it is logged as received, and unknown actions return null. Handlers get the
     * session for the method check and the body, and those that read query values also get the
     * parameters map.
     */
    public NanoHTTPD.Response routeRequest(NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters) throws Exception {
        // it accepts either "action" or "/action";
        String action = session.getUri().startsWith("/") ? session.getUri().substring(1) : session.getUri();

        // The check sees the stripped action name, so "/get_db" and "get_db" are judged alike.
        if (!SecurityHelper.isRequestAllowed(session, action)) {
            AppLogger.error(TAG, "SecurityException : %s : for action : %s ", "This endpoint is not available for outside use ", action);
            throw new SecurityException("This endpoint is not available for outside use ");
        }
        AppLogger.info(TAG,"Request interpreter receives request with action: %s from: %s", action, session.getHeaders().get("remote-addr"));
        // Actions are matched exactly and case-sensitively; for example "/GET_DB" does not match
        // "get_db" and falls to the default branch.
        switch (action) {

            case "post_db":
                return postDatabase(session,parameters);

            case "get_db":
                return getDatabase(session,parameters);

            case "get_db_file":
                return getDbFile(session, parameters);

            case "get_room":
                return getRoom(session,parameters);

            case "get_reservation":
                return getReservation(session,parameters);

            case "post_reservation":
                return postReservation(session);

            case "get_info":
                return getInfo(session, parameters);

            case "encryption":
                return encryption(session);

            case "screen_shot":
                return screenShot(session);

            case "open_door":
                return openDoor(session);

            case "reboot":
                return reboot(session);

            case "screensaver_enable":
                return screensaverEnable(session);

            case "screensaver_disable":
                return screensaverDisable(session);

            case "blackscreen_enable":
                return blackscreenEnable(session);

            case "show_info":
                return showInfo(session);

            case "blackscreen_disable":
                return blackscreenDisable(session);

            case "post_command":
                return postCommand(session, parameters);

            case "reset_network":
                return resetNetwork(session);

            case "restore_network":
                return restoreNetwork(session);

            case "factory_reset":
                return factoryReset(session,parameters);

            case "device_info":
                return deviceInfo(session);

            case "get_init_config":
                return getInitConfig(session);

            case "get_sync_data":
                return getSyncData(session,parameters);

            case "sensor":
                return sensor(session);

            case "clear_data":
                return clearData(session, parameters);

            case "admin_open_door":
                return adminOpenDoor(session, parameters);

            case "maintenance":
                return maintenance(session);

            case "exit_application":
                return exitApplication(session,parameters);

            case "loading":
                return loading(session);

            case "get_log":
                return getLog(session,parameters);

            case "volume":
                return volume(session);

            // The two IoT actions include a trailing slash, so a device must call "/milesight/" or
            // "/pukk/" exactly; "/milesight" would reach the default branch.
            case "milesight/":
                return iotMilesight(session);

            case "pukk/":
                return iotPukk(session, parameters);

            case "themeUpload":
                return uploadTestTheme(session);

            case "themeReload":
                return reloadTestTheme();

            case "themeReverse":
                return reverseTestTheme();

            case "stat_api":
                return statApi(session);

            case "stat_reset":
                return statReset(session);

            case "led":
                return led(session);

            case "scanner":
                return scanner(session, parameters);

            // Liveness check that reads no state and answers with the app name.
            case "test":
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        "{\"response\":\"" + App.getContext().getString(ResourceIds.app_name) + " API status: OK\"}");

            // install, upgrade and the three theme actions reach handlers that always throw
            // SecurityException, so each of them is answered with interpret's 500 response.
            case "install":
                return installApk(session);

            case "upgrade":
                return upgradeApkTest();

            case "show_toast":
                return showToast(session);

            case "room_service":
                return roomService(session);

            case "log_event":
                return logEvent(session);

            // Unknown actions yield null rather than an exception; interpret still records a
            // statistic for them and returns the null to its caller.
            default:
                return null;
        }
    }

    /**
     * Accepts a POST body with event_type and payload and hands both to EventLogger as strings.
     * isNull treats a missing key and a JSON null alike, so either one gives a 400 that echoes the
     * received body. On success the body is echoed with 200.
     */
    private NanoHTTPD.Response logEvent(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            if (bodyJson.isNull("event_type") || bodyJson.isNull("payload")) {
                AppLogger.info(TAG, "Log event response sent : %s", NanoHTTPD.Response.Status.BAD_REQUEST);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", bodyJson.toString());
            }

            // get().toString() lets payload be any JSON value; an object payload is written in its
            // JSON text form.
            EventLogger.writeEvent(bodyJson.get("event_type").toString(), bodyJson.get("payload").toString());
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", bodyJson.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Receives a database push in one of three modes chosen by query flags. sync=true saves the
     * body and returns the resulting database, reservation_sync=true only syncs reservations, and
     * neither flag means a full settings load. The decrypted body is processed on DatabaseExecutor
     * at high priority while this thread blocks on a latch, so the response reflects the finished
     * save. ownsSync records whether this call raised the overlay; only then does the finally
     * block hide it and clear the sync-active flag.
     */
    private NanoHTTPD.Response postDatabase(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters) throws Exception {
        if (session.getMethod() == NanoHTTPD.Method.POST) {

            // Overview-screen devices refuse the push unless the caller passes
            // overview_sync_enabled=true; the refusal is a plain 500 response, not an exception.
            if (deviceInfo.getDeviceType().contains("overview-screen") && !getBooleanQueryParameter(parameters.get("overview_sync_enabled"))) {
                return NanoHTTPD
                        .newFixedLengthResponse(
                                NanoHTTPD.Response.Status.INTERNAL_ERROR,
                                "text/plain",
                                "Internal server error");
            }

            boolean ownsSync = false;
            try {
                JSONObject bodyJson = new JSONHelper().decryptIfNeeded(session);
                Database[] savedDb = new Database[1];
                Exception[] saveError = new Exception[1];
                // When both flags are true, the body is saved as a sync. The self device refresh,
                // the null check, the cache invalidation and the sync-needed broadcast are still
                // skipped, exactly as for a reservation-only sync.
                boolean sync = getBooleanQueryParameter(parameters.get("sync"));
                boolean reservationSync = getBooleanQueryParameter(parameters.get("reservation_sync"));

                if (sync) {
                    // A sync that arrives while one is marked active gets an empty 200 object and
                    // does no work. Because ownsSync is still false, the finally block leaves the
                    // flag and the overlay alone.
                    if (ApiCacheManager.isDbSyncActive()) {
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                "{}");
                    }
                    ownsSync = true;
                    toggleLoadingOverlay(true, "synchronizing");
                } else if (!reservationSync) {

                    // A settings load marks the sync active itself. The reservation-only path
                    // neither sets the flag nor shows the overlay.
                    ApiCacheManager.isDbSyncActive(true);
                    ownsSync = true;
                    toggleLoadingOverlay(true, "receiving_settings");
                }

                // For every mode except a reservation sync, the cached self device is dropped
                // first. A freshly built device is then written straight to the database on this
                // thread, before the body is processed.
                if(!reservationSync) {
                    ApiCacheManager.invalidateSelfDevice();
                    Device selfDevice = new Device(true);
                    if (selfDevice.getIpAddress() != null) {
                        App.getHelper().getDaoObject(Device.class).createOrUpdate(selfDevice);
                    }
                }

                // The latch lets this request thread wait for the background job. The one-element
                // arrays carry the job's result and exception out of the lambda, which cannot
                // assign local variables.
                CountDownLatch saveLatch = new CountDownLatch(1);

                DatabaseExecutor.execute(DatabaseExecutor.Priority.HIGH, () -> {
                    try {
                        if (sync) {
                            AppLogger.info(TAG, "/post_db Saving database with syncing in queue");
                            savedDb[0] = new DatabaseJSON().saveDatabase(bodyJson, true);
                        } else if (reservationSync) {
                            AppLogger.info(TAG, "/post_db Saving reservation sync in queue");
                            savedDb[0] = new DatabaseJSON().syncReservations(bodyJson);
                        } else {
                            AppLogger.info(TAG, "/post_db Receiving settings in queue");
                            // A settings load first stops pending reservation fetches and
                            // re-enables touch, then parses the body, then starts the screensaver
                            // download.
                            resetFetch();
                            BaseActivity.touchEnabled = true;
                            savedDb[0] = new DatabaseJSON().fromJson(bodyJson);
                            ScreenSaverDownloader.downloadScreenSaver();
                        }

                    } catch (Exception e) {
                        AppLogger.error(TAG, "Failed to process incoming POST in background", e);
                        saveError[0] = e;
                    } finally {
                        // countDown sits in finally so that a failing job still releases the
                        // waiting request thread.
                        saveLatch.countDown();
                    }
                });

                // await has no timeout, so the request stays open until the executor has run the
                // job.
                saveLatch.await();

                if (saveError[0] != null) {
                    // The background exception is rethrown here so that interpret reports it as a
                    // 500.
                    throw saveError[0];
                }
                Database databaseObject = savedDb[0];

                // A full or sync save must produce a database object; after that
                // ApiCacheManager.invalidateAll runs. Reservation-only syncs skip both steps.
                if(!reservationSync) {
                    if (databaseObject == null) {
                        throw new Exception("Database object was null after processing sync queue");
                    }
                    ApiCacheManager.invalidateAll();
                }

                // These two steps run in every mode, including a reservation sync, so the
                // last-update time and the self device entry follow each accepted push.
                deviceInfo.updateLastDbUpdateTime();
                updateSelfDeviceInfo();
                String responseString;
                // Only a sync answers with content: the saved database is gathered again,
                // serialized and encrypted when JSONHelper decides to. The other modes answer {}
                // with 201.
                if (sync) {
                    databaseObject.gatherData();
                    responseString = new JSONHelper().encryptIfNeeded(new DatabaseJSON().toJson(databaseObject)).toString();

                } else {
                    responseString = "{}";
                }

                // A reservation sync announces changed reservations, and only when the sync
                // returned a database. The other modes send the broader sync-needed broadcast,
                // which also applies orientation changes.
                if (reservationSync) {
                    if (savedDb[0] != null) {
                        sendReservationsUpdatedBroadcast();
                    }
                } else {
                    broadcastSyncNeeded();
                }

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.CREATED,
                        "application/json",
                        responseString);

            } catch (Exception e) {
                throw e;
            } finally {
                // This runs on success, on early return and on exception alike, but only for the
                // call that set ownsSync. A rejected duplicate sync therefore cannot clear another
                // request's flag or overlay.
                if (ownsSync) {
                    toggleLoadingOverlay(false, "");
                    ApiCacheManager.isDbSyncActive(false);
                }
            }

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Tells receivers inside this app that reservations changed after a reservation-only sync.
     */
    private void sendReservationsUpdatedBroadcast() {
        Intent resIntent = new Intent("ACTION_RESERVATIONS_UPDATED");
        resIntent.setPackage(App.getContext().getPackageName());
        App.getContext().sendBroadcast(resIntent);

        AppLogger.info(TAG, "Broadcast sent [%s]", resIntent.getAction());
    }

    /**
     * Broadcasts ACTION_SYNC_NEEDED, then applies any saved orientation values that differ from
     * those BaseActivity holds, then runs a SensorTask on the calling thread. postDatabase,
     * resetNetwork and restoreNetwork all call it after changing settings.
     */
    private void broadcastSyncNeeded() {
        Intent intent = new Intent("ACTION_SYNC_NEEDED");
        intent.setPackage(App.getContext().getPackageName());
        App.getContext().sendBroadcast(intent);
        AppLogger.info(TAG, "Broadcast sent [%s]", intent.getAction());


        PreferenceStore prefs = new PreferenceStore(App.getContext());
        // Both values are read from the preference store rather than from memory, so they reflect
        // the settings that were just saved.
        String freshOrientation = prefs.getValue("screen_reverse_orientation");
        String freshScreen2Rotation = prefs.getValue("screen_2_rotation");

        // An empty or unchanged orientation sends nothing. A new one is stored in BaseActivity
        // before it is announced, so receivers read the new value.
        if (freshOrientation != null && !freshOrientation.isEmpty()
                && !freshOrientation.equals(BaseActivity.defaultScreenState)) {

            BaseActivity.defaultScreenState = freshOrientation;

            Intent orientationUpdateIntent = new Intent("ACTION_APP_ORIENTATION_UPDATED");
            orientationUpdateIntent.setPackage(App.getContext().getPackageName());
            App.getContext().sendBroadcast(orientationUpdateIntent);
            AppLogger.info(TAG, "Broadcast sent [%s]", orientationUpdateIntent.getAction());
        }
        // The second-screen value is remembered even when it is "-1", but "-1" never changes the
        // hardware setting.
        if (freshScreen2Rotation != null && !freshScreen2Rotation.isEmpty()
                && !freshScreen2Rotation.equals(BaseActivity.defaultScreenStateNone)) {
            BaseActivity.defaultScreenStateNone  = freshScreen2Rotation;

            if(!freshScreen2Rotation.equals("-1")) {
                // Changing the second-screen rotation needs both a second screen and root access,
                // because it is done through shell property commands.
                if(DeviceInfo.hasSecondScreen() && DeviceInfo.hasRootAccess()) {
                    if(DeviceInfo.isRockchip()) {
                        // The current property is read back and trimmed so that it can be compared
                        // exactly with the stored string.
                        String currentScreen2Rotation = RockchipHelper.runShellCommand("getprop persist.sys.rotation.einit-1", true, true).trim();

                        AppLogger.info(TAG, "Screen 2 rotation current value is %s", currentScreen2Rotation);

                        // Only an all-digit value that differs from the current one is written.
                        // For example, current "0" and new "90" trigger the write and the reboot,
                        // while "90" against "90", or a value like "90deg", does nothing.
                        if (!currentScreen2Rotation.equals(freshScreen2Rotation) && freshScreen2Rotation.matches("\\d+")) {
                            RockchipHelper.runShellCommand("setprop persist.sys.rotation.einit-1 " + freshScreen2Rotation, true, false);
                            AppLogger.info(TAG, "Screen 2 rotation updated to %s, reboot required", freshScreen2Rotation);
                            // The two-second pause separates the property write from the
                            // "sync;reboot" command.
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                // An interrupt during the pause skips the reboot.
                                // ExceptionThrowers.throwRuntime is called, and the method returns
                                // if that call comes back.
                                ExceptionThrowers.throwRuntime(e);
                                return;
                            }
                            RockchipHelper.runShellCommand("sync;reboot", true, false);
                        }
                    } else {
                        AppLogger.info(TAG, "Screen 2 rotation update not implemented for this device");
                    }
                } else {
                    AppLogger.info(TAG, "Screen 2 rotation change ignored because device does not have second screen or does not have root access");
                }
            }
        }

        // The sensor task runs synchronously after all the branches above, unless the interrupt
        // path returned early.
        new SensorTask().run();
    }

    /**
     * Serves the whole database as JSON for GET, encrypted when JSONHelper decides to. The self
     * device is refreshed first; its save is queued, not awaited. Without
     * overview_sync_enabled=true the data is collected by gatherDataWhitoutOverviewScreen; with
     * the flag, gatherData is used.
     */
    private NanoHTTPD.Response getDatabase(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            Database db = new Database();
            updateSelfDeviceInfo();

            // Without the flag, a result with no devices is answered with 500 instead of being
            // exported.
            if (!getBooleanQueryParameter(parameters.get("overview_sync_enabled"))) {
                db.gatherDataWhitoutOverviewScreen(false, false);
                if(db.getDevices().size() == 0){
                    return NanoHTTPD
                            .newFixedLengthResponse(
                                    NanoHTTPD.Response.Status.INTERNAL_ERROR,
                                    "text/plain",
                                    "Internal server error");
                }
            } else {
                db.gatherData(false, false);
            }

            DatabaseJSON dbJSON = new DatabaseJSON();
            JSONObject databaseJson = dbJSON.toJson(db);
            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    new JSONHelper().encryptIfNeeded(databaseJson).toString());
        } else {

            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Serves the initial configuration for GET. As a side effect it broadcasts
     * ACTION_TOGGLE_SPLASH with visible=false and a duration of 3000 to this app, so reading the
     * config also hides the splash. An empty or null preference list is logged as an error but
     * still served.
     */
    private NanoHTTPD.Response getInitConfig(
            NanoHTTPD.IHTTPSession session)
            throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            Database db = new Database();
            db.gatherInitData();

            DatabaseJSON dbJSON = new DatabaseJSON();
            String databaseString = dbJSON.toInitJson(db).toString();

            int settingsCount = (db.getPreferences() == null) ? 0 : db.getPreferences().size();

            if (settingsCount == 0) {
                AppLogger.error(TAG, "get_init_config: serving NO settings");
            } else {
                AppLogger.info(TAG, "get_init_config: serving %d settings", settingsCount);
            }

            Intent intent = new Intent("ACTION_TOGGLE_SPLASH");
            intent.putExtra("visible", false);
            intent.putExtra("duration", 3000);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    databaseString);
        } else {

            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Returns the text of whatever DatabaseReader.getDatabase produces, for GET; the parameters
     * map is not read.
     */
    private NanoHTTPD.Response getDbFile(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws JSONException {

        if (session.getMethod() == NanoHTTPD.Method.GET) {
            DatabaseReader databaseReader = new DatabaseReader();
            String databaseFile = databaseReader.getDatabase().toString();

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    databaseFile);
        } else {

            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Lists rooms for GET. By default only used rooms are returned, and that answer may come from
     * the get_room cache. list_unused=true returns every room.
     */
    private NanoHTTPD.Response getRoom(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws JSONException {

        if (session.getMethod() == NanoHTTPD.Method.GET) {
            // Parsed with Boolean.parseBoolean, so only "true" in any letter case counts; "1" or
            // "yes" mean false.
            boolean listUnused = getStringQueryParameter(parameters.get("list_unused")) != null && Boolean.parseBoolean(getStringQueryParameter(parameters.get("list_unused")));

            // The cache holds only the used-rooms list, so it is consulted only when list_unused
            // is not set.
            if (useGetRoomCache && !listUnused) {
                String cachedRoom = ApiCacheManager.getGetRoomResponse();
                if (cachedRoom != null) {
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.OK,
                            "application/json",
                            cachedRoom);
                }
            }

            // returns only the used rooms, if you want them all, say so.
            List<Room> rooms = (listUnused) ? databaseTool.getAll(Room.class) : DatabaseTool.getUsedRoomsList(App.getHelper());
            RoomJSON roomsJSON = new RoomJSON();
            String roomString = roomsJSON.toJson(rooms).toString();
            // Only the default list is cached; otherwise a list_unused answer would be served to
            // later default requests.
            if (!listUnused) ApiCacheManager.setGetRoomResponse(roomString);

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    roomString);
        } else {

            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * limit and look_ahead default to -1 when absent and are passed to ReservationTool unchanged.
     * A non-numeric limit, look_ahead, id or room_id makes Integer.parseInt throw, which interpret
     * turns into a 500.
     */
    private NanoHTTPD.Response getReservation(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws SQLException, JSONException {
        // filter can be id (together with id), all, sync or own (also used for any other value);
        // limit and look_ahead are optional
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
            String reservationFilter;
            int limit = -1;
            int lookAhead = -1;

            // Example: ?filter=id&id=12&limit=5 gives filter "id", limit 5 and lookAhead -1, and
            // passes 12 as the second argument to readReservations.
            reservationFilter = (getStringQueryParameter(parameters.get("filter")) != null) ? getStringQueryParameter(parameters.get("filter")) : "own";
            limit = (getStringQueryParameter(parameters.get("limit")) != null ) ? Integer.parseInt(getStringQueryParameter(parameters.get("limit"))) : -1;
            lookAhead = (getStringQueryParameter(parameters.get("look_ahead")) != null ) ? Integer.parseInt(getStringQueryParameter(parameters.get("look_ahead"))) : -1;

            String reservationsJSONString;

            switch (reservationFilter) {

                case "id": {
                    int reservationID;

                    if(getStringQueryParameter(parameters.get("id")) != null) {
                        reservationID = Integer.parseInt(getStringQueryParameter(parameters.get("id")));
                    } else {
                        // Checks.missingParameter is called first; if it returns rather than
                        // throws, the handler answers with null.
                        Checks.missingParameter("Reservation filtering by id selected, but no id found");
                        return null;
                    }

                    ReservationJSON reservationsJSON = new ReservationJSON();
                    reservationsJSONString = reservationsJSON.toJson(ReservationTool.readReservations(mContext, reservationID, limit, lookAhead)).toString();
                    break;
                }

                case "all": {
                    ReservationJSON reservationsJSON = new ReservationJSON();
                    reservationsJSONString = reservationsJSON.toJson(ReservationTool.readReservations(mContext, null, limit, lookAhead)).toString();
                    break;
                }

                case "sync": {
                    ReservationJSON reservationsJSON = new ReservationJSON();
                    // The cast reaches JSONEntity's toJson overload that takes a boolean flag,
                    // which is called here with true.
                    reservationsJSONString = ((JSONEntity) reservationsJSON).toJson(LocalCalendarIntentService.getAllReservation(mContext), true).toString();
                    break;

                }

                case "own":
                default: {
                    // On a device with no room_id preference the request fails with
                    // NoSuchElementException, which interpret reports as a 500.
                    String ownRoomID = preferenceStore.getValue("room_id");

                    if(ownRoomID != null) {
                        ReservationJSON reservationsJSON = new ReservationJSON();
                        reservationsJSONString = reservationsJSON.toJson(ReservationTool.readReservations(mContext, Integer.parseInt(ownRoomID), limit, lookAhead)).toString();
                        break;
                    } else {
                        throw new NoSuchElementException("Own room definition not found");
                    }
                }
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    reservationsJSONString);
        } else {

            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Creates one reservation from a POST body. Pending reservation fetches are reset before the
     * body is parsed. The insert goes through ReservationTool.insertReservationSynchronised, and
     * the stored result is returned with 201.
     */
    private NanoHTTPD.Response postReservation(
            NanoHTTPD.IHTTPSession session)
            throws Exception {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            resetFetch();
            JSONObject jsonObject = JSONHelper.parseJsonAsObject(session);

            ReservationJSON reservationJSON = new ReservationJSON();

            Reservation reservation = reservationJSON.fromJson(jsonObject);

                ReservationJSON reservationJSONReturn = new ReservationJSON();
                String reservationJSONString = reservationJSONReturn.toJson(ReservationTool.insertReservationSynchronised(mContext,reservation)).toString();

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.CREATED,
                        "application/json",
                        reservationJSONString);
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Returns this device as JSON for GET. Overview screens need overview_sync_enabled=true, as in
     * postDatabase. With useGetInfoCache on, a cached body is answered directly; otherwise the
     * self device is rebuilt and serialized.
     */
    private NanoHTTPD.Response getInfo(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {

            if (deviceInfo.getDeviceType().contains("overview-screen") && !getBooleanQueryParameter(parameters.get("overview_sync_enabled"))) {
                return NanoHTTPD
                        .newFixedLengthResponse(
                                NanoHTTPD.Response.Status.INTERNAL_ERROR,
                                "text/plain",
                                "Internal server error");
            }

            if(useGetInfoCache) {
                String cachedInfo = ApiCacheManager.getGetInfoResponse();
                if (cachedInfo != null) {
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.OK,
                            "application/json",
                            cachedInfo);
                }
            }

            Device selfDevice  = updateSelfDeviceInfo();

            if(selfDevice != null) {
                DeviceJSON deviceJSON = new DeviceJSON();
                String response = deviceJSON.toJson(selfDevice).toString();
                // The body is cached even when useGetInfoCache is off; the switch only controls
                // reading it back.
                ApiCacheManager.setGetInfoResponse(response);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        response);
            } else {
                // Reached only when building the device threw. Checks.notFound decides the
                // outcome, and null is returned if that call does not throw.
                Checks.notFound("Self device info not found");
                return null;
            }

        } else {

            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Builds the get_sync_data summary: the self device, a map from room id to last reservation
     * update for each used room, the database version, the reservation table's last update and the
     * stored OAuth token. Overview screens need overview_sync_enabled=true.
     */
    private NanoHTTPD.Response getSyncData(NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            if (deviceInfo.getDeviceType().contains("overview-screen") && !getBooleanQueryParameter(parameters.get("overview_sync_enabled"))) {
                return NanoHTTPD
                        .newFixedLengthResponse(
                                NanoHTTPD.Response.Status.INTERNAL_ERROR,
                                "text/plain",
                                "Internal server error");
            }

            // The cached body is read only when its switch is on, but the body built below is
            // cached on every uncached call.
            if(useGetSyncDataCache) {
                String cachedSync = ApiCacheManager.getGetSyncDataResponse();
                if (cachedSync != null) {
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.OK,
                            "application/json",
                            cachedSync);
                }
            }

            JSONObject dataJSON = new JSONObject();

            // The cached self device is used when present, and the device is rebuilt only when the
            // cache is empty. This usually avoids building a new Device and queuing a database
            // save.
            Device selfDevice = ApiCacheManager.getSelfDevice();
            if(selfDevice == null){
                selfDevice = updateSelfDeviceInfo();
            }

            if(selfDevice != null) {
                DeviceJSON deviceJSON = new DeviceJSON();
                dataJSON.put("device", deviceJSON.toJson(selfDevice));
            } else {
                AppLogger.error(TAG,"NullPointerException : Self device info not found interrupting sync request ");
                Checks.notFound("Self device info not found");
                return null;
            }

            JSONObject tablesTS = new JSONObject();
            // Keys are room ids as strings; for rooms 3 and 7 the object has the keys "3" and "7",
            // each holding that room's last update value.
            for (Room r : DatabaseTool.getAllUsedRooms(App.getDatabaseTool().getHelper())) {
                tablesTS.put(String.valueOf(r.getId()), deviceInfo.getRoomLastUpdate(String.valueOf(r.getId())));
            }
            dataJSON.put("reservation_per_room_table_last_update", tablesTS);

            dataJSON.put("version", deviceInfo.getDbVersion());

            dataJSON.put("reservation_table_last_update", deviceInfo.getTableLastUpdate(Reservation.class));

            // The token is loaded from shared preferences for each body that is built. When a
            // cached body is served, it carries the token that was read when the cache was filled.
            OAuthToken oAuthToken = new OAuthToken();
            oAuthToken.populateFromSharedPreferences();
            dataJSON.put("access_token", oAuthToken.toJson());
            String response =  dataJSON.toString();
            ApiCacheManager.setGetSyncDataResponse(response);

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    response);
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Always throws SecurityException, so install is answered with interpret's 500.
     */
    private NanoHTTPD.Response installApk(NanoHTTPD.IHTTPSession session) {
        String message = "This endpoint only works in debug mode";
        AppLogger.error(TAG, "InstallApk : SecurityException  : %s", message);
        throw new SecurityException(message);
    }

    /**
     * Always throws SecurityException, so encryption is answered with interpret's 500.
     */
    private NanoHTTPD.Response encryption(
            NanoHTTPD.IHTTPSession session) {
        String message = "Encryption info is not available and cannot be modified";
        AppLogger.error(TAG, "Encryption : SecurityException  : %s", message );
        throw new SecurityException(message);
    }

    /**
     * Returns the text from Utils.deviceInfo, wrapped under "message", for GET.
     */
    private NanoHTTPD.Response deviceInfo(NanoHTTPD.IHTTPSession session) throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            String info = Utils.deviceInfo(mContext, Boolean.TRUE);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", info);

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Takes a screenshot for GET and returns it as a base64 string under "message". The device
     * family decides how the image is captured, and the first matching check wins. The last branch
     * captures through the app itself.
     */
    private NanoHTTPD.Response screenShot(
            NanoHTTPD.IHTTPSession session) throws Exception
    {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            String filePath;
            // On this family below Android 10, the helper's return value is sent as the message
            // directly, and no file is read here.
            if (DeviceInfo.isPhilips() && Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                AppLogger.info(null, TAG + " screenShot Philips");
                filePath = Utils.philipsScreenShot(this.mContext);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message",filePath);

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else if (DeviceInfo.isIAdea()) {
                // Each hardware branch from here on follows the same steps. It takes the
                // screenshot path, asks the device to write the image there, sleeps one second and
                // then reads the file back as base64.
                String filePathIAdea = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot IAdea path: " + filePathIAdea);
                // The capture is requested through a device command, and the fixed one-second
                // sleep is the only wait before the file is read.
                Utils.IAdea_command(App.getStringFromValues(ResourceIds.IADEA_SCREENSHOT),new JSONObject(),"GET");
                Thread.sleep(1000);
                filePath=Utils.imageToBase64(filePathIAdea);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message",filePath);

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else if (DeviceInfo.isQbic()) {
                String filePathQbic = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot QBic path: " + filePathQbic);
                Utils.Qbic_command(App.getStringFromValues(ResourceIds.QBIC_SCREENSHOT),new JSONObject(),"GET");
                Thread.sleep(1000);
                filePath=Utils.imageToBase64(filePathQbic);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message",filePath);

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else if (DeviceInfo.isShimeta()) {
                String filePathShimeta = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot Shimeta path: " + filePathShimeta + " NOTE it adds a png extension");
                // This API writes to the given path with ".png" added, so the file that is encoded
                // carries that suffix. A nonzero result is logged, but the file is still read.
                int result = ShimetaHelper.getSmdt().disp_getScreenShot(filePathShimeta);
                if(result != 0)
                {
                    AppLogger.error(TAG, "Failed to take screenshot, error code: %d", result);
                }
                Thread.sleep(1000);
                filePath=Utils.imageToBase64(filePathShimeta+".png");
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message",filePath);

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else if (DeviceInfo.isYsDevice()) {
                String ysFilePath = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot YS path: " + ysFilePath);
                // A false result is logged, but the file is still read.
                boolean result = YsHelper.getYsManager().takeScreenshot(ysFilePath);
                if(!result)
                {
                    AppLogger.error(TAG, "Failed to take screenshot, error code: %d", result);
                }
                Thread.sleep(1000);
                filePath=Utils.imageToBase64(ysFilePath);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message",filePath);

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else if (DeviceInfo.isLztekDevice()) {
                String lztekFilePath = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot Lztek path: " + lztekFilePath);
                LztekHelper.getLztek().screenCapture(lztekFilePath);

                Thread.sleep(1000);

                filePath = Utils.imageToBase64(lztekFilePath);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message", filePath);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else if (DeviceInfo.isZcDevice() && ZcHelper.hasIntent("com.zc.screenshot")) {

                // This branch is used only when the device offers the screenshot intent; otherwise
                // such a device falls through to the later branches.
                String zcFilePath = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot ZC path: " + zcFilePath);

                ZcGpioApi zcGpioApi = ZcHelper.getZcApi();
                // The capture API takes the directory and the file name as separate arguments.
                zcGpioApi.getScreen(Utils.screenShotFilePath(), Utils.screenShotFileName());
                Thread.sleep(1000);
                filePath = Utils.imageToBase64(zcFilePath);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message", filePath);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());

            } else if (DeviceInfo.isRockchip_356x() && !DeviceInfo.isAllnet() && !DeviceInfo.isShimeta() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                // Rockchip 356x devices below SDK 33 take the screenshot through yfapi
                String okFilePath = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot Rockchip_356 path: " + okFilePath);
                RockchipHelper.getYfapi().yfTakeScreenshot(Utils.screenShotFilePath(), Utils.screenShotFileName());

                Thread.sleep(1000);

                // After the capture, the file is made readable and writable for all users through
                // a root shell before it is encoded.
                RockchipHelper.runShellCommand("chmod 666 "+okFilePath, true, false);

                filePath = Utils.imageToBase64(okFilePath);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message", filePath);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            } else {
                String okFilePath = Utils.screenShotFile(Boolean.TRUE);
                AppLogger.info(null, TAG + " screenShot generic path: " + okFilePath);

                // The app draws its own screenshot synchronously and saveScreenshot writes it
                // before returning, so no sleep is needed before the file is read.
                Bitmap screenshot = App.takeScreenshot();
                ApiInterpreter.saveScreenshot(screenshot);

                filePath = Utils.imageToBase64(okFilePath);
                JSONObject existingJsonObject = new JSONObject();
                existingJsonObject.put("message", filePath);

                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        existingJsonObject.toString());
            }

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the screenshot path; failures are only logged.
     */
    public static void saveScreenshot(Bitmap bmp) {
        String okFilePath = Utils.screenShotFile(Boolean.TRUE);
        try (FileOutputStream out = new FileOutputStream(okFilePath)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            AppLogger.error(TAG, "Failed to save screenshot", e);
        }
    }

    /**
     * Pulses the door output for Constants.DOOR_PULSE_DURATION on any HTTP method. A failed pulse
     * throws through rejectWithNotSupportedOperation, so the caller sees a 500.
     */
    private NanoHTTPD.Response openDoor(
            NanoHTTPD.IHTTPSession session)
    {
        if (DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION)) {
            AppLogger.success(TAG, "Door pulse triggered successfully.");
            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    "{\"response\":\"OK\"}");
        } else {
            AppLogger.error(TAG, "Failed to trigger door pulse.");
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Asks Utils.reboot for a restart on GET. A false result is answered through
     * rejectWithNotSupportedOperation and so becomes a 500.
     */
    private NanoHTTPD.Response reboot(
            NanoHTTPD.IHTTPSession session)
            throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            boolean result = Utils.reboot(mContext);
            if (result) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", "Reboot requested");
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        jsonObject.toString());
            } else {
                String message = "Reboot only works with fully supported devices";
                AppLogger.error(TAG, "Reboot : MethodNotSupportedException : %s", message);
                return rejectWithNotSupportedOperation(session);
            }
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * When keepScreenOn is set, this clears it, enables touch and clears screenLocked. When
     * keepScreenOn is already false nothing changes, and the message says so.
     */
    private NanoHTTPD.Response screensaverEnable(NanoHTTPD.IHTTPSession session) throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject jsonObject = new JSONObject();

            if (BaseActivity.keepScreenOn) {
                BaseActivity.touchEnabled = true;
                BaseActivity.keepScreenOn = false;
                jsonObject.put("message", "Screensaver enabled");
                BaseActivity.screenLocked = false;
            } else {
                jsonObject.put("message", "Screensaver already enabled");
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * The mirror of screensaverEnable: when keepScreenOn is false, this sets keepScreenOn and
     * screenLocked and enables touch.
     */
    private NanoHTTPD.Response screensaverDisable(NanoHTTPD.IHTTPSession session) throws JSONException {

        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject jsonObject = new JSONObject();

            if (!BaseActivity.keepScreenOn) {
                BaseActivity.touchEnabled = true;
                BaseActivity.keepScreenOn = true;
                jsonObject.put("message", "Screensaver disabled");
                BaseActivity.screenLocked = true;
            } else {
                jsonObject.put("message", "Screensaver already disabled");
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Sets BaseActivity.screenLocked to true. blackscreenEnable sets it to false, and the
     * screensaver handlers change the same flag.
     */
    private NanoHTTPD.Response blackscreenDisable(NanoHTTPD.IHTTPSession session) throws JSONException {

        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject jsonObject = new JSONObject();

            if (!BaseActivity.screenLocked) {
                BaseActivity.screenLocked = true;
                jsonObject.put("message", "Blackscreen disabled");
                AppLogger.notice(TAG, "Blackscreen disabled from API");
            } else {
                jsonObject.put("message", "Blackscreen already disabled");
                AppLogger.notice(TAG, "Blackscreen already disabled from API");
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Clears BaseActivity.screenLocked when it is set; the message reports whether anything
     * changed.
     */
    private NanoHTTPD.Response blackscreenEnable(NanoHTTPD.IHTTPSession session) throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject jsonObject = new JSONObject();

            if (BaseActivity.screenLocked) {
                BaseActivity.screenLocked = false;
                jsonObject.put("message", "Blackscreen enabled");
                AppLogger.notice(TAG, "Blackscreen enabled from API");
            } else {
                jsonObject.put("message", "Blackscreen already enabled");
                AppLogger.notice(TAG, "Blackscreen already enabled from API");
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Asks the app to show its info window through a package-scoped broadcast and answers at once,
     * without waiting for the window.
     */
    private NanoHTTPD.Response showInfo(NanoHTTPD.IHTTPSession session) throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {

            Intent intent = new Intent("ACTION_SHOW_INFO_WINDOW");
            intent.setPackage(mContext .getPackageName());
            mContext.sendBroadcast(intent);

            JSONObject response = new JSONObject();
            response.put("message", "Info window shown");

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    response.toString());

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Forwards a device command from a POST body with command, method and data strings. Any
     * missing key makes getString throw, which is logged and rethrown. A device outside the three
     * supported families still gets 200, with a message saying the command is unsupported.
     */
    private NanoHTTPD.Response postCommand(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws NanoHTTPD.ResponseException, IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            String message;

            JSONObject bodyJson = new JSONHelper().decryptIfNeeded(session);
            JSONObject postJson = new JSONObject();
            String[] command = new String[10];

            try {
                command[0] = bodyJson.getString("command");
                AppLogger.info(TAG + " postCommand", "command: %s",command[0]);
                command[1] = bodyJson.getString("method");
                AppLogger.info(TAG + " postCommand", "method: %s",command[1]);
                command[2] = bodyJson.getString("data");
                AppLogger.info(TAG + " postCommand", "data: %s",command[2].replace('~','"'));
            } catch (Exception e) {
                AppLogger.error(TAG, "Failed to read the command", e);
                throw e;
            }

            // The data field uses '~' in place of double quotes; for example "{~a~:1}" becomes
            // {"a":1} before parsing. If the text is not valid JSON after the swap, JSONException
            // is thrown.
            JSONObject postData = new JSONObject(command[2].replace('~','"'));

            if(DeviceInfo.isIAdea()) {
                message = "POST COMMAND executed";
                Utils.IAdea_command(command[0], postData, command[1]);
            } else if(DeviceInfo.isQbic()){
                message = "POST COMMAND executed";
                Utils.Qbic_command(command[0], postData, command[1]);
            } else if(DeviceInfo.isAurora() ){
                message = "POST COMMAND executed";
                // This family takes only the command string; method and data are not passed on.
                Utils.Aurora_command(command[0]);
            }
            else {
                message = "Device does not support POST COMMAND functionality";
                AppLogger.error(TAG, message);
            }

            postJson.put("message", message);

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    postJson.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Returns the per-endpoint statistics collected by interpret, for GET.
     */
    private NanoHTTPD.Response statApi(NanoHTTPD.IHTTPSession session) {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    ApiStatsManager.getStatsAsJsonString()
            );
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Clears the statistics gathered by interpret and answers {"message":"OK"}.
     */
    private NanoHTTPD.Response statReset(NanoHTTPD.IHTTPSession session) throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject response = new JSONObject();
            ApiStatsManager.clearStats();

            response.put("message", "OK");

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    response.toString()
            );
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Wipes and reinitialises the local database from a POST. It clears every table DatabaseHelper
     * lists under a forced lock, runs Database.initDatabase and sets the database version. It then
     * unlocks, invalidates caches, sends the sync-needed broadcast and restarts the screensaver
     * download and the skin task. Errors answer 500 with the exception message. The finally block
     * repeats the unlock, flag reset and overlay hide on every exit, including after the success
     * and error returns.
     */
    private NanoHTTPD.Response resetNetwork(
            NanoHTTPD.IHTTPSession session) {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            Boolean prevDBresetStatus = false;
            try {
                toggleLoadingOverlay(true, "reset_network");
                // The body is parsed after the overlay is shown, so a malformed body still hides
                // the overlay through the catch and finally blocks.
                JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
                // App.dbResetActive stays true while tables are cleared and the database is
                // initialised.
                App.dbResetActive = true;

                App.lockDatabase("force");

                Class[] classes = DatabaseHelper.getDatabaseClasses();
                for (int i = 0; i < classes.length; i++) {
                    Utils.getDatabaseHelper(App.getContext()).clearTable(classes[i]);
                }

                Database.initDatabase();
                deviceInfo.updateLastAppStartup();

                // Example: body {"version":"1700"} sets version 1700. With no version key, or a
                // JSON null, the current time in milliseconds is used. A non-numeric string throws
                // and answers 500.
                if (!bodyJson.isNull("version")) {
                    deviceInfo.setDbVersion(Long.parseLong(bodyJson.getString("version")));
                } else {
                    deviceInfo.setDbVersion(System.currentTimeMillis());
                }
                App.unlockDatabase("force");
                ApiCacheManager.invalidateAll();
                broadcastSyncNeeded();
                prevDBresetStatus = false;
                App.dbResetActive = prevDBresetStatus;
                toggleLoadingOverlay(false, "");
                BaseActivity.touchEnabled = true;
                // dbResetDone is set only on the success path.
                App.dbResetDone = true;
                ScreenSaverDownloader.downloadScreenSaver();
                // The skin task runs on its own thread, so the response does not wait for it.
                new Thread(new SkinTask()).start();
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", "{\"response\":\"OK\"}");

            } catch (Exception e) {
                AppLogger.error(TAG, "Db init error: %s", e.getMessage());
                App.unlockDatabase("force");
                App.dbResetActive = false;
                toggleLoadingOverlay(false, "");
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
            } finally {
                App.unlockDatabase("force");
                App.dbResetActive = prevDBresetStatus;
                toggleLoadingOverlay(false, "");
            }

        } else {
            App.dbResetActive = false;
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Restores a backup sent as a POST body. It clears and reinitialises every table as
     * resetNetwork does, loads the body through DatabaseJSON.fromJson, clears the stored OAuth
     * token and takes the version from meta.version when present. On success it unlocks,
     * broadcasts sync-needed and restarts the screensaver download and the skin task. Errors
     * answer 500 with the message, and the finally block repeats the unlock, flag reset and
     * overlay hide.
     */
    private NanoHTTPD.Response restoreNetwork(
            NanoHTTPD.IHTTPSession session)
            throws NanoHTTPD.ResponseException, IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            // Decryption happens before the overlay and the lock, so a body that cannot be
            // decrypted fails before any table is touched.
            JSONObject bodyJson = new JSONHelper().decryptIfNeeded(session);
            toggleLoadingOverlay(true, "loading_backup");
            App.dbResetActive = true;
            try {
                App.lockDatabase("force");

                Class[] classes = DatabaseHelper.getDatabaseClasses();
                for (int i = 0; i < classes.length; i++) {
                    Utils.getDatabaseHelper(App.getContext()).clearTable(classes[i]);
                }
                Database.initDatabase();
                deviceInfo.updateLastAppStartup();

                Database databaseObject = new DatabaseJSON().fromJson(bodyJson);
                ApiCacheManager.invalidateAll();

                deviceInfo.updateLastDbUpdateTime();
                updateSelfDeviceInfo();

                new OAuthToken().clearFromSharedPreferences();
                databaseObject.gatherData();

                // Example: {"meta":{"version":42}} sets version 42. Without meta or meta.version,
                // the version is not changed here.
                if (!bodyJson.isNull("meta") && !bodyJson.optJSONObject("meta").isNull("version")) {
                    deviceInfo.setDbVersion(bodyJson.optJSONObject("meta").getLong("version"));
                }

                App.unlockDatabase("force");
                broadcastSyncNeeded();
                App.dbResetActive = false;
                toggleLoadingOverlay(false, "");
                BaseActivity.touchEnabled = true;
                ScreenSaverDownloader.downloadScreenSaver();
                new Thread(new SkinTask()).start();

                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", "{\"response\":\"OK\"}");

            } catch (Exception e) {
                App.unlockDatabase("force");
                App.dbResetActive = false;
                toggleLoadingOverlay(false, "");
                AppLogger.error(TAG, "Error restoring db data : %s", e);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
            } finally {
                App.unlockDatabase("force");
                App.dbResetActive = false;
                toggleLoadingOverlay(false, "");
            }

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Performs a factory reset from a POST, but only when the body's data equals the value
     * Utils.getSHA1 returns for the device id. A mismatch still answers 200, with an
     * "Unauthorized" message. A missing data key throws, is logged and is rethrown.
     */
    private NanoHTTPD.Response factoryReset(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            JSONObject jsonObject = new JSONObject();

            try {

                String deviceID = DeviceIdHelper.getDeviceId();
                deviceID = Utils.getSHA1(deviceID);
                String data = bodyJson.getString("data");

                // deviceID is checked for null first, and equals is called on it, so data must
                // match it exactly, including letter case.
                if (deviceID != null && deviceID.equals(data)) {
                    jsonObject.put("message", "FACTORY RESET executed");
                    AppLogger.info(TAG, "factoryReset: FACTORY RESET executed");
                    Utils.factoryReset(mContext);
                } else {
                    jsonObject.put("message", "Unauthorized FACTORY RESET request.");
                    AppLogger.info(TAG, "factoryReset: Unauthorized FACTORY RESET request ");
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "factoryReset: Failed to read the data", e);
                throw e;
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Uses the same device id check as factoryReset. On a match it broadcasts ACTION_CLEAR_DATA
     * and answers 200; on a mismatch it answers 405 with an "Unauthorized" message.
     */
    private NanoHTTPD.Response clearData(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            JSONObject jsonObject = new JSONObject();

            try {

                String deviceID = DeviceIdHelper.getDeviceId();
                deviceID = Utils.getSHA1(deviceID);
                String data = bodyJson.getString("data");

                if (deviceID != null && deviceID.equals(data)) {
                    jsonObject.put("message", "CLEAR DATA executed");
                    AppLogger.info(TAG, "clearData: CLEAR DATA executed");
                    Intent intent = new Intent("ACTION_CLEAR_DATA");
                    mContext .sendBroadcast(intent);
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.OK,
                            "application/json",
                            jsonObject.toString());
                } else {
                    jsonObject.put("message", "Unauthorized CLEAR DATA request.");
                    AppLogger.info(TAG, "clearDatas: Unauthorized CLEAR DATA request ");
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "clearData: Failed to read the data", e);
                throw e;
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED,
                    "application/json",
                    jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Opens the door from a POST after the same device id check. A match with a successful pulse
     * answers 200. A failed pulse or a mismatch answers 405 with a message saying which one
     * happened.
     */
    private NanoHTTPD.Response adminOpenDoor(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws NanoHTTPD.ResponseException, IOException, JSONException {

        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            JSONObject jsonObject = new JSONObject();

            try {

                String deviceID = DeviceIdHelper.getDeviceId();
                deviceID = Utils.getSHA1(deviceID);
                String data = bodyJson.getString("data");

                if (deviceID != null && deviceID.equals(data)) {
                    jsonObject.put("message", "Admin open door executed");
                    AppLogger.info(TAG, "adminOpenDoor: Admin open door executed");
                    if (DoorController.triggerDoorPulse(Constants.DOOR_PULSE_DURATION)) {
                        AppLogger.success(TAG, "Door pulse triggered successfully.");
                        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", "{\"response\":\"OK\"}");
                    } else {
                        AppLogger.error(TAG, "Failed to trigger door pulse.");
                        jsonObject.put("message", "Failed to trigger door pulse.");
                    }
                } else {
                    jsonObject.put("message", "Unauthorized Open Door request.");
                    AppLogger.info(TAG, "adminOpenDoor: Unauthorized Open Door request ");
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "adminOpenDoor: Failed to read the data", e);
                throw e;
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED,
                    "application/json",
                    jsonObject.toString());

        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * After the device id check, broadcasts ACTION_EXIT_APPLICATION and answers 200; a mismatch
     * answers 405.
     */
    private NanoHTTPD.Response exitApplication(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters)
            throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            JSONObject jsonObject = new JSONObject();

            try {

                String deviceID = DeviceIdHelper.getDeviceId();
                deviceID = Utils.getSHA1(deviceID);
                String data = bodyJson.getString("data");

                if (deviceID != null && deviceID.equals(data)) {
                    jsonObject.put("message", "EXIT APPLICATION executed");
                    AppLogger.info(TAG, "exitApplication: EXIT APPLICATION executed");

                    Intent intent = new Intent("ACTION_EXIT_APPLICATION");
                    mContext .sendBroadcast(intent);
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.OK,
                            "application/json",
                            jsonObject.toString());
                } else {
                    jsonObject.put("message", "Unauthorized EXIT APPLICATION request.");
                    AppLogger.info(TAG, "exitApplication: Unauthorized EXIT APPLICATION request ");
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "exitApplication: Failed to read the data", e);
                throw e;
            }

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED,
                    "application/json",
                    jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Always throws SecurityException; themeReload and themeReverse both end as interpret's 500.
     */
    private NanoHTTPD.Response reloadTestTheme() {
        String message = "This endpoint only works in debug mode";
        AppLogger.error(TAG, "themeReload : SecurityException  : %s", message);
        throw new SecurityException(message);
    }

    private NanoHTTPD.Response reverseTestTheme() {
        String message = "This endpoint only works in debug mode";
        AppLogger.error(TAG, "themeReload : SecurityException  : %s", message);
        throw new SecurityException(message);
    }

    /**
     * Always throws SecurityException, so themeUpload is answered with interpret's 500.
     */
    private NanoHTTPD.Response uploadTestTheme(
            NanoHTTPD.IHTTPSession session)
    {
        String message = "This endpoint only works in debug mode";
        AppLogger.error(TAG, "themeUpload : SecurityException  : %s", message);
        throw new SecurityException(message);
    }

    /**
     * The test folder is deleted and recreated first, so files from an earlier skin are removed.
     * Each entry is resolved against the folder and skipped when its canonical path lies outside
     * it, and files are copied in 1 KB chunks. A failure on one file is logged and extraction goes
     * on. A failure opening or reading the archive stops extraction, but the orientation is still
     * loaded.
     */
    private void unzipAndSaveContents(File file) {
        // Extracts the zipped skin into the test folder and loads its theme orientation

        File folder = new File(App.getTestFolderPath());
        AppLogger.info(TAG, "Skin unzipping: %d" , file.length());

        if (folder.exists()) {
            AppLogger.info(TAG, "Skin deleting: %s" , folder.getAbsolutePath());
            deleteRecursive(folder);
        }

        folder.mkdirs();
        AppLogger.info(TAG, "Skin creating directory : %s " , folder.getName());

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;
            byte[] buffer = new byte[1024];

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                AppLogger.info(TAG, "Skin extracting : %s " , entryName);

                File outputFile = new File(folder, entryName);

                // Skips entry names such as "../x" that would resolve outside the test folder.
                if (!isInsideFolder(folder, outputFile)) {
                    AppLogger.info(TAG, "Skin skipping entry outside folder: %s " , entryName);
                    zis.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    outputFile.mkdirs();
                    AppLogger.info(TAG, "Skin creating directory : %s " , outputFile.getPath());
                } else {
                    // Parent directories are created for file entries too, because an archive may
                    // list a file before its directory entry, or without one.
                    outputFile.getParentFile().mkdirs();
                    AppLogger.info(TAG, "Skin creating directory : %s " , outputFile.getParentFile().getPath());
                    try (OutputStream outputStream = new FileOutputStream(outputFile)) {
                        int len;
                        // zis.read returns data only up to the end of the current entry, so this
                        // loop copies just this one file.
                        while ((len = zis.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, len);
                        }
                        AppLogger.info(TAG, "Skin extracting file finished: %s " , outputFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.info(TAG, "Skin Error extracting file: %s " , outputFile.getPath());
                    }
                }

                zis.closeEntry();
            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info(TAG, "Skin Error extracting directory " );
        }
        AppLogger.info(TAG, "Skin finished extracting " );
        AppLogger.info(TAG, "Skin load theme orientation " );
        Utils.loadThemeOrientation(folder.getAbsolutePath(),"");

    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator is
     * appended so that a sibling sharing the prefix is rejected. With base /data/test,
     * /data/test/a.png passes, while /data/test2/a.png and /data/x fail; the folder itself passes
     * through the equals test.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Deletes the children before the folder itself, because File.delete cannot remove a non-empty
     * directory. listFiles can return null on an I/O error, and then only this entry's delete is
     * tried. Delete results are ignored.
     */
    private void deleteRecursive(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        folder.delete();
    }

    /**
     * Answers GET with the sensor readings that IotSensorResponseBuilder assembles.
     */
    private NanoHTTPD.Response sensor(
            NanoHTTPD.IHTTPSession session)
    {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject jsonObject = IotSensorResponseBuilder.build();

            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Sets the LED colour from a POST body and echoes the body. The result is upper-cased,
     * stripped of '#', and must be six hex digits, or "000000" is used instead. Example:
     * {"red":"ff","green":"80"} gives "FF8000", {"color":"#1a2b3c"} gives "1A2B3C", and
     * {"color":"FFF"} falls back to "000000".
     */
    private NanoHTTPD.Response led(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);

            String color = bodyJson.optString("color", "000000");
            String redStr = bodyJson.optString("red", "00");
            String greenStr = bodyJson.optString("green", "00");
            String blueStr = bodyJson.optString("blue", "00");
            String luminance = bodyJson.optString("luminance", "");
            String ledBars = bodyJson.optString("led_bars", "");

            // An explicit "000000" counts as a missing colour, so the red, green and blue strings
            // are joined in that case too.
            if (color.equals("000000") || color.isEmpty()) {
                color = redStr + greenStr + blueStr;
            }

            color = color.toUpperCase().replace("#", "");

            if (!color.matches("^[0-9A-F]{6}$")) {
                String message =  "Invalid color format : " + color;
                AppLogger.error(TAG, "LED : IllegalArgumentException  : %s", message);

                color = "000000"; // Use default value if invalid
            }

            // luminance and led_bars are passed on unchecked as strings, and are empty when
            // absent.
            LedLight.setColor(color, luminance, ledBars);

            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", bodyJson.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Shows a toast from a POST body. length "long" gives a long toast, and any other value a
     * short one; text size is -1 when not given. The toast is posted to the main looper because
     * Android toasts need a looper thread, and the response returns without waiting for it.
     */
    private NanoHTTPD.Response showToast(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, JSONException {

        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);

            String message = bodyJson.optString("text", "");
            String durationStr = bodyJson.optString("length", "short");
            String backgroundColor = bodyJson.optString("background_color", null);
            String textColor = bodyJson.optString("text_color", null);
            String shadowColor = bodyJson.optString("text_shadow_color", null);
            int textSize = bodyJson.optInt("text_size", -1);

            int duration = durationStr.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            new Handler(Looper.getMainLooper()).post(
                    new ToastTask(this, message, duration, backgroundColor, textColor, shadowColor, textSize));

            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", bodyJson.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }

    }

    /**
     * Triggers one barcode scan on supported scanner devices and waits for the result.
     * synchronized lets only one scan run at a time on this interpreter instance. The trigger
     * broadcast passes 5 as the scan timeout, and the request waits 6 seconds on a one-slot queue
     * that a per-call receiver fills. A timeout answers 408, an empty barcode answers 200 with an
     * error status, and a barcode answers 200 after Validation.processScannerData handles it with
     * the body's action.
     */
    private synchronized NanoHTTPD.Response scanner(NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters) throws NanoHTTPD.ResponseException, IOException, InterruptedException, JSONException {
        // The device check comes before the method check, so unsupported devices reject every
        // method.
        if (!DeviceInfo.isNewland()) {
            return rejectWithNotSupportedOperation(session);
        }

        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            if (bodyJson.isNull("action")) {
                AppLogger.info(TAG, "Scanner GET response sent : %s", NanoHTTPD.Response.Status.BAD_REQUEST);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", bodyJson.toString());
            }

            String action = bodyJson.optString("action", "");

            ArrayBlockingQueue<String> scanResultQueue = new ArrayBlockingQueue<>(1);
            ScannerResultReceiver receiver = new ScannerResultReceiver(scanResultQueue);
            IntentFilter filter = new IntentFilter("elmeno.action.SCANNER_RESULT");

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13, registerReceiver needs an explicit export flag; this
                    // receiver is registered as exported.
                    mContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(receiver, filter);
                }

                Intent intent = new Intent("elmeno.action.SCANNER_TRIG");
                intent.putExtra("SCAN_TIMEOUT", 5);
                mContext.sendBroadcast(intent);

                // Waiting 6 seconds, longer than the 5 passed as SCAN_TIMEOUT, leaves time for the
                // scanner's own "TIMEOUT" result to arrive. null means nothing at all came in
                // time.
                String scannedData = scanResultQueue.poll(6, TimeUnit.SECONDS);
                JSONObject responseJson = new JSONObject();

                if (scannedData == null || "TIMEOUT".equals(scannedData)) {
                    AppLogger.warn(TAG, "Scanner timed out or no barcode was read");
                    responseJson.put("status", "error");
                    responseJson.put("message", "Scan timed out");
                    ToastHelper.showTranslatedToast(mContext, "scanner_failed");
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.REQUEST_TIMEOUT, "application/json", responseJson.toString());
                }

                if ("EMPTY_BARCODE".equals(scannedData)) {
                    AppLogger.error(TAG, "Scanner succeeded but returned empty barcode");
                    responseJson.put("status", "error");
                    responseJson.put("message", "Scan successful but no barcode was read");
                    ToastHelper.showTranslatedToast(mContext, "scanner_failed");
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", responseJson.toString());
                }

                AppLogger.success(TAG, "Scanner successful, barcode read: %s", scannedData);
                responseJson.put("status", "ok");
                responseJson.put("barcode", scannedData);
                Validation.processScannerData(scannedData, action);

                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", responseJson.toString());

            } finally {
                // Unregistering in finally removes the receiver on every exit, including an
                // exception while waiting.
                mContext.unregisterReceiver(receiver);
            }
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Passes a POST body's method and id strings to RoomserviceHelper; a missing or null key
     * answers 400 and echoes the body.
     */
    private NanoHTTPD.Response roomService(NanoHTTPD.IHTTPSession session) throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
            if (bodyJson.isNull("method") || bodyJson.isNull("id")) {
                AppLogger.info(TAG, "Room service response sent : %s", NanoHTTPD.Response.Status.BAD_REQUEST);
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "application/json", bodyJson.toString());
            }

            String action = bodyJson.getString("method");
            String id = bodyJson.getString("id");

            RoomserviceHelper.handleRequest(action, id, mContext);

            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", bodyJson.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * POST sets the media volume from the body's volume percentage; a missing or non-numeric value
     * becomes 0 through optInt. GET reports the current percentage, and any other method is
     * rejected.
     */
    private NanoHTTPD.Response volume(NanoHTTPD.IHTTPSession session) throws Exception {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);

            int requestedVolumeLevel = bodyJson.optInt("volume");
            volumeHelper.setMediaVolumePercent(requestedVolumeLevel);

            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", bodyJson.toString());
        }
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            JSONObject jsonObject = new JSONObject();

            int currentVolLevel = volumeHelper.getCurrentMediaVolumePercent();
            jsonObject.put("volume", currentVolLevel);
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Stops reservation fetching. The service for every pending fetch intent is stopped, the
     * failure counter and intent list are reset, the fetch thread is interrupted and dropped, and
     * fetch_end is set. With no pending intents, this reset happens only when calendar_type is
     * "local". Exceptions are only logged; a missing calendar_type makes equals throw and is
     * logged the same way.
     */
    private void resetFetch() {
        Intent intent_to_stop;
        try {
            if(ReservationFetchTask.intents.size() > 0 ){
                for(Intent i : ReservationFetchTask.intents) {
                    intent_to_stop = i;
                    mContext.stopService(intent_to_stop);
                }

                ReservationFetchTask.failed_fetch_counter = 0;
                ReservationFetchTask.intents.clear();
                ReservationFetchTask.fetchThread.interrupt();
                ReservationFetchTask.fetchThread = null;
                ReservationFetchTask.fetch_end = true;
            }
            else
            {
                PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
                String calendarType = preferenceStore.getValue("calendar_type");
                if (calendarType.equals("local")) {

                    ReservationFetchTask.failed_fetch_counter = 0;
                    ReservationFetchTask.intents.clear();
                    if(ReservationFetchTask.fetchThread != null){
                        ReservationFetchTask.fetchThread.interrupt();
                    }
                    ReservationFetchTask.fetchThread = null;
                    ReservationFetchTask.fetch_end = true;
                }
            }

        }
        catch(Exception e)
        {
            AppLogger.error(TAG,"Exception : %s",e.getMessage());
        }
    }

    /**
     * Sets the maintenance flag before calling Utils.maintenance, then answers for GET.
     */
    private NanoHTTPD.Response maintenance(
            NanoHTTPD.IHTTPSession session)
            throws JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {
            deviceInfo.setMaintenanceMode(true);
            Utils.maintenance(mContext);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", "Maintenance mode requested");

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    jsonObject.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Lets a client show or hide the loading overlay directly. Defaults are hidden, duration 300
     * and "Please wait...". Unlike toggleLoadingOverlay, the text is sent as given, without
     * translation.
     */
    private NanoHTTPD.Response loading(
            NanoHTTPD.IHTTPSession session)
            throws NanoHTTPD.ResponseException, IOException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);

            boolean visible = bodyJson.optBoolean("visible", false);
            int duration = bodyJson.optInt("duration", 300);
            String text = bodyJson.optString("text", "Please wait...");

// Create a broadcast intent
            Intent intent = new Intent("ACTION_TOGGLE_LOADING");
            intent.putExtra("visible", visible);
            intent.putExtra("duration", duration);
            intent.putExtra("text", text);
            intent.setPackage(mContext .getPackageName());
            mContext .sendBroadcast(intent);

            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", bodyJson.toString());
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Returns log lines for GET. date names the log file and must be a plain file name; with no
     * date the current log file is read, and log_level defaults to "V". Example:
     * ?date=app.log&log_level=E reads app.log at level E, while ?date=../x answers 400.
     */
    private NanoHTTPD.Response getLog(NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters) throws FileNotFoundException, JSONException {
        if (session.getMethod() == NanoHTTPD.Method.GET) {

            String date = getStringQueryParameter(parameters.get("date"));
            String logLevel = getStringQueryParameter(parameters.get("log_level"));

            if (date != null && !isPlainFileName(date)) {
                AppLogger.error(TAG, "getLog: Invalid log file name requested: %s", date);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.BAD_REQUEST,
                        "text/plain",
                        "Bad Request");
            }

            String logFileAtributed = (date == null) ? App.getCurrentLogFileName() : date;
            String logLevelAtributed = (logLevel == null) ? "V" : logLevel;

            String returnString = (new LogReader()).getLogWithFileNameList(logFileAtributed, logLevelAtributed).toString();

            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.OK,
                    "application/json",
                    returnString);
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Accepts only a bare name: not empty, not "." or "..", with no slash or backslash, and
     * unchanged by File.getName. "app.log" passes, while "logs/app.log" and ".." fail.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty()
                && !name.equals(".")
                && !name.equals("..")
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.equals(new File(name).getName());
    }

    /**
     * Accepts POSTed IoT sensor reports only when the matching enable preference is "1". A
     * disabled feature answers 403 and logs the sender's IP. Invalid JSON and events the helper
     * does not process answer 400, and exceptions from the helper answer 500.
     */
    private NanoHTTPD.Response iotMilesight(
            NanoHTTPD.IHTTPSession session)
    {
        if (session.getMethod() == NanoHTTPD.Method.POST) {
            String remoteIp = session.getHeaders().get("remote-addr");

            PreferenceStore preference = new PreferenceStore(App.getContext());
            String iotMilesightEnabled = preference.getValue("enable_iot_milesight");

            if (iotMilesightEnabled != null &&  "1".equals(iotMilesightEnabled)) {
                JSONObject jsonObject;
                try {
                    jsonObject = JSONHelper.parseJsonAsObject(session);
                } catch (Exception e) {
                    AppLogger.error(TAG, "iotMilesight: Invalid JSON from " + remoteIp + ": " + e.getMessage());
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.BAD_REQUEST,
                            "text/plain",
                            "Bad Request"
                    );
                }

                try {
                    boolean deviceEventProcessed = IotMilesightHelper.processEvent(jsonObject, remoteIp);

                    if (!deviceEventProcessed) {
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.BAD_REQUEST,
                                "text/plain",
                                "Bad Request"
                        );
                    }

                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.OK,
                            "application/json",
                            "{\"response\":\"OK\"}");
                } catch (Exception e) {
                    AppLogger.error(TAG, "iotMilesight: Failed to process Milesight report", e);
                    return NanoHTTPD.newFixedLengthResponse(
                            NanoHTTPD.Response.Status.INTERNAL_ERROR,
                            "text/plain",
                            "Internal Server Error"
                    );
                }

            } else {
                AppLogger.warn(TAG, "iotMilesight: Milesight IoT is not enabled. Returning 403 to the device with IP: " + remoteIp);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.FORBIDDEN,
                        "text/plain",
                        "Forbidden"
                );
            }
        } else {
            return rejectWithNotSupportedOperation(session);
        }
    }

    /**
     * Handles a button and NFC device that polls with GET and reports events with POST, identified
     * by the action and mac query parameters. Missing either one answers 400 before the enable
     * preference is checked, and a disabled feature answers 403. Any exception while handling the
     * event answers 500.
     */
    private NanoHTTPD.Response iotPukk(
            NanoHTTPD.IHTTPSession session, Map<String, List<String>> parameters) {

        NanoHTTPD.Method method = session.getMethod();
        String action = null;
        String mac = null;

        // Only the first value of each query parameter is used.
        List<String> actionParams = parameters.get("action");
        if (actionParams != null && !actionParams.isEmpty()) {
            action = actionParams.get(0);
        }

        List<String> macParams = parameters.get("mac");
        if (macParams != null && !macParams.isEmpty()) {
            mac = macParams.get(0);
        }

        String remoteIp = session.getHeaders().get("remote-addr");

        if (action == null || mac == null) {
            AppLogger.error(TAG, "iotPukk: Missing required query parameters (action or mac). Returning 400.");
            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.BAD_REQUEST,
                    "text/plain",
                    "Bad Request"
            );
        }

        PreferenceStore preference = new PreferenceStore(App.getContext());
        String iotPukkEnabled = preference.getValue("enable_iot_pukk");
        String iotPukkNFCEnabled = preference.getValue("iot_pukk_nfc_open_door");

        if (iotPukkEnabled != null && "1".equals(iotPukkEnabled)) {

            String deviceName = "ProDVX";
            String modelName = "PuKK";
            String config = "pukk";

            // The device store is updated only when the MAC differs, ignoring case, from the last
            // one seen, so repeated polls from one device do not rewrite it each time.
            if (!IotDeviceStore.lastPukkMac.equalsIgnoreCase(mac)) {
                IotDeviceStore.lastPukkMac = mac;
                IotDeviceStore.addOrUpdateDevice(mac, remoteIp, deviceName, modelName, config, true);
            }

            try {
                if (method == NanoHTTPD.Method.GET) {
                    if ("poll".equals(action)) {
                        AppLogger.info(TAG, "iotPukk: [GET POLL] Device MAC: " + mac);
                        // A poll answers with an LED command built from the current LedLight
                        // colour values.
                        JSONObject responseJson = IotPukkHelper.createSetLeds(100, LedLight.getRed(), LedLight.getGreen(), LedLight.getBlue(), 0);

                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    }
                } else if (method == NanoHTTPD.Method.POST) {
                    AppLogger.info(TAG, "iotPukk: [POST EVENT] Action: " + action + " | MAC: " + mac);

                    if ("nfc".equals(action)) {
                        JSONObject bodyJson = JSONHelper.parseJsonAsObject(session);
                        JSONObject dataBlock = bodyJson.optJSONObject("data");

                        String nfcValue = "empty";
                        String nfcId = "unknown";

                        if (dataBlock != null) {
                            nfcId = dataBlock.optString("nfcId", "unknown");
                            nfcValue = dataBlock.optString("nfcValue", "empty");
                        }

                        AppLogger.info(TAG, "iotPukk: [NFC DATA] ID: " + nfcId + ", Value: " + nfcValue);
                        // When no data object arrives, nfcId stays "unknown". That value is
                        // non-empty, so it still goes to validation when NFC door opening is
                        // enabled.
                        if(nfcId != null && !nfcId.isEmpty()) {
                            if(iotPukkNFCEnabled != null && "1".equals(iotPukkNFCEnabled)) {
                                AppLogger.info(TAG, "iotPukk: Processing NFC data for door open action.");
                                Validation.processNfcData(nfcId, nfcId, "nfc_open_door");
                            } else {
                                AppLogger.error(TAG, "iotPukk: NFC Open Door action is not enabled. No action taken.");
                            }
                        } else {
                            AppLogger.error(TAG, "iotPukk: NFC value is empty or null. No action taken.");
                        }


                        // NFC events answer 204 with an empty body whether or not validation ran.
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.NO_CONTENT,
                                "text/plain",
                                ""
                        );
                    } else if ("short_press".equals(action)) {
                        JSONObject responseJson = new JSONObject();
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    } else if ("long_press_3s".equals(action)) {
                        JSONObject responseJson = new JSONObject();
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    } else if ("long_press_5s".equals(action)) {
                        // Besides returning an LED command, this action runs the door validation
                        // with a fixed id.
                        JSONObject responseJson = IotPukkHelper.createSetLedsBreathe(100, 0, 255, 0, 0, 500);

                        // long_press_5s is handled as the universal door open signal
                        String universalNFCId = "FFFFFFFF";
                        Validation.processNfcData(universalNFCId, universalNFCId, "nfc_open_door");

                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    } else if ("long_press_15s".equals(action)) {
                        JSONObject responseJson = new JSONObject();
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    } else if ("double_press".equals(action)) {
                        // A double press only answers with a breathing LED command; no other
                        // action is taken.
                        JSONObject responseJson = IotPukkHelper.createSetLedsBreathe(100, 255, 0, 0, 0, 500);

                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    } else if ("multiple_press".equals(action)) {
                        JSONObject responseJson = new JSONObject();
                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.OK,
                                "application/json",
                                responseJson.toString()
                        );
                    } else {
                        // POST actions not listed above answer 204, so the device receives no
                        // command.
                        AppLogger.info(TAG, "iotPukk: No command to issue for action: " + action);

                        return NanoHTTPD.newFixedLengthResponse(
                                NanoHTTPD.Response.Status.NO_CONTENT,
                                "text/plain",
                                ""
                        );
                    }
                } else {
                    return rejectWithNotSupportedOperation(session);
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "iotPukk: Failed to process PuKK event", e);
                return NanoHTTPD.newFixedLengthResponse(
                        NanoHTTPD.Response.Status.INTERNAL_ERROR,
                        "text/plain",
                        "Internal Server Error"
                );
            }
            // Reached only by a GET whose action is not "poll". This call throws, so the device
            // receives interpret's 500.
            return rejectWithNotSupportedOperation(session);
        } else {
            AppLogger.warn(TAG, "iotPukk: PuKK IoT is not enabled. Returning 403 to the device with MAC: " + mac + " and IP: " + remoteIp);
            return NanoHTTPD.newFixedLengthResponse(
                    NanoHTTPD.Response.Status.FORBIDDEN,
                    "text/plain",
                    "Forbidden"
            );
        }
    }

    /**
     * Never returns: it logs and throws UnsupportedOperationException naming the method, which
     * interpret answers as a 500. The return type lets handlers write return
     * rejectWithNotSupportedOperation(session) in any branch.
     */
    private static NanoHTTPD.Response rejectWithNotSupportedOperation(
            NanoHTTPD.IHTTPSession session) {
        String message = "Method " + session.getMethod() + " is not supported by this endpoint";
        AppLogger.error(TAG, "UnsupportedOperationException : %s", message );
        throw new UnsupportedOperationException(message);
    }

    /**
     * Always throws SecurityException, so upgrade is answered with interpret's 500.
     */
    private NanoHTTPD.Response upgradeApkTest()  {
        String message = "This endpoint only works in debug mode";
        AppLogger.error(TAG, "UpgradeAPk : SecurityException  : %s", message );
        throw new SecurityException(message);
    }

    /**
     * True only when the parameter exists and its first value is "true" in any letter case; "1",
     * "yes" or an absent parameter give false.
     */
    private static boolean getBooleanQueryParameter(List<String> parameter) {
        return parameter != null && parameter.get(0) != null && Boolean.parseBoolean(parameter.get(0));
    }

    /**
     * Returns the first value of the parameter, or null when the parameter is absent.
     */
    private static String getStringQueryParameter(List<String> parameter) {
        if (parameter == null) return null;

        return parameter.get(0);
    }
}
