/*
 * Maps a Room to and from JSON. fromJson reads id, name, alias_name, floor_id, capacity, google_id
 * and office365_id, the last stored as the room's exchange id. toJson writes these back along with
 * direction_icon and, when a floor is attached, floor_name; fromJson reads neither of the two.
 */
package rs.brivirio.tiger.Models.JSON;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Room;
import rs.brivirio.tiger.Models.WorkingTime;

public class RoomJSON extends JSONEntity<Room> {
    @Override
    public Room fromJson(JSONObject jsonObject, boolean useUTC) throws JSONException {
        Integer id = JSONHelper.optInteger(jsonObject, "id", null);
        String name = JSONHelper.optString(jsonObject, "name", null);
        String alias = JSONHelper.optString(jsonObject, "alias_name", null);
        Integer floorId = JSONHelper.optInteger(jsonObject, "floor_id", null);
        Integer capacity = JSONHelper.optInteger(jsonObject, "capacity", null);
        String googleId = JSONHelper.optString(jsonObject, "google_id", null);
        String office365Id = JSONHelper.optString(jsonObject, "office365_id", null);

        // floor_id and capacity go to the constructor as given, null when absent; the id overrides
        // the constructor's only when present.
        Room room = new Room(name, capacity, floorId);
        if (id != null) {
            room.setId(id);
        }
        room.setGoogleId(googleId);
        room.setExchangeId(office365Id);
        room.setAliasName(alias);
        return room;
    }

    @Override
    public JSONObject toJson(Room model, boolean useUTC) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", model.getId());
        jo.put("name", model.getName());
        jo.put("alias_name", model.getAliasName());
        jo.put("capacity", model.getCapacity());
        jo.put("google_id", model.getGoogleId());
        jo.put("office365_id", model.getExchangeId());
        jo.put("direction_icon", model.getDirectionIcon());

        if (model.getFloor() != null) {
            jo.put("floor_id", model.getFloor().getId());
            jo.put("floor_name", model.getFloor().getName());
        }
        // With useUTC false, the room's working times are added under "working_time" through
        // WorkingTimeJSON with its default flag, and a null collection gives an empty array. With
        // useUTC true the key is left out.
        if (!useUTC) {
            JSONArray jaWorkingTimes = new JSONArray();
            if (model.getWorkingTimes() != null) {
                List<WorkingTime> workingTimeList = new ArrayList<>(model.getWorkingTimes());
                jaWorkingTimes = new WorkingTimeJSON().toJson(workingTimeList);
            }
            jo.put("working_time", jaWorkingTimes);
        }
        return jo;
    }
}
