/*
 * Base class for the per-model JSON mappers. Subclasses supply the single-object fromJson and
 * toJson that take a useUTC flag, and this class builds the list conversions and the flag-free
 * overloads on top of them. Every flag-free overload passes useUTC false, and the list methods
 * call the subclass method once per element, in order.
 */
package rs.brivirio.tiger.Models.JSON;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Common.DatabaseTool;
import rs.brivirio.tiger.Constants;
import rs.brivirio.tiger.Models.Entity;

public abstract class JSONEntity<T extends Entity<T>> extends Constants implements JSONInterface<T> {

    public JSONEntity() {
    }

    /**
     * Delegates to DatabaseTool.isNull, so mappers share the database layer's test for a null
     * string.
     */
    public static boolean isNull(String value) {
        return DatabaseTool.isNull(value);
    }

    /**
     * Method which parse JSON and returns list of values
     *
     * @param ja JSONArray
     * @return List of values
     * @throws ParseException
     * @throws JSONException
     */
    @Override
    public List<T> fromJson(JSONArray ja, boolean useUTC) throws ParseException, JSONException {
        // A null array returns null, while an empty array returns an empty list. getJSONObject
        // throws JSONException for any element that is not an object, which aborts the whole list.
        List<T> entities = new ArrayList<>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                entities.add(fromJson(jo, useUTC));
            }
        } else {
            return null;
        }

        return entities;
    }

    /**
     * Converts list of any data type to JSONArray
     *
     * @param models List of any data entity
     * @return JSONArray
     */
    @Override
    public JSONArray toJson(List<T> models, boolean useUTC) throws JSONException {
        // A null list gives an empty array. An element whose toJson returns null is dropped, as
        // LanguageJSON does for a null model and ReservationJSON for a reservation without a room.
        JSONArray ja = new JSONArray();
        if (models != null) {
            for (T model : models) {
                JSONObject jo = toJson(model, useUTC);
                if (jo != null)
                    ja.put(jo);
            }
        }

        return ja;
    }

    @Override
    public T fromJson(JSONObject jsonObject) throws ParseException, JSONException {
        return this.fromJson(jsonObject, false);
    }

    public List<T> fromJson(JSONArray ja) throws ParseException, JSONException {
        return this.fromJson(ja, false);
    }

    @Override
    public JSONObject toJson(T model) throws JSONException {
        return toJson(model, false);
    }

    @Override
    public JSONArray toJson(List<T> models) throws JSONException {
        return toJson(models, false);
    }

    @Override
    public abstract T fromJson(JSONObject jsonObject, boolean useUTC) throws ParseException, JSONException;


    @Override
    public abstract JSONObject toJson(T model, boolean useUTC) throws JSONException;
}
