/*
 * Declares the conversions each JSON mapper offers: single objects and lists, in both directions,
 * with and without the useUTC flag that implementations use to pick a time zone or a shorter
 * output. JSONEntity implements the list and flag-free forms; the one-argument array reader is
 * declared only there.
 */
package rs.brivirio.tiger.Models.JSON;

import java.text.ParseException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.brivirio.tiger.Models.Entity;

public interface JSONInterface<T extends Entity<T>> {

    List<T> fromJson(JSONArray ja, boolean useUTC) throws ParseException, JSONException;

    T fromJson(JSONObject jsonObject) throws ParseException, JSONException;

    T fromJson(JSONObject jsonObject, boolean useUTC) throws ParseException, JSONException;


    /**
     * Converts list of any data type to JSONArray
     *
     * @param models List of entities
     * @return JSONArray
     */
    JSONArray toJson(List<T> models) throws JSONException;

    JSONArray toJson(List<T> models, boolean useUTC) throws JSONException;

    JSONObject toJson(T model) throws JSONException;

    JSONObject toJson(T model, boolean useUTC) throws JSONException;
}
