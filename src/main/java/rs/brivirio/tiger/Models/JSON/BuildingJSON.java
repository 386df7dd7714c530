/*
 * Converts a Building to and from a JSON object with "id" and "name" keys, for use through the
 * list and default-flag helpers of JSONEntity; the useUTC flag has no effect in either direction.
 */
package rs.brivirio.tiger.Models.JSON;

import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Building;

public class BuildingJSON extends JSONEntity<Building> {
    @Override
    public Building fromJson(JSONObject jsonObject, boolean useUTC) throws JSONException {
        Integer id = JSONHelper.optInteger(jsonObject, "id", null);
        String name = JSONHelper.optString(jsonObject, "name", null);
        Building building = new Building(name);
        // When "id" is absent, the id set by the Building constructor is kept, so only a present
        // id overrides it.
        if (id != null) {
            building.setId(id);
        }
        return building;
    }

    @Override
    public JSONObject toJson(Building model, boolean useUTC) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", model.getId());
        jo.put("name", model.getName());
        return jo;
    }
}
