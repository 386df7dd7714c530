/*
 * Builds the JSON manifest for the downloaded app update that is posted to the local IAdea
 * service, with a download link pointing back at this device's own HTTP server. The version fields
 * come from DeviceInfo, the rest is fixed text.
 */
package rs.brivirio.tiger.Common.AppUpdate.Iadea;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

import unnamed.ResourceIds;

public class IadeaUpdateEntry {

    private static final String TAG = "IadeaUpdateEntry";

    public static JSONObject toJson() throws JSONException {
        DeviceInfo deviceInfo = new DeviceInfo();
        // Base of the download link, made from the configured local IP and the port of the app's
        // HTTP server; the update file path is appended to it below without any separator, so that
        // path must begin with "/".
        String ip = "http://" + App.getStringFromValues(ResourceIds.LOCALHOST_IP) + ":" + deviceInfo.getHttpServerPort();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", "Tiger");
        // Joins name and code with a dash, e.g. version "2.1" and code 21 give "2.1-21".
        jsonObject.put("version", deviceInfo.getDownloadedSoftwareUpdateVersion() +"-"+deviceInfo.getDownloadedSoftwareUpdateVersionCode());
        jsonObject.put("description", "Tigermeeting solution is an advanced on-premises, serverless, highly scalable meeting room management product");

        JSONObject componentsObject = new JSONObject();
        jsonObject.put("components", componentsObject);

        JSONObject componentObject = new JSONObject();
        componentObject.put("type", "APK");
        componentObject.put("packageName", "rs.brivirio.tiger");
        componentObject.put("versionCode", deviceInfo.getDownloadedSoftwareUpdateVersionCode());
        componentObject.put("versionName", deviceInfo.getDownloadedSoftwareUpdateVersion());
        componentObject.put("link", new StringBuilder(ip).append(deviceInfo.getDownloadedSoftwareUpdatePath()).toString());
        componentObject.put("allowUninstall", true);
        // The single APK entry sits under "components", keyed by the same name used in the
        // top-level "name" field.
        componentsObject.put("Tiger", componentObject);

        return jsonObject;
    }

}
