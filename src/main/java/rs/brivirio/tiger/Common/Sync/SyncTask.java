/*
 * Exchanges sync state between this device and its peers over plain HTTP. A run starts a
 * background thread that walks the stored Device rows, probes each online remote peer and queues
 * an asynchronous get_sync_data request to it. The response handler reconciles the OAuth token,
 * stores the peer's device record and posts the room reservations the peer lacks. It then asks a
 * static post policy whether to post the whole local database as well. The calendar type is cached
 * in a static field at the start of each run and read by those later handlers, and each post the
 * policy allows is closed by a postFinished call.
 */
package rs.brivirio.tiger.Common.Sync;

import android.net.Uri;
import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import java.util.concurrent.ThreadLocalRandom;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Calendar.OAuthToken;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Helpers.DatabaseExecutor;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Database;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.JSON.DatabaseJSON;
import rs.brivirio.tiger.Models.JSON.DeviceJSON;

import unnamed.AppLogger;
import unnamed.Checks;
import unnamed.CalendarDefaults;
import unnamed.DeviceIdHelper;
import unnamed.NetworkResponseException;

/**
 * Instances keep only the callback, port, service and JSON helper; the database post policy and
 * the calendar type are static, so every instance and every thread started by run shares them.
 */
public class SyncTask implements Runnable {

    private static final String TAG = SyncTask.class.getSimpleName();

    /**
     * A configured integer turned into a string so it compares directly with room id keys. It
     * marks the room that is never synced and also stands in for a device with no assigned room,
     * so such a device sends no updates.
     */
    private static final String ROOM_TO_SKIP_OR_OVERVIEW =
            String.valueOf(App.getIntFromValues(CalendarDefaults.DEFAULT_ROOM_NO_SYNC));

    /**
     * Encrypts outgoing bodies and decrypts incoming ones when the helper decides this is needed;
     * each task instance has its own.
     */
    private final JSONHelper jsonHelper;

    /**
     * Written by the sync thread at the start of each run and read by response callbacks that may
     * run later on another thread. The handlers call equals on it to compare it with "icalendar"
     * and "local", so a null value would throw into their catch block.
     */
    private static String storedCalendarType = null;

    private int httpServerPort;
    /**
     * The owning service; its getHelper gives the ORMLite DatabaseHelper used for device queries
     * and device writes.
     */
    private OrmLiteBaseService<DatabaseHelper> mContext;
    /**
     * Milliseconds allowed for the reachability probe of each peer; it also appears in the
     * unreachable log message.
     */
    private static final int NETWORK_TIMEOUT = 1500;

    /**
     * Read once when the class is initialised. It is used both as the Volley timeout of a database
     * post and, doubled, as an argument of the post policy.
     */
    private static final int DB_POST_TIMEOUT_MS =
            App.getIntFromValues(CalendarDefaults.DB_POST_TIMEOUT_MS);
    /**
     * Static, so one policy tracks database posts for all peers and all SyncTask instances. The
     * fourth argument widens the timeout to long and shifts it left by one, which doubles it
     * without any risk of int overflow. The last argument supplies random jitter in [0, max).
     */
    private static final PeerDbPostPolicy dbPostPolicy = new PeerDbPostPolicy(
            App.getIntFromValues(CalendarDefaults.DB_POST_GRACE_MS),
            App.getIntFromValues(CalendarDefaults.DB_POST_MIN_BACKOFF_MS),
            App.getIntFromValues(CalendarDefaults.DB_POST_MAX_BACKOFF_MS),
            (long) DB_POST_TIMEOUT_MS << 1,
            max -> ThreadLocalRandom.current().nextLong(max)
    );

    /**
     * Called once per run from the sync thread when the device loop ends, which is before the
     * queued requests have answered.
     */
    private final SyncCallback syncCallback;

    public SyncTask(OrmLiteBaseService<DatabaseHelper> mContext, int httpServerPort, SyncCallback syncCallback) {
        this.httpServerPort = httpServerPort;
        this.syncCallback = syncCallback;
        this.mContext = mContext;
        this.jsonHelper = new JSONHelper();
    }

    /**
     * A random delay in [0, bound) ms, the jitter of the peer database post policy.
     */
    public static long nextJitterMs(long bound) {
        // ThreadLocalRandom throws IllegalArgumentException for a bound of zero or less, so
        // callers must pass a positive bound.
        return ThreadLocalRandom.current().nextLong(bound);
    }

    /**
     * The write is handed to the DatabaseExecutor at high priority, so this returns before the row
     * is stored. The "saved" log appears only after createOrUpdate has run, which inserts a new
     * row or updates the one with the same id. A null device is only logged.
     */
    private void saveDevice(final Device device) {
        if (device != null) {
            DatabaseExecutor.execute(DatabaseExecutor.Priority.HIGH, () -> {
                mContext.getHelper().getDaoObject(Device.class).createOrUpdate(device);
                AppLogger.info(TAG, "Device saved :  [%s]", device.toString());
            });
        } else {
            AppLogger.info(TAG, "Device not saved : device is null");
        }
    }

    /**
     * Reads the "device" object of a get_sync_data response, converts it and queues its save. The
     * converted Device is returned at once even though the write is still pending. When the key is
     * absent the details go to the log and to Checks.fail, and if that returns, null comes back so
     * the caller skips its device log.
     */
    private Device saveDeviceFromSyncResponse(JSONObject response)
            throws java.text.ParseException, JSONException {
        AppLogger.info(TAG, "Saving device from sync response");

        final JSONObject deviceJSON = response.optJSONObject("device");
        if (deviceJSON != null) {
            final DeviceJSON deviceResponse = new DeviceJSON();
            Device device = deviceResponse.fromJson(deviceJSON);
            saveDevice(device);
            return device;
        }

        String details = "Saving device from sync response : Device info is not found in sync response" + response;
        AppLogger.error(TAG, "Saving device from sync response : NullPointerException %s", details);
        Checks.fail(details);
        return null;
    }

    /**
     * Retrieves the device object from the post database json response
     *
     * @return Remote device matching the ipAddress
     * @throws java.text.ParseException, JSONException
     */
    private static Device getRemoteDeviceFromPostDatabaseResponse(JSONObject response, String ipAddress)
            throws java.text.ParseException, JSONException {

        final DeviceJSON deviceResponse = new DeviceJSON();
        List<Device> devices = deviceResponse.fromJson(response.optJSONArray("device"));

        // The post_db response lists devices under "device". The first entry whose IP string
        // equals the address we posted to wins, and null means none matched.
        for (Device device : devices) {
            AppLogger.info(TAG, "Device found : %s:%d", device.getIpAddress(), device.getHttpServerPort());
            if (device.getIpAddress().equals(ipAddress)) {
                AppLogger.info(TAG, "Device found is same as remote Ip address: %s : %s ", device.getIpAddress(), ipAddress);
                return device;
            }
        }
        return null;
    }

    /**
     * JSON and parse errors are logged here rather than thrown, and a missing match is only
     * logged; any other exception reaches the caller's catch.
     */
    private void saveRemoteDeviceFromPostDatabaseResponse(JSONObject response, String ipAddress) {
        try {
            AppLogger.debug(TAG, "SaveRemoteDeviceFromPostDatabaseResponse ", ipAddress);
            Device device = getRemoteDeviceFromPostDatabaseResponse(response, ipAddress);
            if (device != null) {
                saveDevice(device);
            } else {
                AppLogger.error(TAG, "Device not found in the response");
            }
        } catch (JSONException | ParseException ex) {
            AppLogger.error(TAG, "Failed to save device info: %s", ex.getMessage());
        }
    }

    /**
     * Performs GetSyncData call
     */
    private void performSync(String ip, final Integer port) {
        AppLogger.info(TAG, "Performing sync [%s:%d]", ip, port);

        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .encodedAuthority(ip + ":" + port)
                .appendPath("get_sync_data")
                .appendQueryParameter("overview_sync_enabled", "true");

        final String remoteIpAddress = ip;
        final Integer remoteHttpServerPort = port;

        // The request is only queued here, and both listeners run later when Volley delivers the
        // result. So performSync returns before any sync work happens, and run counts the peer as
        // synced at that point.
        Request request = new JsonObjectRequest(Request.Method.GET, builder.build().toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The call is counted as successful as soon as a response arrives; an exception
                // later in this handler also adds a failure record in the catch below.
                ApiStatsManager.recordOutboundMeshCall("get_sync_data", true);
                try {
                    // #6 Sync OAuth token
                    if (jsonObject.has("access_token")) {
                        OAuthToken localToken = new OAuthToken();
                        // Loads our current token and its last update time from shared preferences
                        // so they can be compared with the remote token.
                        localToken.populateFromSharedPreferences();

                        Long localTimestamp = localToken.getLastTokenUpdateTime();
                        // Grace period: an empty remote token (logout) is applied only when its
                        // timestamp is ahead of ours by more than this tolerance.
                        long clockSkewMs = App.getIntFromValues(CalendarDefaults.TOKEN_CLOCK_SKEW_TOLERANCE);

                        JSONObject tokenJson = jsonObject.getJSONObject("access_token");
                        // A missing remote timestamp defaults to 0, so that token is never applied
                        // while our own time is zero or more.
                        long remoteTimestamp = tokenJson.optLong("last_token_update_timestamp", 0);
                        String remoteAccessToken = tokenJson.optString("access_token", "");
                        String remoteRefreshToken = tokenJson.optString("refresh_token", "");
                        // The remote side counts as logged out only when both tokens are blank
                        // after trimming; a missing field defaults to "" and counts as blank.
                        boolean isEmptyToken = remoteAccessToken.trim().isEmpty() && remoteRefreshToken.trim().isEmpty();

                        // Only a strictly newer remote token is considered. With a local time of
                        // 10000 and a tolerance of 5000, an empty remote token at 12000 is ignored
                        // and one at 16000 clears ours. A non-empty token at 12000 replaces ours
                        // and invalidates the cached get_sync_data answer.
                        if (remoteTimestamp > localTimestamp) {
                            if (isEmptyToken) {
                                boolean outsideGracePeriod = remoteTimestamp > localTimestamp + clockSkewMs;
                                if (outsideGracePeriod) {
                                    // Remote logout — clear the local OAuth token
                                    localToken.updateFromJson(tokenJson);
                                    AppLogger.info(TAG, "[Sync P1] ip: %s OAuth token cleared from remote (logout)", remoteIpAddress);
                                } else {
                                    // Timestamp within tolerance — ignore the empty token
                                    AppLogger.info(TAG, "[Sync P1] ip: %s Ignored empty remote token (timestamp too close)", remoteIpAddress);
                                }
                            } else {
                                localToken.updateFromJson(tokenJson);
                                AppLogger.info(TAG, "[Sync P1] ip: %s OAuth token updated from remote", remoteIpAddress);
                                // Only a real token update invalidates the cached get_sync_data
                                // result; clearing the token on logout does not.
                                ApiCacheManager.invalidateGetSyncData();
                            }
                        } else {
                            AppLogger.info(TAG, "[Sync P1] ip: %s OAuth token local last update time [%s] : remote last update time [%s] - not updated", remoteIpAddress, localTimestamp, remoteTimestamp);
                        }
                    }

                    // #7 Save Device
                    Device device = saveDeviceFromSyncResponse(jsonObject);
                    // Device is null when the response had no device entry. A missing room or type
                    // is logged as the no-sync room or as "booking-screen".
                    if (device != null) {
                        String logRoom = device.getAssignedRoomId() != null
                                ? device.getAssignedRoomId()
                                : ROOM_TO_SKIP_OR_OVERVIEW;
                        String logType = device.getDeviceType() != null
                                ? device.getDeviceType()
                                : "booking-screen";
                        AppLogger.info(TAG, "[Sync P1] ip: %s - %s remote device saved. Assigned room id: %s type: %s", remoteIpAddress, device.getId(), logRoom, logType);
                    }

                    // #8 Prepare information about own room
                    DeviceInfo deviceInfo = new DeviceInfo();
                    String ownedRoomId;
                    // The cached self device gives our assigned room. A missing room maps to the
                    // no-sync room id, which stops the update step below.
                    Device self = ApiCacheManager.getSelfDevice();

                    // Without a cached self device, fall back to the stored room id.
                    if (self == null) {
                        ownedRoomId = new PreferenceStore(App.getContext()).getValue("room_id");
                        AppLogger.error(TAG, "[Sync P1] ip: %s - Failed to get self device from cache. Assigned room id: %s type: %s", remoteIpAddress, ownedRoomId, deviceInfo.getDeviceType());
                    } else {
                        ownedRoomId = self.getAssignedRoomId() != null
                                ? self.getAssignedRoomId()
                                : ROOM_TO_SKIP_OR_OVERVIEW;
                        AppLogger.info(TAG, "[Sync P1] ip: %s - Self device retrieved from cache. Assigned room id: %s type: %s", remoteIpAddress, ownedRoomId, deviceInfo.getDeviceType());
                    }

                    // #9 Overview screens and devices without a syncable room send no updates
                    if (deviceInfo.getDeviceType().contains("overview-screen")
                            || ROOM_TO_SKIP_OR_OVERVIEW.equals(ownedRoomId)) {
                        AppLogger.info(TAG, "[Sync P1] ip: %s - We will not send remote updates. room id: %s", remoteIpAddress, ownedRoomId);
                        // Returning here also skips syncRemote, so these devices never post their
                        // database either.
                        return;
                    }

                    // #10 If calendar is iCalendar, do not send anything
                    if (storedCalendarType.equals("icalendar")) {
                        AppLogger.info(TAG, "[Sync P1] ip: %s local calendar is iCalendar - we will not send any updates to remote", remoteIpAddress);
                        return;
                    }

                    // #11 Get the database version from the remote node
                    final Long remoteDbVersion = jsonObject.optLong("version");

                    // #12 Read reservation info
                    if (jsonObject.has("reservation_per_room_table_last_update")) {
                        AppLogger.info(TAG, "[Sync P1] ip: %s Sync JSON_RESERVATION_PER_ROOM_TABLE_LAST_UPDATE found", remoteIpAddress);
                        JSONObject roomUpdates = jsonObject.optJSONObject("reservation_per_room_table_last_update");

                        // weChanged records that some room was found newer locally; weAdded
                        // records that the peer's table already lists our room.
                        boolean weChanged = false;
                        boolean weAdded = false;
                        final List<String> roomIdsToSendData = new ArrayList<>();
                        if (roomUpdates != null) {
                            Iterator<String> keys = roomUpdates.keys();
                            // Only a "local" calendar type compares every room the peer lists; any
                            // other type considers our own room alone.
                            boolean isLocalCalendar = storedCalendarType.equals("local");

                            while (keys.hasNext()) {
                                String remoteRoomId = keys.next();
                                // skip the room that is never synced
                                if (ROOM_TO_SKIP_OR_OVERVIEW.equals(remoteRoomId)) continue;
                                boolean isOurRoom = remoteRoomId.equals(ownedRoomId);

                                // If we are the local calendar, we check all rooms for sync
                                if (isLocalCalendar) {
                                    AppLogger.info(TAG, "[Sync P1] ip: %s local calendar - we will check all rooms for sync", remoteIpAddress);
                                } else if (!isOurRoom) {
                                    // If we are not the local calendar, we only check our own room
                                    AppLogger.info(TAG, "[Sync P1] ip: %s skipping room [%s] because we only share our own room [%s]", remoteIpAddress, remoteRoomId, ownedRoomId);
                                    continue;
                                }

                                // weAdded stays false when the peer's table has no entry for our
                                // room, which forces our room to be sent below.
                                if (isOurRoom) weAdded = true;

                                // A non-numeric remote value reads as 0, so any positive local
                                // time for that room beats it.
                                long remoteTime = roomUpdates.optLong(remoteRoomId, 0);
                                long localTime = deviceInfo.getRoomLastUpdate(remoteRoomId);

                                AppLogger.info(TAG, "[Sync P1] ip: %s room=%s local=%d remote=%d", remoteIpAddress, remoteRoomId, localTime, remoteTime);

                                // Only a strictly newer local timestamp schedules the room; equal
                                // times mean the peer is already up to date.
                                if (localTime > remoteTime) {
                                    roomIdsToSendData.add(remoteRoomId);
                                    AppLogger.info(TAG, "[Sync P1] ip: %s room=%s added for sync", remoteIpAddress, remoteRoomId);
                                    weChanged = true;
                                }
                            }

                            // #13 Add own room if we have changed or if we were previously not in the list
                            if (weChanged || !weAdded) {
                                // The contains check keeps our room from being listed twice when
                                // it was already found newer in the loop.
                                if (!roomIdsToSendData.contains(ownedRoomId)) {
                                    roomIdsToSendData.add(ownedRoomId);
                                    AppLogger.info(TAG, "[Sync P1] ip: %s  adding our own %s", remoteIpAddress, ownedRoomId);
                                }
                            }

                            // #14. Sending reservations to remote peer
                            if (!roomIdsToSendData.isEmpty()) {
                                AppLogger.info(TAG, "[Sync P1] ip: %s posting reservations to remote [%s] (we are %s)", remoteIpAddress, roomIdsToSendData.toString(), ownedRoomId);
                                // Any exception thrown while building or encrypting this request
                                // reaches the catch below and skips syncRemote for this peer in
                                // this run.
                                postReservationsToRemote(ip, port, roomIdsToSendData);
                            }
                        }

                    }

                    // #15 Continue with the database version check
                    syncRemote(ip, port, remoteDbVersion);

                } catch (Exception exception) {
                    // Failures in any step above land here, including setting up the reservation
                    // or database post. The peer is left until the next run, and this response is
                    // recorded as failed on top of the success counted on arrival.
                    ApiStatsManager.recordOutboundMeshCall("get_sync_data", false);
                    AppLogger.error(TAG, "[Sync P1] Failed to sync with %s:%d", ip, port);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    // The VolleyError is wrapped in NetworkResponseException and caught at once,
                    // only to log that exception's message; nothing leaves the listener.
                    throw new NetworkResponseException(volleyError);
                } catch (NetworkResponseException networkException) {
                    AppLogger.error(
                            TAG,
                            "[Sync P1] Failed to get sync data from %s on port %d: %s",
                            remoteIpAddress, remoteHttpServerPort, networkException.getMessage()
                    );
                }
            }
        }
        );

        request.setTag(TAG);
        // The shared tag lets all sync requests be cancelled together with cancelAll(TAG) on the
        // queue. Caching is off so each sync fetches fresh peer state.
        request.setShouldCache(false);
        Utils.requestQueue.add(request);

    }

    /**
     * Shares local database to the remote node
     */
    private void postDbToRemote(String ip, Integer port) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {

        AppLogger.info(TAG, "Syncing post db to remote [%s:%d] ", ip, port);

        final Database database = new Database();
        database.gatherData(false, false);

        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .encodedAuthority(ip + ":" + port)
                .appendPath("post_db")
                .appendQueryParameter("sync", "true")
                .appendQueryParameter("overview_sync_enabled", "true");

        final String remoteIpAddress = ip;
        final Integer remoteHttpServerPort = port;

        // The database is serialised to its sync JSON form and encrypted if the helper requires
        // it, before Volley sends it as the body.
        JSONObject jsonObjectRequest = new DatabaseJSON().toSyncJson(database);
        jsonObjectRequest = jsonHelper.encryptIfNeeded(jsonObjectRequest);
        Request request = new JsonObjectRequest(Request.Method.POST, builder.build().toString(), jsonObjectRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ApiStatsManager.recordOutboundMeshCall("post_db", true);
                        // postFinished is called once on each completion path: here on success, in
                        // the error listener on failure, and in syncRemote when this method throws
                        // before queuing.
                        dbPostPolicy.postFinished();
                        // An empty or missing body means the peer postponed the post, so there is
                        // nothing to decrypt or store.
                        if (jsonObject == null || jsonObject.length() == 0) {
                            AppLogger.debug(TAG, "[Sync P2 db] %s:%d Postponed", ip, port);
                            return;
                        }

                        AppLogger.debug(TAG, "[Sync P2 db] %s:%d Success", ip, port);

                        // Decrypt response if needed
                        try {
                            jsonObject = jsonHelper.decryptIfNeeded(jsonObject);
                            AppLogger.debug(TAG, "[Sync P2 db] decrypted");

                            // Get device info. from response and save it in the local DB
                            saveRemoteDeviceFromPostDatabaseResponse(jsonObject, ip);
                        } catch (Exception ex) {
                            AppLogger.error(TAG, "[Sync P2 db] %s:%d Response processing error: %s", remoteIpAddress, remoteHttpServerPort, ex.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ApiStatsManager.recordOutboundMeshCall("post_db", false);
                        dbPostPolicy.postFinished();
                        try {
                            throw new NetworkResponseException(volleyError);
                        } catch (NetworkResponseException networkException) {
                            AppLogger.error(
                                    TAG,
                                    "[Sync P2 db] %s:%d Sync failed: %s",
                                    remoteIpAddress, remoteHttpServerPort,
                                    networkException.getMessage());
                        }
                    }
                }
        );

        request.setTag(TAG);
        request.setShouldCache(false);
        // There are no retries: a single attempt bounded by DB_POST_TIMEOUT_MS. Each allowed post
        // therefore yields one callback, so postFinished runs once and the full database is not
        // sent again to a slow peer.
        request.setRetryPolicy(new DefaultRetryPolicy(DB_POST_TIMEOUT_MS,
                0, 1.0f));
        Utils.requestQueue.add(request);
    }

    /**
     * Sends the reservations of the given rooms in one post_db call marked reservation_sync, with
     * our own device record attached. Unlike the database post it keeps Volley's default retry
     * policy and is not gated by the post policy.
     */
    private void postReservationsToRemote(String ip, Integer port, List<String> roomIds) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SQLException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (roomIds == null || roomIds.isEmpty()) {
            AppLogger.warn(TAG, "[Sync P1] ip: %s No room IDs provided for reservation sync.", ip);
            return;
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("http")
                .encodedAuthority(ip + ":" + port)
                .appendPath("post_db")
                .appendQueryParameter("reservation_sync", "true")
                .appendQueryParameter("overview_sync_enabled", "true");

        final String remoteIpAddress = ip;
        final Integer remoteHttpServerPort = port;

        JSONObject jsonObjectRequest = new DatabaseJSON().toReservationSyncJson(roomIds);

        // Include our own device info
        jsonObjectRequest.put("device", new DeviceJSON().toJson(ApiCacheManager.getSelfDevice()));

        jsonObjectRequest = jsonHelper.encryptIfNeeded(jsonObjectRequest);

        Request request = new JsonObjectRequest(Request.Method.POST, builder.build().toString(), jsonObjectRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ApiStatsManager.recordOutboundMeshCall("post_db", true);
                        AppLogger.debug(TAG, "[Sync P1] Reservations synced with '" + remoteIpAddress + ":" + String.valueOf(remoteHttpServerPort) + "' successfully.");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ApiStatsManager.recordOutboundMeshCall("post_db", false);
                        try {
                            String errorMessage = "[Sync P1] Failed to sync reservations with '" + remoteIpAddress + ":" + String.valueOf(remoteHttpServerPort) + "'. Cause: " + volleyError.getMessage();
                            AppLogger.error(TAG, "NetworkException : ", errorMessage);
                            // The message is thrown as a NetworkResponseException and caught
                            // straight away, so it is logged twice and nothing leaves the
                            // listener.
                            throw new NetworkResponseException(errorMessage);
                        } catch (NetworkResponseException networkException) {
                            AppLogger.error(TAG, "[Sync P1] Failed to sync reservations with '" + remoteIpAddress + ":" + String.valueOf(remoteHttpServerPort) + "'. Cause: " + networkException.getMessage());
                        }
                    }
                }
        );

        request.setTag(TAG);
        request.setShouldCache(false);
        Utils.requestQueue.add(request);
    }


    /**
     * Called from the get_sync_data response handler after the reservation step. It does not
     * compare versions itself but leaves the decision to the shared policy, passing the peer ip,
     * both database versions and a monotonic time.
     */
    private void syncRemote(String ip, Integer port, Long remoteDbVersion) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {

        DeviceInfo deviceInfo = new DeviceInfo();
        AppLogger.info(TAG, "[Sync P2] SyncRemote check [%s:%d] : remoteDbVersion [%s] : localDbVersion [%s] ", ip, port, remoteDbVersion, deviceInfo.getDbVersion());

        // elapsedRealtime counts from boot and ignores wall-clock changes, so time spans the
        // policy measures are not skewed by clock adjustments.
        long elapsedMs = SystemClock.elapsedRealtime();
        if (dbPostPolicy.shouldPost(ip, remoteDbVersion, deviceInfo.getDbVersion(), elapsedMs)) {
            AppLogger.info(TAG, "[Sync P2] %s:%d Posting our db", ip, port);
            try {
                postDbToRemote(ip, port);
            } catch (Exception ex) {
                // postDbToRemote can throw while gathering, serialising or encrypting, before
                // anything is queued. The shouldPost that returned true is still paired with a
                // postFinished before the exception goes back to the response handler.
                dbPostPolicy.postFinished();
                throw ex;
            }
        }
        // Else: the policy skips this post; the next sync cycle re-evaluates.
    }


    /**
     * Returns at once, because the work runs on a new minimum-priority thread named SYNC_THREAD.
     * Each call starts a separate thread, so overlapping calls can run side by side.
     */
    @Override
    public void run() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.info(TAG, "Running Sync task ...");
                // Refreshed on every run before any request is queued, so the response handlers
                // see the current calendar type.
                storedCalendarType = ApiCacheManager.getCachedCalendarType();
                DatabaseHelper helper = mContext.getHelper();
                // Every stored device is a candidate, including ourselves and offline peers; they
                // are filtered inside the loop.
                List<Device> devices = helper.getDaoObject(Device.class).queryForAll();

                int notSynchedCount = devices.size();
                int synchedCount = 0;

                AppLogger.info(TAG, "Syncable devices found : [%s]", notSynchedCount);

                for (Device device : devices) {
                    try {
                        // Status 0 marks an offline device, which is skipped without a probe.
                        if (device.getStatus() == 0) {
                            AppLogger.info(TAG, "Syncable device : [%s] [%s] is offline", device.getId(), device.getIpAddress());
                        } else {

                            if (device.isSelf()) {
                                AppLogger.info(TAG, "Syncable device : [%s] is us (self). [%s]", device.getId(), device.toString());
                            } else {

                                AppLogger.info(TAG, "Syncable device : [%s] is remote (not self)", device.getId());

                                // Skip if IP address is null or it's localhost
                                if (device.getIpAddress() != null && !DeviceIdHelper.isLocalAddress(device.getIpAddress())) {
                                    // getByName can throw for an unknown host, which the catch
                                    // below logs before moving on to the next device.
                                    InetAddress address = InetAddress.getByName(device.getIpAddress());

                                    Integer port;
                                    // Fall back to the old default port when the peer has none stored
                                    if (device.getHttpServerPort() == null || device.getHttpServerPort() == 0) {
                                        port = App.getIntFromValues(CalendarDefaults.HTTP_SERVER_PORT_OLD);
                                    } else {
                                        port = device.getHttpServerPort();
                                    }

                                    // isReachable blocks for up to NETWORK_TIMEOUT ms per peer,
                                    // and peers are probed one after another, so each unreachable
                                    // peer adds to the loop's running time.
                                    if (address.isReachable(NETWORK_TIMEOUT)) {
                                        AppLogger.info(TAG, "Syncing [%s]", device.getId());
                                        performSync(address.getHostAddress(), port);
                                        // Counts a queued request, not a finished sync; the
                                        // continue also skips the notSynchedCount decrement below.
                                        synchedCount++;
                                        continue;
                                    } else {
                                        String exceptionMessage = "Device " + address.getHostAddress() + ":" + port + " was not reachable after " + NETWORK_TIMEOUT + " ms";
                                        AppLogger.error(TAG, "NotReachable : %s", exceptionMessage);
                                        // Marked offline and saved, so later runs skip this device
                                        // at the status check while its status stays 0.
                                        device.setStatus(0);
                                        saveDevice(device);
                                    }
                                } else {
                                    AppLogger.warn(TAG, "Skipping device [%s] sync: IP address is null or localhost", device.getId());
                                }
                            }

                        }

                        // Reached by offline, self, skipped and unreachable devices; a device
                        // whose handling threw leaves the counter unchanged.
                        notSynchedCount--;
                    } catch (Exception ex) {
                        AppLogger.error(TAG, "Exception during syncing %s: %s", device.getId(), ex.getMessage());
                    }
                }

                // Runs on SYNC_THREAD after the loop; synchedCount is the number of peers that had
                // a request queued in this run.
                syncCallback.onFinished(synchedCount, notSynchedCount);
            }
        });

        // Minimum priority keeps the blocking probes and database queries from competing with the
        // app's other threads.
        t.setPriority(Thread.MIN_PRIORITY);
        t.setName("SYNC_THREAD");
        t.start();
    }


    /**
     * Receives the counts from each run on the sync thread rather than the main thread, so
     * implementations must hand UI work over themselves.
     */
    public interface SyncCallback {
        void onFinished(int syncedCount, int notSyncedCount);
    }
}
