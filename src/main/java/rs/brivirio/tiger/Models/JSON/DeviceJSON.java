/*
 * Maps a Device to and from a flat JSON object with snake_case keys, one key per device property:
 * network addresses, app and firmware versions, license fields, update states and uptimes.
 * fromJson builds the Device from ip_address, mac_address and status, then applies each remaining
 * key through a setter. toJson writes the same keys back, plus info_last_update and self, which
 * fromJson does not read. Neither direction uses the useUTC flag.
 */
package rs.brivirio.tiger.Models.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Device;

import unnamed.AppLogger;

public class DeviceJSON extends JSONEntity<Device> {
    private final static String TAG = DeviceJSON.class.getSimpleName();

    @Override
    public Device fromJson(JSONObject jsonObject, boolean useUTC) throws JSONException {

        // Address and status go to the constructor. Every other key is applied afterwards by a
        // setter, and a missing key yields null through the default passed to JSONHelper.
        String ipAddress = JSONHelper.optString(jsonObject, "ip_address", null);
        String macAddress = JSONHelper.optString(jsonObject, "mac_address", null);
        Integer status = JSONHelper.optInteger(jsonObject, "status", null);

        Device device = new Device(ipAddress, macAddress, status);
        // "id" is read with org.json's own optString, so a missing id gives an empty string rather
        // than null, unlike the other string fields.
        device.setId(jsonObject.optString("id"));

        device.setVersionCode(JSONHelper.optInteger(jsonObject, "version_code", null));
        device.setVersionName(JSONHelper.optString(jsonObject, "version_name", null));
        device.setFirmwareVersion(JSONHelper.optString(jsonObject, "firmware_version", null));
        device.setDeviceManufacturer(JSONHelper.optString(jsonObject, "device_manufacturer", null));
        device.setDeviceModel(JSONHelper.optString(jsonObject, "device_model", null));
        device.setDeviceProductName(JSONHelper.optString(jsonObject, "device_product_name", null));
        device.setLicense(JSONHelper.optString(jsonObject, "license", null));
        device.setLicenseId(JSONHelper.optString(jsonObject, "license_id", null));
        device.setLicenseExpire(JSONHelper.optString(jsonObject, "license_expire", null));
        // Timestamp and uptime fields are read as Long and stay null when absent.
        device.setAppLastUpdate(JSONHelper.optLong(jsonObject, "app_last_update", null));
        device.setDbLastUpdate(JSONHelper.optLong(jsonObject, "db_last_update", null));
        device.setAssignedRoomId(JSONHelper.optString(jsonObject, "assigned_room_id", null));
        device.setSystemUptime(JSONHelper.optLong(jsonObject, "system_uptime", null));
        device.setAppUpTime(JSONHelper.optLong(jsonObject, "app_uptime", null));

        String sui = JSONHelper.optString(jsonObject, "software_update_state", null);
        String uis = JSONHelper.optString(jsonObject, "firmware_update_state", null);
        // Update states are stored as enum constant names. Enum.valueOf throws
        // IllegalArgumentException for a name that Device.UpdateState does not declare, which ends
        // the whole parse.
        if (sui != null){
            device.setSoftwareUpdateState(Device.UpdateState.valueOf(sui));
        }
        if (uis != null) {
            device.setFirmwareUpdateState(Device.UpdateState.valueOf(uis));
        }

        // This field alone defaults to -1 instead of null when the key is missing.
        device.setDownloadedSoftwareUpdateVersionCode(JSONHelper.optInteger(jsonObject, "downloaded_software_update_version_code", -1));
        device.setDownloadedSoftwareUpdateVersion(JSONHelper.optString(jsonObject, "downloaded_software_update_version", null));
        device.setDownloadedFirmwareUpdateVersion(JSONHelper.optString(jsonObject, "downloaded_firmware_update_version", null));
        device.setDeviceType(JSONHelper.optString(jsonObject, "device_type", null));
        device.setHttpServerPort(JSONHelper.optInteger(jsonObject, "http_server_port", null));

        device.setVirtualNetwork(JSONHelper.optInteger(jsonObject, "virtual_network", null));
        device.setVirtualBrand(JSONHelper.optString(jsonObject, "virtual_brand", null));
        device.setVirtualBrandUrl(JSONHelper.optString(jsonObject, "virtual_brand_url", null));

        return device;
    }

    @Override
    public JSONObject toJson(Device model, boolean useUTC) throws JSONException {
        // org.json's put removes the key when the value is null, so a getter that returns null
        // leaves its key out of the output.
        JSONObject jo = new JSONObject();

        jo.put("id", model.getId());
        jo.put("ip_address", model.getIpAddress());
        jo.put("mac_address", model.getMacAddress());
        jo.put("status", model.getStatus());

        jo.put("version_code", model.getVersionCode());
        jo.put("version_name", model.getVersionName());
        jo.put("firmware_version", model.getFirmwareVersion());
        jo.put("device_manufacturer", model.getDeviceManufacturer());
        jo.put("device_model", model.getDeviceModel());
        jo.put("device_product_name", model.getDeviceProductName());

        jo.put("app_last_update", model.getAppLastUpdate());
        jo.put("db_last_update", model.getDbLastUpdate());
        jo.put("info_last_update", model.getInfoLastUpdate());

        jo.put("assigned_room_id", model.getAssignedRoomId());

        jo.put("system_uptime", model.getSystemUptime());
        jo.put("app_uptime", model.getAppUpTime());

        jo.put("license", model.getLicense());
        jo.put("license_id", model.getLicenseId());
        jo.put("license_expire", model.getLicenseExpire());

        // fromJson reads these two states back through valueOf, so the written value must match a
        // constant name of Device.UpdateState.
        jo.put("software_update_state", model.getSoftwareUpdateState());
        jo.put("downloaded_software_update_version_code", model.getDownloadedSoftwareUpdateVersionCode());
        jo.put("downloaded_software_update_version", model.getDownloadedSoftwareUpdateVersion());

        jo.put("firmware_update_state", model.getFirmwareUpdateState());
        jo.put("downloaded_firmware_update_version", model.getDownloadedFirmwareUpdateVersion());
        jo.put("device_type", model.getDeviceType());
        jo.put("http_server_port", model.getHttpServerPort());

        jo.put("virtual_network", model.getVirtualNetwork());
        jo.put("virtual_brand", model.getVirtualBrand());
        jo.put("virtual_brand_url", model.getVirtualBrandUrl());
        // isSelf is guarded on its own: any exception is logged with its message, and the object
        // is returned without the "self" key instead of failing.
        try {
            jo.put("self", model.isSelf());
        } catch (Exception e) {
            AppLogger.e(TAG, "Self detection failed: %s", e.getMessage());
        }

        return jo;
    }
}
