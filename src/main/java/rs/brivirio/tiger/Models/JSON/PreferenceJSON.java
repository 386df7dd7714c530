/*
 * Maps a Preference, a key and value held for a device id, to and from JSON with device_id, key
 * and value keys; useUTC is ignored.
 */
package rs.brivirio.tiger.Models.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Preference;

public class PreferenceJSON extends JSONEntity<Preference> {
    @Override
    public Preference fromJson(JSONObject jsonObject, boolean useUTC) {
        String deviceId = JSONHelper.optString(jsonObject, "device_id", null);
        String key = JSONHelper.optString(jsonObject, "key", null);
        // "value" is read with org.json's optString rather than JSONHelper, so a number or boolean
        // value arrives as its text.
        String value = jsonObject.optString("value", null);

        return new Preference(deviceId, key, value);
    }

    @Override
    public JSONObject toJson(Preference model, boolean useUTC) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("device_id", model.getDeviceId());
        jo.put("key", model.getKey());
        jo.put("value", model.getValue());
        return jo;
    }
}
