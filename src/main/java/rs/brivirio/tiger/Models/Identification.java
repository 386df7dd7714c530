/*
 * Carries a device identity, a MAC address, plus an optional user email, and turns them into a
 * JSON object.
 */
package rs.brivirio.tiger.Models;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.DeviceInfo;

class Identification {

    private String macAddress;
    private String userEmailAddress;

    /**
     * Falls back to the DeviceInfo device id when App.macAddress is null or blank; the email stays
     * null.
     */
    public Identification() {
        this.macAddress = App.macAddress;

        if (this.macAddress == null || this.macAddress.trim().isEmpty())
            this.macAddress = new DeviceInfo().getDeviceId();
    }

    public Identification(String macAddress, String userEmailAddress) {
        this.macAddress = macAddress;
        this.userEmailAddress = userEmailAddress;
    }

    /**
     * org.json drops a key whose value is null, so a null email omits user_email_address.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("mac_address", this.macAddress);
        jsonObject.put("user_email_address", this.userEmailAddress);

        return jsonObject;
    }
}
