/*
 * Converts reservations between Reservation objects and two JSON layouts. The fromJson and toJson
 * pair uses a "dd.MM.yyyy" date plus separate hour and minute fields; on output it also writes
 * epoch timestamps and room, floor and building ids, and isUTC picks whether the GMT or the local
 * start and end dates are used. parseJsonArray, parseJsonObject, reservationToJsonObject and
 * reservationsToJsonArray use only epoch-millisecond start_date and end_date. One Calendar and one
 * SimpleDateFormat belong to each instance and have their zones changed by each call, so an
 * instance must serve one call at a time.
 */
package rs.brivirio.tiger.Models.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.PreferenceStore;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.JSONHelper;
import rs.brivirio.tiger.Models.Reservation;

import unnamed.AppLogger;
import unnamed.Checks;

public class ReservationJSON extends JSONEntity<Reservation> {
    private final static String TAG = ReservationJSON.class.getSimpleName();
    /**
     * Starts in the default zone and is switched to GMT by the first toJson. Only fromJson with
     * non-UTC input resets it to the default zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private String timeZoneId;
    private Calendar calendar;
    /**
     * The constructor reads the "timezone" entry from the app PreferenceStore, so App.getContext()
     * must already be available when a ReservationJSON is created.
     */
    public ReservationJSON(){
        this.timeZoneId = getTimeZonePreferenceValue();
        calendar = Calendar.getInstance();
    }
    private String getTimeZonePreferenceValue(){
        PreferenceStore ps = new PreferenceStore(App.getContext());
        return ps.getValue("timezone");
    }
    @Override
    public Reservation fromJson(JSONObject jo, boolean isUTC) throws ParseException, JSONException {
        // The shared calendar uses GMT for UTC input and the default zone otherwise. toJson also
        // sets GMT.
        if (isUTC) {
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        } else {
            calendar.setTimeZone(TimeZone.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());
        }
        String id = JSONHelper.optString(jo, "id", null);
        String name = JSONHelper.optString(jo, "name", null);
        String description = JSONHelper.optString(jo, "description", null);
        String author = JSONHelper.optString(jo, "author", null);
        String date = JSONHelper.optString(jo, "date", null);
        Integer startHour = JSONHelper.optInteger(jo, "start_hour", null);
        Integer startMinute = JSONHelper.optInteger(jo, "start_minute", null);
        Integer endHour = JSONHelper.optInteger(jo, "end_hour", null);
        Integer endMinute = JSONHelper.optInteger(jo, "end_minute", null);
        Integer state = JSONHelper.optInteger(jo, "state", null);
        Integer roomId = JSONHelper.optInteger(jo, "room_id", null);

        Reservation reservation = new Reservation(roomId);
        reservation.setName(name);
        reservation.setDescription(description);
        reservation.setAuthor(author);
        reservation.setState(state);
        reservation.setId(id);
        // A reservation with neither id nor state is treated as new and gets state 1; one with an
        // id but no state keeps a null state.
        if(id == null && state == null) {
            reservation.setState(1);
        }

        // Missing date or time fields throw JSONException. Out-of-range values only show an error
        // through Checks and return null, so callers must handle a null result; for example,
        // start_hour 24 returns null.
        if (date == null) {
            throw new JSONException("Date definition not found");
        }
        if (startHour == null || startMinute == null || endHour == null || endMinute == null) {
            throw new JSONException("Incomplete time definition");
        } else if (startHour > 23 || startHour < 0 || endHour > 23 || endHour < 0) {
            Checks.showError("Start hour and end hour should be in interval 0-23");
            return null;
        } else if (startMinute > 59 || startMinute < 0 || endMinute > 59 || endMinute < 0) {
            Checks.showError("Start minute and end minute should be in interval 0-59");
            return null;
        }
        // Parses in the default zone unless the input is UTC and toJson has switched dateFormat to GMT. Start
        // and end share the parsed day: start_hour 9, start_minute 30 gives 09:30 on that day. An
        // end of 8:00 is not moved to the next day, so it falls before the start.
        calendar.setTime(dateFormat.parse(date));
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        Date startDate = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);
        Date endDate = calendar.getTime();

        // With isUTC the computed times become the GMT start and end, otherwise the local ones;
        // the other pair is not set here.
        if (isUTC) {
            reservation.setStartDateInGMT(startDate);
            reservation.setEndDateInGMT(endDate);
        } else {
            reservation.setStartDate(startDate);
            reservation.setEndDate(endDate);
        }

        return reservation;
    }

    /**
     * Reads the timestamp layout. A null array gives an empty list, and an element that fails
     * parseJsonObject is logged with its index and skipped. A non-object element still throws from
     * getJSONObject, outside the try, and ends the loop.
     */
    public List<Reservation> parseJsonArray(JSONArray ja) throws JSONException {
        ArrayList<Reservation> reservations = new ArrayList<>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject iobj = ja.getJSONObject(i);
                try {
                    Reservation r = parseJsonObject(iobj);
                    reservations.add(r);
                } catch (JSONException e) {
                    AppLogger.e(TAG, "Skipping invalid reservation JSON at index %d: %s", i, e.getMessage());
                }
            }
        }
        return reservations;
    }

    public Reservation parseJsonObject(JSONObject iobj) throws JSONException {
        String rid = JSONHelper.optString(iobj, "id", null);
        String rname = JSONHelper.optString(iobj, "name", null);
        String rdescription = JSONHelper.optString(iobj, "description", null);
        String rauthor = JSONHelper.optString(iobj, "author", null);
        Integer rstate = JSONHelper.optInteger(iobj, "state", null);
        Integer rroomId = JSONHelper.optInteger(iobj, "room_id", null);
        // Missing timestamps default to -1 so the negative check below catches them; a timestamp
        // of 0 is accepted.
        long startDateTs = JSONHelper.optLong(iobj, "start_date", (long)-1);
        long endDateTs = JSONHelper.optLong(iobj, "end_date", (long)-1);
        if (startDateTs < 0 || endDateTs < 0) {
            throw new JSONException("Missing start/end timestamps");
        }
        Reservation r = new Reservation(rroomId);
        r.setId(rid);
        r.setName(rname);
        r.setDescription(rdescription);
        r.setAuthor(rauthor);
        // A missing state becomes 1 here whether or not an id is present, unlike in fromJson.
        r.setState(rstate != null ? rstate : 1);
        // The GMT pair and the local pair get the same instants, since an epoch timestamp carries
        // no zone.
        r.setStartDateInGMT(new Date(startDateTs));
        r.setEndDateInGMT(new Date(endDateTs));
        r.setStartDate(new Date(startDateTs));
        r.setEndDate(new Date(endDateTs));
        return r;
    }

    /**
     * Writes the layout read by parseJsonObject, with epoch milliseconds taken from the GMT dates,
     * plus "type", which parseJsonObject does not read. room_id appears only when a room is
     * attached.
     */
    public JSONObject reservationToJsonObject(Reservation r) throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("id", r.getId());
        jo.put("name", r.getName());
        jo.put("type", r.getType());
        jo.put("description", r.getDescription());
        jo.put("state", r.getState());
        jo.put("author", r.getAuthor());

        Date startDate = r.getStartDateInGMT();
        Date endDate = r.getEndDateInGMT();
        jo.put("start_date", startDate.getTime());
        jo.put("end_date", endDate.getTime());

        if (r.getRoom() != null) {
            jo.put("room_id", r.getRoom().getId());
        }

        return jo;
    }

    /**
     * A null list gives an empty array, and unlike the list toJson in JSONEntity, no element is
     * dropped.
     */
    public JSONArray reservationsToJsonArray(List<Reservation> reservations) throws JSONException {
        JSONArray ja = new JSONArray();
        if (reservations != null) {
            for (Reservation r : reservations) {
                ja.put(reservationToJsonObject(r));
            }
        }
        return ja;
    }

    @Override
    public JSONObject toJson(Reservation model, boolean isUTC) throws JSONException {
        // Both the formatter and the shared calendar are put in GMT. "date" is therefore the GMT
        // calendar day of the local start date, and the hour and minute fields are GMT clock
        // values. The formatter stays in GMT for later fromJson calls with UTC input.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONObject jo = new JSONObject();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        jo.put("id", model.getId());
        jo.put("name", model.getName());
        jo.put("type", model.getType());
        jo.put("description", model.getDescription());
        jo.put("state", model.getState());
        jo.put("author", model.getAuthor());
        jo.put("date", dateFormat.format(model.getStartDate()));
        jo.put("start_date", model.getStartDateInGMT().getTime());
        jo.put("end_date", model.getEndDateInGMT().getTime());

        // isUTC picks which stored date pair supplies the hour and minute fields, which pass
        // through Utils.prepareTime before being written.
        calendar.setTime(isUTC ? model.getStartDateInGMT() : model.getStartDate());
        jo.put("start_hour", Utils.prepareTime(calendar.get(Calendar.HOUR_OF_DAY)));
        jo.put("start_minute", Utils.prepareTime(calendar.get(Calendar.MINUTE)));

        calendar.setTime(isUTC ? model.getEndDateInGMT() : model.getEndDate());
        jo.put("end_hour", Utils.prepareTime(calendar.get(Calendar.HOUR_OF_DAY)));
        jo.put("end_minute", Utils.prepareTime(calendar.get(Calendar.MINUTE)));
        // floor_id and building_id are added only while each link from room to floor to building
        // exists.
        if (model.getRoom() != null) {
            jo.put("room_id", model.getRoom().getId());
            if (model.getRoom().getFloor() != null) {
                jo.put("floor_id", model.getRoom().getFloor().getId());
                if (model.getRoom().getFloor().getBuilding() != null) {
                    jo.put("building_id", model.getRoom().getFloor().getBuilding().getId());
                }
            }
        } else {
            // A reservation without a room is deleted from the database by id, a warning is logged
            // and null is returned, so the list toJson in JSONEntity leaves it out of the array.
            App.getDatabaseTool().deleteById(model.getId(), Reservation.class);
            AppLogger.w(TAG, "Deleting reservation with missing room");
            return null;
        }
        return jo;
    }
}
