/*
 * Builds a device_sync JSON message from the local DeviceInfo, broadcasts it on the configured
 * ports, waits for the send result and records it in ApiStatsManager. diffDevices compares a
 * remote and a local Device field by field and logs the differences. requestDeviceInfo asks a
 * device at a host and port for its info with an uncached Volley GET. The reply goes to
 * DeviceInfoResponseListener with this helper, and failures go to DeviceInfoErrorListener.
 */
package unnamed;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Objects;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Models.Device;

public final class DeviceSyncHelper {
    public static final int NO_FLAG = 0;

    public final DatabaseTool database;

    public DeviceSyncHelper(Integer value, DatabaseTool database) {
        this.database = database;
    }

    /**
     * Blocks the calling thread until the broadcast task finishes.
     */
    public static void sendDeviceSync(long id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        DeviceInfo deviceInfo = new DeviceInfo();

        jsonObject.put("id", id);
        jsonObject.put("action", "device_sync");
        jsonObject.put("db_version", deviceInfo.getDbVersion());
        jsonObject.put("version_code", deviceInfo.getVersionCode());
        // overview_sync_enabled is always sent as true.
        jsonObject.put("overview_sync_enabled", true);
        jsonObject.put("http_server_port", deviceInfo.getHttpServerPort());
        jsonObject.put("virtual_network", deviceInfo.getVirtualNetwork());
        jsonObject.put("virtual_brand", deviceInfo.getVirtualBrand());

        // Both ports are read from the app's stored values under the CalendarDefaults keys.
        Integer broadcastPort = App.getIntFromValues(CalendarDefaults.BROADCAST_PORT);
        Integer sendingPort = App.getIntFromValues(CalendarDefaults.BROADCAST_SENDING_PORT);
        // sent stays false when the wait is interrupted or the task throws, so both paths also
        // reach the failure log below.
        boolean sent = false;
        try {
            // execute starts the task with the JSON text, and get waits for its boolean result.
            sent = new BroadcastSenderTask(DeviceIdHelper.getBroadcastAddress(), broadcastPort, sendingPort).execute(jsonObject.toString()).get();
        } catch (InterruptedException | ExecutionException e) {
            AppLogger.error("p50", "Broadcast sending failed: %s", e.getMessage());
        }

        if (!sent) {
            AppLogger.error("nb0", "Failed to send broadcast");
        }
        // The outcome is recorded whether the send succeeded or not.
        ApiStatsManager.recordBroadcastSent(sent);
    }

    // Returns true when both records match; otherwise logs every differing field and returns false.
    public static boolean diffDevices(Device device, Device device2) {
        // Collects one description per differing field, reporting the first argument as remote and
        // the second as local.
        ArrayList list = new ArrayList();
        if (!Objects.equals(device.getHttpServerPort(), device2.getHttpServerPort())) {
            list.add("HttpServerPort (remote: " + device.getHttpServerPort() + ", local: " + device2.getHttpServerPort() + ")");
        }

        if (!Objects.equals(device.getVersionCode(), device2.getVersionCode())) {
            list.add("VersionCode (remote: " + device.getVersionCode() + ", local: " + device2.getVersionCode() + ")");
        }

        if (!Objects.equals(device.getVirtualNetwork(), device2.getVirtualNetwork())) {
            list.add("VirtualNetwork (remote: " + device.getVirtualNetwork() + ", local: " + device2.getVirtualNetwork() + ")");
        }

        if (!Objects.equals(device.getStatus(), device2.getStatus())) {
            list.add("Status (remote: " + device.getStatus() + ", local: " + device2.getStatus() + ")");
        }

        if (!Objects.equals(device.getIpAddress(), device2.getIpAddress())) {
            // Fields from here on are wrapped in single quotes, while the ones above are printed
            // bare.
            list.add(StringConcat.join("IpAddress (remote: '", device.getIpAddress(), "', local: '", device2.getIpAddress(), "')"));
        }

        if (!Objects.equals(device.getAssignedRoomId(), device2.getAssignedRoomId())) {
            list.add(StringConcat.join("AssignedRoomId (remote: '", device.getAssignedRoomId(), "', local: '", device2.getAssignedRoomId(), "')"));
        }

        if (!Objects.equals(device.getVersionName(), device2.getVersionName())) {
            list.add(StringConcat.join("VersionName (remote: '", device.getVersionName(), "', local: '", device2.getVersionName(), "')"));
        }

        if (!Objects.equals(device.getFirmwareVersion(), device2.getFirmwareVersion())) {
            list.add(StringConcat.join("FirmwareVersion (remote: '", device.getFirmwareVersion(), "', local: '", device2.getFirmwareVersion(), "')"));
        }

        if (!Objects.equals(device.getDeviceType(), device2.getDeviceType())) {
            list.add(StringConcat.join("DeviceType (remote: '", device.getDeviceType(), "', local: '", device2.getDeviceType(), "')"));
        }

        if (!Objects.equals(device.getVirtualBrand(), device2.getVirtualBrand())) {
            list.add(StringConcat.join("VirtualBrand (remote: '", device.getVirtualBrand(), "', local: '", device2.getVirtualBrand(), "')"));
        }

        if (!Objects.equals(device.getLicenseExpire(), device2.getLicenseExpire())) {
            list.add(StringConcat.join("LicenseExpire (remote: '", device.getLicenseExpire(), "', local: '", device2.getLicenseExpire(), "')"));
        }

        // With no differences, nothing is logged.
        if (list.isEmpty()) {
            return true;
        }

        // The log names the first device's id. For example, version codes 12 and 13 add
        // "VersionCode (remote: 12, local: 13)" to the list.
        AppLogger.warn("nb0", "Device info [%s] data differs. Changes found: %s", device.getId(), list.toString());

        return false;
    }

    public final void requestDeviceInfo(final int port, final String host) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http").encodedAuthority("" + host + ":" + port).appendPath("get_info").appendQueryParameter("overview_sync_enabled", String.valueOf(true));

        // Method 0 is Volley's GET, the null body sends no JSON, and both listeners get the host
        // and port.
        Request<JSONObject> jsonRequest = new JsonObjectRequest(0, builder.build().toString(), null, new DeviceInfoResponseListener(this, host, port), new DeviceInfoErrorListener(host, port));

        // The tag lets RequestQueue.cancelAll with the same tag drop these requests.
        jsonRequest.setTag("nb0");
        // With caching off, each call goes to the device.
        jsonRequest.setShouldCache(false);

        // The request runs asynchronously on the shared queue, so this method returns before any
        // reply.
        Utils.requestQueue.add(jsonRequest);
    }
}
