/*
 * Collects a description of the device and app into seven string fields and serializes them as a
 * JSON object with snake_case keys. The no-argument constructor reads App's static values and
 * android.os.Build and fills blanks with fallbacks. The seven-argument constructor stores every
 * value exactly as given.
 */
package rs.brivirio.tiger.Models;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

class SoftwareEnvironment {
    private String platform;
    private String osVersion;
    private String firmware;
    private String appVersion;
    private String manufacturer;
    private String brand;
    private String model;

    public SoftwareEnvironment() {
        platform = App.platform;
        // A null or whitespace-only platform falls back to "android", so this constructor never
        // stores a blank platform.
        if (platform == null || platform.trim().isEmpty()) {
            platform = "android";
        }

        osVersion = Build.VERSION.RELEASE;
        firmware = Build.DISPLAY;

        appVersion = App.appVersion;
        // When App has no version, one is built from DeviceInfo as name-dash-code, e.g. name "2.1"
        // and code 45 give "2.1-45".
        if (appVersion == null || appVersion.trim().isEmpty()) {
            DeviceInfo deviceInfo = new DeviceInfo();
            appVersion = deviceInfo.getVersionName() + "-" + deviceInfo.getVersionCode();
        }

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        brand = Build.BRAND;
    }

    public SoftwareEnvironment(String platform,
		        String osVersion,
		        String firmware,
                        String appVersion,
			String manufacturer,
			String brand,
		        String model) {
	this.platform = platform;
        this.osVersion = osVersion;
        this.firmware = firmware;
	this.appVersion = appVersion;
	this.manufacturer = manufacturer;
	this.brand = brand;
	this.model = model;
    }

    /**
     * Writes each field under a fixed snake_case key, so renaming a key here changes the JSON
     * shape that readers receive.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("platform"        , platform);
        obj.put("os_version"      , osVersion);
        obj.put("firmware"        , firmware);
        obj.put("app_version"     , appVersion);
        obj.put("manufacturer"    , manufacturer);
        obj.put("model"           , model);
        obj.put("brand"           , brand);

	return obj;
    }
}
