/*
 * Maps a Floor to and from JSON with id, name and building_id. On output, useUTC false also adds a
 * "rooms" array holding the id of each room on the floor, which fromJson does not read back.
 */
package rs.brivirio.tiger.Models.JSON;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Floor;
import rs.brivirio.tiger.Models.Room;

public class FloorJSON extends JSONEntity<Floor> {
    @Override
    public Floor fromJson(JSONObject jsonObject, boolean useUTC) throws JSONException {
        Integer id = JSONHelper.optInteger(jsonObject, "id", null);
        Integer buildingId = JSONHelper.optInteger(jsonObject, "building_id", null);
        String name = JSONHelper.optString(jsonObject, "name", null);

        Floor floor = new Floor(name, buildingId);
        // A present "id" overrides the one set by the constructor; building_id goes to the
        // constructor as given, null when absent.
        if (id != null) {
            floor.setId(id);
        }
        return floor;
    }

    @Override
    public JSONObject toJson(Floor model, boolean useUTC) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", model.getId());
        jo.put("name", model.getName());
        // building_id is written only when a Building is attached, so a floor without one reads
        // back with a null building id.
        if (model.getBuilding() != null) {
            jo.put("building_id", model.getBuilding().getId());
        }
        if (!useUTC) {
            JSONArray jaRooms = new JSONArray();
            for (Room room : model.getRooms()) {
                jaRooms.put(room.getId());
            }
            jo.put("rooms", jaRooms);
        }
        return jo;
    }
}
