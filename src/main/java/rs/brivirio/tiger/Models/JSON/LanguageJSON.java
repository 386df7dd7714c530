/*
 * Maps a Language to a "key" string plus a nested JSON object held under "value".
 */
package rs.brivirio.tiger.Models.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Language;

public class LanguageJSON extends JSONEntity<Language> {
    @Override
    public Language fromJson(JSONObject jsonObject, boolean useUTC){
        String key = JSONHelper.optString(jsonObject, "key", null);
        // optJSONObject yields null when "value" is missing or not an object, so such a Language
        // carries a null value.
        JSONObject value = jsonObject.optJSONObject("value");
        return new Language(key, value);
    }

    @Override
    public JSONObject toJson(Language model, boolean useUTC) throws JSONException {
        // A null model gives null instead of an exception, and the list toJson in JSONEntity then
        // drops it.
        if (model != null) {
            JSONObject jo = new JSONObject();
            jo.put("key", model.getKey());
            jo.put("value", model.getValue());
            return jo;
        }
        return null;
    }
}
