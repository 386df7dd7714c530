/*
 * Converts WorkingTime models to and from the JSON objects sent for room opening hours, and
 * fromJson reads back the fields toJson writes.
 */
package rs.brivirio.tiger.Models.JSON;

import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.WorkingTime;

/**
 * Maps a WorkingTime as its day name, "HH:mm" open and close times and the room id.
 */
public class WorkingTimeJSON extends JSONEntity<WorkingTime> {
    @Override
    public WorkingTime fromJson(JSONObject jsonObject, boolean useUTC) throws JSONException {
        // id and room_id are optional, and an absent one leaves the model's default. day,
        // open_time and close_time are required: getString throws a JSONException if any of them
        // is missing.
        Integer id = JSONHelper.optInteger(jsonObject, "id", null);
        Integer roomId = JSONHelper.optInteger(jsonObject, "room_id", null);
        // LocalTime.parse accepts the "HH:mm" that toJson writes, such as "08:30", and also longer
        // ISO forms such as "08:30:15".
        WorkingTime workingTime = new WorkingTime(jsonObject.getString("day"),
                LocalTime.parse(jsonObject.getString("open_time")),
                LocalTime.parse(jsonObject.getString("close_time")));
        if (id != null) {
            workingTime.setId(id);
        }
        if (roomId != null) {
            workingTime.setRoomById(roomId);
        }
        return workingTime;
    }

    @Override
    public JSONObject toJson(WorkingTime model, boolean useUTC) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", model.getId());
        jo.put("day", model.getDayString());
        // Seconds are dropped on output, so a time read as 08:30:15 is written as "08:30".
        jo.put("open_time", model.getOpenTime().toString("HH:mm"));
        jo.put("close_time", model.getCloseTime().toString("HH:mm"));
        // room_id is written only when the model has a room, which matches the optional read
        // above.
        if (model.getRoom() != null) {
            jo.put("room_id", model.getRoom().getId());
        }
        return jo;
    }
}
