package unnamed;

import com.android.volley.Response;

import java.util.NoSuchElementException;

import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.ApiStatsManager;
import rs.brivirio.tiger.Models.Device;
import rs.brivirio.tiger.Models.JSON.DeviceJSON;

/**
 * Receives a peer's get_info reply and stores the peer as a Device row when it is new or differs
 * from the stored row. The peer is marked online; an address or port missing from the reply is
 * taken from where it was asked.
 */
public final class DeviceInfoResponseListener implements Response.Listener<JSONObject> {
    private static final String TAG = "nb0";

    public final DeviceSyncHelper syncHelper;
    public final String host;
    public final int port;

    public DeviceInfoResponseListener(DeviceSyncHelper syncHelper, String host, int port) {
        this.syncHelper = syncHelper;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ApiStatsManager.recordOutboundMeshCall("get_info", true);
        try {
            Device device = new DeviceJSON().fromJson(response);
            if (device.getIpAddress() == null) {
                device.setIpAddress(host);
            }
            if (device.getHttpServerPort() == null) {
                device.setHttpServerPort(port);
            }
            device.setStatus(Device.DEVICE_STATUS_ONLINE);

            Device stored = null;
            try {
                stored = syncHelper.database.getById(Device.class, device.getId());
            } catch (NoSuchElementException e) {
                AppLogger.info(TAG, "Device info [%s] is new [%s:%d]", device.getId(), host, port);
            }
            if (stored != null && DeviceSyncHelper.diffDevices(device, stored)) {
                AppLogger.debug(TAG, "Device info [%s] unchanged [%s:%d]", device.getId(), host, port);
                return;
            }
            syncHelper.database.insert(device, Device.class);
            AppLogger.info(TAG, "Device info [%s] stored [%s:%d]", device.getId(), host, port);
        } catch (Exception e) {
            AppLogger.error(TAG, "Device info from [%s:%d] not stored: %s", host, port, e.getMessage());
        }
    }
}
